/*
 * Lists a booking's seat numbers in a plain AlertDialog with an OK button and reports when the
 * dialog closes. showDialog stores the list it is given, replacing the constructor's value.
 */
package product.clicklabs.jugnoo.fixedRoute

import android.app.Activity
import android.app.AlertDialog
import product.clicklabs.jugnoo.fixedRoute.model.BookedSeats
import product.customer.alfa.R

/**
 * Shows the seat numbers of a shuttle booking, one per line.
 */
class ShowSeatsNumberDialogInteractor(
    private val activity: Activity,
    private var seats: ArrayList<BookedSeats>?,
    private val callback: Callback
) {

    /** What the dialog's owner hears of it: that it was closed. */
    interface Callback {
        /**
         * The empty default lets owners that don't care, such as the review screen's, implement
         * nothing.
         */
        fun onDismissed() {}
    }

    /**
     * An empty list gives an empty message. Closing by OK, by back or from code all call
     * onDismissed once.
     */
    fun showDialog(seats: ArrayList<BookedSeats>) {
        this.seats = seats
        AlertDialog.Builder(activity)
            .setTitle(R.string.shuttle_ride_summary_screen_tv_seats)
            .setMessage(seats.joinToString("\n") { activity.getString(R.string.shuttle_screen_tv_seat_format, it.seatNumber) })
            .setPositiveButton(R.string.dialog_ok, null)
            .setOnDismissListener { callback.onDismissed() }
            .show()
    }
}
