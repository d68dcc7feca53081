package product.clicklabs.jugnoo;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Locale;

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
        registerActivityLifecycleCallbacks(currentActivityTracker);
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

    private java.lang.ref.WeakReference<android.app.Activity> currentActivity = new java.lang.ref.WeakReference<>(null);
    private java.lang.ref.WeakReference<android.app.Activity> splitFareListActivity = new java.lang.ref.WeakReference<>(null);
    private java.lang.ref.WeakReference<android.app.Activity> splitFareRequestActivity = new java.lang.ref.WeakReference<>(null);

    /** The screen in front, which the calls made outside a screen show their dialogs on. */
    public android.app.Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public void setCurrentActivity(android.app.Activity activity) {
        currentActivity = new java.lang.ref.WeakReference<>(activity);
    }

    /** The split-fare list on screen, which a split-fare answer refreshes. */
    public void setSplitFareListActivity(android.app.Activity activity) {
        splitFareListActivity = new java.lang.ref.WeakReference<>(activity);
    }

    public android.app.Activity getSplitFareListActivity() {
        return splitFareListActivity.get();
    }

    /** The split-fare request screen on screen, which a further request push is handed to. */
    public void setSplitFareRequestActivity(android.app.Activity activity) {
        splitFareRequestActivity = new java.lang.ref.WeakReference<>(activity);
    }

    public android.app.Activity getSplitFareRequestActivity() {
        return splitFareRequestActivity.get();
    }

    public String getAppName() {
        return getString(product.customer.alfa.R.string.app_name);
    }

    /** Keeps getCurrentActivity on the screen in front. */
    private final ActivityLifecycleCallbacks currentActivityTracker = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(android.app.Activity activity, android.os.Bundle savedInstanceState) {
            setCurrentActivity(activity);
        }

        @Override
        public void onActivityStarted(android.app.Activity activity) {
        }

        @Override
        public void onActivityResumed(android.app.Activity activity) {
            setCurrentActivity(activity);
        }

        @Override
        public void onActivityPaused(android.app.Activity activity) {
        }

        @Override
        public void onActivityStopped(android.app.Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(android.app.Activity activity, android.os.Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(android.app.Activity activity) {
            if (getCurrentActivity() == activity) {
                setCurrentActivity(null);
            }
        }
    };
}
