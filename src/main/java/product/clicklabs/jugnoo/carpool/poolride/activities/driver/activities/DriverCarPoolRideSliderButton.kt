/*
 * Reacts to a completed slide on the driver's carpool ride screen. If the scheduled ride is not in
 * STARTED status, it asks to start the ride. If it is started, it ends the ride when the ride is
 * endable. Otherwise it either opens the end-ride dialog, when no customer accepted, or resets the
 * slider and shows a toast that some passengers have not joined.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.activities

import android.view.View
import android.widget.LinearLayout
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.dialog.DriverEndRideDialog
import product.clicklabs.jugnoo.utils.DriverCarPoolStatus
import product.clicklabs.jugnoo.utils.Utils
import product.clicklabs.jugnoo.widgets.slider.SliderButtonN
import product.customer.alfa.R

internal class DriverCarPoolRideSliderButton(
    private val driverCarPoolRideActivity: DriverCarPoolRideActivity,
    sliderLayout: View
) : SliderButtonN(sliderLayout as LinearLayout) {
    override fun onSlideComplete() {
        if (driverCarPoolRideActivity.scheduledRide.status == DriverCarPoolStatus.STARTED.type) {
            if (driverCarPoolRideActivity.isRideEndable()) {
                // The also block returns right after the end-ride call, so the when below runs
                // only when isRideEndable is false.
                driverCarPoolRideActivity.endRideWithDialog(pShowDialog = true).also {
                    return
                }
            }
            when {
                driverCarPoolRideActivity.noCustomerAccepted() -> {
                    // The slider goes back to its start so the driver can slide again after the
                    // dialog or toast.
                    driverCarPoolRideActivity.sliderButton.slideToStart()
                    // Any earlier dialog is dismissed before a new one is built for the current
                    // scheduledRide, so the activity tracks at most one.
                    driverCarPoolRideActivity.driverEndRideDialog?.dismiss()
                    driverCarPoolRideActivity.driverEndRideDialog =
                        DriverEndRideDialog.newInstance(driverCarPoolRideActivity.scheduledRide)
                    driverCarPoolRideActivity.driverEndRideDialog?.show(
                        driverCarPoolRideActivity.supportFragmentManager,
                        DriverEndRideDialog::class.java.name
                    )
                }
                else -> {
                    driverCarPoolRideActivity.sliderButton.slideToStart()
                    Utils.showToast(
                        driverCarPoolRideActivity,
                        driverCarPoolRideActivity.getString(
                            R.string.carpool_ride_screen_alert_some_passengers_have_not_joined_ride
                        )
                    )
                }
            }
        } else {
            driverCarPoolRideActivity.startRideWithDialog(pShowDialog = true)
        }
    }
}
