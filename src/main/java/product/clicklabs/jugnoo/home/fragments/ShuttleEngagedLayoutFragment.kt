/*
 * Shows the booked shuttle ride card: it reads an UpcomingRide and a RouteData from the arguments
 * set by newInstance and fills the views with walking times, stop addresses, fare, driver details,
 * status and the expected drop-off time. The host must implement InteractionListener, which
 * onAttach enforces, and the click handlers also cast the host to TrackShuttleRideActivity.
 * updateRide swaps in new data and rebinds the same views. Tapping the ticket pauses the
 * activity's location refresh, and the dialog callbacks restart it.
 */
package product.clicklabs.jugnoo.home.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.CircleTransform
import com.squareup.picasso.Picasso
import java.text.DecimalFormat
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.base.BaseFragment
import product.clicklabs.jugnoo.fixedRoute.TicketDetailDialogInteractor
import product.clicklabs.jugnoo.fixedRoute.model.RouteData
import product.clicklabs.jugnoo.home.TrackShuttleRideActivity
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRide
import product.clicklabs.jugnoo.utils.ASSL
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.Utils
import product.clicklabs.jugnoo.utils.UtilsKt

class ShuttleEngagedLayoutFragment : BaseFragment() {

    private val TAG = ShuttleEngagedLayoutFragment::class.java.simpleName
    lateinit var listener: InteractionListener

    private var upcomingRide: UpcomingRide? = null
    private var routeData: RouteData? = null
    /**
     * Tracks the map-location toggle button. It is reset to false in each onViewCreated, so the
     * first tap after the view is created always takes the show branch.
     */
    private var isMapHighlighted: Boolean = false


    private val decimalFormat1DigitAD: DecimalFormat by lazy {
        DecimalFormat("#.#")
    }


    private val decimalFormat: DecimalFormat by lazy {
        DecimalFormat("#.##")
    }

    private var emptyText = ""


    /**
     * Created on each ticket tap, so it shows the upcomingRide and routeData of the latest
     * updateRide.
     */
    private val driverTicketDetailInteractor: TicketDetailDialogInteractor get() =
        TicketDetailDialogInteractor(requireActivity(),
            upcomingRide,
            routeData,
            object : TicketDetailDialogInteractor.Callback {
                // Both the dismiss and the close paths restart the location refresh that the
                // ticket tap paused, so the refresh resumes however the dialog ends.
                override fun onDismissed() {
                    (requireActivity() as TrackShuttleRideActivity).restartLocationRefresh()
                }

                override fun onClosed() {
                    (requireActivity() as TrackShuttleRideActivity).restartLocationRefresh()
                }

            })


    fun onBottomSheetStateChanged(sheetState: Int) {
        view
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.layout_shuttle_engaged_layout, container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isMapHighlighted = false

        // Order matters: bindRouteData and the click handlers dereference routeData with !!, so
        // the arguments must be loaded first.
        loadArguments()
        bindRouteData()
        setupClickListeners()
    }

    private fun loadArguments() {
        // These keys must match the ones written in newInstance.
        upcomingRide = requireArguments().getSerializable("upcomingRide") as UpcomingRide?
        routeData = requireArguments().getParcelable("routeData")
    }

    private fun bindRouteData() {
        // Walking minutes from the requested pickup point to the shuttle's pickup stop. When there
        // is no requested pickup location the value falls back to 5.
        val pickupMin = routeData?.getRequestPickupLatLng()?.let { requestPickupLatLng ->
            UtilsKt.walkingTimeMinutes(
                requireContext(), requestPickupLatLng, routeData!!.getPickupLatLng()
            )
        } ?: 5
        // The direction is reversed for the drop: it runs from the shuttle's drop stop to the
        // requested drop point, again defaulting to 5.
        val dropMin =
            routeData?.getRequestDropLatLng()?.let { requestDropLatLng ->
                UtilsKt.walkingTimeMinutes(
                    requireContext(), routeData!!.getDropLatLng(), requestDropLatLng
                )
            } ?: 5

        // The minutes are passed as a string into the format resource, so a pickupMin of 3 becomes
        // "3" next to the requested pickup address.
        requireView().findViewById<TextView>(R.id.tvCustomerStartAddress).setText(
            getString(
                R.string.shuttle_screen_tv_walk_min_from_address_format,
                pickupMin.toString(),
                routeData!!.requestPickupAddress
            )
        )

        requireView().findViewById<TextView>(R.id.tvCustomerEndAddress).setText(
            getString(
                R.string.shuttle_screen_tv_walk_min_to_address_format,
                dropMin.toString(),
                routeData!!.requestDropAddress
            )
        )

        // showDropOffTime catches its own exceptions, so malformed time data leaves this view's
        // existing text untouched and does not stop the rest of the binding.
        showDropOffTime(
            routeData!!,
            requireView().findViewById<TextView>(R.id.tvRideDropOfTime)
        )

        // Requires both routeData.amount and Data.userData to be non-null at bind time.
        requireView().findViewById<TextView>(R.id.tvRideAmount).setText(
            Utils.formatCurrencyAmount(
                Data.userData.currency,
                routeData!!.amount!!
            )
        )

        requireView().findViewById<TextView>(R.id.tvStartPointAddress).setText(
            routeData!!.pickupStopAddress
        )
        requireView().findViewById<TextView>(R.id.tvEndPointAddress).setText(
            routeData!!.dropStopAddress
        )

        requireView().findViewById<TextView>(R.id.textViewDriverName).setText(
            routeData!!.driverName
        )

        requireView().findViewById<TextView>(R.id.tvShuttleVehicleName).setText(
            routeData!!.vehicleName
        )

        requireView().findViewById<TextView>(R.id.textViewDriverRating).setText(
            routeData!!.getFormattedDriverRating()
        )

        requireView().findViewById<TextView>(R.id.tvRideStatus).setText(
            routeData!!.getStatusText(requireContext())
        )

        // The image is loaded last, and its failures are printed and swallowed inside
        // loadDriverImage.
        loadDriverImage()

    }


    private fun loadDriverImage() {
        try {
            // The load is skipped only when driverImage equals the empty string, compared
            // case-insensitively.
            if (!("").equals(routeData!!.driverImage, true)) {
                // This is 52dp converted to pixels and used for both sides of the resize, so the
                // circle-cropped image is square.
                val width = Utils.dpToPx(context, 52f)
                val picWidth = Math.min(ASSL.scaleX(), ASSL.scaleY())

                Picasso.with(requireView().findViewById<ImageView>(R.id.imageViewInRideShuttle).context)
                    .load(routeData!!.driverImage)
                    .transform(CircleTransform())
                    .placeholder(R.drawable.ic_contact_placeholder)
                    .resize(width, width)
                    .centerCrop()
                    .into(requireView().findViewById<ImageView>(R.id.imageViewInRideShuttle))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time rather than on the first map-button tap if the host does not
        // implement the listener.
        if (context is InteractionListener) {
            listener = context
        } else {
            throw IllegalStateException("context not implementing ShuttleEngagedLayoutFragment.InteractionListener")
        }
    }

    private fun setupClickListeners() {
        requireView().findViewById<View>(R.id.vBgDriverClick).setOnClickListener {
            (requireActivity() as TrackShuttleRideActivity).openDriverDetail(
                routeData!!
            )
        }

        // The refresh is paused before the dialog opens. The getter builds a fresh interactor each
        // time, so the dialog reflects the latest updateRide data.
        requireView().findViewById<ImageView>(R.id.imageViewTicket).setOnClickListener {
            (requireActivity() as TrackShuttleRideActivity).pauseLocationRefresh()
            driverTicketDetailInteractor.showDialog()
        }


        // Each tap flips the state, swaps the button background between the normal and red
        // drawables, and tells the listener to show or hide the map location.
        requireView().findViewById<Button>(R.id.buttonMapLocation).setOnClickListener {
            if (isMapHighlighted) {
                isMapHighlighted = false
                requireView().findViewById<Button>(R.id.buttonMapLocation)
                    .setBackgroundResource(R.drawable.ic_shuttle_map_style)
                listener.onMapLocationHide()
            } else {// is not highlighted

                isMapHighlighted = true
                requireView().findViewById<Button>(R.id.buttonMapLocation)
                    .setBackgroundResource(R.drawable.ic_shuttle_map_style_red_color)
                listener.onMapLocationShow()
            }

        }

        requireView().findViewById<ImageView>(R.id.ivCallButton).setOnClickListener {
            Utils.callNumber(
                activity,
                routeData!!.driverPhoneNumber
            )
        }

    }

    /**
     * Builds a date-time from the date part of journeyDate (before "T") plus routeData.time and
     * passes it through DateOperations.utcToLocal. It then keeps only hours and minutes: a second
     * space-separated part of "09:45:00" becomes "09:45". That value has timeToReachDrop minutes
     * added, or 30 when that field is null, and is prefixed with the label.
     */
    fun showDropOffTime(routeData: RouteData, tvDropStopTime: TextView) {
        try {
            val dateArr = routeData.journeyDate!!.split("T")
            var dateStr = DateOperations.utcToLocal(
                dateArr[0] + " " + routeData.time
            )
            dateStr =
                dateStr!!.split(" ")[1].split(":")[0] + ":" + dateStr.split(" ")[1].split(":")[1]

            dateStr = DateOperations.addMinutes(dateStr,
                routeData.timeToReachDrop ?: 30)

            dateStr =
                getString(R.string.shuttle_screen_tv_your_drop_of_time_is) + " " + DateOperations.toDisplayTime(
                    dateStr)

            tvDropStopTime.text = dateStr
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        /**
         * Stores both values under the keys that loadArguments reads back.
         */
        fun newInstance(
            upcomingRide: UpcomingRide,
            routeData: RouteData,
        ): ShuttleEngagedLayoutFragment {
            return ShuttleEngagedLayoutFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("upcomingRide", upcomingRide)
                    putParcelable("routeData", routeData)

                }
            }
        }
    }


    /**
     * Replaces both fields and rebinds immediately. The view must already exist and routeData must
     * be non-null, because bindRouteData uses requireView and routeData!!.
     */
    fun updateRide(upcomingRide: UpcomingRide?, routeData: RouteData?) {
        this.upcomingRide = upcomingRide
        this.routeData = routeData
        bindRouteData()

    }

    /**
     * Implemented by the host context. It receives the show and hide events from the map-location
     * toggle.
     */
    interface InteractionListener {

        fun onMapLocationShow()

        fun onMapLocationHide()
    }

}
