/*
 * Fetches the passenger's current status off the UI thread and posts each step back to it. It
 * posts a loading-dialog runnable, makes a blocking status call, then posts
 * PassengerUpdateRunnable with the response and the screen mode captured before the call. Nothing
 * happens while user data is null.
 */
package product.clicklabs.jugnoo.home;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;

class PassengerRequestRunnable implements Runnable {
    final HomeActivity homeActivity; final boolean showLoading;

    PassengerRequestRunnable(HomeActivity homeActivity, boolean showLoading) {
        this.homeActivity = homeActivity;
        this.showLoading = showLoading;
    }

    @Override public void run() {
        try {
            if (Data.userData != null) {
                // The dialog is posted before the network call, so it is visible while the call
                // blocks this thread.
                homeActivity.runOnUiThread(new LoadingDialogRunnable(this));

                String response = null;

                // The mode is captured before the request so the update step can compare it with
                // the mode after the response and detect transitions.
                PassengerScreenMode passengerScreenMode = HomeActivity.passengerScreenMode;

                HashMap<String, String> params = new HashMap<>();
                homeActivity.addVehicleServicesParam(params, "vehicle_service_ids");
                response = new JSONParser().getUserStatus(homeActivity, Data.userData.accessToken,
                        2, HomeActivity.getSheetView(homeActivity),
                        homeActivity.getDefaultLatLng(), params);

                homeActivity.runOnUiThread(new PassengerUpdateRunnable(this, passengerScreenMode, response));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
