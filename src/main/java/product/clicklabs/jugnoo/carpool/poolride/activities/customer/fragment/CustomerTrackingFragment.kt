/*
 * Runs the passenger's live tracking screen for a pool ride. The ride comes either from the
 * launching intent or from a ride summary that the view model delivers after a push payload
 * triggers a history request. It then drives the map, the bottom details panel, the cancel slider
 * and the help/emergency dialog. A repeating handler polls the driver's location every 30 seconds,
 * and each response moves the car marker and updates the ETA on the first pickup pin. The
 * engagement status of the first active request decides which controls are shown, whether the
 * location service runs, and when the screen hands off to feedback or closes.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.customer.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.gson.GsonBuilder
import com.mimevo.analytics.GAUtils
import com.squareup.picasso.CircleTransform
import com.squareup.picasso.Picasso

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.apis.ApiEmergencyDisable
import product.clicklabs.jugnoo.apis.ApiGoogleDirectionWaypoints
import product.clicklabs.jugnoo.carpool.poolride.activities.common.activities.ReportIncidentActivity
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.CarPoolingRideSummary
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.CoPassenger
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.ScheduledRides
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.activities.CustomerCarPoolFeedbackActivity
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.activities.CustomerTrackingActivity
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.fragment.viewmodels.CustomerTrackingFragmentViewModels
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerCancelRideRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerHistoryRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerTrackingLocationRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response.CustomerCancelRideResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response.CustomerTrackingLocationResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.activities.DriverCarPoolRideActivity
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.service.DriverCarPoolLocationUpdateService
import product.clicklabs.jugnoo.carpool.poolride.utiles.CarPoolUtils
import product.clicklabs.jugnoo.emergency.EmergencyActivity
import product.clicklabs.jugnoo.emergency.EmergencyDialogOld
import product.clicklabs.jugnoo.support.SupportMailActivity
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator
import product.clicklabs.jugnoo.utils.CustomerCarPoolStatus
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.LatLngInterpolator
import product.clicklabs.jugnoo.utils.Log
import product.clicklabs.jugnoo.utils.MarkerAnimation
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.utils.Utils
import product.clicklabs.jugnoo.widgets.slider.SliderButtonN
import product.customer.alfa.R

/**
 * The fragment is also its own map callback. The map field is set only in onMapReady, so
 * map-drawing code guards with isInitialized or runs only from the post-layout callback that
 * onMapReady schedules.
 */
class CustomerTrackingFragment : Fragment(), OnMapReadyCallback {
    private lateinit var viewModel: CustomerTrackingFragmentViewModels
    private lateinit var map: GoogleMap
    /**
     * Kept so that each route redraw can remove the previous polyline before adding the new one.
     */
    private var mainPathPolyline: Polyline? = null
    /**
     * Created on the first location response, then animated to each later position instead of
     * being re-added.
     */
    private var carMarker: Marker? = null
    private lateinit var sliderButton: SliderButtonN
    /**
     * Stays null until the ride arrives from the intent or from the first ride summary.
     * onRideSummary uses that null to tell a first load from a later update.
     */
    private var carPoolRideData: ScheduledRides? = null
    /**
     * Filled only from a push payload in loadPushData, otherwise left at 0.0. Passed to the
     * feedback screen when the ride ends.
     */
    private var fuelSaved = 0.0
    private var co2Saved = 0.0
    private var startMarker: Marker? = null
    private var endMarker: Marker? = null
    /**
     * Ordered pickup, drop, pickup, drop for each active request, so index 0 is always the first
     * request's pickup pin that updateDriverMarker re-icons with the ETA.
     */
    private var routeMarkers: MutableList<Marker>? = null
    /**
     * Set to null in onDestroy, so a pending run of refreshRunnable can no longer reschedule
     * itself.
     */
    private var refreshHandler: Handler? = Handler()
    private var directionWaypointsApi = ApiGoogleDirectionWaypoints()
    /**
     * Remembered so the help dialog can be dismissed when bindRideDetails sees the ride end or be
     * cancelled.
     */
    private var emergencyDialog: Dialog? = null

    /**
     * Every step hook is empty, because the car marker animation needs a callback object but this
     * screen reacts to none of its events.
     */
    private val animationCallback = object : MarkerAnimation.CallbackAnim {
        override fun onPathPoints(latLngs: List<LatLng>) {
        }

        override fun onAnimationStart() {
        }

        override fun onAnimationEnd() {
        }

        override fun onAnimationStep(latLng: LatLng, duration: Double) {
        }
    }
    /**
     * Each run fires a silent location request and then re-posts itself 30000 ms later. Polling
     * therefore continues until the callbacks are removed or the handler is set to null.
     */
    private val refreshRunnable = object : Runnable {
        override fun run() {
            viewModel.requestTrackingLocation(showProgress = false)
            refreshHandler?.postDelayed(this, 30000L)
        }
    }

    /**
     * Reads a nested structure: the intent extra keyed by the activity's class name holds a
     * Bundle, and inside it the key named after this fragment's class holds the serialized ride.
     * Returns null when either level is absent.
     */
    private fun getRideFromIntent(): ScheduledRides? {
        val rideDetails =
            if (requireActivity().intent != null && requireActivity().intent.hasExtra(
                    CustomerTrackingActivity::class.java.name
                )
            ) {
                val bundle =
                    requireActivity().intent.getBundleExtra(CustomerTrackingActivity::class.java.name)
                // A key that is present but maps to null, or to a value that is not a
                // ScheduledRides, throws here rather than returning null.
                if (bundle != null && bundle.containsKey(CustomerTrackingFragment::class.java.name)) {
                    bundle.getSerializable(CustomerTrackingFragment::class.java.name)!! as ScheduledRides
                } else {
                    null
                }
            } else {
                null
            }

        return rideDetails
    }

    /**
     * Normalises the engagement id to four characters for display. Longer ids keep their last
     * four, e.g. "123456" becomes "3456"; shorter ids get zeros appended on the right, e.g. "12"
     * becomes "1200".
     */
    private fun formatOtp(engId: String): String {

        return if (engId.length > 4) {
            engId.substring(engId.length - 4)
        } else if (engId.length < 4) {
            val sb = StringBuilder(engId)
            // Length 3 adds one zero and length 2 adds two. Any other length below four, including
            // 1, adds three, so "7" becomes "7000".
            val zeros = when (engId.length) {
                3 -> "0"
                2 -> "00"
                else -> "000"
            }
            sb.append(zeros)
            sb.toString()
        } else {
            engId
        }
    }

    /**
     * The order matters: setupSlider must create sliderButton before bindRideDetails reads it.
     * initMap only requests the map asynchronously, so map drawing happens later in onMapReady.
     */
    private fun initScreen() {
        initMap()
        setupSlider()
        setupClickListeners()
        bindRideDetails()
    }

    /**
     * Runs after layout, so the measured heights of the top bar and bottom panel are real. The
     * padding keeps the framed route out from under those overlays.
     */
    private fun fitMapToRoute() {
        map.setPadding(
            0,
            requireView().findViewById<RelativeLayout>(R.id.topBar).measuredHeight,
            0,
            requireView().findViewById<LinearLayout>(R.id.llBottomMain).measuredHeight
        )
        carPoolRideData?.let {
            // The first frame covers only the driver's start and end with 40 dp padding.
            // drawRoutePath later re-frames the camera to the full fetched polyline.
            val builder = LatLngBounds.Builder().include(it.driverStartLocation.latLng)
            builder.include(it.driverEndLocation.latLng)
            map.moveCamera(
                CameraUpdateFactory.newLatLngBounds(builder.build(), Utils.dpToPx(requireContext(), 40))
            )
            drawStartEndMarkers()
            drawPickupDropMarkers()
            drawRoutePath()
        }
    }

    /**
     * Any cancel response closes the screen, returning result code 101 with the original intent to
     * the caller.
     */
    private fun onCancelResponse(response: CustomerCancelRideResponse) {
        requireActivity().setResult(101, requireActivity().intent)
        requireActivity().finish()
    }

    private fun onLocationResponse(response: CustomerTrackingLocationResponse) {
        updateDriverMarker(response)
    }

    /**
     * Each summary replaces the ride with its first scheduled ride. The full screen is built only
     * once; later summaries just rebind the details and restart polling.
     */
    private fun onRideSummary(response: CarPoolingRideSummary) {
        Log.i("PushCustomerObserverResponse", GsonBuilder().setPrettyPrinting().create().toJson(response))

        val rides = response.scheduledRides
        val hasRides = rides != null && rides.isNotEmpty()
        if (hasRides) {
            // Computed before the assignment below, because after it carPoolRideData is never
            // null.
            val isFirstLoad = carPoolRideData == null
            carPoolRideData = rides!!.first()
            if (isFirstLoad) initScreen() else bindRideDetails()
            startLocationPolling()
        } else {
            // An empty or missing ride list clears the stored emergency flag before closing, so
            // the next screen does not open in emergency style.
            Prefs.with(activity).save("sp_emergency_mode_enabled", 0)
            requireActivity().finish()
        }
    }

    /**
     * Everything here reads activeRequests[0], so the ride must carry at least one active request
     * or this throws. Each status branch decides slider visibility, the location service and
     * whether the screen ends.
     */
    private fun bindRideDetails() {
        carPoolRideData!!.let {
            // The OTP is visible only once the request is ACCEPTED; in every other status it is
            // hidden.
            if (it.activeRequests[0].engagementInfo.status == CustomerCarPoolStatus.ACCEPTED.type) {
                requireView().findViewById<AppCompatTextView>(R.id.tvOtp).visibility = View.VISIBLE
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tvOtp).visibility = View.GONE
            }
            requireView().findViewById<TextView>(R.id.tvOtp).text =
                StringBuilder().append(getString(R.string.carpool_ride_screen_tv_string_otp_colon))
                    .append(" ").append(formatOtp(it.activeRequests[0].engagementInfo.engagementId.toString()))
                    .toString()

            requireView().findViewById<TextView>(R.id.tvEndAddress).text =
                it.activeRequests[0].drop.address
            requireView().findViewById<TextView>(R.id.tvStartAddress).text =
                it.activeRequests[0].pickup.address
            Picasso.with(activity).load(it.activeRequests[0].driverInfo?.driverImage?.takeIf { image -> image.isNotEmpty() }).placeholder(R.drawable.placeholder_img)
                .error(R.drawable.placeholder_img)
                .resize(Utils.convertDpToPx(activity, 65), Utils.convertDpToPx(activity, 65))
                .centerCrop().transform(
                    CircleTransform()
                ).into(requireView().findViewById<ImageView>(R.id.ivDriverImage))
            requireView().findViewById<TextView>(R.id.tvDriverName).text =
                it.activeRequests[0].driverInfo?.driverName

            updateTitle(it.activeRequests[0].engagementInfo.status)

            // Cancelling by slider is offered only while the ride is REQUESTED or ACCEPTED, shown
            // as a grey "cancel ride" bar.
            if (it.activeRequests[0].engagementInfo.status == CustomerCarPoolStatus.ACCEPTED.type || it.activeRequests[0].engagementInfo.status == CustomerCarPoolStatus.REQUESTED.type) {
                sliderButton.sliderContainer.visibility = View.VISIBLE
                sliderButton.sliderText.text =
                    getString(R.string.carpool_ride_screen_tv_cancel_ride)
                sliderButton.sliderContainer.setBackgroundResource(R.drawable.button_grey)
                // The location service starts for ACCEPTED but not for REQUESTED, passing the
                // ride's session id and marking the user as not the driver.
                if (it.activeRequests[0].engagementInfo.status == CustomerCarPoolStatus.ACCEPTED.type) {
                    requireActivity().startService(Intent(
                        requireContext(),
                        DriverCarPoolLocationUpdateService::class.java
                    ).putExtra("session_id", it.sessionId).putExtra("is_driver", false))
                }
            }

            // Once STARTED the ride can no longer be cancelled from here, so the slider is hidden
            // while location updates keep running.
            if (it.activeRequests[0].engagementInfo.status == CustomerCarPoolStatus.STARTED.type) {
                sliderButton.sliderContainer.visibility = View.GONE
                requireActivity().startService(Intent(
                    requireContext(),
                    DriverCarPoolLocationUpdateService::class.java
                ).putExtra("session_id", it.sessionId).putExtra("is_driver", false))
            }

            // For ENDED the help dialog is closed and the flow goes to feedback, with emergency
            // mode disabled first if it is on. The service is then told to stop its foreground
            // state.
            if (it.activeRequests[0].engagementInfo.status == CustomerCarPoolStatus.ENDED.type) {
                sliderButton.sliderContainer.visibility = View.GONE
                emergencyDialog?.dismiss()
                // With afterRide set to true, finishRide opens the feedback screen. For cancelled
                // or unlinked rides, false skips feedback.
                finishOrDisableEmergency(it.activeRequests[0].engagementInfo.engagementId.toString(), true)
                requireActivity().startService(
                    Intent(
                        requireContext(),
                        DriverCarPoolLocationUpdateService::class.java
                    ).putExtra("stop_foreground", 1)
                )
            }

            // Cancelled and unlinked rides are both treated as terminal without feedback. The
            // activity is finished here directly, whatever happens to the emergency disable call.
            if (it.activeRequests[0].engagementInfo.status == CustomerCarPoolStatus.CANCELLED.type || it.activeRequests[0].engagementInfo.status == CustomerCarPoolStatus.UNLINKED.type) {
                sliderButton.sliderContainer.visibility = View.GONE
                emergencyDialog?.dismiss()
                finishOrDisableEmergency(it.activeRequests[0].engagementInfo.engagementId.toString(), false)
                requireActivity().startService(
                    Intent(
                        requireContext(),
                        DriverCarPoolLocationUpdateService::class.java
                    ).putExtra("stop_foreground", 1)
                )
                requireActivity().finish()
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.clLinkedCustomer).setOnClickListener {
            callDriver(it)
        }
        val llBottomMain = requireView().findViewById<LinearLayout>(R.id.llBottomMain)
        // Bottom panel height can change with the bound content, so padding is re-applied after
        // the next layout pass. This happens only if the map already exists.
        llBottomMain.post {
            if (::map.isInitialized) applyMapPadding()
        }
    }

    private fun callDriver(view: View) {
        carPoolRideData!!.let {
            Utils.callNumber(requireActivity(), it.activeRequests[0].driverInfo?.driverPhoneNo)
        }
    }

    private fun applyMapPadding() {
        map.setPadding(
            0,
            requireView().findViewById<RelativeLayout>(R.id.topBar).measuredHeight,
            0,
            requireView().findViewById<LinearLayout>(R.id.llBottomMain).measuredHeight
        )
    }

    /**
     * Only ENDED and STARTED have a title. Every other status hides the title view, which
     * updateTopBarStyle may then re-show for emergency mode.
     */
    private fun updateTitle(
        engagementStatus: Int
    ) {
        requireView().findViewById<TextView>(R.id.textViewTitle).visibility = View.VISIBLE
        when (engagementStatus) {

            CustomerCarPoolStatus.ENDED.type -> {
                requireView().findViewById<TextView>(R.id.textViewTitle).text =
                    getString(R.string.carpool_screen_tv_your_ride_has_ended)
            }

            CustomerCarPoolStatus.STARTED.type -> {
                requireView().findViewById<TextView>(R.id.textViewTitle).text =
                    getString(R.string.carpool_screen_tv_ride_in_progress)
            }

            else -> {
                requireView().findViewById<TextView>(R.id.textViewTitle).visibility = View.GONE
            }
        }
    }

    private fun setupClickListeners() {
        requireView().findViewById<ImageView>(R.id.imageViewBack).setOnClickListener {
            onBackClicked(it)
        }
        requireView().findViewById<ImageView>(R.id.imageViewHelp).setOnClickListener {
            onHelpClicked(it)
        }
    }

    private fun onBackClicked(view: View) {
        requireActivity().finish()
    }

    private fun onHelpClicked(view: View) {
        // Uses the first active request's engagement id, so this requires carPoolRideData to be
        // set. It is, because the listener is attached only from initScreen.
        showHelpDialog(requireActivity(), carPoolRideData!!.activeRequests[0].engagementInfo.engagementId.toString())
    }

    /**
     * Assumes the layout contains a SupportMapFragment with id map. The cast throws if it is
     * missing.
     */
    private fun initMap() {
        val mapFragment =
            childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    private fun observeViewModel() {
        // The view model is scoped to this fragment, so it lives as long as the fragment instance
        // does.
        viewModel = ViewModelProviders.of(this).get(CustomerTrackingFragmentViewModels::class.java)

        // Ride passed in the launching intent, otherwise loaded from the push payload
        getRideFromIntent()?.let { data ->
            carPoolRideData = data
            // The intent path has the ride already, so polling starts at once. The push path
            // instead waits for onRideSummary, which starts polling after the history arrives.
            startLocationPolling()
        } ?: kotlin.run {
            loadPushData(requireActivity().intent)
        }

        // These observers use the activity as their lifecycle owner. They are registered in the
        // same call that starts polling, before the first poll fires 100 ms later, so that
        // response is not missed.
        viewModel.getCancelRideResponse().observe(requireActivity(), ::onCancelResponse)
        viewModel.getTrackingLocationResponse().observe(requireActivity(), ::onLocationResponse)
        viewModel.getRideSummary().observe(requireActivity(), ::onRideSummary)
    }

    /**
     * The slider lives inside the bottom panel. A completed slide only asks for confirmation and
     * never cancels directly.
     */
    private fun setupSlider() {
        val llBottomMain = requireView().findViewById<LinearLayout>(R.id.llBottomMain)
        sliderButton = object : SliderButtonN(llBottomMain) {
            override fun onSlideComplete() {
                showCancelConfirm(true)
            }
        }
        // Starts the slider in its resting position, ready to be dragged.
        sliderButton.slideToStart()
    }

    private fun onCancelDialogYes(view: View) {
        cancelRide()
    }

    /**
     * Declining restores the slider so the user can slide again; cancelRide is what disabled it.
     */
    private fun onCancelDialogNo(view: View) {
        sliderButton.slideToStart()
        sliderButton.slideImage.isEnabled = true

    }

    /**
     * Every call points the location request at the first active request's engagement. It replaces
     * any pending poll, so repeated calls from later summaries never run two loops.
     */
    private fun startLocationPolling() {
        carPoolRideData!!.let {
            viewModel.setTrackingLocationRequest(
                CustomerTrackingLocationRequest(
                    pEngagmentId = it.activeRequests[0].engagementInfo.engagementId
                )
            )
            // Callbacks are removed from the old handler before it is replaced; otherwise its
            // pending run would keep its own 30-second loop going.
            refreshHandler?.removeCallbacks(refreshRunnable)
            refreshHandler = Handler()
            // The first poll comes after only 100 ms. Later polls follow refreshRunnable's 30000
            // ms interval.
            refreshHandler?.postDelayed(refreshRunnable, 100)
        }
    }

    /**
     * Driven by the stored emergency flag, where 1 means enabled. Runs on each resume, so
     * returning from the emergency screen restyles the bar, and also after emergency mode is
     * disabled mid-ride.
     */
    private fun updateTopBarStyle() {
        if (Prefs.with(requireContext())
                .getInt("sp_emergency_mode_enabled", 0) == 1
        ) {
            requireView().findViewById<TextView>(R.id.textViewTitle).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textViewTitle).text =
                getString(R.string.carpool_ride_screen_tv_emergency_mode_enabled)
            requireView().findViewById<TextView>(R.id.textViewTitle)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
            requireView().findViewById<RelativeLayout>(R.id.topBar)
                .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))

        } else {
            // Outside emergency mode the title goes back to the status text from updateTitle,
            // which may hide it again.
            carPoolRideData?.let {
                it.activeRequests[0].engagementInfo.status.let { engagementStatus ->
                    updateTitle(engagementStatus)
                }
            }
            requireView().findViewById<TextView>(R.id.textViewTitle)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color))
            requireView().findViewById<RelativeLayout>(R.id.topBar)
                .setBackgroundResource(R.drawable.white_alpha_gradient_up_more)
        }
    }


    /**
     * The slider is pinned at its end and its handle disabled while the request runs, so the user
     * cannot trigger a second cancel. onCancelDialogNo undoes both.
     */
    private fun cancelRide() {
        sliderButton.slideToEnd()
        sliderButton.slideImage.isEnabled = false
        val cancelRideRequest =
            CustomerCancelRideRequest(pEngagmentId = carPoolRideData!!.activeRequests[0].engagementInfo.engagementId)
        viewModel.cancelRide(cancelRideRequest, showProgress = true)
    }

    companion object {

        /**
         * Writes fuel and co2 onto the passed ride object itself, then nests it in two bundles.
         * The result mirrors the double-bundle layout that getRideFromIntent reads on this screen.
         */
        fun openFeedback(
            context: Context,
            scheduledRides: ScheduledRides,
            fuel: Double?,
            co2: Double?,
            coPassenger: CoPassenger? = null,
            pFeedbackOpenFrom: CarPoolUtils.FeedbackOpenFrom = CarPoolUtils.FeedbackOpenFrom.FROMRIDE
        ) {
            scheduledRides.fuel = fuel
            scheduledRides.co2 = co2

            val bundle = Bundle()
            bundle.putSerializable(ScheduledRides::class.java.name, scheduledRides)
            bundle.putSerializable(CarPoolUtils.FeedbackOpenFrom::class.java.name, pFeedbackOpenFrom)
            // A co-passenger is included only when given; the default is null.
            if (coPassenger != null) {
                bundle.putSerializable(CoPassenger::class.java.name, coPassenger)
            }

            val bundle2 = Bundle()
            bundle2.putBundle(CustomerCarPoolFeedbackFragment::class.java.name, bundle)

            val intent = Intent(context, CustomerCarPoolFeedbackActivity::class.java)
            intent.putExtra(CustomerCarPoolFeedbackActivity::class.java.name, bundle2)
            context.startActivity(intent)
        }

        fun newInstance(): CustomerTrackingFragment {
            return CustomerTrackingFragment()
        }
    }

    /**
     * When the ride came from the intent, observeViewModel has already set carPoolRideData, so the
     * screen is built now. For the push path, onRideSummary builds it on the first summary.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observeViewModel()
        if (carPoolRideData != null) {
            initScreen()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Registered here and unregistered in onDestroy, so each pool-ride push broadcast reloads
        // the ride for as long as the fragment exists.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(broadcastReceiver, IntentFilter("INTENT_ACTION_CP_PUSH"))
        val root = inflater.inflate(R.layout.customer_tracking_fragment, container, false)
        return root
    }

    /**
     * The handler is stopped and set to null before unregistering, so no queued refreshRunnable
     * posts again after destruction.
     */
    override fun onDestroy() {
        refreshHandler?.removeCallbacks(refreshRunnable)
        refreshHandler = null
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }

    /**
     * Location display is enabled only if fine location is already granted; no permission is
     * requested here.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        googleMap?.let {
            map = it
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                map.isMyLocationEnabled = true
            }
            val bottomHeight =
                requireView().findViewById<LinearLayout>(R.id.llBottomMain).measuredHeight
            val topHeight = requireView().findViewById<RelativeLayout>(R.id.topBar).measuredHeight

            val llBottomMain = requireView().findViewById<LinearLayout>(R.id.llBottomMain)
            // Fitting the route waits for the bottom panel's next layout, because the padding
            // needs measured heights.
            llBottomMain.post {
                fitMapToRoute()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        updateTopBarStyle()
    }

    /**
     * After a successful disable, an ended ride goes on to feedback and closes, while a mid-ride
     * disable only restyles the top bar.
     */
    fun disableEmergencyMode(engagementId: String, afterRide: Boolean) {
        ApiEmergencyDisable(requireActivity(), object : ApiEmergencyDisable.Callback {
            override fun onSuccess() {
                when {
                    afterRide -> finishRide(true)
                    else -> updateTopBarStyle()
                }
            }

            // Failure and cancel do nothing, so an ended ride stays on this screen when emergency
            // mode is still on.
            override fun onFailure() {
            }

            // Retry repeats the whole call with the same engagement id and afterRide value.
            override fun onRetry(view: View) {
                disableEmergencyMode(engagementId, afterRide)
            }

            override fun onCancelled(view: View) {
            }

        }).disableEmergencyMode(engagementId, true, false)
    }

    /**
     * Feedback opens only when pAfterRide is true and a ride is loaded, using the push-supplied
     * savings (0.0 for intent-launched rides). The activity is finished in every case.
     */
    internal fun finishRide(pAfterRide: Boolean = true) {

        carPoolRideData?.let {
            if (pAfterRide) {
                openFeedback(requireContext(), it, fuelSaved, co2Saved)
            }
        }
        requireActivity().finish()
    }

    /**
     * When the stored emergency flag is 1, it is disabled first and the finish happens in that
     * call's success callback. Otherwise the screen finishes right away.
     */
    private fun finishOrDisableEmergency(engagementId: String, pAfterRide: Boolean = true) {
        if (Prefs.with(requireContext()).getInt("sp_emergency_mode_enabled", 0) == 1) {
            disableEmergencyMode(engagementId, pAfterRide)
        } else {
            finishRide(pAfterRide)
        }
    }

    /**
     * The result is not handled here. The observed ride summary is what feeds onRideSummary.
     */
    private fun requestRideHistory(pEngagementId: String) {
        val request =
            CustomerHistoryRequest(
                pEngagementId = pEngagementId
            )
        viewModel.requestHistory(request, true)
    }

    /**
     * Location responses that arrive before the map is ready are dropped. The next 30-second poll
     * will try again.
     */
    private fun updateDriverMarker(pCustomerTrackingLocationResponse: CustomerTrackingLocationResponse?) {
        if (!::map.isInitialized) return

        pCustomerTrackingLocationResponse?.let {

            val startPinIcon = if (it.eta != null) {
                // With an ETA, the first pickup pin shows the ETA truncated to a whole number,
                // e.g. 7.8 shows as "7". Without one, it goes back to the plain start pin.
                BitmapDescriptorFactory.fromBitmap(
                    CustomMapMarkerCreator.createTextMarkerBitmap(
                        requireActivity(),
                        it.eta!!.toInt().toString(),
                        Utils.convertDpToPxFloat(requireContext(), 7F),
                        0.65f
                    )
                )
            } else {
                BitmapDescriptorFactory.fromBitmap(
                    CustomMapMarkerCreator.createMarkerBitmapFromResource(
                        requireActivity(),
                        R.drawable.ic_start,
                        28F,
                        41F
                    )
                )
            }
            // Nothing changes until drawPickupDropMarkers has added at least one marker.
            routeMarkers?.let {
                if (it.size > 0) {
                    it[0].setIcon(startPinIcon)
                }
            }

            // After the first response the existing marker is animated to the new driver location
            // rather than re-created.
            val marker = carMarker
            if (marker != null) {
                val updatedPosition = it.pDriverCurrentLocation?.latLng
                MarkerAnimation.animateMarkerToPosition(
                    "0",
                    marker,
                    updatedPosition,
                    LatLngInterpolator.LinearFixed(),
                    animationCallback,
                    false,
                    map,
                    0,
                    0,
                    0f,
                    true,
                    9000L
                )

            } else {
                val markerOptions = MarkerOptions()
                markerOptions.title(getString(R.string.carpool_screen_tv_linked_customer_location, carPoolRideData!!.activeRequests[0].driverInfo?.driverName))
                // If the first response has no driver location, the marker is placed at 0.0, 0.0
                // until a later animation moves it.
                markerOptions.position(
                    if (it.pDriverCurrentLocation != null) it.pDriverCurrentLocation?.latLng!! else LatLng(
                        0.0,
                        0.0
                    )
                )
                markerOptions.icon(
                    BitmapDescriptorFactory.fromBitmap(
                        CustomMapMarkerCreator.createMarkerBitmapFromResource(
                            requireActivity(),
                            R.drawable.ic_car_marker,
                            49f,
                            62f
                        )
                    )
                )
                // The z-index of 10 keeps the car drawn above the pickup, drop and driver pins,
                // which use the default z-index.
                markerOptions.zIndex(10f)
                carMarker = map.addMarker(markerOptions)
            }

        }

    }

    /**
     * Reads the JSON push message from the intent. A missing extra counts as "{}", so
     * engagement_id falls back to 0 and history is still requested for "0".
     */
    private fun loadPushData(intent: Intent) {
        val message =
            if (intent.hasExtra("message")) intent.getStringExtra("message") else "{}"
        // A message extra that is present but holds no string throws here.
        val jsonObject = JSONObject(message!!)
        val sessionId = jsonObject.optInt("session_id", 0)
        val engagementId = jsonObject.optInt("engagement_id", 0)
        fuelSaved = jsonObject.optDouble("fuel", 0.0)
        co2Saved = jsonObject.optDouble("co2", 0.0)

        // The stored push payload is cleared after use, so the same push is not processed again
        // from preferences.
        requestRideHistory(engagementId.toString())
        Prefs.with(requireContext()).saveString("cp_push_data", "")
    }

    /**
     * Each broadcast takes the same path as a push-launched screen: parse, request history, then
     * rebind through onRideSummary.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("CustomerTrackingFragment", "intent=$intent")
            loadPushData(intent)
        }
    }

    /**
     * Old pins are removed from the map and the list cleared first, so a re-fit does not stack
     * duplicate markers.
     */
    private fun drawPickupDropMarkers() {
        carPoolRideData?.let {
            if (routeMarkers == null) routeMarkers = mutableListOf()
            routeMarkers?.forEach { it.remove() }
            routeMarkers?.clear()
            // One pickup pin and one drop pin are added per active request, in that order, which
            // keeps index 0 as the first pickup.
            it.activeRequests.forEach { request ->
                val pickupMarkerOptions = MarkerOptions()
                pickupMarkerOptions.title(getString(R.string.carpool_screen_tv_your_pickup_location))
                pickupMarkerOptions.position(request.pickup.latLng)
                pickupMarkerOptions.icon(
                    BitmapDescriptorFactory.fromBitmap(
                        CustomMapMarkerCreator.createMarkerBitmapFromResource(
                            requireActivity(),
                            R.drawable.ic_start,
                            28F,
                            41F
                        )
                    )
                )
                val pickupMarker = map.addMarker(pickupMarkerOptions)
                pickupMarker?.let { routeMarkers?.add(it) }

                // Drop marker
                val dropMarkerOptions = MarkerOptions()
                dropMarkerOptions.title(getString(R.string.carpool_screen_tv_your_destination))
                dropMarkerOptions.position(request.drop.latLng)
                dropMarkerOptions.icon(
                    BitmapDescriptorFactory.fromBitmap(
                        CustomMapMarkerCreator.createMarkerBitmapFromResource(
                            requireActivity(),
                            R.drawable.ic_drop_location_red,
                            20f,
                            26f
                        )
                    )
                )
                val dropMarker = map.addMarker(dropMarkerOptions)
                dropMarker?.let { routeMarkers?.add(it) }
            }

        }
    }


    /**
     * Builds the route through every stop, fetches directions off the main thread, then draws the
     * polyline and re-frames the camera to it.
     */
    private fun drawRoutePath() {
        carPoolRideData?.let { data ->
            val driverStart = data.driverStartLocation.latLng
            val driverEnd = data.driverEndLocation.latLng
            GlobalScope.launch(Dispatchers.Main) {
                val waypoints = arrayListOf<LatLng>()

                // Waypoint order is driver start, each request's pickup then drop, and finally
                // driver end. For example, one request gives four points.
                waypoints.add(driverStart)

                data.activeRequests.forEach { request ->
                    waypoints.add(request.pickup.latLng)
                    waypoints.add(request.drop.latLng)
                }

                waypoints.add(driverEnd)

                // The directions call runs on the IO dispatcher; the code then resumes on Main to
                // touch the map.
                val result = withContext(Dispatchers.IO) {
                    directionWaypointsApi.setWaypoints(waypoints, true).fetchDirections()
                }
                // The fragment may have been detached while the request was running. Skipping the
                // drawing avoids calling requireContext on a detached fragment.
                if (isAdded) {
                    val polylineOptions = PolylineOptions()
                    polylineOptions.color(ContextCompat.getColor(requireContext(), R.color.theme_color))
                    polylineOptions.width(Utils.dpToPx(requireContext(), 4).toFloat())
                    // A failed or empty result still adds an empty polyline, and the camera is
                    // left where it is.
                    result?.latLngs?.let { polylineOptions.addAll(it) }
                    mainPathPolyline?.remove()
                    mainPathPolyline = map.addPolyline(polylineOptions)
                    val builder = LatLngBounds.Builder()
                    for (latLngPoint in mainPathPolyline!!.points) {
                        builder.include(latLngPoint)
                    }
                    // LatLngBounds.Builder.build throws when no point was included, so the camera
                    // animates only for a non-empty route, over 500 ms.
                    if (mainPathPolyline!!.points.isNotEmpty()) {
                        map.animateCamera(
                            CameraUpdateFactory.newLatLngBounds(builder.build(), Utils.dpToPx(requireContext(), 40)),
                            500,
                            null
                        )
                    }
                }
            }
        }
    }

    /**
     * Draws the driver's start marker and end marker
     */
    private fun drawStartEndMarkers() {
        // Each marker is removed before being re-added, so calling fitMapToRoute again replaces
        // the pins instead of duplicating them.
        carPoolRideData?.let { data ->
            startMarker?.remove()
            val startMarkerOptions = MarkerOptions()
            startMarkerOptions.position(data.driverStartLocation.latLng)
            startMarkerOptions.title(getString(R.string.carpool_screen_tv_driver_start))
            startMarkerOptions.icon(
                BitmapDescriptorFactory.fromBitmap(
                    CustomMapMarkerCreator.createMarkerBitmapFromResource(
                        requireActivity(),
                        R.drawable.pin_ball_start,
                        30f,
                        60f
                    )
                )
            )
            startMarker = map.addMarker(startMarkerOptions)

            endMarker?.remove()
            val endMarkerOptions = MarkerOptions()
            endMarkerOptions.position(data.driverEndLocation.latLng)
            endMarkerOptions.title(getString(R.string.carpool_screen_tv_driver_end))
            endMarkerOptions.icon(
                BitmapDescriptorFactory.fromBitmap(
                    CustomMapMarkerCreator.createMarkerBitmapFromResource(
                        requireActivity(),
                        R.drawable.pin_ball_end,
                        30f,
                        60f
                    )
                )
            )
            endMarker = map.addMarker(endMarkerOptions)
        }
    }


    /**
     * The slider calls this with true, which shows a yes/cancel dialog whose buttons reach
     * cancelRide or reset the slider. Passing false cancels without asking.
     */
    fun showCancelConfirm(pShowDialog: Boolean) {

        if (pShowDialog) {
            DialogPopup.showTwoButtonAlert(requireActivity(),
                "",
                getString(R.string.carpool_screen_alert_are_you_sure_you_want_to_cancel_this_ride),
                getString(R.string.dialog_yes), getString(R.string.dialog_cancel),
                {
                    onCancelDialogYes(it)
                }, {

                    onCancelDialogNo(it)

                }, true, false)
        } else {
            cancelRide()
        }
    }

    /**
     * The dialog is kept in emergencyDialog so the end and cancel branches of bindRideDetails can
     * dismiss it. It opens with the current stored emergency flag, which decides its state.
     */
    fun showHelpDialog(activity: Activity, engagementId: String) {

        emergencyDialog = EmergencyDialogOld(activity, engagementId, object : EmergencyDialogOld.CallBackCarPool {
            override fun onEnableEmergencyModeClick(view: View) {
                // Opens the emergency screen in activate mode for this engagement, with an empty
                // driver id and the pool-ride flag set.
                val emergencyActivity = Intent(requireContext(), EmergencyActivity::class.java)
                emergencyActivity.putExtra(
                    "emergency_activity_mode",
                    EmergencyActivity.EmergencyActivityMode.EMERGENCY_ACTIVATE.getOrdinal()
                )
                emergencyActivity.putExtra("engagement_id", engagementId)
                emergencyActivity.putExtra("driver_id", "")
                emergencyActivity.putExtra("is_cp_ride", true)
                startActivity(emergencyActivity)
                requireActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out)
                GAUtils.event("R ", "Help Popup ", "Enable Emerg Mode Click ")
            }

            override fun onInAppSupportClick(view: View) {
                // In-app chat is used when it is enabled; otherwise support falls back to the mail
                // screen.
                if (Data.isSupportChatEnabled()) {
                    DriverCarPoolRideActivity.openSupportChat(requireActivity(), true)
                } else {
                    activity.startActivity(
                        Intent(
                            activity,
                            SupportMailActivity::class.java
                        )
                    )
                }
                GAUtils.event("R ", "Help Popup ", "App Support Click ")
            }

            override fun onDialogDismissed() {

            }

            override fun onReportIncidentClick(view: View) {
                val emergencyActivity =
                    Intent(requireContext(), ReportIncidentActivity::class.java)
                emergencyActivity.putExtra("engagement_id", engagementId)
                emergencyActivity.putExtra("driver_id", "")
                emergencyActivity.putExtra("is_cp_ride", true)
                startActivity(emergencyActivity)
                requireActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out)

                GAUtils.event("R ", "Help Popup ", "Enable Emerg Mode Click ")
            }

            override fun onCloseClick(view: View) {

            }

            override fun onDisableEmergencyMode(engagementId: String) {
                // Disabling from the dialog is treated as mid-ride, so on success only the top bar
                // is restyled.
                disableEmergencyMode(engagementId, false)
            }

            override fun onSendRideStatusClick(view: View) {
                val emergencyActivity = Intent(requireContext(), EmergencyActivity::class.java)
                emergencyActivity.putExtra(
                    "emergency_activity_mode",
                    EmergencyActivity.EmergencyActivityMode.SEND_RIDE_STATUS.getOrdinal()
                )
                emergencyActivity.putExtra("engagement_id", engagementId)
                emergencyActivity.putExtra("is_cp_ride", true)
                startActivity(emergencyActivity)
                requireActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out)
                GAUtils.event("R ", "Help Popup ", "Send Ride Status Click ")
            }
        }).show(Prefs.with(requireContext()).getInt("sp_emergency_mode_enabled", 0))
    }

}
