/*
 * Builds a text ticket for a shuttle booking from routeData, falling back field by field to
 * upcomingRide, and shows it in an AlertDialog. The lines, in order, are booking id, OTP, seats,
 * pickup and drop stops, and journey date and time; the OTP and seats lines are left out when they
 * are empty. OK reports onClosed and back or an outside tap reports onDismissed, so each closing
 * gives exactly one of them.
 */
package product.clicklabs.jugnoo.fixedRoute

import android.app.Activity
import android.app.AlertDialog
import product.clicklabs.jugnoo.fixedRoute.model.RouteData
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRide
import product.customer.alfa.R

/**
 * The ticket of a shuttle booking, to show the driver: its booking, OTP, seats, stops and the
 * time of the journey. The owner hears when it is closed, by its button or otherwise.
 */
class TicketDetailDialogInteractor(
    private val activity: Activity,
    private val upcomingRide: UpcomingRide?,
    private val routeData: RouteData?,
    private val callback: Callback
) {

    interface Callback {
        fun onDismissed()
        fun onClosed()
    }

    fun showDialog() {
        // Collected in the order shown and joined with line breaks.
        val lines = ArrayList<String>()
        lines.add(activity.getString(R.string.shuttle_screen_tv_ticket_booking_format, (routeData?.bookingId ?: upcomingRide?.bookingId).toString()))
        // The OTP comes only from routeData; there is no fallback to upcomingRide.
        routeData?.ticketotp?.takeIf { it.isNotEmpty() }?.let { lines.add(activity.getString(R.string.shuttle_screen_tv_ticket_otp_format, it)) }
        (routeData?.seatNumber ?: upcomingRide?.seatIds)?.takeIf { it.isNotEmpty() }?.let {
            lines.add(activity.getString(R.string.shuttle_screen_tv_ticket_seats_format, it))
        }
        // A stop missing from both sources is shown as an empty name.
        lines.add(activity.getString(R.string.shuttle_screen_tv_ticket_stops_format,
            routeData?.pickupStopName ?: upcomingRide?.pickupStopName ?: "", routeData?.dropStopName ?: upcomingRide?.dropStopName ?: ""))
        // The date and time line appears only when an upcomingRide was given.
        upcomingRide?.let { lines.add(it.getFormattedJourneyDate() + " " + it.getPickupTimeLocal()) }
        AlertDialog.Builder(activity)
            .setTitle(R.string.shuttle_screen_tv_your_ticket)
            .setMessage(lines.joinToString("\n"))
            .setPositiveButton(R.string.dialog_ok) { _, _ -> callback.onClosed() }
            .setOnCancelListener { callback.onDismissed() }
            .show()
    }
}
