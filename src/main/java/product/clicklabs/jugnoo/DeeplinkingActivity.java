/*
 * Handles an incoming link by choosing a client id from the link path and, for "menus" links, a
 * restaurant id from the path. It then saves the restaurant id and sends the user on. A logged-in
 * user (Data.userData set) is switched straight into the chosen app at Data's last latitude and
 * longitude. Otherwise the client id is saved as the last opened one and the splash screen starts.
 */
package product.clicklabs.jugnoo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;

public class DeeplinkingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Uri data = getIntent().getData();
        // The default is the last opened client id, falling back to the rides client id. It is
        // kept when there is no link or no keyword matches.
        String clientId = Prefs.with(DeeplinkingActivity.this).getString("last_opened_client_id", Config.getRidesClientId());
        String restoId = "-1";

        try {
            if (data != null) {
                Log.debug("data", "=" + data);
                // The keywords are checked in order and the first match wins. For example, a path
                // containing both "rides" and "menus" picks rides.
                if (data.getPath().toLowerCase().contains("rides")) {
                    clientId = Config.getRidesClientId();
                } else if (data.getPath().toLowerCase().contains("fatafat")) {
                    clientId = Config.getFatafatClientId();
                } else if (data.getPath().toLowerCase().contains("meals")) {
                    clientId = Config.getMealsClientId();
                } else if (data.getPath().toLowerCase().contains("menus")) {
                    clientId = Config.getMenusClientId();
                    // Example: path /a/b/c/42 has segments [a, b, c, 42], so index 3 gives "42".
                    // With three or fewer segments restoId stays "-1".
                    if (data.getPathSegments().size() > 3) {
                        restoId = data.getPathSegments().get(3);
                    }
                } else if (data.getPath().toLowerCase().contains("asklocal")) {
                    clientId = Config.getAskLocalClientId();

                }
            }
        } catch (Exception e) {
            // A null path throws inside the try, and the defaults chosen above are kept.
            e.printStackTrace();
        }

        // This is saved on every launch, even as "-1", so an earlier deep-linked restaurant id is
        // overwritten.
        Prefs.with(this).saveString("sp_restaurant_id_to_deep_link", restoId);

        if (Data.userData != null) {
            MyApplication.getInstance().getAppSwitcher().switchApp(this, clientId, new LatLng(Data.latitude, Data.longitude), false);
            return;
        }
        Prefs.with(DeeplinkingActivity.this).saveString("last_opened_client_id", clientId);
        startActivity(new Intent(DeeplinkingActivity.this, SplashNewActivity.class));
        DeeplinkingActivity.this.finish();
    }
}
