/*
 * The base for plain activities. It wraps the context in the saved language, creates at most one
 * LocationFetcher per screen on demand, and asks for location services on each resume unless a
 * subclass turns isFeatureEnabled off. Location updates are stopped on pause.
 */
package product.clicklabs.jugnoo;

import android.app.Activity;
import android.content.Context;

import product.clicklabs.jugnoo.utils.LocaleHelper;
import product.clicklabs.jugnoo.utils.LocationInit;
import product.clicklabs.jugnoo.utils.typekit.TypekitContextWrapper;

/**
 * Base of the app's plain activities: the app's language, a LocationFetcher that stops with the
 * screen, and, for the screens whose feature needs it, a check that location services are on.
 */
public class BaseActivity extends Activity {

    private LocationFetcher locationFetcher;

    public LocationFetcher getLocationFetcher() {
        // Created on first use, so a screen that never asks for it never holds one, and onPause
        // skips it.
        if (locationFetcher == null) {
            locationFetcher = new LocationFetcher(this);
        }
        return locationFetcher;
    }

    /** Whether this screen's feature needs location services; they are asked for on resume. */
    public boolean isFeatureEnabled() {
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied first and the wrapper goes around the localised context, so every
        // view the screen inflates gets both.
        super.attachBaseContext(TypekitContextWrapper.wrap(LocaleHelper.setLocale(newBase, LocaleHelper.getLanguage(newBase))));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFeatureEnabled()) {
            LocationInit.initialize(this);
        }
    }

    @Override
    protected void onPause() {
        // Stopped before super.onPause, so updates end before the rest of the pause runs. The same
        // fetcher object is kept for later calls.
        if (locationFetcher != null) {
            locationFetcher.stopLocationUpdates();
        }
        super.onPause();
    }
}
