/*
 * A seat grid fragment with two modes, chosen by its arguments. In booking mode it shows a seat
 * map passed in, marks the seats already chosen, and reports each tap to the host at once. In
 * modify mode, with a booked ride and the modify flag, it fetches the journey's seats, marks the
 * ride's own seats, and ignores taps until Done, which sends the chosen seats to the server and
 * then notifies the host and pops itself. The seats list is filled by showSeats and handed to
 * SeatsAdapter as the same instance, and selection is later read from it.
 */
package product.clicklabs.jugnoo.fixedRoute.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mimevo.feed.models.FeedCommonResponse
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import org.json.JSONArray
import product.clicklabs.jugnoo.fixedRoute.adapter.SeatsAdapter
import product.clicklabs.jugnoo.fixedRoute.model.BookedSeats
import product.clicklabs.jugnoo.fixedRoute.model.FetchAvailableSeats
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRide
import product.clicklabs.jugnoo.utils.DialogPopup
import product.customer.alfa.R

/**
 * The seats of a shuttle journey, to choose or change them; its host hears of each seat chosen or
 * given up and of the choice being done.
 */
class SelectSeatFragment : Fragment(), SeatsAdapter.SeatSelect {

    /**
     * Implemented by the hosting activity.
     */
    interface SeatSelectListener {
        fun onSeatInfoConfirmed(seatInfo: BookedSeats)
        fun onSeatsChanged(currentSeatsSelected: ArrayList<BookedSeats>)
        fun onSeatDeselected(seatInfo: BookedSeats)
        fun onSeatSelectionDone()
    }

    /**
     * Null when the host doesn't implement SeatSelectListener, in which case all notices are
     * dropped without error.
     */
    private var listener: SeatSelectListener? = null
    /**
     * The same instance backs the adapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    private val seats = ArrayList<BookedSeats>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? SeatSelectListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_select_seat, container, false)

    /** The booked ride whose seats are being changed; null while seats are chosen for a booking. */
    private val bookedRide: UpcomingRide?
        get() = (arguments?.getSerializable(KEY_UPCOMING_RIDE) as UpcomingRide?)?.takeIf { arguments?.getBoolean(KEY_MODIFY_BOOKING) == true }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read once, so the mode is fixed for this view.
        val ride = bookedRide
        if (ride == null) {
            // Without the selected-seats argument, no seat starts out chosen.
            showSeats(arguments?.getSerializable(KEY_AVAILABLE_SEATS) as FetchAvailableSeats?,
                arguments?.getParcelableArrayList<BookedSeats>(KEY_SELECTED_SEATS).orEmpty().map { it.seatId })
        } else {
            fetchSeats(ride)
        }
        // In modify mode Done sends the change and waits for the server. In booking mode it only
        // tells the host the choice is done.
        view.findViewById<View>(R.id.btnSeatsDone).setOnClickListener { ride?.let { changeSeats(it) } ?: listener?.onSeatSelectionDone() }
    }

    /** The journey's seat map, the chosen seats marked; a seat of the ride's own booking may be given up. */
    private fun showSeats(available: FetchAvailableSeats?, chosen: List<Int>) {
        // Cleared first, because a later call must not add the seats a second time.
        seats.clear()
        available?.data?.seats?.forEach { seat ->
            seat.isSelected = chosen.contains(seat.seatId)
            // A seat that is both chosen and booked is replaced by a new BookedSeats with the same
            // id, route, booking, number and status, and with the flags given here, instead of the
            // server's object.
            seats.add(if (seat.isSelected && seat.isBooked)
                BookedSeats(seat.seatId, seat.routeId, seat.bookingId, seat.seatNumber, seat.status, true, false, false) else seat)
        }
        // Uses 4 columns when the count is missing, 0 or negative.
        val columns = available?.data?.columns?.takeIf { it > 0 } ?: 4
        val list = requireView().findViewById<RecyclerView>(R.id.rvSeats)
        list.layoutManager = GridLayoutManager(requireContext(), columns)
        // The fragment itself is the adapter's SeatSelect, so taps come back through
        // onSeatSelected and onSeatDeselected.
        list.adapter = SeatsAdapter(seats, this, 0, 0)
    }

    /** The seats of the booked ride's journey, its own seats chosen. */
    private fun fetchSeats(ride: UpcomingRide) {
        // Numbers are sent as strings, and a null journey date as an empty string.
        val params = hashMapOf("route_id" to ride.routeId.toString(), "journey_id" to ride.journeyId.toString(),
            "journey_date" to ride.journeyDate.orEmpty(), "pickup_stop_id" to ride.pickupStopId.toString(),
            "drop_stop_id" to ride.dropStopId.toString())
        ApiCommon<FetchAvailableSeats>(requireActivity()).showLoader(true)
            .execute(params, ApiName.FETCH_AVAILABLE_SEATS, object : APICommonCallback<FetchAvailableSeats>() {
                override fun onSuccess(t: FetchAvailableSeats?, message: String?, flag: Int) {
                    // The answer can arrive after the view is gone; showSeats needs the view, so
                    // in that case the result is dropped.
                    if (view != null) showSeats(t, ride.getSeatIdList())
                }

                override fun onError(t: FetchAvailableSeats?, message: String?, flag: Int): Boolean = false
            })
    }

    /** The booking takes the seats now chosen; its host hears of them, and the seats close. */
    private fun changeSeats(ride: UpcomingRide) {
        // A snapshot is taken, so later taps do not change the list sent to the server and to the
        // host.
        val chosen = ArrayList(seats.filter { it.isSelected })
        val params = hashMapOf("booking_id" to ride.bookingId.toString(),
            "seats_selected" to JSONArray(chosen.map { it.seatId }).toString())
        ApiCommon<FeedCommonResponse>(requireActivity()).showLoader(true)
            .execute(params, ApiName.BOOK_FIXED_RIDE, object : APICommonCallback<FeedCommonResponse>() {
                override fun onSuccess(t: FeedCommonResponse?, message: String?, flag: Int) {
                    // The server's message is shown only while the fragment still has an activity.
                    activity?.let { DialogPopup.alertPopup(it, "", message) }
                    // The host hears the new seats before hearing that selection is done.
                    listener?.onSeatsChanged(chosen)
                    listener?.onSeatSelectionDone()
                    // Pops back to, and including, the entry named after this class. The isAdded
                    // check comes first because parentFragmentManager is unavailable once the
                    // fragment is detached.
                    if (isAdded) parentFragmentManager.popBackStack(SelectSeatFragment::class.java.name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }

                override fun onError(t: FeedCommonResponse?, message: String?, flag: Int): Boolean = false
            })
    }

    override fun onSeatSelected(seatInfo: BookedSeats) {
        // In modify mode, taps only change the shared list; they are sent all together on Done.
        if (bookedRide != null) return
        listener?.onSeatInfoConfirmed(seatInfo)
        // Each notice carries a new copy of every seat that is currently chosen.
        listener?.onSeatsChanged(ArrayList(seats.filter { it.isSelected }))
    }

    override fun onSeatDeselected(seatInfo: BookedSeats) {
        if (bookedRide != null) return
        listener?.onSeatDeselected(seatInfo)
        listener?.onSeatsChanged(ArrayList(seats.filter { it.isSelected }))
    }

    /**
     * Argument keys shared by the two factories and by the reads in onViewCreated and bookedRide.
     */
    companion object {
        private const val KEY_AVAILABLE_SEATS = "available_seats"
        private const val KEY_SELECTED_SEATS = "selected_seats"
        private const val KEY_UPCOMING_RIDE = "upcoming_ride"
        private const val KEY_MODIFY_BOOKING = "modify_booking"

        /** The seats of a booked ride, to change them (modifyBooking). */
        fun newInstance(upcomingRide: UpcomingRide?, modifyBooking: Boolean): SelectSeatFragment =
            SelectSeatFragment().apply {
                // With modifyBooking false the ride is ignored, and the booking path runs with no
                // seat map in these arguments, so the grid is empty.
                arguments = Bundle().apply {
                    putSerializable(KEY_UPCOMING_RIDE, upcomingRide)
                    putBoolean(KEY_MODIFY_BOOKING, modifyBooking)
                }
            }

        /** The seat map of a journey being booked, with the seats already chosen on it. */
        fun newInstance(availableSeats: FetchAvailableSeats, selectedSeats: ArrayList<BookedSeats>): SelectSeatFragment =
            SelectSeatFragment().apply {
                // BookedSeats goes in as Parcelable items, and is read back as such in
                // onViewCreated.
                arguments = Bundle().apply {
                    putSerializable(KEY_AVAILABLE_SEATS, availableSeats)
                    putParcelableArrayList(KEY_SELECTED_SEATS, selectedSeats)
                }
            }
    }
}
