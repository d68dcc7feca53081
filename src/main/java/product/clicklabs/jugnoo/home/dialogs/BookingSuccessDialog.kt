/*
 * A dialog fragment that newInstance builds with a booking in its arguments. onViewCreated reads
 * the booking back to show its id and seats. The OK button dismisses the dialog and then tells the
 * hosting activity, if that activity implements Callback.
 */
package product.clicklabs.jugnoo.home.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import product.clicklabs.jugnoo.fixedRoute.model.BookingData
import product.customer.alfa.R

/**
 * Tells the user that the shuttle seats are booked: the booking's number and its seats. Its OK
 * closes it and the screens of the booking under it.
 */
class BookingSuccessDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_shuttle_booking_success, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments survive recreation of the fragment, so the booking is read back from them
        // rather than kept in a field.
        val booking = requireArguments().getSerializable(ARG_BOOKING) as BookingData?
        view.findViewById<TextView>(R.id.tvBookingSuccessDetails).text = getString(
            R.string.shuttle_screen_tv_booking_details_format, booking?.bookingId.toString(), booking?.seatNumbers ?: "")
        view.findViewById<View>(R.id.btnBookingSuccessOk).setOnClickListener {
            dismiss()
            (activity as? Callback)?.onBookingDone()
        }
    }

    /** The host hears that the user has seen the booking. */
    interface Callback {
        fun onBookingDone()
    }

    companion object {
        private const val ARG_BOOKING = "booking_data"

        /**
         * Create it through here so ARG_BOOKING is set, since requireArguments throws when a
         * fragment has no arguments.
         */
        fun newInstance(bookingData: BookingData?): BookingSuccessDialog = BookingSuccessDialog().apply {
            arguments = Bundle().apply { putSerializable(ARG_BOOKING, bookingData) }
        }
    }
}
