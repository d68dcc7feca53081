/*
 * Both public entry points feed one private method. That method saves the client id, copies the
 * position into Data's shared latitude and longitude, starts HomeActivity with any link and
 * extras, and finishes the calling screen. The five-argument form always clears the task, while
 * the other lets the caller choose.
 */
package product.clicklabs.jugnoo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.utils.Prefs;

/**
 * Opens the signed-in screen of a client (the app's services share one sign-in) at a position,
 * and remembers it as the last opened client.
 */
public class AppSwitcher {

    public void switchApp(Activity activity, String clientId, LatLng latLng, boolean clearStack) {
        switchApp(activity, clientId, null, latLng, null, clearStack);
    }

    public void switchApp(Activity activity, String clientId, Uri data, LatLng latLng, Bundle extras) {
        switchApp(activity, clientId, data, latLng, extras, true);
    }

    private void switchApp(Activity activity, String clientId, Uri data, LatLng latLng, Bundle extras, boolean clearStack) {
        Prefs.with(activity).saveString("last_opened_client_id", clientId);
        // A null position leaves Data's previous coordinates unchanged.
        if (latLng != null) {
            Data.latitude = latLng.latitude;
            Data.longitude = latLng.longitude;
        }
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.setData(data);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Clearing the task leaves HomeActivity as the only screen. CLEAR_TOP instead drops only
        // the screens above an existing HomeActivity.
        intent.addFlags(clearStack ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                : Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // Finishing the caller keeps it off the back stack in the CLEAR_TOP case as well.
        activity.finish();
    }
}
