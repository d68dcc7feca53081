/*
 * Shows the booked seats, vehicle number and tracking start time for an engaged shuttle ride, and
 * offers actions to modify or delete the ride, view stops, get help and open the ticket details.
 * newInstance stores the ride and route in the arguments. onViewCreated reads them back, binds the
 * views and wires the clicks, and updateRide later swaps in new data and rebinds. The host
 * activity must implement InteractionListener, which onAttach checks. Several click handlers also
 * cast the host to TrackShuttleRideActivity.
 */
package product.clicklabs.jugnoo.home.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import java.text.DecimalFormat
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.base.BaseFragment
import product.clicklabs.jugnoo.fixedRoute.ModifyUpcomingFixedRideInteractor
import product.clicklabs.jugnoo.fixedRoute.ShowSeatsNumberDialogInteractor
import product.clicklabs.jugnoo.fixedRoute.TicketDetailDialogInteractor
import product.clicklabs.jugnoo.fixedRoute.model.BookedSeats
import product.clicklabs.jugnoo.fixedRoute.model.RouteData
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.home.TrackShuttleRideActivity
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRide
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRideCommonApi
import product.clicklabs.jugnoo.support.SupportMailActivity
import product.clicklabs.jugnoo.utils.Log

class ShuttleEngagedDetailFragment() : BaseFragment() {


    /**
     * Assigned in onAttach, so it is available to every click handler set up after the view
     * exists.
     */
    lateinit var listener: InteractionListener
    private var upcomingRide: UpcomingRide? = null
    /**
     * Parsed from routeData.seatNumber on each bind and passed to the seats dialog when it is
     * shown.
     */
    private var bookedSeats: ArrayList<BookedSeats>? = null
    private var routeData: RouteData? = null

    private var modifyRideInteractor: ModifyUpcomingFixedRideInteractor? = null
    private val decimalFormat1DigitAD by lazy { DecimalFormat("#.#") }
    private val decimalFormat by lazy { DecimalFormat("#.##") }

    private var pendingText = ""

    /**
     * Built on each tap, so it shows the upcomingRide and routeData of the latest updateRide.
     */
    private val ticketDetailInteractor get() =
        TicketDetailDialogInteractor(requireActivity(), upcomingRide, routeData, object : TicketDetailDialogInteractor.Callback {
            override fun onDismissed() {
                // The dialog can outlive the fragment's view; without a view, location refresh is
                // not restarted.
                if (this@ShuttleEngagedDetailFragment.view == null) return
                (requireActivity() as TrackShuttleRideActivity).restartLocationRefresh()
            }

            override fun onClosed() {
                if (this@ShuttleEngagedDetailFragment.view == null) return
                (requireActivity() as TrackShuttleRideActivity).restartLocationRefresh()
            }
        })
    /**
     * Created once, on the first tap of the seat count, so it keeps the activity it was built
     * with; showDialog still receives the current bookedSeats list.
     */
    private val seatsDialogInteractor by lazy {
        ShowSeatsNumberDialogInteractor(requireActivity(), bookedSeats, object :ShowSeatsNumberDialogInteractor.Callback{
            override fun onDismissed() {

            }
        })
    }

    private fun loadArguments() {
        // The keys must match those written in newInstance.
        upcomingRide = requireArguments().getSerializable("upcomingRide") as UpcomingRide?
        routeData = requireArguments().getParcelable("routeData")
    }

    private fun bindRideDetails() {
        // A fresh list on every bind keeps updateRide from appending seats to those of an earlier
        // bind.
        bookedSeats = ArrayList();

        requireView().findViewById<TextView>(R.id.tvShuttleVechile).text = routeData!!.vehicleNo

        try {

            // seatNumber is comma separated, so "12,14,15" becomes three entries for seats 12, 14
            // and 15. A null value or a non-numeric item throws, and the catch below takes over,
            // possibly after some entries were already added.
            var seats = routeData!!.seatNumber!!
            var seatList = seats.split(",")
            for (item in seatList){
                Log.d("seats",item.toString())
                bookedSeats!!.add(BookedSeats(0,0,0,item.toInt(),0,false,false,false))
            }

            // With "12,14,15" this shows "12, +2 more..", and a tap opens the dialog listing all
            // seats. Only this branch sets a click listener.
            if(seatList.size > 2){
                requireView().findViewById<TextView>(R.id.tvSeatsCount).text = bookedSeats!!.get(0).getSeatNumber().toString() + ", +" + (bookedSeats!!.size-1) + " more.."
                requireView().findViewById<TextView>(R.id.tvSeatsCount).setOnClickListener {
                    seatsDialogInteractor.showDialog(bookedSeats!!)
                }
            }else if(bookedSeats!!.size == 2){
                requireView().findViewById<TextView>(R.id.tvSeatsCount).text = bookedSeats!!.get(0).getSeatNumber().toString() + "," + bookedSeats!!.get(1).getSeatNumber()

            }else{
                // Reached when the split yields a single item.
                requireView().findViewById<TextView>(R.id.tvSeatsCount).text = bookedSeats!!.get(0).getSeatNumber().toString()
            }


        }
        catch (e:Exception){
            // Falls back to the raw seatIds of the ride when the seat string cannot be parsed.
            requireView().findViewById<TextView>(R.id.tvSeatsCount).text = upcomingRide!!.seatIds.toString()
            e.printStackTrace()
        }

        val formattedDate = upcomingRide!!.getFormattedJourneyDate()

        // The part of the formatted date before the first comma, if any
        val day = if (formattedDate.indexOf(",")  > -1) formattedDate.substring(0, formattedDate.indexOf(",")) else ""
        // Builds the message, a space, the local pickup time, then "," and the day only when the
        // date held a comma.
        requireView().findViewById<TextView>(R.id.trackStartTimeMessage).text =
            requireActivity().getString(product.customer.alfa.R.string.shuttle_screen_tv_tracking_will_be_available_from,) + " " +
                    upcomingRide!!.getPickupTimeLocal() +
                    if (!TextUtils.isEmpty(day)) "," + day else ""



    }

    private val logTag = ShuttleEngagedDetailFragment::class.java.simpleName

    private fun setClickListeners() {
        requireView().findViewById<TextView>(R.id.tvModifyRide).setOnClickListener {
            // A new interactor is built on each tap and kept in the field. It receives the ride
            // current at tap time.
            modifyRideInteractor = ModifyUpcomingFixedRideInteractor(requireActivity(), object : ModifyUpcomingFixedRideInteractor.Callback {
                // Deletion goes through handleRideResult, which calls the delete API and may
                // finish the activity.
                override fun onDeleteClicked(upcomingRide: UpcomingRide) {
                    handleRideResult(upcomingRide)
                }

                override fun onDismissed() {

                }

                override fun onModifyClicked(upcomingRide: UpcomingRide) {
                    listener.onRideModified(upcomingRide)
                }
            }, upcomingRide)
            modifyRideInteractor!!.show()

        }
        requireView().findViewById<Button>(R.id.buttonViewStops).setOnClickListener {
            listener.onViewStopsRequested()
        }
        requireView().findViewById<TextView>(R.id.tvNeedHelp).setOnClickListener {
            // Chooses in-app support chat when enabled, otherwise opens the mail support screen.
            if (Data.isSupportChatEnabled()) {
                (activity as TrackShuttleRideActivity).openInAppSupport()
            } else {
                requireActivity().startActivity(Intent(activity, SupportMailActivity::class.java))
            }
        }

        // Location refresh is paused while the ticket dialog is open; the dialog's onDismissed and
        // onClosed callbacks restart it.
        requireView().findViewById<ImageView>(R.id.imageViewTicketDetails).setOnClickListener {
            (requireActivity() as TrackShuttleRideActivity).pauseLocationRefresh()
            ticketDetailInteractor.showDialog()
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement InteractionListener fails here with IllegalStateException
        // rather than later on a click.
        if (context is InteractionListener)
            listener = context
        else
            throw IllegalStateException("context not implementing ShuttleEngagedLayoutFragment.InteractionListener")
    }

    companion object {
        /**
         * The ride goes in as Serializable and the route as Parcelable, matching how loadArguments
         * reads them.
         */
        fun newInstance(upcomingRide: UpcomingRide,routeData: RouteData): ShuttleEngagedDetailFragment =
            ShuttleEngagedDetailFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("upcomingRide", upcomingRide)
                    putParcelable("routeData",routeData)
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(product.customer.alfa.R.layout.fragment_shuttle_engaged_detail, container, false)
    }

    /**
     * loadArguments must run first because bindRideDetails dereferences routeData and upcomingRide
     * with !!.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadArguments()
        bindRideDetails()
        setClickListeners()

    }

    /**
     * routeData must be non-null, since the vehicle number line is outside the try. The arguments
     * are not changed, so a recreated view rebinds from the data given to newInstance.
     */
    fun updateRide(upcomingRide: UpcomingRide?,routeData: RouteData?) {
        this.upcomingRide = upcomingRide
        this.routeData = routeData
        bindRideDetails()
    }

    /**
     * A null isRideFinished throws on !!. When it is true, the activity is finished and
     * HomeActivity.deferredDisplay is set.
     */
    private fun handleRideResult(upcomingRide: UpcomingRide) {
        UpcomingRideCommonApi.deleteShuttleRide(activity, upcomingRide, object : UpcomingRideCommonApi.Callback {
            override fun onResult(isRideFinished: Boolean?) {
                if (isRideFinished!!) {
                    activity!!.finish()
                    HomeActivity.deferredDisplay = true
                }

            }
        })
    }

    override fun onDestroyView() {

        super.onDestroyView()


    }

    /**
     * Implemented by the host activity, which handles stop viewing and ride modification.
     */
    interface InteractionListener {
        fun onViewStopsRequested()
        fun onRideModified(upcomingRide: UpcomingRide)
    }
}
