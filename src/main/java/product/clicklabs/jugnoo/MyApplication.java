package product.clicklabs.jugnoo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import java.util.Locale;

import product.clicklabs.jugnoo.carpool.poolride.dependInj.DaggerCarPoolComponent;
import product.clicklabs.jugnoo.config.AppConfig;
import product.clicklabs.jugnoo.utils.Prefs;

/**
 * The app's Application: one instance for the process, reachable from anywhere.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    private AppSwitcher appSwitcher;
    private BranchHelper branchHelper;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appSwitcher = new AppSwitcher();
        branchHelper = new BranchHelper(this);
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public AppSwitcher getAppSwitcher() {
        return appSwitcher;
    }

    public BranchHelper getBranchHelper() {
        return branchHelper;
    }

    /** The push token the splash screen saved. */
    public String getDeviceToken() {
        return Prefs.with(this).getString("sp_device_token", "");
    }

    public String deviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String osVersion() {
        return Build.VERSION.RELEASE;
    }

    public String country() {
        return Locale.getDefault().getCountry();
    }

    private Activity currentActivity;
    private ViewModelProvider.Factory viewModelFactory;
    private AppConfig appConfig;

    {
        // The screen in front is the one dialogs and calls without a screen of their own use.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { currentActivity = activity; }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { currentActivity = activity; }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) currentActivity = null;
            }
        });
    }

    /** The screen in front, or null when none is. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** A screen that wants to be the current one before it resumes. */
    public void registerActivity(Activity activity) {
        currentActivity = activity;
    }

    /** Makes the view models the screens ask the app for (Dagger's map of them). */
    public ViewModelProvider.Factory getViewModelFactory() {
        if (viewModelFactory == null) {
            viewModelFactory = DaggerCarPoolComponent.create().viewModelFactory();
        }
        return viewModelFactory;
    }

    /** The app's settings a ride is booked with: payment options and their names. */
    public AppConfig getAppConfig() {
        if (appConfig == null) {
            appConfig = new AppConfig(this);
        }
        return appConfig;
    }
}
