/*
 * Lists the user's rides for one service in a RecyclerView backed by rides, which fetchRecentRides
 * either replaces (refresh) or extends (show more) from GET_RECENT_RIDES. Every request reads the
 * same state: the service, the upcoming and past flags, and the list itself. Each change of filter
 * or service reloads from the first page. Row actions go to the host Activity's
 * InteractionListener, except carpool summaries, which this fragment adds itself. Changing a
 * scheduled ride's drop takes several steps: a location is picked in UpcomingRideModifyLocation,
 * its fare is estimated, EditDropDialog shows it, and then the host calls submitModifiedDrop;
 * rideBeingModified carries the ride through all of them.
 */
package product.clicklabs.jugnoo.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.maps.model.LatLng
import com.mimevo.feed.models.FeedCommonResponse
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import product.clicklabs.jugnoo.Constants.HistoryFilterSelection
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.adapters.RideTransactionsAdapter
import product.clicklabs.jugnoo.apis.ApiFareEstimate
import product.clicklabs.jugnoo.datastructure.PromoCoupon
import product.clicklabs.jugnoo.directions.JungleApisImpl
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog
import product.clicklabs.jugnoo.home.models.Region
import product.clicklabs.jugnoo.home.models.RideTypeValue
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRideModifyLocation
import product.clicklabs.jugnoo.datastructure.ProductType
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRide
import product.clicklabs.jugnoo.retrofit.model.HistoryResponse
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * The user's rides and orders of one service, newest first, a page at a time ("show more"
 * fetches the next), filtered to upcoming or past ones. Its host (the ride history or the ride
 * transactions screen) opens what a row leads to: a shuttle ride's summary or seats; a carpool
 * ride's summary opens here, over the list.
 */
class RideTransactionsFragment : Fragment(), RideTransactionsAdapter.Callback {

    /**
     * The host Activity implements this; when it does not, listener is null and the calls are
     * skipped.
     */
    interface InteractionListener {
        /** A shuttle booking's seats are to be changed. */
        fun onUpcomingRideAction(upcomingRide: UpcomingRide?)

        /** A shuttle ride's summary is to be shown; cancelRide is 1 for a cancelled ride. */
        fun onHistoryItemAction(datum: HistoryResponse.Datum?, cancelRide: Int)

        fun handleBackStack()
    }

    /**
     * Given to the adapter when it is created and filled in place, never reassigned, by
     * fetchRecentRides.
     */
    private val rides = ArrayList<HistoryResponse.Datum>()
    private var adapter: RideTransactionsAdapter? = null
    /**
     * Stays 1 until the "service_id" argument or changeService sets another value.
     */
    private var serviceId = 1
    private var showUpcoming = false
    private var showPast = false
    /** The scheduled ride whose drop the user is changing. */
    private var rideBeingModified: UpcomingRide? = null

    /**
     * Read anew on each access, so it follows the current Activity rather than holding an old
     * reference.
     */
    private val listener: InteractionListener?
        get() = activity as? InteractionListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_ride_transactions, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeps the current serviceId when there are no arguments or no such key.
        serviceId = arguments?.getInt("service_id", serviceId) ?: serviceId
        adapter = RideTransactionsAdapter(rides, requireActivity(), R.layout.list_item_ride_transaction, this, 0)
        view.findViewById<RecyclerView>(R.id.recyclerViewRideTransactions).adapter = adapter
        // Pull to refresh reloads the first page; onFinish stops the spinner.
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutRides).setOnRefreshListener {
            fetchRecentRides(requireActivity(), true)
        }
    }

    /** The list is fetched afresh each time it shows again (after a ride was changed elsewhere). */
    override fun onResume() {
        super.onResume()
        // This also performs the first load, since onViewCreated fetches nothing.
        fetchRecentRides(requireActivity(), true)
    }

    /** Another service's rides, from their first page. */
    fun changeService(serviceId: Int) {
        this.serviceId = serviceId
        // Both filters are reset, so the new service shows all of its rides.
        showUpcoming = false
        showPast = false
        fetchRecentRides(requireActivity(), true)
    }

    /** Only upcoming, only past, or (both or neither ticked) all rides. */
    fun applyStatusFilter(upcoming: Boolean, past: Boolean) {
        showUpcoming = upcoming
        showPast = past
        // The choice is also stored in Data.userData, when it exists, beside the local flags.
        Data.userData?.historyFilterStatus = when {
            upcoming && past -> HistoryFilterSelection.BOTH_FILTER_SELECTED.status
            upcoming -> HistoryFilterSelection.UPCOMING_FILTER_SELECTED.status
            past -> HistoryFilterSelection.PAST_FILTER_SELECTED.status
            else -> HistoryFilterSelection.BOTH_FILTER_NOT_SELECTED.status
        }
        fetchRecentRides(requireActivity(), true)
    }

    /** The first page again (refresh), or the page after the rides shown. */
    fun fetchRecentRides(activity: Activity, refresh: Boolean) {
        val params = HashMap<String, String>()
        // Paging works by offset: with 20 rides shown, show more asks from 20, while a refresh
        // starts at 0.
        params["start_from"] = if (refresh) "0" else rides.size.toString()
        params["service_id"] = serviceId.toString()
        params["show_upcoming"] = if (showUpcoming) "1" else "0"
        params["show_past"] = if (showPast) "1" else "0"
        ApiCommon<HistoryResponse>(activity).showLoader(true)
            .execute(params, ApiName.GET_RECENT_RIDES, object : APICommonCallback<HistoryResponse>() {
                override fun onSuccess(response: HistoryResponse?, message: String?, flag: Int) {
                    // The response may arrive after the view is gone; in that case the list is
                    // left untouched.
                    val root = view ?: return
                    // The list is cleared only when a refresh response arrives, so the old rows
                    // stay on screen until the new page comes.
                    if (refresh) rides.clear()
                    response?.data?.let { rides.addAll(it) }
                    // The adapter gets the server's total count, or the number loaded so far when
                    // the total is absent.
                    adapter?.updateTotalRides(response?.historySize ?: rides.size)
                    root.findViewById<TextView>(R.id.textViewInfo).apply {
                        setText(R.string.history_screen_tv_no_rides)
                        visibility = if (rides.isEmpty()) View.VISIBLE else View.GONE
                    }
                }

                override fun onError(response: HistoryResponse?, message: String?, flag: Int): Boolean = false

                override fun onFinish() {
                    // Stops the pull-to-refresh spinner; the view may already be gone, which is
                    // why the calls are null-safe.
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutRides)?.isRefreshing = false
                }
            })
    }

    /** The new drop the user confirmed for the scheduled ride being changed. */
    fun submitModifiedDrop(dropLatLng: LatLng?, dropAddress: String?, dropName: String?, poolFareId: Int?) {
        // Nothing is sent unless onModifySchedule has started a drop change.
        val ride = rideBeingModified ?: return
        val params = HashMap<String, String>()
        params["pickup_id"] = ride.engagementId
        // A missing drop is sent as 0.0 coordinates and empty text, and a missing fare id as 0.
        params["op_drop_latitude"] = (dropLatLng?.latitude ?: 0.0).toString()
        params["op_drop_longitude"] = (dropLatLng?.longitude ?: 0.0).toString()
        params["op_drop_address"] = dropAddress ?: ""
        params["op_drop_name"] = dropName ?: ""
        params["pool_fare_id"] = (poolFareId ?: 0).toString()
        ApiCommon<FeedCommonResponse>(requireActivity()).showLoader(true)
            .execute(params, ApiName.MODIFY_PICKUP_SCHEDULE, object : APICommonCallback<FeedCommonResponse>() {
                override fun onSuccess(response: FeedCommonResponse?, message: String?, flag: Int) {
                    // Cleared only on success, so after an error the same ride can still be
                    // submitted.
                    rideBeingModified = null
                    DialogPopup.alertPopup(activity, "", message)
                    fetchRecentRides(requireActivity(), true)
                }

                override fun onError(response: FeedCommonResponse?, message: String?, flag: Int): Boolean = false
            })
    }

    // Rows

    override fun onItemClick(position: Int, rideInfo: HistoryResponse.Datum?) {
        // Carpool rides are checked first; a tap on a ride that is neither carpool nor shuttle
        // does nothing.
        val ride = rideInfo ?: return
        when {
            ride.productType == ProductType.CAR_POOL.getOrdinal() -> openCarpoolSummary(ride)
            ride.rideType == ServiceTypeValue.SHUTTLE.type -> listener?.onHistoryItemAction(ride, ride.isCancelledRide)
        }
    }

    private fun openCarpoolSummary(ride: HistoryResponse.Datum) {
        // The summary is added on top in this fragment's parent container, found from the view's
        // parent id, and goes on the back stack so that Back returns to the list.
        val container = (view?.parent as? ViewGroup)?.id ?: return
        // A scheduled carpool ride opens by its session id, any other by its engagement id.
        val id = if (ride.isScheduled == 1) ride.sessionId else ride.engagementId
        parentFragmentManager.beginTransaction()
            .add(container, CarPoolingRideSummaryFragment.newInstance(id, ride.isScheduled), CarPoolingRideSummaryFragment::class.java.name)
            .addToBackStack(CarPoolingRideSummaryFragment::class.java.name)
            .commit()
    }

    override fun onShowMore() {
        // Appends the next page, starting from the current row count.
        fetchRecentRides(requireActivity(), false)
    }

    override fun onModifyRide(upcomingRideModel: UpcomingRide) {
        listener?.onUpcomingRideAction(upcomingRideModel)
    }

    /** A shuttle booking's details: its summary, found by its booking id. */
    override fun onViewDetails(upcomingRideModel: UpcomingRide) {
        // Finds the loaded row with the same non-null booking id; a booking not in the loaded
        // pages is ignored.
        val ride = rides.firstOrNull { it.bookingId != null && it.bookingId == upcomingRideModel.bookingId } ?: return
        listener?.onHistoryItemAction(ride, ride.isCancelledRide)
    }

    /**
     * The new drop is picked as on the scheduled rides screen; its fare is then shown in the host's
     * EditDropDialog, and the host hands the drop confirmed there to submitModifiedDrop.
     */
    override fun onModifySchedule(upcomingRideModel: UpcomingRide) {
        // Must be set before the picker starts, since onActivityResult and submitModifiedDrop both
        // read it.
        rideBeingModified = upcomingRideModel
        startActivityForResult(Intent(requireContext(), UpcomingRideModifyLocation::class.java)
            .putExtra("request_code", REQUEST_NEW_DROP).putExtra("address", upcomingRideModel), REQUEST_NEW_DROP)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val ride = rideBeingModified
        // Results for other requests, cancelled picks, or a ride no longer held stop here.
        if (requestCode != REQUEST_NEW_DROP || resultCode != Activity.RESULT_OK || data == null || ride == null) return
        // The pickup stays as booked; only the drop comes from the picker, and a missing extra
        // defaults to 0.0.
        val pickup = LatLng(ride.pickupLatitude.toDouble(), ride.pickupLongitude.toDouble())
        val drop = LatLng(data.getDoubleExtra("current_latitude", 0.0), data.getDoubleExtra("current_longitude", 0.0))
        // The Region is built from the ride's own vehicle type, ride type and region, so the
        // estimate uses the booked service.
        val region = Region().apply { setVehicleType(ride.vehicleType); setRideType(ride.rideType); setRegionId(ride.regionId) }
        // The pool flag is 1 only for pool rides; the result arrives in NewDropFare.
        ApiFareEstimate(requireActivity(), NewDropFare(ride, pickup, drop, data.getStringExtra("current_route")))
            .fetchFareEstimate(pickup, drop, ArrayList(), if (ride.rideType == RideTypeValue.POOL.getOrdinal()) 1 else 0, true,
                region, null, null, "c_manim", false, false, false, true)
    }

    /** Shows the new drop's fare, a fare or a range, for the user to confirm. */
    private inner class NewDropFare(val ride: UpcomingRide, val pickup: LatLng, val drop: LatLng, val dropAddress: String?) : ApiFareEstimate.Callback {
        /**
         * Both fare callbacks build the same datum from the ride and the new drop, differing only
         * in the fare fields that fill sets; nothing is shown once the activity is gone.
         */
        private fun confirm(fill: EditDropDialog.EditDropDatum.() -> Unit) {
            val host = activity ?: return
            // toIntOrNull gives a null engagement id when the ride's id is not a number.
            val datum = EditDropDialog.EditDropDatum(ride.engagementId.toIntOrNull(), pickup, ride.pickUpAddress, drop, dropAddress,
                "", "", null, null, "", null).apply { customerFareEstimate = ride.customerFareEstimate; fill() }
            EditDropDialog.newInstance(datum).show(host.supportFragmentManager, EditDropDialog::class.java.simpleName)
        }

        override fun showEditFareDialog(currency: String?, fare: Double, rideDistance: Double, rideDistanceUnit: String?, rideTime: Double,
                                        rideTimeUnit: String?, poolFareId: Int, convenienceCharge: Double, text: String?, tollCharge: Double) =
            confirm { this.fare = fare; this.poolFareId = poolFareId }

        /**
         * A range shows as two formatted amounts joined by " - "; a bound that does not parse
         * shows as 0, so "100" and "abc" give the formatted 100 and the formatted 0.
         */
        override fun showFareRange(currency: String?, minFare: String?, maxFare: String?, convenienceCharge: Double, tollCharge: Double) =
            confirm { fareText = Utils.formatCurrency(currency, minFare?.toDoubleOrNull() ?: 0.0) + " - " + Utils.formatCurrency(currency, maxFare?.toDoubleOrNull() ?: 0.0) }

        /**
         * Only the two fare results are used; the remaining callbacks do nothing.
         */
        override fun onDirectionsReceived(list: ArrayList<JungleApisImpl.DirectionsResult>?, distanceText: String?, timeText: String?,
                                          distanceValue: Double, timeValue: Double, promoCoupon: PromoCoupon?, callFareEstimate: Boolean) {}
        override fun onFareLoadStarted() {}
        override fun onFareLoadFinished() {}
        override fun onFareEstimateHidden() {}
    }

    override fun onDeleteSchedule(item: UpcomingRide) {
        // The ride is deleted only after the user confirms; the second button has no action
        // attached.
        DialogPopup.alertPopupTwoButtonsWithListeners(requireActivity(), "",
            getString(R.string.ride_transactions_screen_alert_delete_schedule), getString(R.string.dialog_yes),
            getString(R.string.dialog_cancel), { deleteScheduledRide(item) }, null, true, false)
    }

    private fun deleteScheduledRide(item: UpcomingRide) {
        // The schedule is removed by its engagement id, sent as pickup_id, and the list then
        // reloads from the first page.
        ApiCommon<FeedCommonResponse>(requireActivity()).showLoader(true)
            .execute(hashMapOf("pickup_id" to item.engagementId), ApiName.DELETE_SCHEDULE_RIDE,
                object : APICommonCallback<FeedCommonResponse>() {
                    override fun onSuccess(response: FeedCommonResponse?, message: String?, flag: Int) {
                        DialogPopup.alertPopup(activity, "", message)
                        fetchRecentRides(requireActivity(), true)
                    }

                    override fun onError(response: FeedCommonResponse?, message: String?, flag: Int): Boolean = false
                })
    }

    companion object {
        /** The request for a scheduled ride's new drop, as the scheduled rides screen makes it. */
        private const val REQUEST_NEW_DROP = 200
    }
}
