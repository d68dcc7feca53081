/*
 * Checks whether the GPS or network location provider is on and, when both are off, offers to open
 * the system location settings.
 */
package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import product.customer.alfa.R;

/**
 * Makes sure location services are on before the app follows the device: with every provider
 * off, it asks the user to turn them on in the system settings.
 */
public class LocationInit {

    public static void initialize(final Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Either provider being on is enough, and nothing is shown then.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        // This alert is not stored in DialogPopup's slot, so dismissAlertPopup does not close it,
        // and a second call while it is up shows another. Settings only launches the settings
        // screen; nothing checks the providers again when the user comes back.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.location_services_off)
                .setPositiveButton(R.string.splash_screen_tv_settings, (dialog, which) ->
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }
}
