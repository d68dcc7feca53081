/*
 * Turns menu tags into screens. onClickAction compares a tag case-insensitively against each
 * MenuInfoTags tag in turn and starts the matching screen. fillMenu builds one text row per
 * enabled tag, and each row's click runs the caller's Runnable and then onClickAction. title
 * supplies each row's string resource.
 */
package product.clicklabs.jugnoo.home.adapters;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;

import product.clicklabs.jugnoo.carpool.poolride.activities.common.activities.PoolRides;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.home.DeepLinkAction;
import product.clicklabs.jugnoo.p2prental.modules.findacar.activities.FindACarActivity;
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.activities.MyVehiclesActivity;
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.activities.RentalRequestActivity;
import product.clicklabs.jugnoo.promotion.PartnerTypesActivity;
import product.clicklabs.jugnoo.promotion.ShareActivity;
import product.customer.alfa.R;

/**
 * The actions of the app's menu items, by their tags; other screens run them too.
 */
public class MenuAdapter {

    /**
     * Opens what the menu item with this tag opens. The index and position say which entry of a
     * sub-list was tapped (0 for the item itself); the place is where the user is.
     */
    public static void onClickAction(String tag, int index, int position, Activity activity, LatLng latLng) {
        // The first case-insensitive match wins; a null or unmatched tag passes every branch and
        // opens nothing.
        if (MenuInfoTags.FREE_RIDES.getTag().equalsIgnoreCase(tag)) {
            activity.startActivity(new Intent(activity, PartnerTypesActivity.class));
        } else if (MenuInfoTags.FREE_RIDES_NEW.getTag().equalsIgnoreCase(tag)) {
            activity.startActivity(new Intent(activity, ShareActivity.class));
        } else if (MenuInfoTags.OFFERS.getTag().equalsIgnoreCase(tag)) {
            // Offers open through DeepLinkAction with the user's place rather than starting a
            // screen here.
            DeepLinkAction.open(activity, latLng, DeepLinkAction.OFFERS);
        } else if (MenuInfoTags.POOL.getTag().equalsIgnoreCase(tag)) {
            activity.startActivity(new Intent(activity, PoolRides.class));
        } else if (MenuInfoTags.RENTAL.getTag().equalsIgnoreCase(tag)) {
            activity.startActivity(new Intent(activity, FindACarActivity.class));
        } else if (MenuInfoTags.MY_VEHICLES.getTag().equalsIgnoreCase(tag)) {
            activity.startActivity(new Intent(activity, MyVehiclesActivity.class));
        } else if (MenuInfoTags.RENTAL_REQUESTS.getTag().equalsIgnoreCase(tag)) {
            activity.startActivity(new Intent(activity, RentalRequestActivity.class));
        } else if (MenuInfoTags.HISTORY.getTag().equalsIgnoreCase(tag)) {
            activity.startActivity(new Intent(activity, product.clicklabs.jugnoo.history.HistoryActivity.class));
        } else if (MenuInfoTags.FARE_DETAILS.getTag().equalsIgnoreCase(tag)) {
            Intent intent = new Intent(activity, product.clicklabs.jugnoo.FareDetailsActivity.class);
            // Coordinates go in only when a place is known; with a null latLng the fare screen
            // starts without them.
            if (latLng != null) intent.putExtra("latitude", latLng.latitude).putExtra("longitude", latLng.longitude);
            activity.startActivity(intent);
        } else if (MenuInfoTags.FAVOURITE_DRIVERS.getTag().equalsIgnoreCase(tag)) {
            activity.startActivity(new Intent(activity, product.clicklabs.jugnoo.FavouriteDriversActivity.class));
        } else if (MenuInfoTags.FATAFAT.getTag().equalsIgnoreCase(tag)) {
            // The store screen's title is the menu's own store label.
            activity.startActivity(product.clicklabs.jugnoo.FatafatWebActivity.Companion.createIntent(activity,
                    activity.getString(R.string.home_menu_store)));
        } else if (MenuInfoTags.SHUTTLE_PASSES.getTag().equalsIgnoreCase(tag)) {
            activity.startActivity(new Intent(activity, product.clicklabs.jugnoo.subscriptions.activities.ShuttleSubscriptions.class));
        }
    }

    /** The menu's items: each tag the server turned on, with its title, in the menu's order. */
    public static void fillMenu(final Activity activity, android.view.ViewGroup menu, final Runnable onItemClick) {
        // Clears earlier rows, so calling fillMenu again rebuilds the menu instead of appending
        // duplicates.
        menu.removeAllViews();
        // Rows follow the enum's declaration order, so reordering MenuInfoTags reorders the menu.
        for (final MenuInfoTags item : MenuInfoTags.values()) {
            // Tags the server has not enabled get no row.
            if (!product.clicklabs.jugnoo.Data.isMenuTagEnabled(item)) continue;
            android.widget.TextView row = new android.widget.TextView(activity);
            row.setText(title(item));
            row.setTag(item.getTag());
            // setPadding takes raw pixels, while setTextSize(16) is read as 16sp.
            row.setPadding(48, 36, 48, 36);
            row.setTextSize(16);
            row.setOnClickListener(v -> {
                // The caller's action runs first, before the chosen screen opens.
                onItemClick.run();
                onClickAction(item.getTag(), 0, 0, activity,
                        new LatLng(product.clicklabs.jugnoo.Data.latitude, product.clicklabs.jugnoo.Data.longitude));
            });
            menu.addView(row);
        }
    }

    /** The title of an item of the app's menu. */
    private static int title(MenuInfoTags item) {
        // Every tag without its own case, FATAFAT included, falls to the store title. A new enum
        // value shows that title until it gets a case.
        switch (item) {
            case FREE_RIDES: return R.string.menu_free_rides;
            case FREE_RIDES_NEW: return R.string.menu_free_rides_new;
            case OFFERS: return R.string.menu_offers;
            case POOL: return R.string.menu_pool;
            case RENTAL: return R.string.menu_rental;
            case MY_VEHICLES: return R.string.menu_my_vehicles;
            case RENTAL_REQUESTS: return R.string.menu_rental_requests;
            case HISTORY: return R.string.menu_history;
            case FARE_DETAILS: return R.string.menu_fare_details;
            case FAVOURITE_DRIVERS: return R.string.menu_favourite_drivers;
            case SHUTTLE_PASSES: return R.string.menu_shuttle_passes;
            default: return R.string.menu_fatafat;
        }
    }
}
