package product.clicklabs.jugnoo.home.adapters;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;

import product.clicklabs.jugnoo.datastructure.MenuInfoTags;

/**
 * The actions of the app's menu items, by their tags; other screens run them too.
 */
public class MenuAdapter {

    /** The free-rides screen (referrals), of the promotion area. */
    private static final String FREE_RIDES_SCREEN = "product.clicklabs.jugnoo.promotion.ShareActivity";

    /**
     * Opens what the menu item with this tag opens. The index and position say which entry of a
     * sub-list was tapped (0 for the item itself); the place is where the user is.
     */
    public static void onClickAction(String tag, int index, int position, Activity activity, LatLng latLng) {
        if (MenuInfoTags.FREE_RIDES.getTag().equalsIgnoreCase(tag) || MenuInfoTags.FREE_RIDES_NEW.getTag().equalsIgnoreCase(tag)) {
            activity.startActivity(new Intent().setClassName(activity, FREE_RIDES_SCREEN));
        }
    }
}
