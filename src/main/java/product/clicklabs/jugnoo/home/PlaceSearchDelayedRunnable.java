/*
 * Runs after an address lookup and pushes the new pickup or drop address into the place search
 * list fragment. For a pickup on the initial screen, it also moves the pickup marker.
 */
package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.utils.Log;

class PlaceSearchDelayedRunnable implements Runnable {
    final HomeActivity homeActivity; final PlaceSearchListFragment.PlaceSearchMode searchMode;

    PlaceSearchDelayedRunnable(HomeActivity homeActivity, PlaceSearchListFragment.PlaceSearchMode searchMode) {
        this.homeActivity = homeActivity;
        this.searchMode = searchMode;
    }

    @Override public void run() {
        // The fragment is looked up under P_SEARCH while the screen is in P_INITIAL or P_SEARCH,
        // and under P_REQUEST_FINAL in every other mode.
        PlaceSearchListFragment updated = HomeActivity.findPlaceSearchListFragment(homeActivity, (HomeActivity.passengerScreenMode == PassengerScreenMode.P_INITIAL || HomeActivity.passengerScreenMode == PassengerScreenMode.P_SEARCH) ? PassengerScreenMode.P_SEARCH : PassengerScreenMode.P_REQUEST_FINAL);
        Log.i("getAddressAsync post delayed", "placeSearchListFragment1 = " + updated + " , placeSearchMode = " + searchMode);
        // The fragment may be missing. The pickup marker update below still runs in that case.
        if (updated != null) {
            if (searchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
                updated.updatePickupAddress();
            } else if (searchMode == PlaceSearchListFragment.PlaceSearchMode.DROP) {
                updated.updateDropAddress();
            }
        }
        // Only pickup lookups move the marker. A DROP lookup updates the fragment text alone, and
        // any other mode does nothing.
        if (searchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
            if (HomeActivity.passengerScreenMode == PassengerScreenMode.P_INITIAL && Data.autoData.getPickupLocation() != null) {
                homeActivity.updatePickupMarker();
            }
        }
    }
}
