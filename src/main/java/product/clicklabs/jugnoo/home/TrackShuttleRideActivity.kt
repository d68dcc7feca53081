/*
 * Shows one booked fixed-route shuttle ride on a map, with a bottom sheet of ride details, and
 * keeps both in step with the booking-details API. onCreate reads the ride from the launch extras
 * and requests booking details and the map. Each response stores the first route in routeData, and
 * its status picks the bottom-sheet fragment, the camera framing and what route is drawn. While
 * the status is started or accepted, a main-thread handler re-fetches on an interval and only
 * moves the bus marker and refreshes the sheet. A local broadcast receiver opens the feedback
 * dialog when the ride ends and reloads on driver arrival. Child fragments call back through the
 * listener interfaces to switch between the full route and a dashed walking leg, open stops or
 * seat selection, and close.
 */
package product.clicklabs.jugnoo.home

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Dot
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PatternItem
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import com.mimevo.widgets.LockableBottomSheetBehavior
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.LocationFetcher
import product.clicklabs.jugnoo.PaytmBaseActivity
import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.apis.ApiFareEstimate
import product.clicklabs.jugnoo.datastructure.PushFlags
import product.clicklabs.jugnoo.directions.JungleApisImpl
import product.clicklabs.jugnoo.fixedRoute.FeedbackDialogInteractor
import product.clicklabs.jugnoo.fixedRoute.fragments.RouteStopsDetail
import product.clicklabs.jugnoo.fixedRoute.fragments.SelectSeatFragment
import product.clicklabs.jugnoo.fixedRoute.model.BookedSeats
import product.clicklabs.jugnoo.fixedRoute.model.FetchFixedRouteModel
import product.clicklabs.jugnoo.fixedRoute.model.FetchFixedStopsDetailsModel
import product.clicklabs.jugnoo.fixedRoute.model.RouteData
import product.clicklabs.jugnoo.fixedRoute.model.ShuttleEngagementStatus
import product.clicklabs.jugnoo.home.fragments.ShuttleEngagedDetailFragment
import product.clicklabs.jugnoo.home.fragments.ShuttleEngagedLayoutFragment
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRide
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.LatLngInterpolator
import product.clicklabs.jugnoo.utils.MapLatLngBoundsCreator
import product.clicklabs.jugnoo.utils.MarkerAnimation
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.utils.Utils
import product.clicklabs.jugnoo.utils.UtilsKt

/**
 * Every map drawing step here goes through googleMap with safe calls or early returns. Until
 * onMapReady assigns it, API responses and fragment work still proceed, but markers, polylines and
 * camera moves are skipped.
 */
class TrackShuttleRideActivity : PaytmBaseActivity(),
    OnMapReadyCallback,
    ShuttleEngagedLayoutFragment.InteractionListener,
    ShuttleEngagedDetailFragment.InteractionListener,
    RouteStopsDetail.RouteStopsInteractionListener,
    SelectSeatFragment.SeatSelectListener {

    companion object {
        /**
         * The extra keys must match the ones initFromIntent reads. The ride is read back with
         * getSerializableExtra and cast, so it travels as a Serializable extra. fromStateRestore
         * defaults to false, which makes onClose use the normal back behaviour rather than
         * exitActivity.
         */
        fun createIntent(
            context: Context,
            upcomingRide: UpcomingRide,
            viewType: Int,
            fromStateRestore: Boolean = false
        ): Intent {
            // The view type is passed as the "ViewType" extra and read back into viewType with a
            // default of 0.
            val intent = Intent(context, TrackShuttleRideActivity::class.java)
            intent.putExtra("upcomingRide", upcomingRide)
            intent.putExtra("ViewType", viewType)
            intent.putExtra("fromStateRestore", fromStateRestore)
            return intent
        }
    }

    /**
     * Starts true, so a driver-arrived broadcast that comes after onCreate but before the first
     * onResume fetches at once instead of being deferred.
     */
    private var resumed: Boolean = true
    /**
     * A getter that returns 500 on each read. It is the millisecond duration for the camera
     * animations in moveToCurrentLocation, fitRouteBounds and fitAcceptedBounds.
     */
    private val animDuration get() = 500
    private val stopMarkerTag = "marker_stop"
    private val ZOOM_STEP = 2f
    private val MIN_ZOOM_SCALE = 1f
    private val MAX_ZOOM_SCALE = 3f
    private val MARKER_SCALE = 3f

    private var upcomingRide: UpcomingRide? = null
    /**
     * Set by shuttleReceiver when a driver-arrived broadcast lands while the activity is paused.
     * onResume consumes it with one full reload and then clears it.
     */
    private var  needsRefresh:Boolean = false

    /**
     * Assigned in initFromIntent. The show and refresh methods dereference it with !!, so they
     * rely on initFromIntent having run first.
     */
    private var bottomSheetBehavior: LockableBottomSheetBehavior<*>? = null

    /**
     * Null until onMapReady. fitPickupDropBounds and fitWalkBounds return early on null, and the
     * addMarker and addPolyline calls then yield null.
     */
    private var googleMap: GoogleMap? = null
    /**
     * A non-null routePolyline tells showRoute that the full route was already drawn, so later
     * calls only toggle visibility. routeDashedPolyline plays the same role for the walking leg in
     * showWalkRoute.
     */
    private var routePolyline: Polyline? = null
    private var routeDashedPolyline: Polyline? = null
    /**
     * pickupMarker and dropMarker come from drawStopsAndEndpoints, and walkStartMarker and
     * walkEndMarker from drawWalkMarkers. showRoute and showWalkRoute flip their visibility to
     * switch between the two views.
     */
    private var pickupMarker: Marker? = null
    private var dropMarker: Marker? = null
    private var busMarker: Marker? = null
    private var walkStartMarker: Marker? = null
    private var walkEndMarker: Marker? = null
    /**
     * Replaced on every successful booking fetch by the first route of the response. Its status
     * drives the refresh chain, the choice of fragment and the camera framing.
     */
    private var routeData: RouteData? = null
    /**
     * Holds one entry per stop in the order they were drawn. An entry is null when the marker was
     * added before the map existed.
     */
    private val stopMarkers: ArrayList<Marker?> by lazy { java.util.ArrayList<Marker?>() }

    /**
     * Registered in onCreate for the "shuttle-broadcast" action and unregistered in onDestroy. The
     * int extra "flag" is compared with PushFlags ordinals: ride-ended opens the feedback dialog,
     * driver-arrived triggers a reload, and any other flag is ignored.
     */
    private val shuttleReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val flag = intent.getIntExtra("flag", 0)
            if (flag == PushFlags.RIDE_ENDED.getKOrdinal()) {
                // Broadcasts can be delivered off the UI path, so the dialog is shown through
                // runOnUiThread.
                runOnUiThread { cancelFeedbackDialog() }
            } else if (flag == PushFlags.DRIVER_ARRIVED.getKOrdinal()) {
                // While paused, the reload waits for onResume, which is where needsRefresh is
                // checked.
                if (!resumed) {
                    needsRefresh = true
                } else {
                    runOnUiThread {
                        // false selects the full path in fetchBookingDetails. The fragment for the
                        // new status is shown and the camera reframed, not just the bus marker
                        // moved.
                        fetchBookingDetails(
                            routeData!!.bookingId,
                            upcomingRide!!.shuttleEngagementId,
                            false
                        )
                    }
                }
            }
        }
    }

    /**
     * Built on first use, so it receives whatever upcomingRide and routeData hold at that moment.
     * Closing the dialog finishes the activity; submitting sends the rating through submitRating.
     */
    private val feedbackInteractor by lazy {
        FeedbackDialogInteractor(
            this, upcomingRide, routeData,
            object : FeedbackDialogInteractor.Callback {
                override fun onFeedbackClosed() {
                    finish()
                }

                override fun onFeedbackSubmitted(rating: Float, feedbackstr: String) {
                    submitRating(rating, feedbackstr)
                }
            }
        )
    }
    /**
     * Starts the driver detail screen with the driver and vehicle fields as extras. The rating is
     * taken from getDriverRatingOneDecimal rather than the raw value.
     */
    fun openDriverDetail(data: RouteData){
        val intent = Intent(this, ShuttleDriverDetailActivity::class.java)
        intent.putExtra("driverImage",data.driverImage)
        intent.putExtra("vehicleName",data.vehicleName)
        intent.putExtra("vehicleNo",data.vehicleNo)
        intent.putExtra("rating",data.getDriverRatingOneDecimal())
        intent.putExtra("driverName",data.driverName)
        intent.putExtra("driver_id",data.driverId)
        startActivity(intent)
    }

    /**
     * Bound to the main looper, so the refresh runnable and the exit-count reset both run on the
     * UI thread, where the map and fragments may be touched.
     */
    private val mHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    private var viewType = 0
    /**
     * Read from the launch extras. onClose uses it to choose between exitActivity and the
     * superclass back behaviour.
     */
    private var fromStateRestore = false
    private var statusBarInset = 0

    /**
     * exitActivity increments exitCount, and resetExitCountRunnable sets it back to 0 two seconds
     * after the most recent exit.
     */
    private var exitCount = 0
    private val resetExitCountRunnable = Runnable { exitCount = 0 }

    /**
     * Turns on the map's location layer only when the map exists and fine location is granted.
     * Otherwise it does nothing and asks for no permission. It is called from onMapReady and from
     * the my-location button.
     */
    private fun enableMyLocation() {
        if (googleMap != null && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            googleMap!!.isMyLocationEnabled = true
        }
    }

    /**
     * Zooms to level 16 on the last known location, or on the Data fallback coordinates when none
     * exists. An exception, including the one from googleMap!! before the map is ready, is caught
     * and printed.
     */
    private fun moveToCurrentLocation() {
        try {
            val lng = getDefaultLatLng()
            googleMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(lng, 16f), animDuration, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Frames pickup and drop with 20 dp padding and then calls showRoute. When the route polyline
     * already exists, showRoute starts fitPickupDropBounds, so the camera ends on that later
     * framing.
     */
    private fun fitRouteBounds() {
        val routeData = routeData ?: return
        val pickupLatLng = routeData.getPickupLatLng()
        val dropLatLng = routeData.getDropLatLng()

        val builder = LatLngBounds.Builder()
        builder.include(pickupLatLng)
        builder.include(dropLatLng)

        // The builder and a minimum-diagonal argument of 100.0 go to MapLatLngBoundsCreator to
        // produce the bounds the camera fits.
        val bounds = MapLatLngBoundsCreator.createBoundsWithMinDiagonal(builder,100.0)
        val padding: Int = Utils.dpToPx(this, 20F)

        googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding), animDuration, null)
        showRoute()
    }

    /**
     * Frames the walking leg for onMapLocationShow. When accepted, the leg runs from the current
     * target to the pickup; otherwise it runs from the drop to the current target. It returns
     * without moving the camera when there is no current target.
     */
    private fun fitAcceptedBounds() {
        val startLatLng: LatLng
        val endLatLng: LatLng
        val routeData: RouteData = routeData ?: return
        if (routeData.status == ShuttleEngagementStatus.ACCEPTED.type) {
            startLatLng = routeData.getCurrentTargetLatLng() ?: return
            endLatLng = routeData.getPickupLatLng()
        } else {
            startLatLng = routeData.getDropLatLng()
            endLatLng = routeData.getCurrentTargetLatLng() ?: return
        }
        val builder = LatLngBounds.Builder()
        builder.include(startLatLng)
        builder.include(endLatLng)
        val bounds = MapLatLngBoundsCreator.createBoundsWithMinDiagonal(builder,100.0)
        val padding: Int = Utils.dpToPx(this@TrackShuttleRideActivity, 20F)
        googleMap?.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                bounds,
                padding
            ), animDuration, null
        )
        // Draws or reveals the dashed walking leg after the camera starts moving.
        showWalkRoute()
    }

    /**
     * Removes any pending tick before posting a new one. Repeated calls from onResume, the fetch
     * response and restartLocationRefresh therefore keep a single chain instead of stacking two.
     */
    private fun startLocationRefresh() {
        mHandler.removeCallbacks(refreshRunnableLazy)
        mHandler.post(refreshRunnableLazy)
    }

    /**
     * Each tick fetches with isReconnect true, so only the bus marker and the sheet update, and
     * then re-posts itself after the interval. The status checked is the one from the previous
     * response. For example, with a 10000 ms interval, the tick at 0 fetches and schedules the
     * next; if that response says ended, the tick at 10000 sees it and stops the chain without
     * fetching.
     */
    private val refreshRunnableLazy: Runnable by lazy {
        Runnable {
            if ((routeData != null && routeData?.status == ShuttleEngagementStatus.STARTED.type)
                || (routeData != null && routeData?.status == ShuttleEngagementStatus.ACCEPTED.type)) {

                fetchBookingDetails(routeData!!.bookingId, upcomingRide!!.shuttleEngagementId, true)
                mHandler.postDelayed(getRefreshRunnable(), getRefreshIntervalMs())
            } else {
                mHandler.removeCallbacks(getRefreshRunnable())
            }
        }
    }

    /**
     * Read from Prefs with a default from an integer resource. postDelayed treats the value as
     * milliseconds.
     */
    private fun getRefreshIntervalMs(): Long {
        return Prefs.with(this).getLong(
            "shuttle_driver_location_refresh_interval",
            resources.getInteger(product.customer.alfa.R.integer.shuttle_driver_location_refresh_interval).toLong()
        )
    }

    //api for ride end rating
    private fun submitRating(rating: Float, feedbackStr: String) {
        // Sends the engagement id, the rating as Float text (a 4-star rating goes as "4.0"), the
        // feedback text, the fixed-route marker "1" and the access token.
        val params = HashMap<String, String>()
        params["engagement_id"] = routeData!!.engagementId.toString()
        params["given_rating"] = rating.toString()
        params["feedback"] = feedbackStr
        params["is_fixed_route"] = "1"
        params["access_token"] = Data.userData.accessToken

        ApiCommon<SettleUserDebt>(this)
            .execute(params, ApiName.RATE_THE_DRIVER, object : APICommonCallback<SettleUserDebt>() {
                // On success the feedback dialog closes and a thank-you alert appears, whose
                // button finishes the activity. The error callback only returns false.
                override fun onSuccess(model: SettleUserDebt?, message: String?, flag: Int) {
                    feedbackInteractor.dismiss()
                    DialogPopup.alertPopupWithListener(
                        this@TrackShuttleRideActivity,
                        "",
                        getString(product.customer.alfa.R.string.shuttle_screen_alert_thanks_for_your_valuable_feedback)
                    ) { v: View? -> finish() }
                }

                override fun onError(model: SettleUserDebt?, message: String?, flag: Int): Boolean {
                    return false
                }
            })
    }

    /**
     * Only updates a layout fragment that already exists and never creates one; it then re-expands
     * the sheet. Refresh ticks use it so the sheet follows the latest data without re-adding
     * fragments.
     */
    private fun refreshEngagedLayout() {
        findEngagedLayoutFragment()?.let {
            it.updateRide(upcomingRide, routeData)
        }
        bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    /**
     * Hides the layout fragment, then adds the detail fragment once under its class-name tag, or
     * passes new data to the existing one. A fragment being removed counts as absent.
     * commitAllowingStateLoss lets a late API response still commit after state has been saved.
     */
    private fun showEngagedDetail() {
        hideEngagedLayout() // ensure only one fragment visible
        val existing = findEngagedDetailFragment()
        if (existing == null || existing.isRemoving) {
            supportFragmentManager.beginTransaction()
                .add(
                    findViewById<RelativeLayout>(R.id.rlEngagedContainer1).id,
                    ShuttleEngagedDetailFragment.newInstance(upcomingRide!!, routeData!!),
                    ShuttleEngagedDetailFragment::class.java.name
                )
                .commitAllowingStateLoss()
        } else {
            existing.updateRide(upcomingRide, routeData)
        }
        bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    /**
     * Mirrors showEngagedDetail for the layout fragment. It is used for the started, accepted and
     * ended statuses.
     */
    private fun showEngagedLayout() {
        hideEngagedDetail() // ensure only one fragment visible
        val existing = findEngagedLayoutFragment()
        if (existing == null || existing.isRemoving) {
            supportFragmentManager.beginTransaction()
                .add(
                    findViewById<RelativeLayout>(R.id.rlEngagedContainer1).id,
                    ShuttleEngagedLayoutFragment.newInstance(upcomingRide!!, routeData!!),
                    ShuttleEngagedLayoutFragment::class.java.name
                )
                .commitAllowingStateLoss()
        } else {
            existing.updateRide(upcomingRide, routeData)
        }
        bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    private fun fitPickupDropBounds() {
        // Like the other map calls, this does nothing while the map is not there yet; pins drawn
        // before the map was ready are missing, and the route's own points frame it.
        googleMap ?: return
        // Includes both endpoint pins and every polyline point. The bottom map padding is set to
        // the sheet's measured height so the framed route sits above the sheet, plus 200 px of
        // padding for the bounds.
        val allMarkersLatLongBuilder = LatLngBounds.Builder()

        pickupMarker?.position?.let { allMarkersLatLongBuilder.include(it) }
        dropMarker?.position?.let { allMarkersLatLongBuilder.include(it) }
        // Both callers reach here with routePolyline set: drawRoutePolyline right after adding it,
        // and showRoute only in its non-null branch. With no map, the early return above comes
        // first.
        for (latLng in (routePolyline?.points)!!) allMarkersLatLongBuilder.include(latLng)
        googleMap?.setPadding(
            0, 0, 0, findViewById<RelativeLayout>(R.id.rlEngagedContainer1).measuredHeight
        )
        googleMap?.animateCamera(
            CameraUpdateFactory.newLatLngBounds(allMarkersLatLongBuilder.build(), 200), 500,
            null
        )
    }

    /**
     * Same framing as fitPickupDropBounds, but over the walk pins and the dashed polyline's
     * points. Its callers likewise reach it only once routeDashedPolyline is set.
     */
    private fun fitWalkBounds() {
        googleMap ?: return
        val allMarkersLatLongBuilder = LatLngBounds.Builder()

        walkStartMarker?.position?.let { allMarkersLatLongBuilder.include(it) }
        walkEndMarker?.position?.let { allMarkersLatLongBuilder.include(it) }
        for (latLng in (routeDashedPolyline?.points)!!) allMarkersLatLongBuilder.include(latLng)
        googleMap?.setPadding(
            0, 0, 0, findViewById<RelativeLayout>(R.id.rlEngagedContainer1).measuredHeight
        )
        googleMap?.animateCamera(
            CameraUpdateFactory.newLatLngBounds(allMarkersLatLongBuilder.build(), 200), 500,
            null
        )
    }

    private fun fetchBookingDetails(
        bookingId: Int?,
        shuttleEngagementId: String?,
        isReconnect: Boolean
    ) {
        // The booking id is sent as text via toString. A null engagement id is replaced with an
        // empty string.
        val params = HashMap<String, String>()
        params["booking_id"] = bookingId.toString()
        params["engagement_id"] = shuttleEngagementId ?: ""

        ApiCommon<FetchFixedRouteModel>(this).showLoader(true)
            .execute(params, ApiName.FIXED_ROUTE_FETCH_BOOKING_DETAILS, object :
                APICommonCallback<FetchFixedRouteModel>() {
                override fun onSuccess(
                    fetchFixedRouteModel: FetchFixedRouteModel?,
                    message: String?,
                    flag: Int
                ) {
                    // Only the first route is used, so the response must contain at least one. It
                    // replaces routeData before any branch reads the status. With isReconnect
                    // true, only the bus marker and the sheet update; otherwise the status decides
                    // the fragment, the refresh chain and the framing.
                    fetchFixedRouteModel?.let {
                        setRouteData(it.routes!![0])
                        if (isReconnect) {
                            //UI update called
                            drawBusMarker()
                            if (routeData?.status == ShuttleEngagementStatus.STARTED.type ||
                                routeData?.status == ShuttleEngagementStatus.ACCEPTED.type
                            ) {
                                refreshEngagedLayout()
                            }
                        } else {
                            // Started and accepted take the same path: layout fragment, refresh
                            // chain, full-route framing. The refresh chain starts only from these
                            // two statuses.
                            if (routeData?.status == ShuttleEngagementStatus.STARTED.type) {
                                showEngagedLayout()
                                startLocationRefresh()
                                fitRouteBounds()
                            } else if (routeData?.status == ShuttleEngagementStatus.ACCEPTED.type) {
                                showEngagedLayout()
                                startLocationRefresh()
                                fitRouteBounds()
                            } else if (routeData?.status == ShuttleEngagementStatus.ENDED.type) {
                                showEngagedLayout()
                                if(routeData?.driverEngagementRating!=null && routeData?.driverEngagementRating!! < 0){
                                    //feedback dialog
                                    cancelFeedbackDialog()
                                }
                                fitRouteBounds()
                            } else {
                                //show upcoming ride
                                showEngagedDetail()
                                fitRouteBounds()
                            }
                        }
                    }
                }

                override fun onError(
                    fetchFixedRouteModel: FetchFixedRouteModel?,
                    message: String?,
                    flag: Int
                ): Boolean {
                    return false
                }
            })
    }

    //draw or move bus marker at the driver's current location
    private fun drawBusMarker() {
        // Needs both driver coordinates, and returns quietly without them. The first call creates
        // a 55 by 61 bus icon marker; later calls animate the existing marker to the new point
        // with a linear interpolator, keyed by the engagement id. If the map was missing on the
        // first call, busMarker stays null and the next call tries to create it again.
        if (routeData != null) {
            if (routeData?.driverCurrentLatitude != null && routeData?.driverCurrentLongitude != null) {
                val activeLatLng = toLatLng(
                    routeData!!.driverCurrentLatitude!!.toDouble(),
                    routeData!!.driverCurrentLongitude!!.toDouble()
                )

                if (busMarker == null) {
                    val markerOptions = MarkerOptions()
                    markerOptions.title(getString(product.customer.alfa.R.string.shuttle_screen_tv_bus_current_position))
                    markerOptions.position(activeLatLng)
                    markerOptions.icon(
                        BitmapDescriptorFactory.fromBitmap(
                            CustomMapMarkerCreator.createMarkerBitmap(
                                this,
                                product.customer.alfa.R.drawable.ic_shuttle_map_bus_icon,
                                55F,
                                61F
                            )
                        )
                    )
                    busMarker = googleMap?.addMarker(markerOptions)
                } else {
                    MarkerAnimation.animateMarker(
                        routeData!!.engagementId.toString(),
                        busMarker, activeLatLng, LatLngInterpolator.LinearFixed(), null,
                        false, 20000
                    )
                }
            }
        }
    }

    //draw stop markers
    private fun drawStopsAndEndpoints(pickupLatLng: LatLng, dropLatLng: LatLng) {
        // Only the list of references is cleared here. showRoute removes the old markers from the
        // map before calling in.
        stopMarkers.clear()
        // Requires stops and every stop coordinate to be non-null. A stop status of 0 gets the
        // orange dot and any other value the gray one; both are centred on the point with anchor
        // 0.5, 0.5.
        routeData!!.stops!!.forEach { stop ->
            val stopLatLng = toLatLng(
                stop.getStopLatitude()!!.toDouble(),
                stop.getStopLongitude()!!.toDouble()
            )
            val m = MarkerOptions()
            m.title(getString(product.customer.alfa.R.string.shuttle_screen_tv_route_stops))
            m.position(stopLatLng)
            if (stop.getStopStatus() == 0) {
                m.icon(
                    BitmapDescriptorFactory.fromBitmap(
                        CustomMapMarkerCreator.createMarkerBitmap(
                            this,
                            product.customer.alfa.R.drawable.ic_map_ovel_orange,
                            28f,
                            28f
                        )
                    )
                )
                m.anchor(0.5f, 0.5f)
            } else {
                m.icon(
                    BitmapDescriptorFactory.fromBitmap(
                        CustomMapMarkerCreator.createMarkerBitmap(
                            this,
                            product.customer.alfa.R.drawable.ic_map_ovel_gray,
                            28f,
                            28f
                        )
                    )
                )
                m.anchor(0.5f, 0.5f)
            }
            stopMarkers.add(googleMap?.addMarker(m))

        }

        // The bus marker is drawn with the first route draw, so it shows before the first refresh
        // tick.
        drawBusMarker()

        //pin marker for pickup location
        val pickupMarkerOption = MarkerOptions()
        pickupMarkerOption.title(getString(product.customer.alfa.R.string.shuttle_screen_tv_pickup_location))
        pickupMarkerOption.position(pickupLatLng)
        pickupMarkerOption.icon(
            BitmapDescriptorFactory.fromBitmap(
                CustomMapMarkerCreator.createMarkerBitmap(
                    this,
                    product.customer.alfa.R.drawable.ic_map_ovel_orange,
                    30f,
                    30f
                )
            )
        )

        //pin marker for drop location
        val dropMarkerOption = MarkerOptions()
        dropMarkerOption.title(getString(product.customer.alfa.R.string.shuttle_screen_tv_drop_location))
        dropMarkerOption.position(dropLatLng)
        dropMarkerOption.icon(
            BitmapDescriptorFactory.fromBitmap(
                CustomMapMarkerCreator.createMarkerBitmap(
                    this,
                    product.customer.alfa.R.drawable.ic_drop_new_grad,
                    20f,
                    32F
                )
            )
        )
        // A bottom-centre anchor puts the tip of the drop pin on the drop point. The pickup dot
        // keeps the default anchor.
        dropMarkerOption.anchor(0.5f, 1f)

        pickupMarker = googleMap?.addMarker(pickupMarkerOption)
        dropMarker = googleMap?.addMarker(dropMarkerOption)
    }

    //draw Route Polyline
    private fun drawRoutePolyline(
        route: MutableList<LatLng>,
        pickupLatLng: LatLng,
        dropLatLng: LatLng
    ) {
        // Mutates the caller's list by adding the pickup at the front and the drop at the end, so
        // the line meets both pins. For example, directions points [A, B, C] become [pickup, A, B,
        // C, drop]. The line is 4 dp wide in the theme colour.
        val polyOptions = PolylineOptions()
        polyOptions.color(ContextCompat.getColor(this, product.customer.alfa.R.color.theme_color))
        route.add(0, pickupLatLng)
        route.add(dropLatLng)
        polyOptions.width(Utils.dpToPx(this, 4F).toFloat())
        polyOptions.addAll(route)
        routePolyline=googleMap?.addPolyline(polyOptions)
        fitPickupDropBounds()
    }

    //shuttle path polyline
    private fun showRoute() {
        // The second branch runs when no route polyline exists, either on first use or after an
        // earlier directions request failed or returned no routes.
        val routeData = routeData ?: return

        // Case 1: Polyline already exists → just toggle visibility
        if (routePolyline != null) {
            pickupMarker?.isVisible = true
            dropMarker?.isVisible = true
            routeDashedPolyline?.isVisible = false
            walkStartMarker?.isVisible = false
            walkEndMarker?.isVisible = false

            fitPickupDropBounds()
            return
        }

        // Case 2: First time drawing route → API call + draw
        routePolyline?.remove()
        pickupMarker?.remove()
        dropMarker?.remove()
        stopMarkers.forEach { it?.remove() }

        // The stops become waypoints in list order, so the requested path passes through each one
        // between pickup and drop.
        val routeStops = routeData.stops!!.map { it.toLatLng() }

        val pickupLatLng = routeData.getPickupLatLng()
        val dropLatLng = routeData.getDropLatLng()

        drawStopsAndEndpoints(pickupLatLng, dropLatLng)

        // The loading dialog is dismissed on both success and failure. On failure or an empty
        // result, routePolyline stays null, so the next showRoute repeats the whole draw.
        DialogPopup.showLoadingDialog(this, getString(product.customer.alfa.R.string.shuttle_screen_tv_loading_route))

        JungleApisImpl.getDirections(
            origin = pickupLatLng,
            destination = dropLatLng,
            wayPoints = routeStops,
            unitType = ApiFareEstimate.getDistanceUnit(),
            requestName = "c_shuttle_path",
            tollRoute = false,
            refreshRoute = false,
            callback = object : JungleApisImpl.Callback {
                override fun onSuccess(routes: ArrayList<JungleApisImpl.DirectionsResult>) {
                    DialogPopup.dismissLoadingDialog()
                    if (routes.isNotEmpty()) {
                        drawRoutePolyline(
                            routes[0].getPoints(),
                            pickupLatLng,
                            dropLatLng
                        )
                    }
                }
                override fun onFailure() {
                    DialogPopup.dismissLoadingDialog()
                }
            },
            showToast = false
        )
    }

    //for walk
    private fun drawDashedRoute(
        route: MutableList<LatLng>,
        startLatLng: LatLng,
        endLatLng: LatLng
    ) {
        // A 5 dp gap then a dot gives the dotted look, 4 dp wide in black. The same endpoint
        // insertion as in drawRoutePolyline makes the dots meet both walk pins.
        val polyOptions = PolylineOptions()
        val gapPx = Utils.dpToPx(this, 5F).toFloat()
        val pattern: List<PatternItem> = listOf(Gap(gapPx), Dot())

        polyOptions.color(ContextCompat.getColor(this, product.customer.alfa.R.color.black))
        route.add(0, startLatLng)
        route.add(endLatLng)
        polyOptions.pattern(pattern)
        polyOptions.width(Utils.dpToPx(this, 4F).toFloat())
        polyOptions.addAll(route)
        routeDashedPolyline=googleMap?.addPolyline(polyOptions)
        fitWalkBounds()
    }

    /**
     * The first argument gets the walking-start icon and the second the walking-end icon, anchored
     * at its bottom centre.
     */
    private fun drawWalkMarkers(startLatLng: LatLng, endLatLng: LatLng) {
        // Start point
        val startMarker = MarkerOptions()
        startMarker.title(getString(product.customer.alfa.R.string.shuttle_screen_tv_pickup_location))
        startMarker.position(startLatLng)
        startMarker.icon(
            BitmapDescriptorFactory.fromBitmap(
                CustomMapMarkerCreator.createMarkerBitmap(
                    this,
                    product.customer.alfa.R.drawable.walking_start_point,
                    30f,
                    30f
                )
            )
        )

        // End point
        val endMarker = MarkerOptions()
        endMarker.title(getString(product.customer.alfa.R.string.shuttle_screen_tv_drop_location))
        endMarker.position(endLatLng)
        endMarker.icon(
            BitmapDescriptorFactory.fromBitmap(
                CustomMapMarkerCreator.createMarkerBitmap(
                    this,
                    product.customer.alfa.R.drawable.walking_end_point,
                    30f,
                    30f
                )
            )
        )
        endMarker.anchor(0.5f, 1f)

        walkStartMarker = googleMap?.addMarker(startMarker)
        walkEndMarker = googleMap?.addMarker(endMarker)
    }

    //dashed walking route between the shuttle's active point and the user's pickup or drop
    private fun showWalkRoute() {
        // If the dashed leg already exists, this only reveals it and its pins. It hides the pickup
        // pin when accepted and the drop pin otherwise; the route polyline, stop markers and bus
        // stay visible.
        val routeData = routeData ?: return
        if (routeDashedPolyline != null) {
            if (routeData.status == ShuttleEngagementStatus.ACCEPTED.type)
                pickupMarker?.isVisible=false
            else
                dropMarker?.isVisible=false

            routeDashedPolyline?.isVisible = true
            walkStartMarker?.isVisible = true
            walkEndMarker?.isVisible = true

            fitWalkBounds()
            return
        }

        routeDashedPolyline?.remove()
        walkStartMarker?.remove()
        walkEndMarker?.remove()

        val routeStops =java.util.ArrayList<LatLng>()
        val startLatLng: LatLng
        val endLatLng: LatLng
        // The directions request always goes from startLatLng to endLatLng. Any status other than
        // accepted gives a leg from the drop to the current target, and it returns when there is
        // no current target.
        if (routeData.status == ShuttleEngagementStatus.ACCEPTED.type) {
            startLatLng = routeData.getCurrentTargetLatLng() ?: return
            endLatLng = routeData.getPickupLatLng()
        } else {
            startLatLng = routeData.getDropLatLng()
            endLatLng = routeData.getCurrentTargetLatLng() ?: return
        }

        // When accepted, the start icon sits on the current target and the end icon on the pickup.
        // Otherwise the arguments are swapped, so the start icon sits on the current target and
        // the end icon on the drop.
        if (routeData.status == ShuttleEngagementStatus.ACCEPTED.type) {
            drawWalkMarkers(startLatLng, endLatLng)
        } else {
            drawWalkMarkers(endLatLng, startLatLng)
        }

        DialogPopup.showLoadingDialog(this, getString(product.customer.alfa.R.string.shuttle_screen_tv_loading_route))

        // No waypoints are passed, and routeStops stays empty. On failure or an empty result,
        // routeDashedPolyline stays null, so the next call retries.
        JungleApisImpl.getDirections(
            origin = startLatLng,
            destination = endLatLng,
            wayPoints = routeStops,
            unitType = ApiFareEstimate.getDistanceUnit(),
            requestName = "c_shuttle_path",
            tollRoute = false,
            refreshRoute = false,
            callback = object : JungleApisImpl.Callback {
                override fun onSuccess(routes: ArrayList<JungleApisImpl.DirectionsResult>) {
                    DialogPopup.dismissLoadingDialog()
                    if (routes.isNotEmpty()) {
                        drawDashedRoute(routes[0].getPoints(), startLatLng, endLatLng)
                    }
                }
                override fun onFailure() {
                    DialogPopup.dismissLoadingDialog()
                }
            },
            showToast = false
        )

    }

    /**
     * Finishes the activity and counts the exit. The pending reset is replaced, so the count
     * returns to 0 two seconds after the latest call.
     */
    private fun exitActivity() {
        finish()
        exitCount++
        mHandler.removeCallbacks(resetExitCountRunnable)
        mHandler.postDelayed(resetExitCountRunnable, 2000L)
    }

    /**
     * Reads the extras, starts the booking fetch, requests the map and sets up the sheet, in that
     * order. A response that arrives before the map is ready picks fragments and state but skips
     * map drawing.
     */
    private fun initFromIntent() {
        upcomingRide = intent.getSerializableExtra("upcomingRide") as UpcomingRide
        viewType = intent.getIntExtra("ViewType", 0)
        fromStateRestore = intent.getBooleanExtra("fromStateRestore", false)
        fetchBookingDetails(upcomingRide!!.bookingId, upcomingRide!!.shuttleEngagementId,false)

        // The map is requested only if the map fragment is found in the layout; onMapReady then
        // assigns googleMap.
        supportFragmentManager.findFragmentById(product.customer.alfa.R.id.map11).let {
            if (it != null) {
                (it as SupportMapFragment).getMapAsync(this)
            }
        }
        //bottom sheet
        bottomSheetBehavior = BottomSheetBehavior.from(
            findViewById<RelativeLayout>(R.id.rlEngagedContainer1)
        ) as LockableBottomSheetBehavior<*>
        // The cast requires the container's behaviour to be a LockableBottomSheetBehavior. It is
        // set locked, and only the layout fragment is told about state changes.
        bottomSheetBehavior?.setLocked(true)

        bottomSheetBehavior!!.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                findEngagedLayoutFragment()?.onBottomSheetStateChanged(newState)
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        bottomSheetBehavior!!.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    /**
     * Prefers HomeActivity.lastKnownLocation and falls back to the coordinates stored in Data.
     */
    private fun getDefaultLatLng(): LatLng {
        val loc = HomeActivity.lastKnownLocation
        return if (loc != null) {
            LatLng(loc.latitude, loc.longitude)
        } else {
            LatLng(Data.latitude, Data.longitude)
        }
    }

    /**
     * Commits even when there is nothing to hide, which leaves an empty transaction. A fragment
     * already being removed is left alone.
     */
    private fun hideEngagedDetail() {
        val tx = supportFragmentManager.beginTransaction()
        val f = findEngagedDetailFragment()
        if (f != null && !f.isRemoving) {
            tx.hide(f)
        }
        tx.commitAllowingStateLoss()
    }

    /**
     * Same as hideEngagedDetail, for the layout fragment.
     */
    private fun hideEngagedLayout() {
        val tx = supportFragmentManager.beginTransaction()
        val f = findEngagedLayoutFragment()
        if (f != null && !f.isRemoving) {
            tx.hide(f)
        }
        tx.commitAllowingStateLoss()
    }

    /**
     * The back icon goes through onBackPressed and so through onClose. The location button turns
     * on the location layer before animating to the current position.
     */
    private fun setupClickListeners() {
        findViewById<ImageView>(R.id.ic_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.customerInRideMyLocationBtn).setOnClickListener {
            enableMyLocation()
            moveToCurrentLocation()
        }
    }

    /**
     * Sends the route and the pickup and drop stop ids with the default parameters and the token.
     * On success it shows the stops container and adds RouteStopsDetail once, on the back stack,
     * so onClose pops it. The response must carry both pickup and drop stop ids.
     */
    override fun onViewStopsRequested() {
        val params = HashMap<String, String>()
        params["route_id"] = upcomingRide!!.routeId.toString()
        params["pickup_stop_id"] = upcomingRide!!.pickupStopId.toString()
        params["drop_stop_id"] = upcomingRide!!.dropStopId.toString()
        HomeUtil().putDefaultParams(params)
        params["access_token"] = Data.userData.accessToken
        ApiCommon<FetchFixedStopsDetailsModel>(this).showLoader(true)
            .execute(
                params,
                ApiName.FETCH_FIXED_ROUTE_LIST,
                object : APICommonCallback<FetchFixedStopsDetailsModel>() {
                    override fun onSuccess(
                        model: FetchFixedStopsDetailsModel?,
                        message: String?,
                        flag: Int
                    ) {
                        model?.let {
                            findViewById<RelativeLayout>(R.id.rlViewStopsContainer).visibility =
                                View.VISIBLE
                            findRouteStopsFragment().let { existing ->
                                if (existing == null || existing.isRemoving) {
                                    supportFragmentManager.beginTransaction()
                                        .add(
                                            findViewById<RelativeLayout>(R.id.rlViewStopsContainer).id,
                                            RouteStopsDetail.newInstance(
                                                it.data.stops,
                                                it.data.pickUpStopId!!,
                                                it.data.dropStopId!!
                                            ),
                                            RouteStopsDetail::class.java.getName()
                                        )
                                        .addToBackStack(RouteStopsDetail::class.java.getName())
                                        .commit()
                                }
                            }
                        }
                    }

                    override fun onError(
                        model: FetchFixedStopsDetailsModel?,
                        message: String?,
                        flag: Int
                    ): Boolean {
                        return false
                    }
                })
    }

    /**
     * Copies the current selection into both the ride and the route model, then redraws the detail
     * fragment if it exists.
     */
    override fun onSeatsChanged(currentSeatsSelected: ArrayList<BookedSeats>) {
        upcomingRide?.setSeatIdsFrom(currentSeatsSelected)
        routeData?.setSelectedSeats(currentSeatsSelected)
        findEngagedDetailFragment()?.updateRide(upcomingRide, routeData)
    }

    /**
     * When a stops or seat fragment is on the back stack, one entry is popped and the shared
     * container hidden. Otherwise super.onBackPressed calls the superclass directly, not this
     * class's override, which itself calls onClose.
     */
    override fun onClose() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
            findViewById<RelativeLayout>(R.id.rlViewStopsContainer).visibility = View.GONE
        } else {
            if (fromStateRestore)
                exitActivity()
            else
                super.onBackPressed()
        }
    }

    /**
     * Opens seat selection in the same container as the stops list and puts it on the back stack,
     * so onSeatSelectionDone and back both close it through onClose. An existing instance is not
     * added again.
     */
    override fun onRideModified(upcomingRide: UpcomingRide) {
        findViewById<RelativeLayout>(R.id.rlViewStopsContainer).visibility = View.VISIBLE
        val existing = findSelectSeatFragment()
        if (existing == null || existing.isRemoving) {
            supportFragmentManager.beginTransaction()
                .add(
                    findViewById<RelativeLayout>(R.id.rlViewStopsContainer).id,
                    SelectSeatFragment.newInstance(upcomingRide, true),
                    SelectSeatFragment::class.java.name
                )
                .addToBackStack(SelectSeatFragment::class.java.name)
                .commit()
        }
    }

    /**
     * Lays content out full screen under the status bar, with the insets listener pushing the
     * buttons down. The receiver is registered before initFromIntent, so broadcasts sent during
     * the first load are caught. A registration exception is ignored.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(product.customer.alfa.R.layout.activity_track_shuttle_ride)
        findViewById<ConstraintLayout>(R.id.clRoot).systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById<ConstraintLayout>(R.id.clRoot)
        ) { v: View, insets: WindowInsetsCompat ->
            applyWindowInsets(v, insets)
        }
        UtilsKt.makeStatusBarTransparent(this)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        try {
            LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(
                    shuttleReceiver,
                    IntentFilter("shuttle-broadcast")
                )
        } catch (_: Exception) {
        }


        initFromIntent()
        setupClickListeners()
    }

    /**
     * Shifts the controls below the status bar. For example, a 24 px inset with 15 dp at density 2
     * (30 px) gives top margins of 54 px for both buttons. The returned insets have their top
     * zeroed, so children do not apply it again.
     */
    private fun applyWindowInsets(
        v: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val marginPx = Utils.dpToPx(this, 15F)
        statusBarInset = insets.systemWindowInsetTop

        UtilsKt.setMarginTop(findViewById<ImageView>(R.id.ic_back),
            statusBarInset + marginPx
        )
        UtilsKt.setMarginTop(findViewById<ImageView>(R.id.customerInRideMyLocationBtn),
            marginPx + statusBarInset
        )
        UtilsKt.setPaddingTop(findViewById<RelativeLayout>(R.id.rlViewStopsContainer),
            statusBarInset
        )
        return insets.replaceSystemWindowInsets(
            insets.systemWindowInsetLeft,
            0,
            insets.systemWindowInsetRight,
            insets.systemWindowInsetBottom
        )
    }

    /**
     * Pairs with the registration in onCreate. A failure to unregister is printed, not thrown.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(shuttleReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Applies the raw map style and hides the built-in zoom and location buttons, since the layout
     * has its own location button. Traffic is shown only when the pref equals 1. The camera jumps
     * without animation to the saved location at zoom 14.
     */
    override fun onMapReady(p0: GoogleMap) {
        googleMap=p0
        p0?.apply {
            setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    this@TrackShuttleRideActivity, product.customer.alfa.R.raw.map_style_json_new
                )
            )
            uiSettings.setZoomControlsEnabled(false)
            uiSettings.setTiltGesturesEnabled(false)
            uiSettings.isMyLocationButtonEnabled = false
            enableMyLocation()
            setMapType(GoogleMap.MAP_TYPE_NORMAL)
            if (Prefs.with(this@TrackShuttleRideActivity)
                    .getInt("customer_google_traffic_enabled", 0) == 1
            ) {
                isTrafficEnabled = true
            }

            moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        LocationFetcher.getSavedLatitude(this@TrackShuttleRideActivity),
                        LocationFetcher.getSavedLongitude(this@TrackShuttleRideActivity)
                    ), 14f
                )
            )
        }

    }

    /**
     * No action for a single seat; the whole selection arrives through onSeatsChanged.
     */
    override fun onSeatInfoConfirmed(seatInfo: BookedSeats) {
    }

    /**
     * Closing pops the seat fragment from the back stack and hides its container.
     */
    override fun onSeatSelectionDone() {
        onClose()
    }

    /**
     * Hiding the location view returns to the full route and its framing.
     */
    override fun onMapLocationHide() {
        fitRouteBounds()
    }

    override fun onSeatDeselected(seatInfo: BookedSeats) {
    }

    /**
     * Showing the location view switches to the dashed walking leg and frames it.
     */
    override fun onMapLocationShow() {
        fitAcceptedBounds()
    }

    fun onRideDetailsShown() {
    }

    fun onRideDetailsHidden() {
    }

    /**
     * Every back press, from the system or the back icon, goes through onClose.
     */
    override fun onBackPressed() {
        onClose()
    }

    /**
     * Stopping the chain here means no fetches run in the background, and resumed makes the
     * receiver defer driver-arrived reloads.
     */
    override fun onPause() {
        super.onPause()
        resumed = false
        stopLocationRefresh()
    }

    /**
     * At the first onResume, routeData is still null, so the chain starts from the fetch response
     * instead. Later resumes restart it while the ride is active and run one deferred full reload
     * if needsRefresh is set.
     */
    override fun onResume() {
        super.onResume()
        resumed = true
        //refresh driver location while the ride is active
        if ((routeData != null && routeData?.status == ShuttleEngagementStatus.STARTED.type)
            || (routeData != null && routeData?.status == ShuttleEngagementStatus.ACCEPTED.type)
        ) {
            startLocationRefresh()
        }

        if (needsRefresh) {
            fetchBookingDetails(routeData!!.bookingId,upcomingRide!!.shuttleEngagementId, false)
            needsRefresh = false
        }
    }

    /**
     * Shows the feedback dialog, creating the interactor on the first call.
     */
    fun cancelFeedbackDialog() {
        feedbackInteractor.show()
    }

    /**
     * Removes the pending tick, which ends the chain because each tick is what schedules the next.
     */
    private fun stopLocationRefresh() {
        mHandler.removeCallbacks(getRefreshRunnable())
    }

    private fun toLatLng(lat: Double, d: Double): LatLng {
        return LatLng(lat, d)
    }

    /**
     * Only assigns. It does not redraw, restart the refresh or update fragments.
     */
    fun setRouteData(routeData: RouteData?) {
        this.routeData=routeData;
    }
    fun getRouteData():RouteData? {
        return this.routeData;
    }

    /**
     * restartLocationRefresh and pauseLocationRefresh are public entries to the same chain control
     * that onResume and onPause use.
     */
    fun restartLocationRefresh() {
        startLocationRefresh()
    }

    fun pauseLocationRefresh() {
        stopLocationRefresh()
    }

    /**
     * Always returns the same lazy instance, so removeCallbacks matches the runnable that was
     * posted.
     */
    private fun getRefreshRunnable(): Runnable {
        return refreshRunnableLazy
    }

    /**
     * Each finder looks a fragment up by its class name, the same tag used when it was added.
     */
    private fun findSelectSeatFragment(): SelectSeatFragment? {
        return supportFragmentManager
            .findFragmentByTag(SelectSeatFragment::class.java.name) as SelectSeatFragment?
    }

    private fun findEngagedDetailFragment(): ShuttleEngagedDetailFragment? {
        return supportFragmentManager.findFragmentByTag(ShuttleEngagedDetailFragment::class.java.name) as ShuttleEngagedDetailFragment?
    }

    private fun findEngagedLayoutFragment(): ShuttleEngagedLayoutFragment? {
        return supportFragmentManager.findFragmentByTag(ShuttleEngagedLayoutFragment::class.java.name) as ShuttleEngagedLayoutFragment?
    }

    private fun findRouteStopsFragment(): RouteStopsDetail? {
        return supportFragmentManager.findFragmentByTag(RouteStopsDetail::class.java.name) as RouteStopsDetail?
    }

}
