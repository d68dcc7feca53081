/*
 * Shows the summary of one carpool ride, either as the driver's scheduled session (isScheduled ==
 * 1) or as a passenger's single engagement, and lets the user track, cancel, get help or leave
 * feedback. onResume reads the ids that newInstance put in the arguments and calls
 * FETCH_SCHEDULE_RIDE or PASSENGER_HISTORY. A successful fetch replaces carPoolingRideSummary and
 * calls bindSummaryViews, which fills the header, the status, the stops list and the buttons. Each
 * button carries an integer tag set by updateButtons, and its click listener reads that tag to
 * pick an action. Carpool pushes come in through a local broadcast receiver that lives as long as
 * the view does, and they trigger a refetch when their id matches this screen.
 */
package product.clicklabs.jugnoo.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mimevo.feed.models.FeedCommonResponse
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName

import org.json.JSONObject

import product.clicklabs.jugnoo.RideTransactionsActivity
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.ActiveRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.CarPoolingRideSummary
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.PickupDropInfo
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.activities.CustomerTrackingActivity
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.fragment.CustomerTrackingFragment
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.activities.DriverCarPoolRideActivity
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.adapters.CarPoolingStopsAdapter
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.dialog.JoinAndSupportRideDialog
import product.clicklabs.jugnoo.carpool.poolride.utiles.CarPoolUtils
import product.clicklabs.jugnoo.utils.CarPoolingStatusUtils
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Log
import product.clicklabs.jugnoo.utils.Prefs
import product.customer.alfa.R

/**
 * Every binding and action reads index 0 of carPoolingRideSummary.scheduledRides, so a fetched
 * summary has to carry at least one scheduled ride.
 */
class CarPoolingRideSummaryFragment : Fragment() {

    /**
     * Replaced as a whole on each successful fetch. Kotlin throws
     * UninitializedPropertyAccessException if it is read before the first fetch succeeds, and the
     * click listeners read it.
     */
    private lateinit var carPoolingRideSummary: CarPoolingRideSummary
    /**
     * Kept so that a second profile tap dismisses the dialog that is already open before a new one
     * is shown.
     */
    private var joinAndSupportRideDialog: JoinAndSupportRideDialog? = null
    /**
     * These values are stored in the buttons' tag field by updateButtons and compared with == in
     * the click listeners, so each one has to stay distinct from the other two.
     */
    private val trackRideTag = 0
    private val needHelpTag = 1
    private val startRideTag = 2

    /**
     * Both stay null until onResume copies them from the arguments. For a scheduled ride,
     * engagementId actually holds the session id.
     */
    private var engagementId: Int? = null
    private var isScheduledRide: Int? = null

    /**
     * Every intent that arrives is passed on unchanged. Filtering and id matching happen in
     * onPushReceived and handleRideUpdate.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.debug("CustomerTrackingFragment", "intent=$intent")
            onPushReceived(intent)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(engagementId: Int, isScheduledRide: Int): Fragment {
            // The keys "engagementId" and "isScheduledRide" must match the ones that onResume
            // reads back.
            val bundle = Bundle().apply {
                putInt("engagementId", engagementId)
                putInt("isScheduledRide", isScheduledRide)
            }
            val fragment = CarPoolingRideSummaryFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_car_pooling_ride_summary, container, false)
        // Registered once per view creation and unregistered in onDestroyView, so the receiver
        // follows the view lifecycle rather than the fragment lifecycle.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(broadcastReceiver, IntentFilter("INTENT_ACTION_CP_PUSH"))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached before any data arrives. They read carPoolingRideSummary only
        // when tapped, so they see whatever the latest fetch stored.
        setupButtonListeners(view)
    }

    private fun setupButtonListeners(view: View) {
        requireView().findViewById<AppCompatButton>(R.id.btnStartRide).setOnClickListener {
            // Start ride is chosen only when at least one scheduled ride exists and the tag is
            // startRideTag. Otherwise the tag decides between tracking and help. For example, a
            // driver ride with status 0 gets tag 2 and opens DriverCarPoolRideActivity for
            // scheduledRides[0].
            if (carPoolingRideSummary.scheduledRides.isNotEmpty() && requireView().findViewById<AppCompatButton>(R.id.btnStartRide).tag == startRideTag) {
                context?.let { it.startActivity(DriverCarPoolRideActivity.createIntent(it, carPoolingRideSummary.scheduledRides[0])) }
            } else if (requireView().findViewById<AppCompatButton>(R.id.btnStartRide).tag == trackRideTag) openRideTracking() else if (requireView().findViewById<AppCompatButton>(R.id.btnStartRide).tag == needHelpTag) openDriverRide()
        }
        // For passengers, btnReschedule serves as the track button (engagement status 1 or 4).
        // updateButtons never gives it startRideTag, so only the tracking and help tags matter
        // here.
        requireView().findViewById<AppCompatButton>(R.id.btnReschedule).setOnClickListener {
            if (requireView().findViewById<AppCompatButton>(R.id.btnReschedule).tag == trackRideTag) openRideTracking() else if (requireView().findViewById<AppCompatButton>(R.id.btnReschedule).tag == needHelpTag) openDriverRide()
        }

        // A driver cancels the whole session by its sessionEngId. A passenger cancels their own
        // engagement, taken from the first active request. The button is visible only for driver
        // status 0 and for passenger statuses 0 and 4.
        requireView().findViewById<AppCompatButton>(R.id.btnCancel).setOnClickListener {
            if (carPoolingRideSummary.isScheduled == 1) {
                cancelRequestByDriver(carPoolingRideSummary.scheduledRides[0].sessionEngId)
            } else {
                cancelRequestByCustomer(carPoolingRideSummary.scheduledRides[0].activeRequests[0].engagementInfo.engagementId)
            }
        }
    }


    /**
     * A non-zero engagement id in the push takes priority and refreshes passenger history. A
     * session id is used only when the engagement id is absent. Both are compared against the same
     * stored engagementId field, which holds the session id for scheduled rides. Zero counts as
     * absent because onPushReceived defaults missing keys to 0. Example: a push with engagement_id
     * 0 and session_id 57 on a screen opened with 57 calls fetchScheduledRide(57).
     */
    private fun handleRideUpdate(pSessionId: Int?, pEngagementID: Int?) {
        if (pEngagementID != null && pEngagementID != 0) {
            engagementId?.let {
                if (it == pEngagementID) {
                    fetchPassengerHistory(it)
                }
            }
        } else if (pSessionId != null && pSessionId != 0) {
            engagementId?.let {
                if (it == pSessionId) {
                    fetchScheduledRide(it)
                }
            }
        }
    }

    /**
     * Sends session_id to CANCEL_REQUEST_BY_DRIVER with a loader shown. On success, and only when
     * hosted by RideTransactionsActivity, it refreshes the ride list and leaves this screen.
     * onError does nothing here and returns false.
     */
    private fun cancelRequestByDriver(sessionId: Int) {
        val params = HashMap<String, String>()
        params["session_id"] = sessionId.toString()
        ApiCommon<FeedCommonResponse>(activity)
                .showLoader(true)
                .execute(params, ApiName.CANCEL_REQUEST_BY_DRIVER,
                        object : APICommonCallback<FeedCommonResponse>() {
                            override fun onSuccess(response: FeedCommonResponse, message: String, flag: Int) {
                                if (context is RideTransactionsActivity) {
                                    refreshRideTransactions()
                                    val activity = context as RideTransactionsActivity
                                    activity.goBack()
                                }
                            }

                            override fun onError(feedCommonResponse: FeedCommonResponse, message: String, flag: Int): Boolean {
                                return false
                            }
                        })
    }

    /**
     * Both branches make the same call, so drivers and passengers reach the same support chat.
     */
    private fun openDriverRide() {
        if (carPoolingRideSummary.isScheduled == 1) {
            DriverCarPoolRideActivity.openSupportChat(requireActivity(), false)
        } else {
            DriverCarPoolRideActivity.openSupportChat(requireActivity(), false)
        }
    }

    /**
     * A driver goes to DriverCarPoolRideActivity. A passenger's tracking screen is started from
     * the host activity with request code 101, so Android delivers its result to the activity's
     * onActivityResult and not to this fragment's.
     */
    private fun openRideTracking() {
        if (carPoolingRideSummary.isScheduled == 1) {
            context?.let { it.startActivity(DriverCarPoolRideActivity.createIntent(it, carPoolingRideSummary.scheduledRides[0])) }
        } else {
            val intent = CustomerTrackingActivity.createIntent(requireContext(), carPoolingRideSummary.scheduledRides[0])
            requireActivity().startActivityForResult(intent, 101)
        }
    }

    /**
     * For drivers the action depends on the ride status. Status 0 cancels the passenger's request,
     * status 4 unlinks the passenger, and any other status does nothing. A passenger always
     * cancels their own engagement.
     */
    private fun cancelRequest(activeRequest: ActiveRequest) {
        if (carPoolingRideSummary.isScheduled == 1) {
            val schedule = carPoolingRideSummary.scheduledRides[0]
            if (schedule.status == 0) {
                cancelRequestByCustomer(activeRequest.engagementInfo.engagementId)
            } else if (schedule.status == 4) {
                unlinkPassenger(activeRequest.engagementInfo.engagementId)
            }
        } else {
            cancelRequestByCustomer(activeRequest.engagementInfo.engagementId)
        }
    }

    /**
     * Unlike the cancel calls, success keeps this screen open. It refetches the session by its
     * sessionEngId so the removed passenger disappears from the stops, then refreshes the ride
     * list if hosted by RideTransactionsActivity.
     */
    private fun unlinkPassenger(engagementId: Int?) {
        val params = HashMap<String, String>()
        params["engagement_id"] = engagementId.toString()
        ApiCommon<FeedCommonResponse>(activity)
                .showLoader(true)
                .execute(params, ApiName.UNLINK_PASSENGER, object : APICommonCallback<FeedCommonResponse>() {
                    override fun onSuccess(response: FeedCommonResponse, message: String, flag: Int) {
                        fetchScheduledRide(carPoolingRideSummary.scheduledRides[0].sessionEngId)
                        if (context is RideTransactionsActivity) {
                            refreshRideTransactions()
                        }
                    }

                    override fun onError(feedCommonResponse: FeedCommonResponse, message: String, flag: Int): Boolean {
                        return false
                    }
                })
    }

    /**
     * The cast requires the host to be RideTransactionsActivity; every caller checks this first.
     * The list fragment is looked up by its class name used as a tag, and the refresh is skipped
     * if it is not found.
     */
    private fun refreshRideTransactions() {
        val activity = (context as RideTransactionsActivity)
        val rideTransactionsFragment = activity.supportFragmentManager.findFragmentByTag(RideTransactionsFragment::class.java.name)
        if (rideTransactionsFragment != null && rideTransactionsFragment is RideTransactionsFragment) {
            rideTransactionsFragment.fetchRecentRides(requireActivity(), true)
        }
    }

    private fun updateButtons() {
        // Drivers get buttons by the ride status, passengers by their engagement status
        if (carPoolingRideSummary.isScheduled == 1) {
            // Driver mapping by ride status. Status 0 shows Cancel plus Start ride, status 1 shows
            // Track ride, and statuses 2 and 3 show Need help. Any other status leaves the buttons
            // as a previous bind or the layout set them.
            when (carPoolingRideSummary.scheduledRides[0].status) {
                0 -> {
                    requireView().findViewById<AppCompatButton>(R.id.btnCancel).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatButton>(R.id.btnReschedule).visibility = View.GONE
                    val button = requireView().findViewById<AppCompatButton>(R.id.btnStartRide)
                    button.visibility = View.VISIBLE
                    button.text = getString(R.string.carpool_screen_tv_start_ride)
                    button.tag = startRideTag
                }
                1 -> {
                    requireView().findViewById<AppCompatButton>(R.id.btnCancel).visibility = View.GONE
                    requireView().findViewById<AppCompatButton>(R.id.btnReschedule).visibility = View.GONE
                    val button = requireView().findViewById<AppCompatButton>(R.id.btnStartRide)
                    button.visibility = View.VISIBLE
                    button.text = getString(R.string.carpool_ride_summary_screen_tv_track_ride)
                    button.tag = trackRideTag
                }
                2, 3 -> {
                    requireView().findViewById<AppCompatButton>(R.id.btnCancel).visibility = View.GONE
                    requireView().findViewById<AppCompatButton>(R.id.btnReschedule).visibility = View.GONE
                    val button = requireView().findViewById<AppCompatButton>(R.id.btnStartRide)
                    button.visibility = View.VISIBLE
                    button.text = getString(R.string.carpool_ride_summary_screen_tv_need_help)
                    button.tag = needHelpTag
                }
            }
        } else if (carPoolingRideSummary.isScheduled == 0) {
            // Passenger mapping by the engagement status of their own request. Statuses not listed
            // leave the buttons unchanged.
            when (carPoolingRideSummary.scheduledRides[0].activeRequests[0].engagementInfo.status) {
                0 -> {
                    requireView().findViewById<AppCompatButton>(R.id.btnCancel).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatButton>(R.id.btnReschedule).visibility = View.GONE
                    requireView().findViewById<AppCompatButton>(R.id.btnStartRide).visibility = View.GONE
                }
                1 -> {
                    requireView().findViewById<AppCompatButton>(R.id.btnCancel).visibility = View.GONE
                    val button = requireView().findViewById<AppCompatButton>(R.id.btnReschedule)
                    button.visibility = View.VISIBLE
                    requireView().findViewById<AppCompatButton>(R.id.btnStartRide).visibility = View.GONE
                    button.text = getString(R.string.carpool_ride_summary_screen_tv_track_ride)
                    button.tag = trackRideTag
                }
                4 -> {
                    requireView().findViewById<AppCompatButton>(R.id.btnCancel).visibility = View.VISIBLE
                    val button = requireView().findViewById<AppCompatButton>(R.id.btnReschedule)
                    // Tracking is offered only while the driver's ride status is 1. For example,
                    // engagement status 4 with ride status 0 shows only Cancel.
                    button.visibility = if (carPoolingRideSummary.scheduledRides[0].status != 1) View.GONE else View.VISIBLE
                    requireView().findViewById<AppCompatButton>(R.id.btnStartRide).visibility = View.GONE
                    button.text = getString(R.string.carpool_ride_summary_screen_tv_track_ride)
                    button.tag = trackRideTag
                }
                2, 3, 5, 6 -> {
                    requireView().findViewById<AppCompatButton>(R.id.btnCancel).visibility = View.GONE
                    requireView().findViewById<AppCompatButton>(R.id.btnReschedule).visibility = View.GONE
                    val button = requireView().findViewById<AppCompatButton>(R.id.btnStartRide)
                    button.visibility = View.VISIBLE
                    button.text = getString(R.string.carpool_ride_summary_screen_tv_need_help)
                    button.tag = needHelpTag
                }
            }
        }
    }

    /**
     * Builds the header from the session id and, for passengers, adds a second line with the
     * engagement id. For example, session 57 and engagement 903 give the summary label followed by
     * " #57", then a line with the engagement label followed by ": 903".
     */
    private fun bindSummaryViews() {
        val headerStringBuilder = StringBuilder()
        headerStringBuilder.append(getString(R.string.carpool_ride_summary_screen_tv_ride_summary).toUpperCase())
        headerStringBuilder.append(" #").append(carPoolingRideSummary.scheduledRides[0].sessionEngId.toString())
        if (carPoolingRideSummary.isScheduled != 1) {
            headerStringBuilder.append("\n").append(getString(R.string.carpool_ride_summary_screen_tv_engagement_id)).append(": ").append(carPoolingRideSummary.scheduledRides[0].activeRequests[0].engagementInfo.engagementId.toString())
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvRideId).text = headerStringBuilder.toString()

        // The status group becomes visible only once data has been bound.
        requireView().findViewById<Group>(R.id.groupRideStatus).visibility = View.VISIBLE

        if (carPoolingRideSummary.isScheduled == 1) {
            requireView().findViewById<AppCompatTextView>(R.id.tvRideStatus).text = CarPoolingStatusUtils.getStatusTextOrScheduled(carPoolingRideSummary.scheduledRides[0].status, context!!)
        } else {
            // Passengers see two lines: the driver-side ride status, then their own engagement
            // status from the first active request.
            requireView().findViewById<AppCompatTextView>(R.id.tvRideStatus).text = CarPoolingStatusUtils.getStatusTextOrScheduled(carPoolingRideSummary.scheduledRides[0].status, context!!) + " " + getString(R.string.carpool_ride_summary_screen_tv_by_driver) + "\n" + getString(R.string.carpool_ride_summary_screen_tv_your) + " " + CarPoolingStatusUtils.getStatusText(carPoolingRideSummary.scheduledRides[0].activeRequests[0].engagementInfo.status, context!!)
        }

        // The stops list and buttons are rebuilt on every bind, so each refetch pushes fresh
        // statuses into both.
        setupStopsList()
        updateButtons()
    }

    private fun setupStopsList() {
        // A new layout manager and a new adapter are created on each bind. The adapter receives
        // the callbacks below, the rows from buildPickupDropList and the driver flag.
        requireView().findViewById<RecyclerView>(R.id.rvStops).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvStops).adapter = CarPoolingStopsAdapter(context!!, requireView().findViewById(R.id.rvStops), object : CarPoolingStopsAdapter.Callback {
            override fun onAddFeedback(activeRequest: PickupDropInfo, isScheduled: Boolean) {
                var activeRequestSel: ActiveRequest? = null
                // Rows with isStart 3 are the co-passenger rows that buildPickupDropList adds only
                // for passengers. Their sessionEngId holds the co-passenger's userId, and that is
                // how the match is made here. If nothing matches, no feedback screen opens.
                if (activeRequest.isStart == 3) {
                    val scheduledRide = carPoolingRideSummary.scheduledRides
                    if(scheduledRide.isNotEmpty()) {
                        val coPassengers = scheduledRide[0].coPassengers
                        if (coPassengers != null) {
                            val coPassenger = coPassengers.firstOrNull { activeRequest.sessionEngId == it.userId }
                            if (coPassenger != null) {
                                CustomerTrackingFragment.openFeedback(requireContext(), carPoolingRideSummary.scheduledRides[0], 0.0, 0.0, coPassenger, CarPoolUtils.FeedbackOpenFrom.FROMHISTORY)
                            }
                            return
                        }
                    }
                    return
                }
                // A driver rates the passenger whose engagement id equals the row's sessionEngId.
                // If no active request matches, nothing opens.
                if (isScheduled) {
                    val rideSummary = carPoolingRideSummary
                    for (request in rideSummary.scheduledRides[0].activeRequests) {
                        if (activeRequest.sessionEngId == request.engagementInfo.engagementId) {
                            activeRequestSel = request
                            break
                        }
                    }
                    activeRequestSel?.let { activeRequestSel ->
                        DriverCarPoolRideActivity.openFeedback(requireContext(), carPoolingRideSummary.scheduledRides[0], activeRequestSel, CarPoolUtils.FeedbackOpenFrom.FROMHISTORY)
                    }
                    return
                }
                // A passenger tapping any other row gets ride feedback with zero coordinates and
                // no co-passenger.
                CustomerTrackingFragment.openFeedback(requireContext(), carPoolingRideSummary.scheduledRides[0], 0.0, 0.0, null, CarPoolUtils.FeedbackOpenFrom.FROMHISTORY)
            }

            // The start row (isStart 1) maps to the first active request when its sessionEngId
            // equals the session's. Pickup rows are matched by engagement id. Drop, end and
            // co-passenger rows leave the selection null.
            override fun onProfileClick(activeRequest: PickupDropInfo) {
                joinAndSupportRideDialog?.dismiss()
                var activeRequestSel: ActiveRequest? = null
                if (activeRequest.isStart == 1) {
                    if (activeRequest.sessionEngId == carPoolingRideSummary.scheduledRides[0].sessionEngId) {
                        activeRequestSel = carPoolingRideSummary.scheduledRides[0].activeRequests[0]
                    }
                } else if (activeRequest.isPickup) {
                    for (index in carPoolingRideSummary.scheduledRides[0].activeRequests.indices) {
                        if (activeRequest.sessionEngId == carPoolingRideSummary.scheduledRides[0].activeRequests[index].engagementInfo.engagementId) {
                            activeRequestSel = carPoolingRideSummary.scheduledRides[0].activeRequests[index]
                            break
                        }
                    }
                }

                // Driver-only options are shown only in driver mode. The write-to-support option
                // is always offered.
                joinAndSupportRideDialog = JoinAndSupportRideDialog.newInstance(activeRequest = activeRequestSel!!, pShowDriverOption = carPoolingRideSummary.isScheduled == 1, pShowWriteToSupport = true)
                joinAndSupportRideDialog!!.show(childFragmentManager, JoinAndSupportRideDialog::class.java!!.name)
            }
        }, buildPickupDropList(), carPoolingRideSummary.isScheduled == 1)
    }

    /**
     * Rows are listed in this order: start, every pickup, co-passengers (passengers only), every
     * drop, end. For example, a driver session with requests A and B gives six rows: start, pickup
     * A, pickup B, drop A, drop B, end. A passenger with one request and two co-passengers also
     * gets six: start, pickup, co-passenger 1, co-passenger 2, drop, end.
     */
    private fun buildPickupDropList(): List<PickupDropInfo> {
        val pickupDropList = ArrayList<PickupDropInfo>()

        // START POINT OF RIDE
        val isScheduled = carPoolingRideSummary.isScheduled == 1
        val scheduledRides = carPoolingRideSummary.scheduledRides[0]
        // A passenger's start row carries the driver's phone and image and the passenger's own
        // engagement status. A driver's start row leaves these empty and uses status -1.
        pickupDropList.add(PickupDropInfo(address = scheduledRides.pickup.address,
                name = "", dateTime = scheduledRides.dateTime, phoneNo = if (isScheduled) "" else scheduledRides.activeRequests[0].driverInfo?.driverPhoneNo!!,
                isPickup = false, isStart = 1, status = if (isScheduled) -1 else scheduledRides.activeRequests[0].engagementInfo.status,
                image = if (isScheduled) "" else scheduledRides.activeRequests[0].driverInfo?.driverImage!!,
                sessionEngId = scheduledRides.sessionEngId))

        // PICKUP OF ACTIVE REQUESTS
        scheduledRides.activeRequests.forEach {
            // Drivers see each passenger's name, phone and image. A passenger's own rows show the
            // "you" label with no phone or image.
            pickupDropList.add(PickupDropInfo(name = if (isScheduled) it.userInfo?.name!! else getString(R.string.carpool_ride_summary_screen_tv_you),
                    address = it.pickup.address, dateTime = "", phoneNo = if (isScheduled) it.userInfo?.phoneNo!! else "",
                    isPickup = true, isStart = 0, status = it.engagementInfo.status,
                    image = if (isScheduled) it.userInfo?.image!! else "", sessionEngId = it.engagementInfo.engagementId))
        }

        // CO-PASSENGERS, shown to passengers only
        val coPassengers = carPoolingRideSummary.scheduledRides[0].coPassengers
        // Co-passenger rows put the userId into sessionEngId and the rating into
        // coPassengerRating, which onAddFeedback relies on.
        if (!isScheduled && coPassengers != null) {
            if (coPassengers.isNotEmpty()) {
                coPassengers.forEach { coPassenger ->
                    pickupDropList.add(PickupDropInfo(name = coPassenger.userName!!,
                            address = "", dateTime = "", phoneNo = "",
                            isPickup = false, isStart = 3, status = -1,
                            image = "", sessionEngId = coPassenger.userId!!, coPassengerRating = coPassenger.rating!!))
                }
            }
        }

        // DROP OF ACTIVE REQUESTS
        scheduledRides.activeRequests.forEach {
            // Drop rows show a status only for drivers, and the rating comes from the passenger's
            // user info. For passengers the status is -1 and the rating is 0.0.
            pickupDropList.add(PickupDropInfo(name = if (isScheduled) it.userInfo?.name!! else getString(R.string.carpool_ride_summary_screen_tv_you),
                    address = it.drop.address, dateTime = "", phoneNo = if (isScheduled) it.userInfo?.phoneNo!! else "",
                    isPickup = false, isStart = 0, status = if (isScheduled) it.engagementInfo.status else -1,
                    image = "", sessionEngId = it.engagementInfo.engagementId, coPassengerRating = if (isScheduled) it.userInfo?.rating!! else 0.0))
        }

        // END POINT OF RIDE
        pickupDropList.add(PickupDropInfo(address = scheduledRides.drop.address,
                name = "", dateTime = "", phoneNo = "",
                isPickup = false, isStart = 2, status = if (isScheduled) {
            // The driver's end row takes the first request's engagement status, or the ride status
            // when there are no requests, and uses -1 as its id. A passenger's end row shows the
            // ride status, the session id and the driver's rating.
            if (scheduledRides.activeRequests.isNotEmpty()) scheduledRides.activeRequests[0].engagementInfo.status else scheduledRides.status
        } else scheduledRides.status,
                image = "", sessionEngId = if (isScheduled) -1 else scheduledRides.sessionEngId, coPassengerRating = if (isScheduled) 0.0 else scheduledRides.activeRequests[0].driverInfo!!.driverRating))

        return pickupDropList
    }

    /**
     * Sends engagement_id to CANCEL_REQUEST_BY_CUSTOMER. On success it behaves like the driver
     * cancel: refresh the list and go back, but only inside RideTransactionsActivity.
     */
    private fun cancelRequestByCustomer(engagementId: Int?) {
        val params = HashMap<String, String>()
        params["engagement_id"] = engagementId.toString()
        ApiCommon<FeedCommonResponse>(activity)
                .showLoader(true)
                .execute(params, ApiName.CANCEL_REQUEST_BY_CUSTOMER,
                        object : APICommonCallback<FeedCommonResponse>() {
                            override fun onSuccess(response: FeedCommonResponse, message: String, flag: Int) {
                                if (context is RideTransactionsActivity) {
                                    refreshRideTransactions()
                                    val activity = context as RideTransactionsActivity
                                    activity.goBack()
                                }
                            }

                            override fun onError(feedCommonResponse: FeedCommonResponse, message: String, flag: Int): Boolean {
                                return false
                            }
                        })
    }

    /**
     * Refetches on every resume, so returning from tracking, feedback or chat shows fresh data.
     * Bundle.getInt returns 0 for a missing key, so both fields are non-null after this and a
     * missing id is sent as "0".
     */
    override fun onResume() {
        super.onResume()
        arguments?.let { bundle ->
            engagementId = bundle.getInt("engagementId")
            isScheduledRide = bundle.getInt("isScheduledRide")

            isScheduledRide?.let {
                engagementId?.let {
                    // Only the value 1 selects the scheduled-ride fetch. Any other value,
                    // including a missing flag, loads passenger history.
                    if (isScheduledRide == 1) fetchScheduledRide(engagementId) else fetchPassengerHistory(engagementId)
                }
            }
        }
    }

    /**
     * The null-view check drops responses that arrive after the view is destroyed. On error, the
     * screen leaves if hosted by RideTransactionsActivity.
     */
    private fun fetchPassengerHistory(engagementId: Int?) {
        val params = HashMap<String, String>()
        params["engagement_id"] = engagementId.toString()
        ApiCommon<CarPoolingRideSummary>(activity)
                .showLoader(true)
                .execute(params, ApiName.PASSENGER_HISTORY, object : APICommonCallback<CarPoolingRideSummary>() {
                    override fun onSuccess(response: CarPoolingRideSummary, message: String, flag: Int) {
                        if (view == null) return
                        carPoolingRideSummary = response
                        bindSummaryViews()
                    }

                    override fun onError(feedCommonResponse: CarPoolingRideSummary, message: String, flag: Int): Boolean {
                        if (context is RideTransactionsActivity) {
                            val activity = context as RideTransactionsActivity
                            activity.goBack()
                        }
                        return false
                    }
                })
    }

    /**
     * The id is sent as session_id, matching how a scheduled ride's id is stored in engagementId.
     * Unlike fetchPassengerHistory, this success path binds without checking the view.
     */
    private fun fetchScheduledRide(engagementId: Int?) {
        val params = HashMap<String, String>()
        params["session_id"] = engagementId.toString()
        ApiCommon<CarPoolingRideSummary>(activity)
                .showLoader(true)
                .execute(params, ApiName.FETCH_SCHEDULE_RIDE, object : APICommonCallback<CarPoolingRideSummary>() {
                    override fun onSuccess(response: CarPoolingRideSummary, message: String, flag: Int) {
                        carPoolingRideSummary = response
                        bindSummaryViews()
                    }

                    override fun onError(feedCommonResponse: CarPoolingRideSummary, message: String, flag: Int): Boolean {
                        if (context is RideTransactionsActivity) {
                            val activity = context as RideTransactionsActivity
                            activity.goBack()
                        }
                        return false
                    }
                })
    }




    // === Carpool push receiver ===


    private fun onPushReceived(intent: Intent?) {
        // A missing "message" extra becomes "{}", which makes both ids 0, so handleRideUpdate
        // changes nothing.
        val rideJson = if (intent?.hasExtra("message")!!) intent.getStringExtra("message") else "{}"
        val pushJson = JSONObject(rideJson)
        val sessionId = pushJson.optInt("session_id", 0)
        val engagementId = pushJson.optInt("engagement_id", 0)
        // The ids are parsed first, but no update runs while detached or while the host activity
        // is finishing.
        activity ?: return
        if (activity!!.isFinishing || !isAdded) return

        handleRideUpdate(sessionId, engagementId)
        // The stored "cp_push_data" preference is cleared only after the update has been handled.
        Prefs.with(context).save("cp_push_data", "")
    }


    /**
     * In the prompt, a driver sees the passenger's name and a passenger sees the driver's name.
     * The negative action does nothing. With pShowDialog false, the cancel runs at once.
     */
    fun confirmCancelRide(activeRequest: ActiveRequest, pShowDialog: Boolean) {
        if (pShowDialog) {
            val pRiderName = when {
                carPoolingRideSummary.isScheduled == 1 -> activeRequest.userInfo?.name
                else -> activeRequest.driverInfo?.driverName
            }
            DialogPopup.showTwoButtonAlert(activity, "",
                    getString(R.string.carpool_screen_alert_are_you_sure_you_want_to_cancel_user_ride_format, pRiderName),
                    getString(R.string.dialog_yes),
                    getString(R.string.dialog_cancel),
                    {
                        cancelRequest(activeRequest)
                    },
                    {

                    }, true, false)

        } else {
            cancelRequest(activeRequest)
        }
    }

    override fun onDestroyView() {
        // Unregisters before the superclass call, pairing with the registration in onCreateView so
        // that pushes stop once the view is gone.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(broadcastReceiver)
        super.onDestroyView()
    }
}
