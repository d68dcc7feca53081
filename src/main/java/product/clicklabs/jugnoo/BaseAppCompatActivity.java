/*
 * Shared plumbing for AppCompat screens. It adds locale wrapping at attach time, a location
 * fetcher created on first use and stopped on pause, a drawer with back handling, a permission
 * helper created on first use that receives the results, and a session check. Subclasses fill in
 * the empty hooks onLocationChanged and handlePushIntent. They must call setupDrawer,
 * onResumeChecks and setStatusBarColor themselves, because nothing here runs those on its own.
 */
package product.clicklabs.jugnoo;

import android.content.Context;
import android.location.Location;

import product.clicklabs.jugnoo.utils.LocaleHelper;
import product.clicklabs.jugnoo.utils.typekit.TypekitContextWrapper;

/**
 * Base of the app's AppCompat screens: each screen's context carries the app's language.
 */
public class BaseAppCompatActivity extends BaseFragmentActivity implements LocationUpdate {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Routes through the public method, so a subclass that overrides attachBaseContext can
        // still get the language wrapping by calling handleAttachBaseContext.
        handleAttachBaseContext(newBase);
    }

    /** For screens that override attachBaseContext and still want the app's language. */
    public void handleAttachBaseContext(Context newBase) {
        // In Java, super here always means BaseFragmentActivity's attachBaseContext, even when a
        // subclass makes the call. That is what lets overriding screens reuse this method.
        super.attachBaseContext(TypekitContextWrapper.wrap(LocaleHelper.setLocale(newBase, LocaleHelper.getLanguage(newBase))));
    }

    /**
     * Shared by getLocationFetcher and onPause, and null until first requested.
     */
    private LocationFetcher locationFetcher;

    /** Follows the device's location for screens that connect it; stopped while they pause. */
    public LocationFetcher getLocationFetcher() {
        if (locationFetcher == null) {
            locationFetcher = new LocationFetcher(this);
        }
        return locationFetcher;
    }

    /** A new fix from the connected location fetcher. */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    protected void onPause() {
        // Unlike BaseActivity, this class stops the fetcher after super.onPause.
        super.onPause();
        if (locationFetcher != null) {
            locationFetcher.stopLocationUpdates();
        }
    }

    /** Colours the status bar with the app's theme colour. */
    public void setStatusBarColor() {
        product.clicklabs.jugnoo.utils.Utils.setStatusBarColor(product.customer.alfa.R.color.theme_color, this);
    }

    /** The screen's side menu: back closes it while it is open. */
    public void setupDrawer(android.app.Activity activity, final androidx.drawerlayout.widget.DrawerLayout drawerLayout) {
        // With no drawer, nothing is set up, not even the back callback.
        if (drawerLayout == null) return;
        android.view.ViewGroup menu = drawerLayout.findViewById(product.customer.alfa.R.id.llDrawerMenu);
        if (menu != null) {
            // fillMenu receives a runnable that closes the start drawer, so menu actions can close
            // it.
            product.clicklabs.jugnoo.home.adapters.MenuAdapter.fillMenu(activity, menu,
                    () -> drawerLayout.closeDrawer(androidx.core.view.GravityCompat.START));
        }
        // Registered with this activity as the lifecycle owner, so the dispatcher drops the
        // callback when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new androidx.activity.OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (drawerLayout.isDrawerOpen(androidx.core.view.GravityCompat.START)) {
                    drawerLayout.closeDrawer(androidx.core.view.GravityCompat.START);
                } else {
                    // Disabling this callback for the nested dispatch hands the press to the next
                    // callback or to the default back action, instead of calling this one again.
                    // It is then re-enabled for the next press.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                }
            }
        });
    }

    /** A push meant for this screen; screens that show pushed state override it. */
    public void handlePushIntent(android.content.Intent intent) {
    }

    private product.clicklabs.jugnoo.permission.PermissionCommon permissionCommon;

    /** The screen's own permission requests; their results come back through this screen. */
    public product.clicklabs.jugnoo.permission.PermissionCommon getPermissionCommon() {
        // Created on first use, so screens that never request permissions never create it.
        if (permissionCommon == null) {
            permissionCommon = new product.clicklabs.jugnoo.permission.PermissionCommon(this);
        }
        return permissionCommon;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions,
                                           @androidx.annotation.NonNull int[] grantResults) {
        // Results reach the helper after the base handling, and are dropped if the helper was
        // never created.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionCommon != null) {
            permissionCommon.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** What a signed-in screen checks when it comes back: that its session is still the saved one. */
    public void onResumeChecks() {
        product.clicklabs.jugnoo.home.HomeActivity.validateAccessToken(this);
    }
}
