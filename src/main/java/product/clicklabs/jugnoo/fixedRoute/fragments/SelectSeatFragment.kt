package product.clicklabs.jugnoo.fixedRoute.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.fixedRoute.adapter.SeatsAdapter
import product.clicklabs.jugnoo.fixedRoute.model.BookedSeats
import product.clicklabs.jugnoo.fixedRoute.model.FetchAvailableSeats
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRide
import product.customer.alfa.R

/**
 * The seats of a shuttle journey, to choose or change them; its host hears of each seat chosen or
 * given up and of the choice being done.
 */
class SelectSeatFragment : Fragment(), SeatsAdapter.SeatSelect {

    interface SeatSelectListener {
        fun onSeatInfoConfirmed(seatInfo: BookedSeats)
        fun onSeatsChanged(currentSeatsSelected: ArrayList<BookedSeats>)
        fun onSeatDeselected(seatInfo: BookedSeats)
        fun onSeatSelectionDone()
    }

    private var listener: SeatSelectListener? = null
    private val seats = ArrayList<BookedSeats>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? SeatSelectListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_select_seat, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val available = arguments?.getSerializable(KEY_AVAILABLE_SEATS) as FetchAvailableSeats?
        val chosen = arguments?.getParcelableArrayList<BookedSeats>(KEY_SELECTED_SEATS).orEmpty()
        seats.clear()
        available?.data?.seats?.forEach { seat ->
            seat.isSelected = chosen.any { it.seatId == seat.seatId }
            seats.add(seat)
        }
        val columns = available?.data?.columns?.takeIf { it > 0 } ?: 4
        val list = view.findViewById<RecyclerView>(R.id.rvSeats)
        list.layoutManager = GridLayoutManager(requireContext(), columns)
        list.adapter = SeatsAdapter(seats, this, 0, 0)
        view.findViewById<View>(R.id.btnSeatsDone).setOnClickListener { listener?.onSeatSelectionDone() }
    }

    override fun onSeatSelected(seatInfo: BookedSeats) {
        listener?.onSeatInfoConfirmed(seatInfo)
        listener?.onSeatsChanged(ArrayList(seats.filter { it.isSelected }))
    }

    override fun onSeatDeselected(seatInfo: BookedSeats) {
        listener?.onSeatDeselected(seatInfo)
        listener?.onSeatsChanged(ArrayList(seats.filter { it.isSelected }))
    }

    companion object {
        private const val KEY_AVAILABLE_SEATS = "available_seats"
        private const val KEY_SELECTED_SEATS = "selected_seats"

        fun newInstance(upcomingRide: UpcomingRide?, modifyBooking: Boolean): SelectSeatFragment =
            SelectSeatFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("upcoming_ride", upcomingRide)
                    putBoolean("modify_booking", modifyBooking)
                }
            }

        /** The seat map of a journey being booked, with the seats already chosen on it. */
        fun newInstance(availableSeats: FetchAvailableSeats, selectedSeats: ArrayList<BookedSeats>): SelectSeatFragment =
            SelectSeatFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_AVAILABLE_SEATS, availableSeats)
                    putParcelableArrayList(KEY_SELECTED_SEATS, selectedSeats)
                }
            }
    }
}
