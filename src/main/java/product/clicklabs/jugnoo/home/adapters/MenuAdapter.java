package product.clicklabs.jugnoo.home.adapters;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;

import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.promotion.PartnerTypesActivity;
import product.clicklabs.jugnoo.promotion.ShareActivity;

/**
 * The actions of the app's menu items, by their tags; other screens run them too.
 */
public class MenuAdapter {

    /**
     * Opens what the menu item with this tag opens. The index and position say which entry of a
     * sub-list was tapped (0 for the item itself); the place is where the user is.
     */
    public static void onClickAction(String tag, int index, int position, Activity activity, LatLng latLng) {
        if (MenuInfoTags.FREE_RIDES.getTag().equalsIgnoreCase(tag)) {
            activity.startActivity(new Intent(activity, PartnerTypesActivity.class));
        } else if (MenuInfoTags.FREE_RIDES_NEW.getTag().equalsIgnoreCase(tag)) {
            activity.startActivity(new Intent(activity, ShareActivity.class));
        } else if (MenuInfoTags.HISTORY.getTag().equalsIgnoreCase(tag)) {
            activity.startActivity(new Intent(activity, product.clicklabs.jugnoo.history.HistoryActivity.class));
        }
    }
}
