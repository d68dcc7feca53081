/*
 * Shows the summary of one shuttle booking: it fetches the booking by id, fills the data-bound
 * layout with date, status, stop times, seats, driver, fare, refund and net amount, and draws the
 * route on a static map. onCreateView reads the arguments, sets fonts, starts loading the map and
 * starts the booking request, all in that order. When the request succeeds, the first route is
 * stored in routeData and bindRideDetails runs; it ends in showRouteOnMap, which requests
 * directions and then adds the markers and the polyline. The route is drawn only if onMapReady has
 * already set googleMap by the time the details arrive, because onMapReady itself does not draw
 * anything.
 */
package product.clicklabs.jugnoo.fixedRoute.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import com.squareup.picasso.CircleTransform
import com.squareup.picasso.Picasso
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.apis.ApiFareEstimate
import product.clicklabs.jugnoo.databinding.FragmentShuttleRideSummaryBinding
import product.clicklabs.jugnoo.directions.JungleApisImpl
import product.clicklabs.jugnoo.fixedRoute.ShowSeatsNumberDialogInteractor
import product.clicklabs.jugnoo.fixedRoute.model.BookedSeats
import product.clicklabs.jugnoo.fixedRoute.model.FetchFixedRouteModel
import product.clicklabs.jugnoo.fixedRoute.model.RouteData
import product.clicklabs.jugnoo.fixedRoute.model.ShuttleEngagementStatus
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Log
import product.clicklabs.jugnoo.utils.MapLatLngBoundsCreator
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * Implements OnMapReadyCallback so initMap can pass the fragment itself to getMapAsync.
 */
class ShuttleRideSummaryFragment : Fragment(), OnMapReadyCallback {
    private lateinit var binding: FragmentShuttleRideSummaryBinding
    /**
     * Read from the "booking_id" argument, 0 when the argument is missing, and sent to the server
     * as a string.
     */
    private var bookingId = 0
    private var routeData: RouteData? = null

    /**
     * Flag where 1 means the ride is cancelled. It decides the status colours and label, the
     * refund row and the zero net amount, and it is also sent with the request.
     */
    private var isCancelledRide = 0

    /**
     * These three references let showRouteOnMap and drawRoute remove the previous route line and
     * the pickup and drop markers before adding new ones.
     */
    private var routePolyline: Polyline? = null
    private var pickupMarker: Marker? = null
    private var dropMarker: Marker? = null

    /**
     * Set only when the host context implements InteractionListener. Otherwise it stays null.
     */
    private var interactionListener: InteractionListener? = null
    /**
     * Rebuilt on every bindRideDetails call from the comma-separated seat string, one entry per
     * seat.
     */
    private var bookedSeats: ArrayList<BookedSeats> = ArrayList()
    /**
     * Built on first access, which is the first tap on the seat numbers, from the activity and the
     * list held at that moment. Each showDialog call also receives the current list.
     */
    private val showTicketsDetailsInteractor: ShowSeatsNumberDialogInteractor by lazy {
        ShowSeatsNumberDialogInteractor(
            requireActivity(), bookedSeats, object : ShowSeatsNumberDialogInteractor.Callback {}
        )
    }
    /**
     * Null until onMapReady runs. While it is null, showRouteOnMap does nothing at all.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Has no members. onAttach uses it only as a type check on the host.
     */
    interface InteractionListener

    companion object {
        /**
         * The bundle keys must match those that readArguments looks up, or the fragment falls back
         * to booking 0 and not cancelled.
         */
        fun newInstance(bookingId: Int, isCancelRide: Int): ShuttleRideSummaryFragment {
            val fragment = ShuttleRideSummaryFragment()
            val args = Bundle()
            args.putInt("booking_id", bookingId)
            args.putInt("is_cancelled_ride", isCancelRide)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface is accepted, and the listener just stays
        // null.
        if (context is InteractionListener) {
            interactionListener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The binding must exist before applyTypefaces, initMap and the later bind, since all of
        // them go through it.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_shuttle_ride_summary,
            container,
            false
        )
        val view = binding.root

        // readArguments must run before fetchBookingDetails, because the request uses bookingId
        // and isCancelledRide.
        readArguments()
        applyTypefaces()
        setupViews()
        // Only starts async map loading. The map is ready later, possibly after the booking
        // response has arrived.
        initMap()
        fetchBookingDetails(bookingId)

        return view
    }

    private fun readArguments() {
        // With no arguments bundle, both fields keep their initial value of 0.
        arguments?.let { args ->
            bookingId = args.getInt("booking_id", 0)
            isCancelledRide = args.getInt("is_cancelled_ride", 0)
        }
    }

    /**
     * Each bold label is done in two steps: the font is set first, then setTypeface with the
     * current typeface and BOLD derives the bold style from it. requireContext is valid here
     * because this runs from onCreateView.
     */
    private fun applyTypefaces() {
        binding.tvJourneyDate.typeface = Fonts.primaryFont(requireContext())
        binding.tvJourneyDate.setTypeface(binding.tvJourneyDate.typeface, Typeface.BOLD) //date
        binding.tvStatus.typeface = Fonts.primaryFont(requireContext()) //status
        binding.tvPickupStopTime.typeface = Fonts.secondaryFont(requireContext()) //time
        binding.tvDropStopTime.typeface = Fonts.secondaryFont(requireContext()) //time
        binding.tvPickupStopAddress.typeface = Fonts.primaryFont(requireContext()) //address
        binding.tvDropStopAddress.typeface = Fonts.primaryFont(requireContext()) //address
        binding.tvStopsLabel.typeface = Fonts.primaryFont(requireContext())
        binding.tvNumberOfStops.typeface = Fonts.primaryFont(requireContext())
        binding.tvNumberOfStops.setTypeface(binding.tvNumberOfStops.typeface, Typeface.BOLD)
        binding.tvVehicleNoLabel.typeface = Fonts.primaryFont(requireContext())
        binding.tvVehicleNo.typeface = Fonts.primaryFont(requireContext())
        binding.tvVehicleNo.setTypeface(binding.tvVehicleNo.typeface, Typeface.BOLD)
        binding.tvSeatsLabel.typeface = Fonts.primaryFont(requireContext())
        binding.tvSeatNumbers.typeface = Fonts.primaryFont(requireContext())
        binding.tvSeatNumbers.setTypeface(binding.tvSeatNumbers.typeface, Typeface.BOLD)
        binding.tvDriverName.typeface = Fonts.primaryFont(requireContext())
        binding.tvVehicleDetails.typeface = Fonts.secondaryFont(requireContext())
        binding.tvDriverRating.typeface = Fonts.primaryFont(requireContext())
        binding.tvFareDetailsHeading.typeface = Fonts.primaryFont(requireContext())
        binding.tvFareDetailsHeading.setTypeface(binding.tvFareDetailsHeading.typeface, Typeface.BOLD)
        binding.tvFareLabel.typeface = Fonts.primaryFont(requireContext())
        binding.tvFare.typeface = Fonts.primaryFont(requireContext())
        binding.tvFare.setTypeface(binding.tvFare.typeface, Typeface.BOLD)
        binding.tvRefundLabel.typeface = Fonts.primaryFont(requireContext())
        binding.tvRefundAmount.typeface = Fonts.primaryFont(requireContext())
        binding.tvRefundAmount.setTypeface(binding.tvRefundAmount.typeface, Typeface.BOLD)
        binding.tvFirstRowLabel.typeface = Fonts.primaryFont(requireContext())
        binding.tvFirstRowValue.typeface = Fonts.primaryFont(requireContext())
        binding.tvFirstRowValue.setTypeface(binding.tvFirstRowValue.typeface, Typeface.BOLD)

        binding.tvSecondRowLabel.typeface = Fonts.primaryFont(requireContext())
        binding.tvSecondRowValue.typeface = Fonts.primaryFont(requireContext())
        binding.tvSecondRowValue.setTypeface(binding.tvSecondRowValue.typeface, Typeface.BOLD)

        binding.tvThirdRowLabel.typeface = Fonts.primaryFont(requireContext())
        binding.tvThirdRowValue.typeface = Fonts.primaryFont(requireContext())
        binding.tvThirdRowValue.setTypeface(binding.tvThirdRowValue.typeface, Typeface.BOLD)
        binding.tvFourthRowLabel.typeface = Fonts.primaryFont(requireContext())
        binding.tvFourthRowValue.typeface = Fonts.primaryFont(requireContext())
        binding.tvFourthRowValue.setTypeface(binding.tvFourthRowValue.typeface, Typeface.BOLD)
        binding.tvFifthRowLabel.typeface = Fonts.primaryFont(requireContext())
        binding.tvFifthRowValue.typeface = Fonts.primaryFont(requireContext())
        binding.tvFifthRowValue.setTypeface(binding.tvFifthRowValue.typeface, Typeface.BOLD)
        binding.tvSixthRowLabel.typeface = Fonts.primaryFont(requireContext())
        binding.tvSixthRowValue.typeface = Fonts.primaryFont(requireContext())
        binding.tvSixthRowValue.setTypeface(binding.tvSixthRowValue.typeface, Typeface.BOLD)

        binding.tvSeventhRowLabel.typeface = Fonts.primaryFont(requireContext())
        binding.tvSeventhRowValue.typeface = Fonts.primaryFont(requireContext())
        binding.tvSeventhRowValue.setTypeface(binding.tvSeventhRowValue.typeface, Typeface.BOLD)

        binding.tvEighthRowLabel.typeface = Fonts.primaryFont(requireContext())
        binding.tvEighthRowValue.typeface = Fonts.primaryFont(requireContext())
        binding.tvEighthRowValue.setTypeface(binding.tvEighthRowValue.typeface, Typeface.BOLD)

        binding.tvNinthRowLabel.typeface = Fonts.primaryFont(requireContext())
        binding.tvNinthRowValue.typeface = Fonts.primaryFont(requireContext())
        binding.tvNinthRowValue.setTypeface(binding.tvNinthRowValue.typeface, Typeface.BOLD)

        binding.tvNetAmountLabel.typeface = Fonts.primaryFont(requireContext())
        binding.tvNetAmount.typeface = Fonts.primaryFont(requireContext())
        binding.tvNetAmount.setTypeface(binding.tvNetAmount.typeface, Typeface.BOLD)
    }

    private fun bindRideDetails() {
        // Does nothing while routeData is null. It runs only after a successful fetch has set it.
        routeData?.let { route ->
            binding.tvJourneyDate.text = route.getFormattedJourneyDate()

            // A ride shows red when it is flagged as cancelled, or when both status and
            // engagementId are null. That second case later gets the "request expired" label.
            if (isCancelledRide == 1 || (route.status == null && route.engagementId == null)) {
                binding.tvStatus.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.shuttle_status_red_bg
                    )
                ) //status bg color
                binding.tvStatus.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.shuttle_status_red
                    )
                )//status text color
            } else {
                binding.tvStatus.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        route.getStatusBgColor()
                    )
                )//status bg color
                binding.tvStatus.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        route.getStatusColor()
                    )
                )
            }
            // Both times come from journeyDate plus time and are converted from UTC to local in
            // the helpers below.
            setPickupStopTime(route, binding.tvPickupStopTime)
            setDropStopTime(route, binding.tvDropStopTime)
            binding.tvPickupStopAddress.text = route.pickupStopAddress
            binding.tvDropStopAddress.text = route.dropStopAddress
            binding.tvNumberOfStops.text = route.numberOfStops.toString()
            binding.tvVehicleNo.text = "${route.vehicleNo}"
            // A fresh list keeps a repeated bind from adding to the seats of an earlier one.
            bookedSeats = ArrayList()

            // Any failure falls back to the raw seat string. A null seatNumber triggers the !!,
            // and a piece that is not a plain integer fails toInt. For example "12,14,15" shows
            // "12,more.." and becomes tappable, "12,14" shows "12,14", and "12" shows "12". "12,
            // 14" fails on " 14" and shows the raw text, and "" fails on toInt and shows an empty
            // text.
            try {
                route.seatNumber!!.split(",").forEach {
                    Log.d("seats", it)
                    // Only the fourth argument carries data here: the parsed seat number, which is
                    // read back through seatNumber below.
                    bookedSeats.add(BookedSeats(0, 0, 0, it.toInt(), 0, false, false, false))
                }
                // Splitting again gives the same count as bookedSeats.size at this point. The
                // click listener that opens the seat dialog is attached only in this branch.
                if (route.seatNumber!!.split(",").size > 2) {
                    binding.tvSeatNumbers.text = "${bookedSeats[0].seatNumber},more.."
                    binding.tvSeatNumbers.setOnClickListener {
                        showTicketsDetailsInteractor.showDialog(bookedSeats)
                    }
                } else if (bookedSeats.size == 2) {
                    binding.tvSeatNumbers.text = "${bookedSeats[0].seatNumber},${bookedSeats[1].seatNumber}"
                } else {
                    binding.tvSeatNumbers.text = "${bookedSeats[0].seatNumber}"
                }

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                binding.tvSeatNumbers.text = "${route.seatNumber}"
            }

            // TextUtils.isEmpty is true for both null and "", so a missing image URL shows the
            // placeholder directly. Picasso shows the same placeholder while loading and on error,
            // and crops the loaded image to a circle.
            if (!TextUtils.isEmpty(route.driverImage)) {
                Picasso.with(requireContext())
                    .load(route.driverImage)
                    .placeholder(R.drawable.ic_driver_placeholder)
                    .transform(CircleTransform())
                    .error(R.drawable.ic_driver_placeholder)
                    .into(binding.ivDriverImage)
            } else {
                binding.ivDriverImage.setImageResource(R.drawable.ic_driver_placeholder)
            }
            binding.tvDriverName.text = route.driverName
            // With a vehicle name, the text is the name, the bullet string and the number. Without
            // one, only the vehicle number is shown.
            if (route.vehicleName != null && route.vehicleName != "") {
                binding.tvVehicleDetails.text = "${route.vehicleName} ${getString(R.string.bullet)} ${route.vehicleNo}"
            }else{
                binding.tvVehicleDetails.text = route.vehicleNo
            }
            binding.tvDriverRating.text = route.getDriverRatingOneDecimal()//rating
            /**status*/
            if (isCancelledRide == 1) {
                binding.tvStatus.text = getString(R.string.shuttle_screen_tv_cancelled) //status
            } else if (route.status != null || route.engagementId != null) {
                // The refund block below sets layoutRefund visibility in every branch, so this
                // GONE is always overridden.
                binding.layoutRefund.visibility = View.GONE
                binding.tvStatus.text = route.getStatusLabel(requireContext()) //status
            } else {
                binding.tvStatus.text =
                    getString(R.string.shuttle_ride_summary_screen_tv_request_expired) //status
            }

            /**Refunded amount*/
            if (route.paymentPreference != null && route.paymentPreference == 1) {
                binding.layoutRefund.visibility = View.GONE
            } else if (isCancelledRide == 1 || (route.status != null && route.status == ShuttleEngagementStatus.REJECTED_BY_DRIVER.type)) {
                binding.layoutRefund.visibility = View.VISIBLE
                binding.tvRefundAmount.text = Utils.formatCurrencyAmount(
                    route.currency ?: Data.getCurrency(),
                    route.refundAmount!!
                )
            } else {
                binding.layoutRefund.visibility = View.GONE
            }
            //Payment breakup
            binding.tvFare.text = Utils.formatCurrency(
                route.currency ?: Data.getCurrency(),
                route.amount!!
            ) //fare
            // Worked cases for the net amount. With paymentPreference 1 and status equal to
            // REJECTED_BY_DRIVER, it shows 0. With preference 1, not cancelled and an
            // engagementId, it shows getNetAmount. With another preference and the cancelled flag
            // set but a status present, it still shows getNetAmount. With neither status nor
            // engagementId, it shows 0 under any preference.
            if (route.paymentPreference != null && route.paymentPreference == 1) {
                if (isCancelledRide == 1) {
                    binding.tvNetAmount.text =
                        Utils.formatCurrency(route.currency ?: Data.getCurrency(), 0.0)
                } else if (route.status != null && route.status == ShuttleEngagementStatus.REJECTED_BY_DRIVER.type) {
                    binding.tvNetAmount.text =
                        Utils.formatCurrency(route.currency ?: Data.getCurrency(), 0.0)
                } else if (route.status != null || route.engagementId != null) {
                    binding.tvNetAmount.text = Utils.formatCurrencyAmount(
                        route.currency ?: Data.getCurrency(),
                        route.getNetAmount()
                    )
                } else {
                    binding.tvNetAmount.text =
                        Utils.formatCurrency(route.currency ?: Data.getCurrency(), 0.0)
                }
            } else {
                if (route.status != null || route.engagementId != null) {
                    binding.tvNetAmount.text = Utils.formatCurrencyAmount(
                        route.currency ?: Data.getCurrency(),
                        route.getNetAmount()
                    )
                } else {
                    binding.tvNetAmount.text =
                        Utils.formatCurrency(route.currency ?: Data.getCurrency(), 0.0)
                }
            } //net amount

            //payment Type
            binding.tvPaymentType.text = route.getPaymentPreferenceText(requireContext())

            // Called last so the text is bound even when the map is not ready and nothing gets
            // drawn.
            showRouteOnMap(route)
        }
    }

    /**
     * Takes the part of journeyDate before 'T', so it expects a 'T' separator. It appends time and
     * converts the "date time" string from UTC to local. From the local result it keeps hours and
     * minutes, for example "… 08:45:12" becomes "08:45". It then passes that to addMinutes with
     * timeToReachDrop, or 30 when that is null, and formats the result. Any exception is only
     * printed, and the view keeps its current text.
     */
    fun setDropStopTime(routeData: RouteData, tvDropStopTime: TextView) {
        try {
            val datePart = routeData.journeyDate!!.split("T")[0]
            val timePart = routeData.time

            val fullDateLocal = DateOperations.utcToLocal("$datePart $timePart")

            //Convert to hh:mm return
            val convertedTime = fullDateLocal.split(" ")[1].split(":")
            val newConvertedTime = convertedTime[0] + ":" + convertedTime[1]

            val duration = routeData.timeToReachDrop ?: 30
            val arrivalTimeStamp = DateOperations.addMinutes(newConvertedTime, duration)
            val arrivalTimeString = DateOperations.formatTime(arrivalTimeStamp)

            tvDropStopTime.text = arrivalTimeString

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Parses exactly like setDropStopTime, but the displayed value is the converted local hours
     * and minutes themselves. The duration passed to addMinutes does not reach the view here.
     */
    fun setPickupStopTime(routeData: RouteData, tvDropStopTime: TextView) {
        try {
            val datePart = routeData.journeyDate!!.split("T")[0]
            val timePart = routeData.time
            val fullDateLocal = DateOperations.utcToLocal("$datePart $timePart")

            //Convert to hh:mm return
            val convertedTime = fullDateLocal.split(" ")[1].split(":")
            val newConvertedTime = convertedTime[0] + ":" + convertedTime[1]

            val duration = routeData.timeToReachDrop ?: 30
            val arrivalTimeStamp = DateOperations.addMinutes(newConvertedTime, duration)

            // formatTime receives the "HH:mm" string built just above, not the arrival value.
            val arrivalTimeString = DateOperations.formatTime(newConvertedTime)
            tvDropStopTime.text = arrivalTimeString

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupViews() {

    }

    private fun initMap() {
        // Unchecked cast: it throws if the child fragment manager finds no fragment with id
        // mapLite.
        val mapFragment =
            childFragmentManager.findFragmentById(R.id.mapLite) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(map: GoogleMap?) {
        googleMap = map
        // The map becomes a static preview: custom style, normal type, no zoom, location, compass
        // or toolbar buttons, and no gestures. It does not draw the route, which depends on
        // bindRideDetails running after this.
        map?.apply {
            setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    activity,
                    R.raw.map_style_json_new
                )
            )
            mapType = GoogleMap.MAP_TYPE_NORMAL

            uiSettings.apply {
                isZoomControlsEnabled = false
                isMyLocationButtonEnabled = false
                isCompassEnabled = false
                isMapToolbarEnabled = false

                setAllGesturesEnabled(false) // Disable all gestures
            }
        }
    }

    private fun fetchBookingDetails(bookingId: Int) {
        // Both values go as strings. isCancelledRide is sent along with the booking id.
        val params = hashMapOf(
            "booking_id" to bookingId.toString(),
            "is_cancelled_ride" to isCancelledRide.toString()
        )
        ApiCommon<FetchFixedRouteModel>(
            requireActivity()).showLoader(true)
            .execute(params,
                ApiName.FIXED_ROUTE_FETCH_BOOKING_DETAILS,
                object : APICommonCallback<FetchFixedRouteModel>() {
                    override fun onSuccess(
                        t: FetchFixedRouteModel?, message: String?, flag: Int
                    ) {
                        // The response can arrive after the fragment is detached or its view is
                        // destroyed. Binding then would touch a dead view, and requireContext
                        // would throw IllegalStateException.
                        if (!isAdded || view == null) return
                        t?.let {
                            // Only the first route of the response is shown.
                            routeData = it.routes!![0]
                            bindRideDetails()
                        }
                    }

                    override fun onError(
                        t: FetchFixedRouteModel?, message: String?, flag: Int
                    ): Boolean {
                        // Adds no handling of its own. What returning false means is decided by
                        // ApiCommon.
                        return false
                    }

                })

    }

    private fun showRouteOnMap(route: RouteData) {
        if (googleMap != null) {
            // The camera first jumps, without animation and with 0 padding, to the pickup-drop
            // bounds. createBoundsWithMinDiagonal receives 100.0 as the minimum diagonal, so the
            // two endpoints are framed before directions arrive. drawRoute later animates to the
            // full path.
            val pickupLatLng = route.getPickupLatLng()
            val dropLatLng = route.getDropLatLng()
            val builder = LatLngBounds.Builder()
            builder.include(pickupLatLng)
            builder.include(dropLatLng)
            val bounds = MapLatLngBoundsCreator.createBoundsWithMinDiagonal(builder, 100.0)
            googleMap?.moveCamera(
                CameraUpdateFactory.newLatLngBounds(
                    bounds,
                    0
                )
            )

            // Clears the overlays of an earlier draw so that a rebind does not stack lines. Stop
            // markers are not stored in a field, so they are not removed here.
            routePolyline?.remove()
            pickupMarker?.remove()
            dropMarker?.remove()

            // The route's intermediate stops are passed to the directions request as waypoints, in
            // their list order.
            val stops = ArrayList<LatLng>()
            for (stop in route.stops) {
                stops.add(stop.toLatLng())
            }

            DialogPopup.showLoadingDialog(
                requireContext(),
                getString(R.string.shuttle_screen_tv_loading_route)
            )
            val distanceUnit = ApiFareEstimate.getDistanceUnit()

            // The loading dialog opened just above is dismissed in both callbacks. On success it
            // is dismissed before the isAdded/view guard, so a detached fragment never leaves it
            // on screen. On failure the camera stays on the endpoint bounds, with no markers or
            // line.
            JungleApisImpl.getDirections(pickupLatLng,
                dropLatLng,
                stops,
                distanceUnit,
                "c_shuttle_path",
                false,
                false,
                object : JungleApisImpl.Callback {
                    override fun onSuccess(latLngs: ArrayList<JungleApisImpl.DirectionsResult>) {
                        DialogPopup.dismissLoadingDialog()
                        if (!isAdded || view == null) return
                        addMarkers(route, pickupLatLng, dropLatLng)
                        // Only the path of the first directions result is drawn.
                        drawRoute(
                            latLngs[0].getPath(),
                            pickupLatLng,
                            dropLatLng
                        )
                    }

                    override fun onFailure() {
                        DialogPopup.dismissLoadingDialog()
                    }
                }, false
            )

        }

    }

    private fun addMarkers(route: RouteData, pickupLatLng: LatLng, dropLatLng: LatLng) {
        val imgWidth = 28f
        val imgHeight = 28f

        for (stop in route.stops) {
            val latLng =
                LatLng(stop.getStopLatitude()!!.toDouble(), stop.getStopLongitude()!!.toDouble())
            val markerOptions = MarkerOptions()
            markerOptions.title(getString(R.string.shuttle_screen_tv_route_stops))
            markerOptions.position(latLng)
            markerOptions.icon(
                BitmapDescriptorFactory.fromBitmap(
                    CustomMapMarkerCreator.createMarkerBitmap(
                        requireActivity(),
                        R.drawable.map_stops_past_ride,
                        imgWidth,
                        imgHeight
                    )
                )
            )
            // The returned stop marker is not kept, unlike the pickup and drop markers below.
            googleMap?.addMarker(markerOptions)
        }
        val startMarkerOptions = MarkerOptions()
        startMarkerOptions.title(getString(R.string.shuttle_screen_tv_pickup_location))
        startMarkerOptions.position(pickupLatLng)
        startMarkerOptions.icon(
            BitmapDescriptorFactory.fromBitmap(
                CustomMapMarkerCreator.createMarkerBitmap(
                    requireActivity(),
                    R.drawable.map_start_past_ride,
                    imgWidth,
                    imgHeight
                )
            )
        )

        val endMarkerOptions = MarkerOptions()
        endMarkerOptions.title(getString(R.string.shuttle_screen_tv_drop_location))
        endMarkerOptions.position(dropLatLng)
        endMarkerOptions.icon(
            BitmapDescriptorFactory.fromBitmap(
                CustomMapMarkerCreator.createMarkerBitmap(
                    requireActivity(),
                    R.drawable.ic_drop_new_grad,
                    20f,
                    imgHeight
                )
            )
        )

        // Stored so the next showRouteOnMap call can remove them.
        pickupMarker = googleMap?.addMarker(startMarkerOptions)
        dropMarker = googleMap?.addMarker(endMarkerOptions)
    }

    /**
     * The line width is 2 dp converted to pixels. Any existing polyline is removed before the new
     * one is added, so at most one route line is kept in routePolyline.
     */
    private fun drawRoute(polylinePoints: List<LatLng?>, pickupLatLng: LatLng, dropLatLng: LatLng) {
        val polylineOptions = PolylineOptions()
        polylineOptions.color(
            ContextCompat.getColor(
                requireContext(),
                R.color.theme_color
            )
        )
        polylineOptions.width(Utils.dpToPx(requireContext(), 2).toFloat())
        polylineOptions.addAll(polylinePoints)
        routePolyline?.remove()
        routePolyline = googleMap?.addPolyline(polylineOptions)

        // Adjust camera to show the entire route
        val boundsBuilder = LatLngBounds.Builder()
        // The bounds cover both endpoints and every point of the path, so a path that bends
        // outside the pickup-drop box stays visible. Each point must be non-null because of the
        // !!.
        boundsBuilder.include(pickupLatLng)
        boundsBuilder.include(dropLatLng)
        for (point in polylinePoints) {
            boundsBuilder.include(point!!)
        }
        // Animates from the endpoint framing set earlier to the full route, with 200 px padding on
        // each side.
        googleMap?.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                boundsBuilder.build(),
                200
            )
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
