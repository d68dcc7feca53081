package product.clicklabs.jugnoo.fixedRoute.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment
import product.clicklabs.jugnoo.fixedRoute.model.BookedSeats
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRide

/**
 * The seats of a shuttle booking, to change them; its host hears of each seat chosen or given up
 * and of the choice being done.
 */
class SelectSeatFragment : Fragment() {

    interface SeatSelectListener {
        fun onSeatInfoConfirmed(seatInfo: BookedSeats)
        fun onSeatsChanged(currentSeatsSelected: ArrayList<BookedSeats>)
        fun onSeatDeselected(seatInfo: BookedSeats)
        fun onSeatSelectionDone()
    }

    companion object {
        fun newInstance(upcomingRide: UpcomingRide?, modifyBooking: Boolean): SelectSeatFragment =
            SelectSeatFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("upcoming_ride", upcomingRide)
                    putBoolean("modify_booking", modifyBooking)
                }
            }
    }
}
