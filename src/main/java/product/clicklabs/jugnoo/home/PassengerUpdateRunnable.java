/*
 * Applies a status response on the UI thread. It dismisses the loading dialog, and stops there if
 * the activity has a pending update or the response equals "reject_api" ignoring case. Otherwise
 * it compares the mode captured before the request with the current mode to decide whether to
 * update the ETA card or clear the stored user identifier. Finally it refreshes the passenger
 * screen.
 */
package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Prefs;

class PassengerUpdateRunnable implements Runnable {
    final PassengerRequestRunnable passengerRequest; final PassengerScreenMode previousMode; final String response;

    PassengerUpdateRunnable(PassengerRequestRunnable passengerRequest, PassengerScreenMode previousMode, String response) {
        this.passengerRequest = passengerRequest;
        this.previousMode = previousMode;
        this.response = response;
    }

    @Override public void run() {
        try {
            // The dialog is dismissed before any checks, so it closes even when the response is
            // then ignored.
            DialogPopup.dismissLoadingDialog();
            if (!passengerRequest.homeActivity.hasPendingUpdate) {
                if (PassengerScreenMode.P_IN_RIDE != previousMode && PassengerScreenMode.P_IN_RIDE == HomeActivity.passengerScreenMode && Data.autoData.getDropLatLng() != null) {
                }

                if (!response.equalsIgnoreCase("reject_api")) {
                    // The ETA card is updated with both flags true only when the mode fell back to
                    // P_INITIAL from P_REQUEST_FINAL or P_DRIVER_ARRIVED.
                    if ((PassengerScreenMode.P_REQUEST_FINAL == previousMode
                            || PassengerScreenMode.P_DRIVER_ARRIVED == previousMode)
                            && PassengerScreenMode.P_INITIAL == HomeActivity.passengerScreenMode) {
                        HomeActivity.updateEtaCard(passengerRequest.homeActivity, true, true);
                    }
                    // A move to P_INITIAL from any mode other than P_INITIAL or P_SEARCH clears
                    // user_identifier. For example, P_IN_RIDE to P_INITIAL clears it, but P_SEARCH
                    // to P_INITIAL does not.
                    if (PassengerScreenMode.P_INITIAL != previousMode && PassengerScreenMode.P_SEARCH != previousMode
                            && PassengerScreenMode.P_INITIAL == HomeActivity.passengerScreenMode) {
                        Prefs.with(passengerRequest.homeActivity).save("user_identifier", "");
                    }

                    // The confirming-ride flag is set to true just before refreshPassengerScreen
                    // runs and back to false just after it returns.
                    HomeActivity.setConfirmingRide(passengerRequest.homeActivity, true);
                    passengerRequest.homeActivity.refreshPassengerScreen();
                    HomeActivity.setConfirmingRide(passengerRequest.homeActivity, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
