/*
 * Offers the rider two changes to a booked shuttle ride, changing seats or cancelling, in an
 * AlertDialog. The message names the pickup and drop stops, falling back to the ride's addresses.
 * show() closes any earlier dialog from this object before opening a new one. Only back or an
 * outside tap reports onDismissed; the two buttons report their own choice instead.
 */
package product.clicklabs.jugnoo.fixedRoute

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRide
import product.customer.alfa.R

/**
 * Asks what to change of an upcoming shuttle ride: its seats, or to cancel it. The owner hears
 * the choice, or that the question was closed without one.
 */
class ModifyUpcomingFixedRideInteractor(
    private val activity: Activity,
    private val callback: Callback,
    private val ride: UpcomingRide?
) {

    /**
     * For any single showing, the owner hears at most one of these.
     */
    interface Callback {
        fun onDeleteClicked(upcomingRide: UpcomingRide)
        fun onDismissed()
        fun onModifyClicked(upcomingRide: UpcomingRide)
    }

    private var dialog: AlertDialog? = null

    fun show() {
        // Without a ride, nothing is shown and no callback is made.
        val upcomingRide = ride ?: return
        // Closing the earlier dialog this way does not trigger its cancel listener, so onDismissed
        // is not reported for it.
        dialog?.dismiss()
        // Change seats is the positive button and cancel ride the negative one. Both close the
        // dialog without calling onDismissed.
        dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.upcoming_rides_screen_tv_modify_ride)
            .setMessage(activity.getString(R.string.upcoming_rides_screen_tv_modify_ride_message,
                upcomingRide.pickupStopName ?: upcomingRide.pickUpAddress, upcomingRide.dropStopName ?: upcomingRide.destinationAddress))
            .setPositiveButton(R.string.upcoming_rides_screen_tv_change_seats) { _, _ -> callback.onModifyClicked(upcomingRide) }
            .setNegativeButton(R.string.upcoming_rides_screen_tv_cancel_ride) { _, _ -> callback.onDeleteClicked(upcomingRide) }
            .setOnCancelListener { callback.onDismissed() }
            .show()
    }

    /**
     * Closing from code reports nothing to the callback.
     */
    fun dismiss() {
        dialog?.dismiss()
    }

    /**
     * Null until show() has opened a dialog at least once.
     */
    fun getDialog(): DialogInterface? = dialog
}
