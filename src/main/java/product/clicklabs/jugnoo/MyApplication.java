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
}
