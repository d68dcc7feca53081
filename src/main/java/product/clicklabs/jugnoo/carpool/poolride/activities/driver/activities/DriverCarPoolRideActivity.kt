/*
 * Runs the driver's screen for one scheduled car-pool ride. It reads the ride from the launching
 * intent and shows its start and end points, the joined passengers and a straight path on a map,
 * and it lets the driver start, end or cancel the ride and start, end or unlink each passenger.
 * Each action builds a request from the ride's session id or a passenger's engagement id plus the
 * driver's current location, stores it in DriverTrackingViewModel and sends it. The LiveData
 * observers set up in setUpViewModels then change scheduledRide in place and redraw the screen,
 * and push broadcasts trigger a history reload that replaces the ride.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.activities

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.gson.GsonBuilder
import com.sydedex.ChatByUniqueIdAttributes
import com.sydedex.HippoConfig
import com.mimevo.analytics.GAUtils

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_driver_car_pool_ride.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

import product.customer.alfa.R
import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.apis.ApiEmergencyDisable
import product.clicklabs.jugnoo.apis.ApiGoogleDirectionWaypoints
import product.clicklabs.jugnoo.carpool.poolride.activities.common.activities.ReportIncidentActivity
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.ActiveRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.ScheduledRides
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.adapters.LinkedCustomersAdapter
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.dialog.DriverEndRideDialog
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.dialog.JoinAndSupportRideDialog
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.dialog.OTPDialog
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.fragments.DriverCarPoolFeedbackFragment
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.CustomerEndRideRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.CustomerStartRideRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.CustomerUnlinkRideRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.DriverEndRideRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.DriverHistoryRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.DriverStartRideRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.DriverTrackingCancelRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.service.DriverCarPoolLocationUpdateService
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.viewmodels.DriverTrackingViewModel
import product.clicklabs.jugnoo.carpool.poolride.utiles.CarPoolUtils
import product.clicklabs.jugnoo.emergency.EmergencyActivity
import product.clicklabs.jugnoo.emergency.EmergencyDialogOld
import product.clicklabs.jugnoo.support.SupportMailActivity
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator
import product.clicklabs.jugnoo.utils.CustomerCarPoolStatus
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.DriverCarPoolStatus
import product.clicklabs.jugnoo.utils.Log
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.utils.Utils
import product.clicklabs.jugnoo.widgets.slider.SliderButtonN

/**
 * Besides being the map callback, the activity receives the button presses of
 * JoinAndSupportRideDialog and OTPDialog through the override methods below, so those dialogs
 * never send requests themselves.
 */
class DriverCarPoolRideActivity : BaseAppCompatActivity(), OnMapReadyCallback,
        JoinAndSupportRideDialog.Callback, OTPDialog.Callback {

    /**
     * Kept so that updateRideUi can dismiss the help dialog once the ride reaches ENDED.
     */
    private var emergencyDialog: Dialog? = null

    /**
     * Set from the intent in onCreate and replaced by the first ride of each history response.
     * Status changes and unlinks edit its activeRequests list in place, so the adapter's list has
     * to be rebuilt from it afterwards.
     */
    internal lateinit var scheduledRide: ScheduledRides

    private lateinit var driverTrackingViewModel: DriverTrackingViewModel
    internal lateinit var linkedCustomersAdapter: LinkedCustomersAdapter
    internal lateinit var sliderButton: SliderButtonN
    /**
     * Assigned only in onMapReady, which arrives asynchronously after onCreate's first refreshAll,
     * so the drawing helpers check isInitialized before touching it.
     */
    internal lateinit var map: GoogleMap
    /**
     * Holds the current start-to-end line so that each redraw can remove it rather than stack a
     * second one.
     */
    var polyline:Polyline? =null
    private var startMarker: Marker? = null
    private var endMarker: Marker? = null
    /**
     * Holds the pickup and drop markers of the listed passengers, two per passenger. It is created
     * on first draw and fully replaced on each redraw.
     */
    private var markers: ArrayList<Marker>? = null

    /**
     * Holds the passenger the driver last acted on. The response observers get no passenger from
     * the view model, so they read this field to know whose status to change or whom to remove. It
     * has to be set before a passenger request is sent.
     */
    private var currentActiveRequest: ActiveRequest? = null

    /**
     * Each code path that opens this dialog dismisses the previous one first, so at most one
     * join/support dialog stays open.
     */
    private var joinAndSupportRideDialog: JoinAndSupportRideDialog? = null
    private var otpDialog: OTPDialog? = null
    /**
     * Dismissed after a passenger end response, and before the activity acts on the end callbacks
     * at the bottom of the class.
     */
    internal var driverEndRideDialog: DriverEndRideDialog? = null

    val directionWaypoints = ApiGoogleDirectionWaypoints()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Listens for car-pool pushes that are broadcast locally under this action. Each push
        // leads to a history reload through handlePushData, and the receiver is removed again in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, IntentFilter("INTENT_ACTION_CP_PUSH"))
        setContentView(R.layout.activity_driver_car_pool_ride)
        // The view model and its observers must exist before any request can be sent or answered.
        setUpViewModels()
        setUpMap()
        setUpSliderButton()
        setUpClickListeners()
        // The adapter must exist before refreshAll and onMapReady run, because both read
        // linkedCustomers from it.
        setUpLinkedCustomers()
        // Throws if the intent has no ScheduledRides extra. createIntent is the way to supply one,
        // and refreshAll below depends on the ride being set.
        loadScheduledRideFromIntent()
        // Performs the first draw: the passenger list, the addresses and the slider state. The
        // markers and path are drawn here only if the map is already ready; otherwise onMapReady
        // draws them.
        refreshAll()
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
    }


    /**
     * With pShowDialog true, the driver confirms in a Yes/Cancel alert that names the passenger,
     * and Cancel does nothing. With false, the end request is sent at once.
     */
    private fun confirmEndCustomerRide(activeRequest: ActiveRequest, pShowDialog: Boolean) {
        when {
            pShowDialog -> {
                DialogPopup.showTwoButtonAlert(this, "",
                        getString(R.string.carpool_ride_screen_alert_are_you_sure_you_want_to_end_customer_ride_format,
                                activeRequest.userInfo?.name!!),
                        getString(R.string.dialog_yes),
                        getString(R.string.dialog_cancel),
                        { endCustomerRide(activeRequest) },
                        { }, true, false)
            }
            !pShowDialog -> {
                endCustomerRide(activeRequest)
            }
        }
    }

    /**
     * Joining goes through the OTP dialog when pShowOTPDialog is true and through a plain
     * confirmation alert otherwise. Both paths end in startCustomerRide, and
     * onJoinCustomerRequested always passes true.
     */
    private fun handleJoinRequest(activeRequest: ActiveRequest, pShowOTPDialog: Boolean) {
        when {
            pShowOTPDialog -> {
                showOtpDialog(activeRequest, true)
            }
            !pShowOTPDialog -> {
                confirmJoinedCustomer(activeRequest, true)
            }
        }
    }

    /**
     * Yes sends the passenger start request and Cancel leaves everything unchanged. With
     * pShowDialog false, no alert is shown.
     */
    private fun confirmJoinedCustomer(activeRequest: ActiveRequest, pShowDialog: Boolean) {
        when {
            pShowDialog -> {
                DialogPopup.showTwoButtonAlert(this, "",
                        getString(R.string.carpool_screen_alert_are_you_sure_you_want_this_has_joined_format,
                                activeRequest.userInfo?.name),
                        getString(R.string.dialog_yes),
                        getString(R.string.dialog_cancel),
                        { startCustomerRide(activeRequest) },
                        { }, true, false)
            }

            !pShowDialog -> {
                startCustomerRide(activeRequest)
            }
        }
    }

    /**
     * Records the passenger first, so that the start-ride observer can mark this engagement
     * STARTED when the response arrives.
     */
    override fun onJoinCustomerRequested(activeRequest: ActiveRequest) {
        this.currentActiveRequest = activeRequest
        handleJoinRequest(activeRequest, true)
    }

    /**
     * Builds the unlink request from the engagement id and the driver's location, stores it in the
     * view model and sends what the view model holds. The unlink observer then removes the
     * passenger recorded in currentActiveRequest from scheduledRide.
     */
    private fun unlinkCustomer(activeRequest: ActiveRequest) {
        val customerUnlinkRideRequest = CustomerUnlinkRideRequest(activeRequest.engagementInfo.engagementId.toString(), currentUserLocations)
        driverTrackingViewModel.setCustomerUnlinkRideRequest(customerUnlinkRideRequest)
        driverTrackingViewModel.requestCustomerUnlinkRide(driverTrackingViewModel.getCustomerUnlinkRideRequest(), true)
    }

    /**
     * Follows the same store-then-send pattern as unlinkCustomer. The end-ride observer marks the
     * recorded passenger ENDED and opens feedback for them.
     */
    private fun endCustomerRide(activeRequest: ActiveRequest) {
        val customerEndRideRequest = CustomerEndRideRequest(activeRequest.engagementInfo.engagementId.toString(), currentUserLocations)
        driverTrackingViewModel.setCustomerEndRideRequest(customerEndRideRequest)
        driverTrackingViewModel.requestCustomerEndRide(driverTrackingViewModel.getCustomerEndRideRequest(), true)
    }

    /**
     * Only shows the confirmation alert. The unlink itself happens when the driver taps Yes.
     */
    override fun onCancelCustomerRequested(activeRequest: ActiveRequest) {
        this.showCancelCustomerRideDialog(activeRequest, true)
    }

    /**
     * Starts the passenger's ride straight away, without an alert of its own.
     */
    override fun onStartCustomerRide(activeRequest: ActiveRequest) {
        startCustomerRide(activeRequest)
    }

    /**
     * Records the passenger so that the end-ride observer can find this engagement and open its
     * feedback.
     */
    override fun onEndCustomerRequested(activeRequest: ActiveRequest) {
        this.currentActiveRequest = activeRequest
        confirmEndCustomerRide(activeRequest, true)
    }

    /**
     * Yes unlinks the passenger and Cancel leaves the passenger in place. The method is also
     * reached from onEndPendingRide for passengers who were never started.
     */
    fun showCancelCustomerRideDialog(activeRequest: ActiveRequest, pShowDialog: Boolean) {
        when {
            pShowDialog -> {
                DialogPopup.showTwoButtonAlert(this, "",
                        getString(R.string.carpool_screen_alert_are_you_sure_you_want_to_cancel_user_ride_format,
                                activeRequest.userInfo?.name),
                        getString(R.string.dialog_yes),
                        getString(R.string.dialog_cancel),
                        { unlinkCustomer(activeRequest) },
                        { }, true, false)
            }
            !pShowDialog -> {
                unlinkCustomer(activeRequest)
            }
        }
    }


    /**
     * Ends the whole session, keyed by sessionId rather than by any engagement id. The driver-end
     * observer then sets the status to ENDED, and updateRideUi stops tracking and leaves the
     * screen.
     */
    private fun endRide() {
        val driverEndRideRequest = DriverEndRideRequest(scheduledRide.sessionId.toString(), currentUserLocations)
        driverTrackingViewModel.setDriverEndRideRequest(driverEndRideRequest)
        driverTrackingViewModel.requestDriverEndRide(driverTrackingViewModel.getDriverEndRideRequest(), true)
    }

    /**
     * Any OTP dialog still open is dismissed, so only one is shown at a time.
     * executePendingTransactions runs the show transaction now instead of on a later pass of the
     * main loop. With pShowDialog false, the OTP step is skipped and the passenger's ride starts.
     */
    private fun showOtpDialog(activeRequest: ActiveRequest, pShowDialog: Boolean) {
        when {
            pShowDialog -> {
                otpDialog?.dismiss()
                this.currentActiveRequest = activeRequest
                otpDialog = OTPDialog.newInstance(activeRequest)
                otpDialog?.show(supportFragmentManager, OTPDialog::class.java.name)
                supportFragmentManager.executePendingTransactions()
            }
            !pShowDialog -> {
                startCustomerRide(activeRequest)
            }
        }

    }

    /**
     * This is the session-level start. Its observer sets the status to STARTED, and updateRideUi
     * then starts the location service with the session id and the driver flag.
     */
    private fun startRide() {
        val driverStartRideRequest = DriverStartRideRequest(scheduledRide.sessionId.toString(), currentUserLocations)
        driverTrackingViewModel.setDriverStartRideRequest(driverStartRideRequest)
        driverTrackingViewModel.requestDriverStartRide(driverTrackingViewModel.getDriverStartRideRequest(), true)
    }

    /**
     * This is the passenger-level start, keyed by the passenger's engagement id. The start
     * observer relies on currentActiveRequest to mark the right entry.
     */
    private fun startCustomerRide(activeRequest: ActiveRequest) {
        val customerStartRideRequest = CustomerStartRideRequest(activeRequest.engagementInfo.engagementId.toString(), currentUserLocations)
        driverTrackingViewModel.setCustomerStartRideRequest(customerStartRideRequest)
        driverTrackingViewModel.requestCustomerStartRide(driverTrackingViewModel.getCustomerStartRideRequest(), true)
    }

    /**
     * Matches by engagementId rather than by object, because after a history reload replaces
     * scheduledRide the recorded request is no longer an element of the new list. For example, if
     * activeRequests holds engagements 7 and 9 and the recorded one is 9, entry 9 gets the new
     * status and is returned. With 11, nothing changes and the method returns null.
     */
    private fun updateCustomerEngagementStatus(engagementStatus: Int, mCurrentActiveRequest: ActiveRequest): ActiveRequest? {
        scheduledRide.activeRequests.forEach {
            if (it.engagementInfo.engagementId == mCurrentActiveRequest.engagementInfo.engagementId) {
                it.engagementInfo.status = engagementStatus
                return it
            }
        }
        return null
    }

    /**
     * A stored emergency flag of 1 switches the bar to a red warning title on white. Any other
     * value, including the default 0, restores the ride title and the gradient background.
     */
    private fun updateTopBar() {
        if (Prefs.with(this).getInt("sp_emergency_mode_enabled", 0) == 1) {
            textViewTitle.text = getString(R.string.carpool_ride_screen_tv_emergency_mode_enabled)
            textViewTitle.setTextColor(ContextCompat.getColor(this, R.color.red))
            topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        } else {

            // The ride title can only be set once scheduledRide has been loaded.
            if (this::scheduledRide.isInitialized) {
                updateTitle(scheduledRide.status)
            }
            textViewTitle.setTextColor(ContextCompat.getColor(this, R.color.text_color))
            topBar.setBackgroundResource(R.drawable.white_alpha_gradient_up_more)

        }

    }

    /**
     * If emergency mode is still on, it is switched off on the server first, and the screen closes
     * whether that call succeeds or fails. Otherwise the screen closes right away.
     */
    private fun exitAfterRide(engagementId: String) {
        if (Prefs.with(this).getInt("sp_emergency_mode_enabled", 0) == 1) {
            disableEmergencyMode(engagementId, true)
        } else {
            finishActivity()
        }
    }


    /**
     * Returns true only when no listed passenger is STARTED or ACCEPTED, which also makes an empty
     * list endable. The check reads the adapter's list, so it reflects the last
     * refreshLinkedCustomers call.
     */
    fun isRideEndable(): Boolean {
        linkedCustomersAdapter.linkedCustomers!!.forEach {
            if (it.engagementInfo.status == CustomerCarPoolStatus.STARTED.type ||
                    it.engagementInfo.status == CustomerCarPoolStatus.ACCEPTED.type) {
                return false
            }
        }
        return true
    }

    /**
     * Removes every earlier passenger marker from the map before clearing the list, so that no
     * stale markers remain. It then adds one pickup marker and one drop marker per listed
     * passenger.
     */
    private fun drawLinkedCustomerMarkers() {

        if (!this::scheduledRide.isInitialized || !this::map.isInitialized) return
        if (markers == null) {
            markers = ArrayList<Marker>()
        }

        markers?.forEach {
            it.remove()
        }

        markers?.clear()

        linkedCustomersAdapter.linkedCustomers!!.forEach {
            var marker = map.addMarker(MarkerOptions().title(getString(R.string.carpool_screen_tv_pickup) + " " + it.userInfo?.name)
                    .snippet(it.pickup.address)
                    .position(it.pickup.latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createMarkerBitmap(this, R.drawable.ic_start, 28f, 41f))))
            // Only markers that addMarker actually returned are kept for removal on the next
            // redraw.
            marker?.let { markers?.add(it) }

            // The fixed title and the engagement id in the snippet are what onMapReady's click
            // listener uses to find the passenger, so changing either one must be matched there.
            marker = map.addMarker(MarkerOptions()
                    .title("Linked Customer Drop")
                    .snippet(it.engagementInfo.engagementId.toString())
                    .position(it.drop.latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createMarkerBitmap(this, R.drawable.ic_drop_location_red, 20f, 26f))))
            marker?.let { markers?.add(it) }

        }
    }


    /**
     * Draws a straight line between the ride's pickup and drop, not a routed path. The swap runs
     * on the main dispatcher because polylines may only be changed on the UI thread, and the old
     * line is removed first so that only one remains.
     */
    private fun drawPathOnMap() {

        if (!this::scheduledRide.isInitialized || !this::map.isInitialized) return
        val startLatLng = scheduledRide.pickup.latLng
        val endLatLng = scheduledRide.drop.latLng
        GlobalScope.launch(Dispatchers.Main) {
            polyline?.remove()
            polyline = map.addPolyline(PolylineOptions().add(startLatLng, endLatLng))
        }
    }

    /**
     * Replaces any earlier start and end pins. It is called only from onMapReady's posted block,
     * after the map has been set.
     */
    private fun drawStartAndEndMarkers() {
        if (!this::scheduledRide.isInitialized) return
        startMarker?.remove()
        startMarker = map.addMarker(MarkerOptions().position(scheduledRide.pickup.latLng)
                .title(getString(R.string.carpool_screen_tv_your_start))
                .snippet(scheduledRide.pickup.address)
                .icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createMarkerBitmap(this, R.drawable.pin_ball_start, 30f, 60f))))

        endMarker?.remove()
        endMarker = map.addMarker(MarkerOptions().position(scheduledRide.drop.latLng)
                .title(getString(R.string.carpool_screen_tv_your_destination))
                .snippet(scheduledRide.drop.address)
                .icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createMarkerBitmap(this, R.drawable.pin_ball_end, 30f, 60f))))


    }

    /**
     * The extra key is the ScheduledRides class name, the same key createIntent writes. The method
     * returns null when the extra is absent.
     */
    private fun getScheduledRideExtra(): ScheduledRides? {
        intent.apply {
            if (hasExtra(ScheduledRides::class.java.name)){
                return getSerializableExtra(ScheduledRides::class.java.name) as ScheduledRides
            }
        }
        return null
    }

    /**
     * Shows the passengers in a horizontal list. Tapping one closes any open join/support dialog,
     * records the tapped passenger and opens a fresh dialog for them.
     */
    private fun setUpLinkedCustomers() {
        rvLinkedCustomers.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        linkedCustomersAdapter = LinkedCustomersAdapter(this, rvLinkedCustomers,
                callback = object : LinkedCustomersAdapter.Callback {
                    override fun onCustomerSelected(activeRequest: ActiveRequest) {
                        joinAndSupportRideDialog?.dismiss()
                        currentActiveRequest = activeRequest
                        joinAndSupportRideDialog = JoinAndSupportRideDialog.newInstance(activeRequest, false, false)
                        joinAndSupportRideDialog?.show(supportFragmentManager, JoinAndSupportRideDialog::class.java.name)
                    }
                })
        rvLinkedCustomers.adapter = linkedCustomersAdapter

    }

    @Suppress("UNUSED_PARAMETER")
    private fun setUpViewModels() {
        // Every observer below is tied to this activity's lifecycle. Apart from the paid cash and
        // the ride summary, the observers ignore the response payload and act on
        // currentActiveRequest and scheduledRide instead.
        driverTrackingViewModel = ViewModelProviders.of(this).get(DriverTrackingViewModel::class.java)
        // Marks the recorded passenger STARTED locally, without waiting for a reload, then closes
        // the dialog and rebuilds the list. The map markers are not redrawn here.
        driverTrackingViewModel.getCustomerStartRideResponseLiveData().observe(this, Observer {
            currentActiveRequest?.let {
                updateCustomerEngagementStatus(CustomerCarPoolStatus.STARTED.type, it)
            }
            joinAndSupportRideDialog?.dismiss()
            refreshLinkedCustomers()
        })

        // Marks the recorded passenger ENDED, copies the paid cash from the response into that
        // passenger and opens the feedback screen. It then closes both dialogs and rebuilds the
        // list.
        driverTrackingViewModel.getCustomerEndRideResponseLiveData().observe(this, Observer {
            currentActiveRequest?.let { mCurrentActiveRequest ->
                val request = updateCustomerEngagementStatus(CustomerCarPoolStatus.ENDED.type, mCurrentActiveRequest)
                request?.let {
                    // Reads the LiveData's current value, which is the response this observer was
                    // just called with.
                    it.paidCash = driverTrackingViewModel.getCustomerEndRideResponseLiveData().value?.getPaymentDetails()!!.getPaidCash()
                    openFeedback(this, scheduledRide, it)
                }
            }
            joinAndSupportRideDialog?.dismiss()
            driverEndRideDialog?.dismiss()
            refreshLinkedCustomers()

        })
        // Setting ENDED makes updateRideUi stop the location service and leave through
        // exitAfterRide.
        driverTrackingViewModel.getDriverEndRideResponseLiveData().observe(this, Observer {
            scheduledRide.status = DriverCarPoolStatus.ENDED.type
            updateRideUi()
        })
        // Setting STARTED makes updateRideUi switch the slider to end-ride and start location
        // updates.
        driverTrackingViewModel.getDriverStartRideResponseLiveData().observe(this, Observer {
            scheduledRide.status = DriverCarPoolStatus.STARTED.type
            updateRideUi()
        })

        // Removes the recorded passenger from the ride locally, then redraws the list, the
        // passenger markers and the path, so the passenger's pins disappear.
        driverTrackingViewModel.getCustomerUnlinkRideResponseLiveData().observe(this, Observer {
            currentActiveRequest?.let {
                removeCustomerRequest(it)
            }
            joinAndSupportRideDialog?.dismiss()
            refreshLinkedCustomers()
            drawLinkedCustomerMarkers()
            drawPathOnMap()

        })

        // Once the whole ride is cancelled, the location service is told to stop its foreground
        // mode and the screen closes.
        driverTrackingViewModel.getDriverTrackingCancelResponseLiveData().observe(this, Observer {
            startService(Intent(this, DriverCarPoolLocationUpdateService::class.java).putExtra("stop_foreground", 1))
            finish()
        })

        // This observer handles the history response. A non-empty list replaces the ride with its
        // first entry and redraws everything. An empty list means there is no ride left, so the
        // emergency flag is cleared and the screen closes.
        driverTrackingViewModel.getRideSummaryLiveData().observe(this, Observer {
            Log.i("PushDriverObserverResponse", GsonBuilder().setPrettyPrinting().create().toJson(it))
            if (!it?.scheduledRides?.isEmpty()!!) {
                this@DriverCarPoolRideActivity.scheduledRide = it.scheduledRides.first()
                refreshAll()
            } else {
                Prefs.with(this).save("sp_emergency_mode_enabled", 0)
                finish()
            }
        })
    }

    private fun loadScheduledRideFromIntent() {
        scheduledRide = getScheduledRideExtra()!!

    }

    /**
     * The list is refreshed first because the marker drawing reads the adapter's list.
     * updateRideUi may start or stop the location service and, for an ended ride, leave the
     * screen.
     */
    private fun refreshAll() {
        refreshLinkedCustomers()
        updateAddresses()
        updateRideUi()
        drawLinkedCustomerMarkers()
        drawPathOnMap()
    }

    private fun finishActivity() {
        finish()
    }


    /**
     * Removes the first entry whose engagement id matches the recorded passenger and returns it,
     * or returns null when no entry matches.
     */
    private fun removeCustomerRequest(mCurrentActiveRequest: ActiveRequest): ActiveRequest? {
        val request = scheduledRide.activeRequests.firstOrNull {
            it.engagementInfo.engagementId == mCurrentActiveRequest.engagementInfo.engagementId
        }
        request?.let {
            scheduledRide.activeRequests.remove(it)
            return it
        }
        return null

    }

    /**
     * The map arrives later through onMapReady. The cast requires R.id.map in the layout to be a
     * SupportMapFragment.
     */
    private fun setUpMap(){
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
    }

    private fun setUpSliderButton() {
        // The ride's slider: it starts a scheduled ride, and ends a started one once every
        // passenger is dropped (or offers to end a passenger's ride first).
        sliderButton = DriverCarPoolRideSliderButton(this, llBottomMain)
        sliderButton.slideToStart()
    }

    /**
     * Keeps only passengers that are STARTED, ACCEPTED or ENDED and drops every other status. It
     * then sorts them by their numeric status code, so passengers with equal status keep their
     * list order, and hands the list and the ride's currency to the adapter. An empty list shows
     * the no-passengers text.
     */
    private fun refreshLinkedCustomers() {
        val linkedCustomers = scheduledRide.activeRequests.filter {
            it.engagementInfo.status == CustomerCarPoolStatus.STARTED.type
                    || it.engagementInfo.status == CustomerCarPoolStatus.ACCEPTED.type
                    || it.engagementInfo.status == CustomerCarPoolStatus.ENDED.type
        } as MutableList<ActiveRequest>
        linkedCustomers.sortBy { it.engagementInfo.status }
        linkedCustomersAdapter.updateCustomers(linkedCustomers, scheduledRide.currency)
        tvNoLinkedCustomers.visibility = if (linkedCustomers.size > 0) View.GONE else View.VISIBLE
    }

    /**
     * The title always follows the status. For STARTED, SCHEDULED and ENDED, the cancel link, the
     * slider's look and text and the location service are set to match. Any other status changes
     * only the title.
     */
    private fun updateRideUi() {
        updateTitle(scheduledRide.status)
        when {
            scheduledRide.status == DriverCarPoolStatus.STARTED.type -> {
                tvCancelRide.visibility = View.GONE
                sliderButton.sliderContainer.visibility = View.VISIBLE
                sliderButton.sliderContainer.setBackgroundResource(R.drawable.bg_gradient_theme_new_round)
                sliderButton.sliderText.text = getString(R.string.carpool_screen_tv_end_ride)
                sliderButton.slideImage.isEnabled = true
                // Puts the slider back through slideToStart after every state change, the same
                // call the alerts' Cancel buttons make.
                sliderButton.slideToStart()
                // Starts or refreshes location updates for this session as the driver. The service
                // receives the session id and the driver flag as extras.
                startService(Intent(this, DriverCarPoolLocationUpdateService::class.java).putExtra("session_id", scheduledRide.sessionId).putExtra("is_driver", true))
            }
            scheduledRide.status == DriverCarPoolStatus.SCHEDULED.type -> {
                tvCancelRide.visibility = View.VISIBLE
                sliderButton.sliderContainer.visibility = View.VISIBLE
                sliderButton.sliderContainer.setBackgroundResource(R.drawable.bg_gradient_green_round)
                sliderButton.sliderText.text = getString(R.string.carpool_screen_tv_start_ride)
                sliderButton.slideImage.isEnabled = true
                sliderButton.slideToStart()
                // A ride that is only scheduled does not report location, so the service is told
                // to leave foreground mode.
                startService(Intent(this, DriverCarPoolLocationUpdateService::class.java).putExtra("stop_foreground", 1))
            }
            scheduledRide.status == DriverCarPoolStatus.ENDED.type -> {
                tvCancelRide.visibility = View.GONE
                sliderButton.sliderContainer.setBackgroundResource(R.drawable.nl_button_theme_disabled)
                sliderButton.sliderText.text = getString(R.string.carpool_screen_tv_your_ride_has_ended)
                sliderButton.slideImage.isEnabled = false
                sliderButton.sliderContainer.visibility = View.VISIBLE
                sliderButton.slideToStart()

                startService(Intent(this, DriverCarPoolLocationUpdateService::class.java).putExtra("stop_foreground", 1))
                // Passes the session id as the engagement id used to switch off emergency mode.
                exitAfterRide(scheduledRide.sessionId.toString())
                emergencyDialog?.dismiss()
            }
        }

    }

    private fun updateAddresses() {
        tvStartAddress.text = scheduledRide.pickup.address
        tvEndAddress.text = scheduledRide.drop.address
    }

    /**
     * SCHEDULED shows the start-ride text and ENDED shows the ended text. Every other code,
     * including STARTED, shows the in-progress text.
     */
    private fun updateTitle(engagementStatus: Int) {
        textViewTitle.text = if (engagementStatus == DriverCarPoolStatus.SCHEDULED.type) {
            getString(R.string.carpool_screen_tv_start_ride)
        } else if (engagementStatus == DriverCarPoolStatus.ENDED.type) {
            getString(R.string.carpool_screen_tv_your_ride_has_ended)
        } else {
            getString(R.string.carpool_screen_tv_ride_in_progress)
        }
    }

    /**
     * The cancel link asks for confirmation and then cancels the whole session, after which the
     * tracking-cancel observer stops the service and closes the screen. The help icon opens the
     * emergency dialog for this session.
     */
    private fun setUpClickListeners() {
        tvCancelRide.setOnClickListener {
            DialogPopup.showTwoButtonAlert(this, "",
                    getString(R.string.carpool_screen_alert_are_you_sure_you_want_to_cancel_this_ride),
                    getString(R.string.dialog_yes),
                    getString(R.string.dialog_cancel),
                    {
                        val driverTrackingCancelRequest = DriverTrackingCancelRequest(scheduledRide.sessionId.toString(), currentUserLocations)
                        driverTrackingViewModel.setDriverTrackingCancelRequest(driverTrackingCancelRequest)
                        driverTrackingViewModel.requestDriverTrackingCancel(driverTrackingViewModel.getDriverTrackingCancelRequest(), true)
                    },
                    { }, true, false)
        }
        imageViewBack.setOnClickListener {
            onBackPressed()
        }
        imageViewHelp.setOnClickListener {
            showEmergencyDialog(this, scheduledRide.sessionId.toString())
        }

    }

    companion object {

        /**
         * The Serializable cast selects the putExtra overload that getSerializableExtra in
         * getScheduledRideExtra reads back.
         */
        fun createIntent(context: Context, scheduledRide: ScheduledRides): Intent {
            return Intent(context, DriverCarPoolRideActivity::class.java)
                    .putExtra(ScheduledRides::class.java.name, scheduledRide as Serializable)
        }

        /**
         * With a transaction id, opens the chat thread for that transaction. It first removes any
         * SOS tag from the shared tag list and adds it back only when fromSos is true, so repeated
         * calls do not add SOS twice. Without a transaction id, it opens the general support
         * channel. Any exception becomes a toast.
         */
        fun openSupportChat(activity: Activity, fromSos: Boolean) {
            try {
                if (!TextUtils.isEmpty(Data.supportChatInfo.transactionId)) {
                    Data.supportChatInfo.tags.remove("SOS")
                    if (fromSos) {
                        Data.supportChatInfo.tags.add("SOS")
                    }
                    val chatAttributes = ChatByUniqueIdAttributes.Builder()
                            .setTransactionId(Data.supportChatInfo.transactionId)
                            .setUserUniqueKey(Data.getCaptureUserData()!!.userId.toString())
                            .setChannelName(Data.supportChatInfo.channelName)
                            .setTags(Data.supportChatInfo.tags)
                            .build()
                    HippoConfig.getInstance().openChatByUniqueId(chatAttributes)
                } else {
                    HippoConfig.getInstance().openChat(activity, Data.getSupportChannelId())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Utils.showToast(activity, activity.getString(R.string.something_went_wrong))
            }
        }

        /**
         * Nests the ride, the passenger and the open-from value under class-name keys: an inner
         * bundle for DriverCarPoolFeedbackFragment inside an extra named after
         * DriverCarPoolFeedbackActivity. The receiving side has to read them with the same keys.
         * If no caller value is given, the open-from value is FROMRIDE.
         */
        fun openFeedback(context: Context, scheduledRide: ScheduledRides, activeRequest: ActiveRequest,
                         pFeedbackOpenFrom: CarPoolUtils.FeedbackOpenFrom = CarPoolUtils.FeedbackOpenFrom.FROMRIDE) {
            val bundle = Bundle()
            bundle.putSerializable(ScheduledRides::class.java.name, scheduledRide)
            bundle.putSerializable(ActiveRequest::class.java.name, activeRequest)
            bundle.putSerializable(CarPoolUtils.FeedbackOpenFrom::class.java.name, pFeedbackOpenFrom)
            val extras = Bundle()
            extras.putBundle(DriverCarPoolFeedbackFragment::class.java.name, bundle)
            val intent = Intent(context, DriverCarPoolFeedbackActivity::class.java)
            intent.putExtra(DriverCarPoolFeedbackActivity::class.java.name, extras)
            context.startActivity(intent)
        }
    }


    /**
     * Reconnects the location fetcher each time the screen comes to the front, because
     * currentUserLocations reads its coordinates for every request. The top bar is refreshed
     * because emergency mode may have changed in the emergency screens opened from here.
     */
    override fun onResume() {
        super.onResume()
        locationFetcher.connect(this, 10000)
        updateTopBar()
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("CustomerTrackingFragment", "intent=$intent")
            handlePushData(intent)
        }
    }


    /**
     * Reads the JSON string extra "message", using an empty object when it is absent, and takes
     * session_id with a default of 0. It then requests that session's history and clears the saved
     * push preference. For example, a message of {"session_id":15} requests history for "15", and
     * no message requests it for "0".
     */
    private fun handlePushData(intent: Intent?) {
        val data = if (intent?.hasExtra("message")!!) intent.getStringExtra("message") else "{}"
        val jsonObject = JSONObject(data)
        val sessionId = jsonObject.optInt("session_id", 0)
        val engagementId = jsonObject.optInt("engagement_id", 0)
        sendHistoryRequest(sessionId.toString())
        Prefs.with(this).save("cp_push_data", "")
    }

    /**
     * The answer arrives in the ride-summary observer, which replaces scheduledRide.
     */
    private fun sendHistoryRequest(pSessionId: String) {
        val driverHistoryRequest = DriverHistoryRequest(pSessionId)
        driverTrackingViewModel.requestDriverHistory(driverHistoryRequest, true)
    }

    /**
     * Stores the map, installs the drop-marker click handling and turns on the my-location layer
     * only when fine location has been granted. It then waits for the bottom panel to lay out
     * before padding the map, fitting the camera and drawing.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        googleMap?.let {
            map = it
            it.setOnMarkerClickListener { marker ->
                when (marker.title) {

                    "Linked Customer Drop" -> {
                        joinAndSupportRideDialog?.dismiss()

                        // The snippet holds the engagement id as text and is compared with each
                        // listed passenger's id as a string. The first match gets a fresh
                        // join/support dialog.
                        val engagementId = marker.snippet
                        for (request in linkedCustomersAdapter.linkedCustomers!!) {
                            if (request.engagementInfo.engagementId.toString() == engagementId) {
                                currentActiveRequest = request
                                joinAndSupportRideDialog =
                                        JoinAndSupportRideDialog.newInstance(request, false, false)

                                joinAndSupportRideDialog?.show(supportFragmentManager, JoinAndSupportRideDialog::class.java.name)
                                break
                            }
                        }
                        // Returning true consumes the click, so the map does not apply its default
                        // marker behaviour. Any other marker returns false and gets the default
                        // behaviour.
                        true
                    }
                    else -> {
                        false
                    }
                }
            }
            if (ContextCompat.checkSelfPermission(this@DriverCarPoolRideActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                it.isMyLocationEnabled = true
            }

            val bMapHeight = llBottomMain.measuredHeight
            val tMapHeight = topBar.measuredHeight

            // The heights are read inside the posted block, after layout, because they can still
            // be zero before it. newLatLngBounds with padding also needs the map to have been laid
            // out.
            llBottomMain.post {
                // Padding the map by the top bar and bottom panel keeps the fitted camera and the
                // pins inside the visible area.
                it.setPadding(0, topBar.measuredHeight, 0, llBottomMain.measuredHeight)

                if (this::scheduledRide.isInitialized) {
                    val boundsBuilder = LatLngBounds.Builder()
                    boundsBuilder.include(scheduledRide.pickup.latLng)
                    boundsBuilder.include(scheduledRide.drop.latLng)
                    // Frames the ride's pickup and drop with a 40dp margin inside the padded area.
                    it.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), Utils.dpToPx(this@DriverCarPoolRideActivity, 40)))
                    drawStartAndEndMarkers()
                    drawLinkedCustomerMarkers()
                    drawPathOnMap()
                }
            }

        }
    }


    /**
     * Ignores the passenger argument and answers for the whole session.
     */
    override fun isRideStarted(activeRequest: ActiveRequest): Boolean {
        return scheduledRide.status == DriverCarPoolStatus.STARTED.type
    }


    /**
     * Returns true when no listed passenger is ACCEPTED. STARTED and ENDED passengers do not
     * count, and an empty list also gives true.
     */
    fun noCustomerAccepted(): Boolean {
        linkedCustomersAdapter.linkedCustomers!!.forEach {
            if (it.engagementInfo.status == CustomerCarPoolStatus.ACCEPTED.type) {
                return false
            }
        }
        return true
    }

    /**
     * Cancel resets the slider so that the driver can slide again, and Yes ends the session.
     */
    fun endRideWithDialog(pShowDialog: Boolean) {
        when {
            pShowDialog -> {
                DialogPopup.showTwoButtonAlert(this, "",
                        getString(R.string.carpool_ride_screen_alert_are_you_sure_you_want_to_end_ride),
                        getString(R.string.dialog_yes),
                        getString(R.string.dialog_cancel),
                        { endRide() },
                        { sliderButton.slideToStart() }, true, false)
            }

            !pShowDialog -> {
                endRide()
            }
        }
    }
    /**
     * Mirrors endRideWithDialog for starting the session: Cancel resets the slider and Yes starts
     * the session.
     */
    fun startRideWithDialog(pShowDialog: Boolean) {
        when {
            pShowDialog -> {
                DialogPopup.showTwoButtonAlert(this, "",
                        getString(R.string.carpool_ride_screen_alert_are_you_sure_you_want_to_start_ride),
                        getString(R.string.dialog_yes),
                        getString(R.string.dialog_cancel),
                        { startRide() },
                        { sliderButton.slideToStart() }, true, false)
            }
            !pShowDialog -> {
                startRide()
            }
        }
    }

    override fun onLocationChanged(location: Location?) {
        super.onLocationChanged(location)
    }

    /**
     * Keeps the dialog so that updateRideUi can dismiss it when the ride ends. The emergency and
     * report screens receive the session id under engagement_id, along with the car-pool driver
     * flags.
     */
    fun showEmergencyDialog(activity: Activity, sessionId: String) {
        emergencyDialog = EmergencyDialogOld(activity, sessionId, object : EmergencyDialogOld.CallBackCarPool {


            override fun onEnableEmergencyModeClick(view: View) {
                val intent = Intent(this@DriverCarPoolRideActivity, EmergencyActivity::class.java)
                intent.putExtra("emergency_activity_mode", EmergencyActivity.EmergencyActivityMode.EMERGENCY_ACTIVATE.getOrdinal())
                intent.putExtra("engagement_id", sessionId)
                intent.putExtra("driver_id", "")
                intent.putExtra("is_cp_ride", true)
                intent.putExtra("is_cp_driver", true)
                this@DriverCarPoolRideActivity.startActivity(intent)
                this@DriverCarPoolRideActivity.overridePendingTransition(R.anim.right_in, R.anim.right_out)
                GAUtils.event("R ", "Help Popup ", "Enable Emerg Mode Click ")
            }

            override fun onInAppSupportClick(view: View) {
                if (Data.isSupportChatEnabled()) {
                    openSupportChat(this@DriverCarPoolRideActivity, true)
                } else {
                    activity.startActivity(Intent(activity, SupportMailActivity::class.java))
                }
                GAUtils.event("R ", "Help Popup ", "App Support Click ")
            }

            override fun onDialogDismissed() {
            }

            override fun onReportIncidentClick(view: View?) {
                val intent = Intent(this@DriverCarPoolRideActivity, ReportIncidentActivity::class.java)
                intent.putExtra("engagement_id", sessionId)
                intent.putExtra("driver_id", "")
                intent.putExtra("is_cp_ride", true)
                intent.putExtra("is_cp_driver", true)
                this@DriverCarPoolRideActivity.startActivity(intent)
                this@DriverCarPoolRideActivity.overridePendingTransition(R.anim.right_in, R.anim.right_out)
                GAUtils.event("R ", "Help Popup ", "Enable Emerg Mode Click ")
            }

            override fun onEmergencyCallClick(view: View) {
            }

            // Switches off emergency mode without leaving the screen. On success the top bar is
            // refreshed.
            override fun onDisableEmergencyMode(engagementId: String) {
                disableEmergencyMode(engagementId, false)
            }

            override fun onSendRideStatusClick(view: View) {
                val intent = Intent(this@DriverCarPoolRideActivity, EmergencyActivity::class.java)
                intent.putExtra("emergency_activity_mode", EmergencyActivity.EmergencyActivityMode.SEND_RIDE_STATUS.getOrdinal())
                intent.putExtra("engagement_id", sessionId)
                intent.putExtra("is_cp_ride", true)
                intent.putExtra("is_cp_driver", true)
                this@DriverCarPoolRideActivity.startActivity(intent)
                this@DriverCarPoolRideActivity.overridePendingTransition(R.anim.right_in, R.anim.right_out)
                GAUtils.event("R ", "Help Popup ", "Send Ride Status Click ")
            }
        }).show(Prefs.with(this).getInt("sp_emergency_mode_enabled", 0))
    }

    /**
     * With afterRide true, the screen closes whether the call succeeds or fails. With false, only
     * a success refreshes the top bar. A retry repeats the call with the same arguments.
     */
    fun disableEmergencyMode(engagementId: String, afterRide: Boolean) {
        ApiEmergencyDisable(this@DriverCarPoolRideActivity, object : ApiEmergencyDisable.Callback {
            override fun onSuccess() {
                if (afterRide) {
                    finishActivity()
                } else {
                    updateTopBar()
                }
            }

            override fun onFailure() {
                if (afterRide) {
                    finishActivity()
                }
            }

            override fun onRetry(view: View) {
                disableEmergencyMode(engagementId, afterRide)
            }
        }).disableEmergencyMode(engagementId, true, true)
    }

    /** Where the driver is now, as the ride's calls report it. */
    private val currentUserLocations: UserLocations
        get() = UserLocations(locationFetcher.latitude, locationFetcher.longitude, "")

    /**
     * Closes the end-ride dialog and reuses the normal confirmation for ending a passenger's ride.
     */
    override fun onEndStartedRide(activeRequest: ActiveRequest) {
        driverEndRideDialog?.dismiss()
        onEndCustomerRequested(activeRequest)
    }

    /**
     * A passenger who was never started is unlinked instead of ended. The passenger is recorded
     * first so that the unlink observer removes the right one.
     */
    override fun onEndPendingRide(activeRequest: ActiveRequest) {
        driverEndRideDialog?.dismiss()
        this.currentActiveRequest = activeRequest
        showCancelCustomerRideDialog(activeRequest, true)
    }
}
