/*
 * Holds the process-wide objects that screens fetch through getInstance: helpers, payment and
 * wallet state, the app manager and the Dagger graph. onCreate sets the static instance and
 * Data.context first, then tracks the foreground activity through lifecycle callbacks, and builds
 * the graph last. Several getters are aliases returning the same object, so a change through one
 * is seen through all.
 */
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

import product.clicklabs.jugnoo.utils.Prefs;

/**
 * The app's Application: one instance for the process, reachable from anywhere.
 */
public class MyApplication extends Application implements dagger.android.HasAndroidInjector {

    /**
     * This is set in onCreate and is null before it runs.
     */
    private static MyApplication instance;

    private AppSwitcher appSwitcher;
    private BranchHelper branchHelper;
    /**
     * Field initializers run when the application object is constructed, so these exist before
     * onCreate.
     */
    private final PaymentManager paymentManager = new PaymentManager();
    private Activity currentActivity;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance is non-null for everything that runs after it.
        instance = this;
        appSwitcher = new AppSwitcher();
        branchHelper = new BranchHelper(this);
        Data.context = this;
        // Both creation and resume set the current activity. Destruction clears it only if it is
        // still the one held, so a late destroy of an older screen doesn't wipe the newer one.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, android.os.Bundle state) { currentActivity = activity; }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { currentActivity = activity; }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, android.os.Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) currentActivity = null;
            }
        });
        // The graph is built last, so androidInjector and getViewModelFactory throw
        // NullPointerException if used before onCreate finishes.
        createAppComponent();
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null with no network, which reads as offline.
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
        // The value is empty when no token was saved.
        return Prefs.with(this).getString("sp_device_token", "");
    }

    public String deviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String osVersion() {
        return Build.VERSION.RELEASE;
    }

    public String country() {
        // This is the country of the device locale, not of the location, and is empty when the
        // locale has none.
        return Locale.getDefault().getCountry();
    }

    /** The screen the user sees now (the last one created or resumed), or null. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Same as getCurrentActivity, as are the next three getters.
     */
    public Activity getActivity() {
        return getCurrentActivity();
    }

    public Activity getmActivity() {
        return getCurrentActivity();
    }

    public Activity getmCurrentActivity() {
        return getCurrentActivity();
    }

    public Activity getpCurrentActivity() {
        return getCurrentActivity();
    }

    /**
     * Overrides what the lifecycle callbacks tracked until the next create or resume.
     */
    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void registerActivity(Activity activity) {
        setCurrentActivity(activity);
    }

    /** The payment options of the user's area; the screens reach it under these names. */
    public PaymentManager getPaymentManager() {
        return paymentManager;
    }

    /**
     * This and the next two getters return the one PaymentManager above.
     */
    public PaymentManager getWalletHelper() {
        return paymentManager;
    }

    public PaymentManager getPaymentOptionHelper() {
        return paymentManager;
    }

    public PaymentManager getPaymentHelper() {
        return paymentManager;
    }

    /**
     * There is one per process: parseFindADriverResponse fills its payment modes and
     * PaymentManager reads them back.
     */
    private final product.clicklabs.jugnoo.wallet.WalletCore walletCore = new product.clicklabs.jugnoo.wallet.WalletCore();

    /** The ways to pay the server offers the user, with their cards, and the picking of one. */
    public product.clicklabs.jugnoo.wallet.WalletCore getWalletCore() {
        return walletCore;
    }

    /**
     * Weak references, so a closed split-fare screen can be garbage-collected; the getters then
     * return null.
     */
    private java.lang.ref.WeakReference<android.app.Activity> splitFareListActivity = new java.lang.ref.WeakReference<>(null);
    private java.lang.ref.WeakReference<android.app.Activity> splitFareRequestActivity = new java.lang.ref.WeakReference<>(null);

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


    private product.clicklabs.jugnoo.p2prental.di.component.AppComponent appComponent;

    /** The app's Dagger graph, built once at start: it injects the screens that ask to be injected. */
    private void createAppComponent() {
        // The graph is built with this application as its root.
        appComponent = product.clicklabs.jugnoo.p2prental.di.component.DaggerAppComponent.builder()
                .application(this)
                .build();
    }

    @Override
    public dagger.android.AndroidInjector<Object> androidInjector() {
        return appComponent.androidInjector();
    }

    /** Makes the view models the screens ask the app for (Dagger's map of them). */
    public androidx.lifecycle.ViewModelProvider.Factory getViewModelFactory() {
        return appComponent.viewModelFactory();
    }

    private final AppManager appManager = new AppManager();

    public AppManager getAppManager() {
        return appManager;
    }

    /** What the app keeps across its services, as server answers update it. */
    public product.clicklabs.jugnoo.datastructure.AppData getAppDataStore() {
        // Returns Data's static appData, not a field of this class.
        return Data.appData;
    }
}
