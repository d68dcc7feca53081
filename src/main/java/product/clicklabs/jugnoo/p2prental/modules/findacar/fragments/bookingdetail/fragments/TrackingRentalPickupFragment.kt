/*
 * Shows a live map that tracks a rental car's driver on the way to the pickup point. Once the map
 * is ready, it adds a pickup marker and starts a main-thread polling loop that asks the view model
 * for tracking data. The trackingLiveData observer fetches a directions route on an IO coroutine
 * whenever the driver has moved far enough, then draws the route and animates the driver marker on
 * the main thread. The camera is framed by animateToBounds, first directly and later from each
 * marker animation step through animCallback. Polling stops in onPause and onDestroyView, and
 * restarts in onResume once the map exists.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.bookingdetail.fragments

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import dagger.android.support.AndroidSupportInjection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.LocationFetcher
import product.clicklabs.jugnoo.LocationUpdate
import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.directions.JungleApisImpl
import product.clicklabs.jugnoo.p2prental.di.module.transportlayer.InjectTransport
import product.clicklabs.jugnoo.p2prental.modules.findacar.activities.FindACarBookDetailActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.TrackingP2PDriverRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.TrackingP2PDriverResponse
import product.clicklabs.jugnoo.p2prental.modules.findacar.viewmodels.FindACarBookingDetailViewModel
import product.clicklabs.jugnoo.p2prental.ptpbases.basefragment.P2PBaseFragment
import product.clicklabs.jugnoo.permission.PermissionCommon
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.LatLngInterpolator
import product.clicklabs.jugnoo.utils.Log
import product.clicklabs.jugnoo.utils.MapLatLngBoundsCreator
import product.clicklabs.jugnoo.utils.MapUtils
import product.clicklabs.jugnoo.utils.MarkerAnimation
import product.clicklabs.jugnoo.utils.Utils
import javax.inject.Inject

class TrackingRentalPickupFragment : P2PBaseFragment(), PermissionCommon.PermissionListener, LocationUpdate {

    /**
     * Used in onViewCreated to create the view model scoped to this fragment; it is filled in by
     * the injection call in onAttach.
     */
    @Inject
    lateinit var mViewModelFactory: ViewModelProvider.Factory
    /**
     * Supplies the engagement id, the pickup coordinates and the driver phone number that this
     * screen reads.
     */
    @Inject
    lateinit var mSelectedVehicleListItem: InjectTransport
    /**
     * Assigned in onViewCreated; pollRunnable dereferences it, and polling is first started from
     * onMapReady, which only runs after initMap in onViewCreated.
     */
    private lateinit var mViewModel: FindACarBookingDetailViewModel

    /**
     * Stays false until the first non-empty route is handled on the main thread, and is then set
     * even if drawing threw; it decides whether the observer frames the camera itself or leaves
     * that to animation steps.
     */
    private var cameraFollowing: Boolean = false

    /**
     * Compared with MapUtils.distance between lastLatLng and the new driver position; a response
     * closer than 200.0 triggers no directions request and no redraw.
     */
    private val distanceThreshold = 200.0
    /**
     * Bound to the main looper, so pollRunnable and every trackDriver call run on the UI thread.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Driver position of the last accepted response; null until the first tracking response
     * arrives.
     */
    private var lastLatLng: LatLng? = null
    /**
     * First set in onMapReady from the vehicle details, then replaced by each accepted response;
     * buildBounds force-unwraps it.
     */
    private var pickupLatLng: LatLng? = null

    /**
     * Connected in onResume and stopped in onPause; its updates arrive in onLocationChanged.
     */
    val locationFetcher: LocationFetcher by lazy { LocationFetcher(activity) }
    private val permissionCommon: PermissionCommon by lazy { PermissionCommon(this).setCallback(this) }
    /**
     * permissionGranted only reframes the camera for this code.
     */
    private val permissionRequestCode = 1011
    private val animCallback = object : MarkerAnimation.CallbackAnim {
        override fun onPathPoints(latLngs: MutableList<LatLng>?) {
        }

        override fun onAnimationStart() {
        }

        override fun onAnimationEnd() {
        }

        // The camera move gets 70% of the step duration, so a step of 1000 gives a 700 camera
        // animation. A step under about 1.43 truncates to 0, and animateToBounds then falls back
        // to 500.
        override fun onAnimationStep(latLng: LatLng, duration: Double) {
            if (cameraFollowing) {
                animateToBounds(latLng, (duration * 0.7).toInt())
            }
        }
    }

    private val onBackPressedCallback: OnBackPressedCallback by lazy {
        // Registered in onCreate with this fragment as lifecycle owner and disabled in
        // onDestroyView.
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // With a view, it hides the view and asks the host activity to pop the tracking
                // fragment; the cast requires the host to be FindACarBookDetailActivity.
                view?.let {
                    it.visibility = View.INVISIBLE
                    (requireActivity() as FindACarBookDetailActivity)
                        .getTransactionUtils()
                        .popTrackingFragment()
                } ?: run {
                    // With no view, back handling is forwarded to the activity.
                    activity?.onBackPressed()
                }
            }
        }
    }

    /**
     * Each run requests tracking data and then reposts itself, so the loop continues until
     * stopPolling removes it. With startPolling's 2000 first delay, requests go out at 2 s, 17 s,
     * 32 s and so on.
     */
    private val pollRunnable = object : Runnable {
        override fun run() {
            mViewModel.trackDriver(trackingRequest)
            handler.postDelayed(this, 15000)  // repeat every 15s
        }
    }

    /**
     * Results arrive on the main thread, and the body moves to an IO coroutine so the directions
     * call below does not block the UI.
     */
    private val trackingApiObserver = Observer<TrackingP2PDriverResponse> { pairRideDetailsLiveData ->
        GlobalScope.launch(Dispatchers.IO) {
            pairRideDetailsLiveData?.let {
                // Any flag other than ACTION_COMPLETE ends tracking: polling stops, and dismissing
                // the alert triggers a back press that goes through onBackPressedCallback.
                if (ApiResponseFlags.ACTION_COMPLETE.kOrdinal != pairRideDetailsLiveData.flag) {
                    launch(Dispatchers.Main) {
                        stopPolling()
                        DialogPopup.showAlertWithListener(activity, "", pairRideDetailsLiveData.message) {
                            activity?.onBackPressed()
                        }
                    }
                } else {
                    val data = pairRideDetailsLiveData.data
                    if (data != null && ApiResponseFlags.ACTION_COMPLETE.kOrdinal == pairRideDetailsLiveData.flag) {
                        val driverLatLng = data.driverLatLng
                        // A new route is drawn only for the first response or after enough
                        // movement. With the 200.0 threshold, a move of 150 is ignored and a move
                        // of 250 redraws.
                        if (lastLatLng == null || MapUtils.distance(lastLatLng, driverLatLng) >= distanceThreshold) {
                            // lastLatLng is set here only for the very first response. Later it
                            // moves forward on the main thread after a route is drawn, so
                            // distances are measured from the last drawn position.
                            if (lastLatLng == null) {
                                lastLatLng = driverLatLng
                            }
                            // The response's pickup point replaces the one built in onMapReady and
                            // is what buildBounds frames.
                            pickupLatLng = data.pickupLatLng
                            // Only the first route returned is used. An exception or an empty
                            // result returns from the coroutine without drawing, so nothing
                            // changes on the map for that poll.
                            val route = try {
                                JungleApisImpl.getDirections(driverLatLng!!, pickupLatLng!!,
                                    null,
                                    "", "c_track_p2p_ride", false,
                                    false, false).getOrNull(0)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            } ?: return@launch
                            val directionPoints = route.getPath()
                            // Marker, polyline and camera calls are made back on the main thread.
                            launch(Dispatchers.Main) {
                                if (directionPoints.isNotEmpty()) {
                                    try {
                                        // The driver marker is created once at the first drawn
                                        // position; afterwards it is only moved by
                                        // MarkerAnimation.
                                        if (driverMarker == null) {
                                            driverMarker = map!!.addMarker(
                                                createMarkerOptions(driverLatLng!!, R.drawable.ic_car_marker,
                                                    53f, 69f,
                                                    0.5f, 0.5f, 2)
                                            )
                                        }
                                        // The previous route is removed first, so only one
                                        // polyline is on the map at a time.
                                        polyline?.remove()
                                        val lineOptions = PolylineOptions()
                                            .width(Utils.dpToPx(requireContext(), 4f).toFloat())
                                            .color(ContextCompat.getColor(activity!!, R.color.theme_color_alpha))
                                            .geodesic(true)
                                        // Every path point is added to lineOptions; rotation is
                                        // assigned once, during the first iteration, when
                                        // prevLatLng has just been set to that same point.
                                        var prevLatLng: LatLng? = null
                                        var rotation: Double? = null
                                        for (latLng in directionPoints) {
                                            if (prevLatLng == null) {
                                                prevLatLng = latLng
                                            }
                                            if (rotation == null)
                                                rotation = MapUtils.getBearing(prevLatLng!!, latLng)
                                            lineOptions.add(latLng)
                                        }
                                        if (rotation != null) {
                                            driverMarker?.setRotation(rotation.toFloat())
                                        }
                                        // Kept in a field so that buildBounds can include its
                                        // points when framing the camera.
                                        polyline = map!!.addPolyline(lineOptions)

                                        // Only the first drawn route frames the camera directly.
                                        // After cameraFollowing turns true,
                                        // animCallback.onAnimationStep reframes it as the marker moves.
                                        if (!cameraFollowing) {
                                            animateToBounds(null, 0)
                                        }

                                        // Moves the existing marker toward driverLatLng with a
                                        // 10000 duration argument, keyed by the engagement id;
                                        // each step calls animCallback.onAnimationStep.
                                        MarkerAnimation.animateMarker(
                                            mSelectedVehicleListItem.vehicleDetailItem.engagementId, driverMarker, driverLatLng, LatLngInterpolator.LinearFixed(), animCallback, true, 10000)
                                    } catch (e: Exception) {
                                        // Any drawing failure is only logged; execution then
                                        // continues with the state updates below.
                                        e.printStackTrace()
                                    }
                                    // This is set even if drawing threw, so later responses rely
                                    // on onAnimationStep for camera moves.
                                    cameraFollowing = true
                                    // Reached only when the route had points; an empty path leaves
                                    // lastLatLng and cameraFollowing unchanged.
                                    lastLatLng = driverLatLng
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Builds a marker with a bitmap icon of the given size from CustomMapMarkerCreator. The driver
     * uses zIndex 2 and the pickup uses 0, so the car is drawn above the pickup marker.
     */
    private fun createMarkerOptions(
        latLng: LatLng,
        resId: Int,
        width: Float,
        height: Float,
        xAnchor: Float,
        yAnchor: Float,
        zIndex: Int
    ): MarkerOptions {
        val markerOptions = MarkerOptions()
        markerOptions.title("")
        markerOptions.snippet("")
        markerOptions.position(latLng)
        markerOptions.zIndex(zIndex.toFloat())
        markerOptions.anchor(xAnchor, yAnchor)
        markerOptions.icon(
            BitmapDescriptorFactory.fromBitmap(
                CustomMapMarkerCreator.createMarkerBitmap(
                    activity, resId, width, height
                )
            )
        )

        return markerOptions
    }

    /**
     * Built lazily, on the first poll, because it reads the injected vehicle item, which only
     * exists after onAttach.
     */
    private val trackingRequest: TrackingP2PDriverRequest by lazy { TrackingP2PDriverRequest(mSelectedVehicleListItem.vehicleDetailItem.engagementId) }

    /**
     * Null until onMapReady; onResume and animateToBounds check it before touching the map.
     */
    private var map: GoogleMap? = null
    private var driverMarker: Marker? = null
    private var polyline: Polyline? = null

    override fun handleIntent(pResponse: Intent) {
        super.handleIntent(pResponse)
    }

    override fun onAttach(context: Context) {
        // Injection must come before super.onAttach so that the injected fields are ready for the
        // later lifecycle calls.
        AndroidSupportInjection.inject(this)
        initBaseFragment()
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.onBackPressedDispatcher?.addCallback(this, onBackPressedCallback)
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tracking_rental_pickup, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, pollRunnable could keep posting and calling the view model after the view
        // is gone.
        stopPolling()
        onBackPressedCallback.isEnabled = false
    }

    override fun onLocationChanged(location: android.location.Location) {
        // Copies the device location into shared global state; this screen's camera framing does
        // not read it.
        product.clicklabs.jugnoo.home.HomeActivity.lastKnownLocation = location
        Data.latitude = location!!.latitude
        Data.longitude = location.longitude
        Data.lastLatitude = location.latitude
        Data.lastLongitude = location.longitude
    }

    override fun onPause() {
        super.onPause()
        // Polling and location updates are both paused here; onResume restarts them.
        stopPolling()
        locationFetcher.stopLocationUpdates()
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // PermissionCommon turns the result into permissionGranted or onPermissionDenied.
        permissionCommon.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // On the first resume the map is usually not ready, so onMapReady starts polling. Because
        // startPolling cancels any pending run first, starting from both places never runs two
        // loops.
        if (map != null) {
            startPolling()
            enableMyLocation(map)
        }
        // Passes 30000 as the update interval argument; updates go to onLocationChanged.
        locationFetcher.connect(this, 30000)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity()
        mViewModel = ViewModelProvider(this, mViewModelFactory).get(FindACarBookingDetailViewModel::class.java)
        // The observer is tied to the fragment lifecycle rather than the view lifecycle.
        mViewModel.trackingLiveData.observe(this, trackingApiObserver)
        setClickListeners()
        hideDriverViews()
        initMap()
    }

    override fun permissionGranted(requestCode: Int) {
        if(requestCode == permissionRequestCode) {
            // After a grant, the camera is reframed on the pickup, the driver and the route.
            animateToBounds(null, 0)
        }
    }

    override fun onPermissionDenied(requestCode: Int) {

    }

    override fun shouldShowRationale(requestCode: Int, neverAsk: Boolean): Boolean {
        // Always returns true, whatever neverAsk is.
        return true
    }

    private fun stopPolling() {
        try {
            // Removes only a pending post; a run already executing still reposts itself at its
            // end.
            handler.removeCallbacks(pollRunnable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun enableMyLocation(googleMap: GoogleMap?) {
        if (googleMap != null) {
            if (ContextCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                googleMap.isMyLocationEnabled = true
            }
        }
    }

    /**
     * Always includes the pickup. It includes the animated driver position if one is given,
     * otherwise the marker's current position, plus every point of the current route.
     */
    private fun buildBounds(latLngDriverAnim: LatLng?): LatLngBounds.Builder {
        val builder = LatLngBounds.Builder()
        builder.include(pickupLatLng!!)
        if (driverMarker != null && latLngDriverAnim == null) {
            builder.include(driverMarker!!.position)
        }
        if (latLngDriverAnim != null) {
            builder.include(latLngDriverAnim)
        }
        if (polyline != null) {
            for (point in polyline!!.points) {
                builder.include(point)
            }
        }

        return builder
    }

    private fun toBounds(builder: LatLngBounds.Builder): LatLngBounds {
        // Passes 1000.0 as the minimum diagonal for the bounds built from the builder.
        return MapLatLngBoundsCreator.createBoundsWithMinDiagonal(builder, 1000.0)
    }

    private fun hideDriverViews() {
        // Relies on the view existing, which holds when this is called from onViewCreated.
        view!!.findViewById<TextView>(R.id.tvETA).visibility = View.GONE
        view!!.findViewById<ImageView>(R.id.bCallDriver).visibility = View.GONE
    }

    private fun initMap() {
        // Skips map setup when the fragment is no longer attached.
        if (!isAdded) {
            return
        }
        // Expects a SupportMapFragment with id googleMap in this fragment's layout; the cast
        // throws if it is absent.
        val mapFragment = childFragmentManager.findFragmentById(R.id.googleMap) as SupportMapFragment
        mapFragment.getMapAsync(::onMapReady)
    }

    private fun onMapReady(pGoogleMap: GoogleMap?) {
        map = pGoogleMap
        if (map != null) {
            val success = pGoogleMap!!.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    requireActivity(), R.raw.map_style_json))
            if (!success) {
                Log.e("Tag ", "Style parsing failed.")
            }
            // 1 is GoogleMap.MAP_TYPE_NORMAL.
            map!!.mapType = 1
            enableMyLocation(pGoogleMap)
            pGoogleMap.uiSettings.isMyLocationButtonEnabled = false
            pGoogleMap.uiSettings.isCompassEnabled = false
            // consume marker taps so the default info window and camera move don't happen
            pGoogleMap.setOnMarkerClickListener { true }
            // The pickup position comes from the vehicle details until a tracking response
            // replaces it.
            pickupLatLng = LatLng(mSelectedVehicleListItem.vehicleDetailItem.pickupLatitude, mSelectedVehicleListItem.vehicleDetailItem.pickupLongitude)
            pGoogleMap.addMarker(
                createMarkerOptions(pickupLatLng!!, R.drawable.restaurant_map_marker,
                    40f, 40f,
                    0.5f, 0.5f, 0))
            // Polling starts only here, after map is set, so the observer's map!! calls have a map
            // to act on.
            startPolling()
            // The call button, hidden by hideDriverViews, is shown only when a phone number is
            // present.
            if (!TextUtils.isEmpty(mSelectedVehicleListItem.vehicleDetailItem.phoneNo)) {
                view!!.findViewById<ImageView>(R.id.bCallDriver).visibility = View.VISIBLE
            }
            animateToBounds(null, 0)
        }
    }

    private fun startPolling() {
        // Cancelling first guarantees only one pending pollRunnable.
        stopPolling()
        handler.postDelayed(pollRunnable, 2000)
    }

    private fun setClickListeners() {
        view!!.findViewById<ImageView>(R.id.bMyLocation).setOnClickListener(this::onMyLocationClick)
        view!!.findViewById<ImageView>(R.id.bCallDriver).setOnClickListener(this::onCallDriverClick)
    }

    private fun onMyLocationClick(view: View) {
        // With location permission the camera is reframed; without it, permission is requested and
        // permissionGranted reframes after a grant.
        if (ContextCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
            animateToBounds(null, 0)
        } else {
            requestLocationPermission()
        }
    }

    private fun onCallDriverClick(view: View) {
        Utils.callNumber(
            requireActivity(),
            mSelectedVehicleListItem.vehicleDetailItem.phoneNo
        )
    }

    fun requestLocationPermission() {
        permissionCommon.requestPermission(permissionRequestCode, 0, android.Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun animateToBounds(latLngDriverAnim: LatLng?, zoomDuration: Int) {
        try {
            if (map != null) {
                val latLngBoundsBuilder = buildBounds(latLngDriverAnim)
                // A zoomDuration of 0 or less falls back to 500; the bounds are padded by 30 dp.
                val duration = if (zoomDuration > 0) zoomDuration else 500
                if (map != null) {
                    map!!.animateCamera(
                        CameraUpdateFactory.newLatLngBounds(
                            toBounds(latLngBoundsBuilder),
                            Utils.dpToPx(requireActivity(), 30f)
                        ),
                        duration, null
                    )
                }
            } else {
                // Without a map, the user only sees a waiting-for-location toast.
                Utils.showToast(
                    activity,
                    this.getString(R.string.track_order_screen_alert_waiting_for_location)
                )
            }
        } catch (e: Exception) {
            // Failures in framing, such as a null pickupLatLng in buildBounds, are caught and only
            // logged.
            e.printStackTrace()
        }
    }

    companion object
}
