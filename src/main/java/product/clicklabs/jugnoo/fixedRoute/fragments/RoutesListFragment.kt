/*
 * Shows shuttle routes between the host's pickup and drop points for one of the next seven days,
 * and drives the booking steps that follow. When the view is created, the date strip is built and
 * routes are fetched for the selected date. Picking a date or pulling to refresh also goes through
 * fetchRoutes, whose result fills routeList and the routes adapter. Adapter callbacks lead to stop
 * details, a seat availability request for the active slot, and a fare estimate once seats are
 * committed. Seat changes are staged in pending lists and merged by applySeatSelection, which then
 * requests the estimate; navigation and location data come from the host through
 * InteractionListener.
 */
package product.clicklabs.jugnoo.fixedRoute.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.android.synthetic.main.fragment_shuttle_routes_list.*
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.datastructure.AutoData
import product.clicklabs.jugnoo.datastructure.UserData
import product.clicklabs.jugnoo.fixedRoute.adapter.RouteTimingsAdapter
import product.clicklabs.jugnoo.fixedRoute.adapter.ShuttleDateSelectAdapter
import product.clicklabs.jugnoo.fixedRoute.adapter.ShuttleRoutesListAdapter
import product.clicklabs.jugnoo.fixedRoute.model.BookedSeats
import product.clicklabs.jugnoo.fixedRoute.model.FetchAvailableSeats
import product.clicklabs.jugnoo.fixedRoute.model.FetchFixedRouteModel
import product.clicklabs.jugnoo.fixedRoute.model.FetchFixedStopsDetailsModel
import product.clicklabs.jugnoo.fixedRoute.model.RouteData
import product.clicklabs.jugnoo.fixedRoute.model.Slots
import product.clicklabs.jugnoo.fixedRoute.model.StopDetails
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.subscriptions.models.FetchFairEstimate
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.Log
import product.clicklabs.jugnoo.utils.Utils
import product.clicklabs.jugnoo.utils.UtilsKt
import product.customer.alfa.R

/**
 * Serves as the callback for the date, route list and timing adapters; the route adapter reaches
 * the timing callback through getTimingsCallback, which returns this same fragment.
 */
class RoutesListFragment : Fragment(),
        ShuttleDateSelectAdapter.Callback, ShuttleRoutesListAdapter.Callback, RouteTimingsAdapter.Callback {
    /**
     * Number of selectable days: today plus the six days after it.
     */
    private val dateCount = 7
    private lateinit var serverDateFormat: SimpleDateFormat
    /**
     * Fixed to English so weekday and month abbreviations on the date chips do not follow the
     * device locale.
     */
    private val weekdayDateFormat = SimpleDateFormat("EEE, d MMM", Locale.ENGLISH)
    private val dayMonthFormat = SimpleDateFormat("d MMM", Locale.ENGLISH)
    private lateinit var listener: InteractionListener

    /**
     * Rebuilt by setupDateSelector each time the view is created; dateSelected is one of these
     * Date instances.
     */
    private var dateList: ArrayList<Date>? = null
    private var dateSelected: Date? = null
    private var dateAdapter: ShuttleDateSelectAdapter? = null
    private var routesAdapter: ShuttleRoutesListAdapter? = null
    /**
     * Set when the user asks for seats on a route and read later by fetchFairEstimate; it stays
     * null until then.
     */
    private var selectedRoute: RouteData? = null

    private val routeList = ArrayList<RouteData>()
    /**
     * Committed seat choices; selectingSeats and deselectingSeats hold pending changes until
     * applySeatSelection merges them in.
     */
    private val selectedSeats = ArrayList<BookedSeats>()
    private val selectingSeats = ArrayList<BookedSeats>()
    private val deselectingSeats = ArrayList<BookedSeats>()


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement InteractionListener, because every navigation step and the auto
        // and user data go through it; any other host makes attaching fail with
        // IllegalStateException.
        if(context is InteractionListener)
            listener = context
        else
            throw IllegalStateException("context not implementing RoutesListFragment.InteractionListener")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_shuttle_routes_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvRoutesDates.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        rvRoutesList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        tvPickupDropTitle.setTypeface(tvPickupDropTitle.typeface, Typeface.BOLD)
        ivBack.setOnClickListener { listener.onBack() }
        swipeRefreshLayout.setOnRefreshListener { fetchRoutes(false) }


        // Setup runs in this order because fetchRoutes returns at once while dateSelected is null,
        // and setupDateSelector is what sets it to the first day.
        clearSeatSelections()
        setupDateSelector()
        fetchRoutes(true)

        bindPickupDropTitle(tvPickupDropTitle, getFromAddress(), getToAddress())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Adapters belong to the destroyed RecyclerViews; new ones are built with the next view.
        routesAdapter = null
        dateAdapter = null
    }

    /**
     * showLoading is true for the first load and date changes, and false for pull-to-refresh,
     * where the swipe spinner already shows progress.
     */
    private fun fetchRoutes(showLoading: Boolean) {
        if (dateSelected == null) return
        // Empties the shown list before the request so routes for the previous date are not
        // visible while the new ones load.
        routesAdapter?.apply { routeList.clear();setRoutes(routeList); notifyDataSetChanged() }
        // No request is sent unless the host supplies both user and auto data.
        listener.getUserData()?.let { userData ->
            listener.getAutoData()?.let { autoData ->
                HashMap<String, String>().apply {
                    // The pickup point is the search location and the drop point is the current
                    // location, which matches getPickupLatLng and getDropLatLng.
                    put("pickup_latitude", autoData.searchLatLng.latitude.toString())
                    put("pickup_longitude", autoData.searchLatLng.longitude.toString())
                    put("drop_latitude", autoData.currentLatLng.latitude.toString())
                    put("drop_longitude", autoData.currentLatLng.longitude.toString())
                    // The selected Date keeps the time of day at which the date list was built, so
                    // this sends that instant in UTC; for example, 10:30 local time in a UTC+05:30
                    // zone is sent with the time 05:00:00.
                    put("journey_date", getServerDateFormat().format(dateSelected!!))
                    put("no_of_tickets", "1")
                    HomeUtil().putDefaultParams(this)
                    put("access_token", userData.accessToken)
                    ApiCommon<FetchFixedRouteModel>(requireActivity())
                            .showLoader(showLoading)
                            .execute(this, ApiName.FETCH_FIXED_ROUTES,
                                    object : APICommonCallback<FetchFixedRouteModel>() {
                                        override fun onSuccess(t: FetchFixedRouteModel?, message: String?, flag: Int) {
                                            // The response can arrive after the view is destroyed;
                                            // showRoutes touches view widgets, so it only runs
                                            // while a view exists.
                                            if (view != null) t?.apply { showRoutes(data, otp) }
                                        }

                                        override fun onError(t: FetchFixedRouteModel?, message: String?, flag: Int): Boolean {
                                            // Uses the server message when there is one, otherwise
                                            // the generic no-routes text; the safe call skips this
                                            // if the view is already gone.
                                            tvStopsNearYou?.text = message ?: getString(R.string.home_screen_tv_no_routes_found)
                                            return false
                                        }


                                        override fun onFinish() {
                                            super.onFinish()
                                            // Runs after both success and error, so the
                                            // pull-to-refresh spinner always stops.
                                            swipeRefreshLayout?.isRefreshing = false
                                        }

                                    })
                }
            }
        }
    }

    /**
     * An empty or null result only changes the header text; routeList has already been emptied and
     * stays empty. The adapter is created on the first non-empty result and reused afterwards.
     */
    private fun showRoutes(routeDataList: ArrayList<RouteData>?, message: String?) {
        routeList.clear()
        if (routeDataList.isNullOrEmpty()) {
            tvStopsNearYou.text = message ?: getString(R.string.home_screen_tv_no_routes_found)
        } else {
            routeList.addAll(routeDataList)
            if (routesAdapter == null) {
                routesAdapter = ShuttleRoutesListAdapter(routeList, this)
                rvRoutesList.adapter = routesAdapter
            } else
                routesAdapter?.let {
                    it.setRoutes(routeList);it.notifyDataSetChanged()
                }
            tvStopsNearYou.setText(R.string.home_screen_tv_stops_near_you)
        }
    }



    //call From Route List Adapter
    override fun onViewStops(position: Int, routeData: RouteData) {
      fetchStopDetails(position, routeData)
    }

    /**
     * Unlike fetchRoutes, the access token comes from the global Data.userData rather than from
     * the listener.
     */
    private fun fetchStopDetails(position: Int, routeData: RouteData) {
        HashMap<String, String>().apply {
            put("route_id",routeData.routeId.toString())
            put("pickup_stop_id",routeData.pickupStopId.toString())
            put("drop_stop_id",routeData.dropStopId.toString())
            HomeUtil().putDefaultParams(this)
            put("access_token", Data.userData.accessToken)


            ApiCommon<FetchFixedStopsDetailsModel>(requireActivity())
                .showLoader(true)
                .execute(this, ApiName.FETCH_FIXED_ROUTE_LIST,
                    object : APICommonCallback<FetchFixedStopsDetailsModel>() {
                        override fun onSuccess(
                            t: FetchFixedStopsDetailsModel?,
                            message: String?,
                            flag: Int
                        ) {
                            t?.apply {
                                // Both stop ids in the response are force-unwrapped, so a response
                                // that lacks either one throws here.
                                listener.openStopDetails(data.stopDetails,data.pickupStopId!!,data.dropStopId!!)

                            }
                        }

                        override fun onError(
                            t: FetchFixedStopsDetailsModel?,
                            message: String?,
                            flag: Int
                        ): Boolean {

                            return false
                        }

                    })
        }


    }

    /**
     * Fetches first and then refreshes the date adapter so that the newly chosen chip is
     * highlighted.
     */
    override fun onDateSelected(date: Date) {
        dateSelected = date
        fetchRoutes(true)
        dateAdapter?.updateDates(dateList, dateSelected)
    }

    override fun onSelectSeats(position: Int, routeData: RouteData) {
        // Remembered here so that fetchFairEstimate can build its request after seats are applied.
        selectedRoute = routeData
        fetchAvailableSeats(routeData, routeData.getActiveSlot())
    }

    override fun onSlotSelected(position: Int, parentItemPosition: Int, slots: Slots, routeData: RouteData) {
        // Keeps one selected slot per route: every slot is reset to 0 and then the tapped one is
        // set to 1, before only that route row is redrawn with the slot position as payload.
        routeData.slots.forEach{it.setSelected(0)}
        slots.setSelected(1)
        routesAdapter?.notifyItemChanged(parentItemPosition, position)
    }

    //Call From TimingAdapter
    override fun getSelectedSlot(routeData: RouteData): Slots = routeData.getActiveSlot()

    /**
     * Returns an empty string when no date is chosen; otherwise the same UTC server format used in
     * requests.
     */
    override fun getSelectedDate(): String {
        dateSelected?.apply {
            return getServerDateFormat().format(this)
        }
        return ""
    }

    override fun getCurrency(): String = listener.getAutoData()?.currency ?: getString(R.string.default_currency)

    override fun getSlotDate(): String {
        dateSelected?.let {
            return dayMonthFormat.format(it)
        }
        return ""
    }

    /**
     * Empty when the host has no auto data; the pickup address is resolved from the search
     * location.
     */
    override fun getFromAddress(): String = listener.getAutoData()?.let { it.getSearchAddress(it.searchLatLng) } ?: ""

    override fun getToAddress(): String = listener.getAutoData()?.dropAddress ?: ""


    override fun getPickupLatLng(): LatLng? = listener.getAutoData()?.searchLatLng

    override fun getDropLatLng(): LatLng? = listener.getAutoData()?.currentLatLng

    override fun getTimingsCallback(): RouteTimingsAdapter.Callback = this




    /**
     * Called on every new view, so seat choices never survive the view being rebuilt.
     */
    fun clearSeatSelections(){
        selectedSeats.clear()
        selectingSeats.clear()
        deselectingSeats.clear()
    }

    /**
     * Needs a selected slot for journey_id; with no slot a toast is shown and no request is made,
     * and any exception while building the request shows the select-a-slot toast.
     */
    private fun fetchAvailableSeats(b: RouteData, slotSelected: Slots?) {
        try {
            HashMap<String, String>().apply {
                put("route_id", b.routeId.toString())
                put("pickup_stop_id", b.pickupStopId.toString())
                put("drop_stop_id", b.dropStopId.toString())
                put("journey_date", getServerDateFormat().format(dateSelected).toString())
                slotSelected?.let {
                    put("journey_id", slotSelected.getJourneyId().toString())
                    ApiCommon<FetchAvailableSeats>(requireActivity())
                            .showLoader(true)
                            .execute(this, ApiName.FETCH_AVAILABLE_SEATS,
                                    object : APICommonCallback<FetchAvailableSeats>() {
                                        override fun onSuccess(t: FetchAvailableSeats?, message: String?, flag: Int) {
                                            t?.apply {
                                                // A null body shows a generic retry toast instead of
                                                // opening seat selection.
                                                startSeatSelection(this, b)
                                            } ?: Utils.showToast(requireContext(), getString(R.string.some_error_occured_try_again))
                                        }

                                        override fun onError(t: FetchAvailableSeats?, message: String?, flag: Int): Boolean = false
                                    })


                } ?: Utils.showToast(requireContext(), getString(R.string.home_screen_tv_slot_timing_not_selected))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showToast(activity, "Please select a slot before proceeding")
        }

    }




    private fun startSeatSelection(t: FetchAvailableSeats, routeData: RouteData) {
        // Passes the fragment's own selectedSeats list, not a copy, along with the route's active
        // slot and the chosen date.
        listener.openSeatSelection(t, selectedSeats, routeData.getActiveSlot(),routeData, getFromAddress(), getToAddress(), dateSelected!!)
    }




    /**
     * Runs only with a chosen route and at least one committed seat; the estimate screen opens
     * only on an ACTION_COMPLETE flag with non-null data.
     */
    private fun fetchFairEstimate() {
        try {
            if (selectedRoute != null && selectedSeats.isNotEmpty()) {
                val s = getServerDateFormat().format(dateSelected!!)
                val parsedDate = DateOperations.utcToLocal(s).split(" ")[0]
                // Appends seconds to the slot time, so a slot time of 09:15 becomes 09:15:00.
                val parsedTime = getSelectedSlot(selectedRoute!!).getTime() + ":00"
                DateOperations.localToUTC(parsedDate + " " + parsedTime)
                HashMap<String, String>().apply {
                    put("route_id", selectedRoute!!.routeId.toString())
                    put("pickup_stop_id", selectedRoute!!.pickupStopId.toString())
                    put("drop_stop_id", selectedRoute!!.dropStopId.toString())
                    put("journey_date", getServerDateFormat().format(dateSelected!!).toString())
                    put("journey_id", selectedRoute!!.getActiveSlot().getJourneyId().toString())
                    // Ticket count equals the number of committed seats, for example 3 seats send
                    // "3".
                    put("no_of_tickets", selectedSeats.size.toString())
                    put("trip_type", "0")
                    HomeUtil().putDefaultParams(this)
                    Log.d("dataPrinted", Gson().toJson(this))
                    ApiCommon<FetchFairEstimate>(activity).putAccessToken(true).showLoader(true).execute(this, ApiName.FETCH_FAIR_ESTIMATE, object : APICommonCallback<FetchFairEstimate>() {
                        override fun onSuccess(response: FetchFairEstimate?, message: String?, flag: Int) {
                            if (flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                                response!!.run {
                                    if (this.data != null) {
                                        listener.openFairEstimate(selectedRoute!!,response,selectedSeats, selectedRoute!!.getActiveSlot().getJourneyId().toString(), getServerDateFormat().format(dateSelected!!).toString(), dateSelected!!)
                                    }
                                }
                            }
                        }

                        override fun onError(response: FetchFairEstimate?, message: String?, flag: Int): Boolean {
                            return false
                        }

                    })
                }
            } else {
                // With no seats the user is asked to pick a seat; the remaining case is a missing
                // route, and the throw sends it to the catch below, which shows the select-a-slot
                // toast.
                if (selectedSeats.isEmpty() && selectedSeats.size < 1) {
                    Utils.showToast(getActivity(), requireActivity().getString(R.string.home_screen_alert_please_select_a_seat))
                } else {
                    throw Exception()
                }
            }
        } catch (e: Exception) {
            Utils.showToast(getActivity(), requireActivity().getString(R.string.home_screen_alert_please_select_a_slot))
        }
    }


    /**
     * Stages a seat for selection and cancels any pending deselection of it, so a seat is never in
     * both pending lists.
     */
    fun selectSeat(seatInfo: BookedSeats) {
        if (!selectingSeats.contains(seatInfo)) {
            selectingSeats.add(seatInfo)
        }
        if (deselectingSeats.contains(seatInfo)) {
            deselectingSeats.remove(seatInfo)
        }
    }


    /**
     * Mirror of selectSeat: stages a deselection and drops any pending selection of the same seat.
     */
    fun deselectSeat(seatInfo: BookedSeats) {
        if (!deselectingSeats.contains(seatInfo)) {
            deselectingSeats.add(seatInfo)
        }
        if (selectingSeats.contains(seatInfo)) {
            selectingSeats.remove(seatInfo)
        }
    }


    /**
     * Deselections are applied first, matched by seatId, and only the first match in each list is
     * removed. Pending selections are then added unless an equal seat is already committed. For
     * example, with seats A and B committed, C pending selection and B pending deselection, the
     * result is A and C.
     */
    fun applySeatSelection() {
        //remove all deselected seats from the pending selection
        for (i in deselectingSeats.indices) {

            for (j in selectingSeats.indices) {
                if (deselectingSeats[i].seatId == selectingSeats[j].seatId) {
                    selectingSeats.removeAt(j)
                    break
                }
            }
            //remove from selected array
            for (j in selectedSeats.indices) {
                if (deselectingSeats[i].seatId == selectedSeats[j].seatId) {
                    selectedSeats.removeAt(j)
                    break
                }
            }
        }

        //Add pending selections to the selected array
        for (i in selectingSeats.indices) {
            if (!selectedSeats.contains(selectingSeats[i]))
                selectedSeats.add(selectingSeats[i])

        }

        //Clear older arrays
        selectingSeats.clear()
        deselectingSeats.clear()

        // The pending lists are already cleared, so a failed estimate leaves only the committed
        // selection in place.
        fetchFairEstimate()
    }


    companion object {
        fun newInstance() = RoutesListFragment().apply {
            // Carries an empty arguments bundle; all inputs come from the host listener.
            arguments = Bundle().apply { }
        }

        fun bindPickupDropTitle(tvPickupDropTitle: TextView, pickupAddress: String, dropAddress: String) {
            with(UtilsKt) {
                tvPickupDropTitle.text = shortenAddress(pickupAddress)
                // Three spaces, with the middle one replaced by an arrow image, so that the arrow
                // has one space on each side between the two addresses.
                val spannableStringBuilder = SpannableStringBuilder("   ")
                val arrowCharIndex = 1
                spannableStringBuilder.setSpan(
                        ImageSpan(tvPickupDropTitle.context, R.drawable.ic_arrow_forward_black),
                        arrowCharIndex, arrowCharIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tvPickupDropTitle.append(spannableStringBuilder)
                tvPickupDropTitle.append(shortenAddress(dropAddress))
            }
        }

        fun bindPickupDropTime(tvPickupDropTime: TextView, pickupDropTime: String) {
            tvPickupDropTime.text = pickupDropTime
        }
    }

    private fun getServerDateFormat(): SimpleDateFormat {
        // Built on first use and reused; the UTC time zone makes every request date the UTC
        // rendering of the chosen local instant.
        if (!this::serverDateFormat.isInitialized) {
            serverDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            serverDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        }
        return serverDateFormat
    }

    private fun setupDateSelector() {
        if (dateList == null) dateList = ArrayList()
        dateList?.clear()
        val c = Calendar.getInstance()
        // Starts from the current moment and steps one day at a time, so every entry keeps the
        // current time of day.
        for (i in 0 until dateCount) {
            dateList?.add(c.time)
            c.add(Calendar.DATE, 1)
        }
        // Keeps an earlier choice when the view is rebuilt, and otherwise defaults to today.
        if (dateSelected == null) dateSelected = dateList?.get(0)
        // The adapter is updated if one exists, and otherwise created and attached to the date
        // RecyclerView.
        dateAdapter?.apply { updateDates(dateList, dateSelected) }
                ?: run {
                    dateAdapter = ShuttleDateSelectAdapter(dateList, dateSelected, weekdayDateFormat, this)
                    rvRoutesDates.adapter = dateAdapter
                }
    }


    /**
     * Implemented by the host activity and checked in onAttach; it supplies location and user data
     * and carries out every screen change started here.
     */
    interface InteractionListener {
        fun openFairEstimate(selectedRoute: RouteData,fairEstimateData:FetchFairEstimate,selectedSeats: ArrayList<BookedSeats>, journeyId: String, formatedDate: String, dateSelected: Date)
        fun openStopDetails(data: ArrayList<StopDetails>, pickupStopId: Int, dropStopId: Int)
        fun getAutoData(): AutoData?
        fun getUserData(): UserData?
        fun onBack()
        fun openSeatSelection(fetchAvailableSeats: FetchAvailableSeats,selectedSeats: ArrayList<BookedSeats>, selectedSlot: Slots?,selectedRoute: RouteData, pickupAddress: String, dropAddress: String, dateSelected: Date)

    }
}
