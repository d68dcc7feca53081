/*
 * Shows the loading dialog on the UI thread when the status request that created it asked for one.
 * PassengerUpdateRunnable dismisses it once the response is handled.
 */
package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.utils.DialogPopup;
import product.customer.alfa.R;

class LoadingDialogRunnable implements Runnable {
    final PassengerRequestRunnable passengerRequest;

    LoadingDialogRunnable(PassengerRequestRunnable passengerRequest) {
        this.passengerRequest = passengerRequest;
    }

    @Override public void run() {
        try {
            // The flag comes from the owning request, so the same runnable serves both silent and
            // visible status refreshes.
            if (passengerRequest.showLoading) {
                DialogPopup.showLoadingDialog(passengerRequest.homeActivity, passengerRequest.homeActivity
                        .getString(R.string.progress_wheel_loading));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
