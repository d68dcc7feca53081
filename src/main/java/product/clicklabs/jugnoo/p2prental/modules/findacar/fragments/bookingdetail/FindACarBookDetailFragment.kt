/*
 * Shows the booking detail screen for one rental vehicle. In `onResume`, `handleIntent` builds a
 * `VehicleDetailRequest` from the injected `InjectTransport` and asks the view model to fetch
 * vehicle detail. The observed response fills the header (image, vehicle number or fare) and picks
 * a destination in the child NavHost from the engagement status. The current rental history item's
 * status takes precedence when it is in a drop or end phase. `viewModel` is assigned in
 * `onViewCreated`, which runs before `onResume`, so the fetch always has a view model to call.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.bookingdetail

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.squareup.picasso.Picasso
import com.squareup.picasso.RoundBorderTransform
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject
import kotlinx.android.synthetic.main.layout_booking_detail.*
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.apis.ApiEmergencyDisable
import product.clicklabs.jugnoo.carpool.poolride.activities.common.activities.ReportIncidentActivity
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.emergency.EmergencyActivity
import product.clicklabs.jugnoo.emergency.EmergencyDialogOld
import product.clicklabs.jugnoo.p2prental.di.module.transportlayer.InjectTransport
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.VehicleDetailRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.VehicleDetailItem
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.VehicleDetailResponse
import product.clicklabs.jugnoo.p2prental.modules.findacar.viewmodels.FindACarBookingDetailViewModel
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.fragments.RentalHistoryFragment
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.models.responses.RentalHistoryItem
import product.clicklabs.jugnoo.p2prental.ptpbases.basefragment.P2PBaseFragment
import product.clicklabs.jugnoo.p2prental.utiles.P2PStatuses.EngagementStatus
import product.clicklabs.jugnoo.support.SupportMailActivity
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class FindACarBookDetailFragment : P2PBaseFragment() {

    /** Static factory method to create a new instance of the fragment */
    companion object {
        /**
         * Returns a fragment with no arguments; all its input comes from the injected transport
         * and the host activity's intent.
         */
        fun createInstance(): FindACarBookDetailFragment {
            return FindACarBookDetailFragment()
        }
    }

    /**
     * Assigned in `onViewCreated`; `handleIntent` relies on that having happened first.
     */
    private lateinit var viewModel: FindACarBookingDetailViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Holds the last emergency dialog shown, replaced on each SOS tap.
     */
    private var sosDialog: Dialog? = null

    /**
     * Shared holder carrying the selected vehicle, its session id, the fetch parameters and the
     * rental history item; `navigateToTracking` also writes the detail item back into it.
     */
    @Inject
    lateinit var selectedVehicleListItem: InjectTransport



    /**
     * Binds vehicle details into the Ride Detail header section.
     */
    private fun bindVehicleHeader(vehicleListItem: VehicleDetailItem) {
        // Clears any status text left by an earlier response before `showRideStatus` sets it
        // again.
        tvRideStatus.text = ""
        tvBookingHeaderVehicleName.text = vehicleListItem.modelName

        val imageUrl = vehicleListItem.image
        // Loads the remote image when a URL is present; otherwise the placeholder drawable itself
        // is loaded, so the view still gets the same rounded transform.
        if (!imageUrl.isNullOrEmpty()) {
            Picasso.with(context)
                .load(imageUrl)
                .placeholder(R.drawable.ic_left_view)
                .transform(RoundBorderTransform(5, 5))
                .into(ivVehicle)
        } else {
            Picasso.with(context)
                .load(R.drawable.ic_left_view)
                .placeholder(R.drawable.ic_left_view)
                .transform(RoundBorderTransform(5, 5))
                .into(ivVehicle)
        }

        // Vehicle number or fare
        showVehicleNumberOrFare(vehicleListItem)

    }

    /**
     * Called with null from `onViewCreated` to show the nested detail screen at once, and again
     * with real data once the response arrives.
     */
    private fun showBookingDetails(vehicleDetailItem: VehicleDetailItem?) {
        llVehicleHeader.visibility = View.VISIBLE
        actionbar_title.setText(R.string.rental_screen_tv_booking_detail)
        if (vehicleDetailItem != null) {
            navigateByRideStatus(vehicleDetailItem)
        } else {
            getNavController().navigate(R.id.layout_booking_nested_detail)
        }
    }


    /**
     * Either the plate number or a price is shown, never both; a non-empty `vehicleNo` wins.
     */
    private fun showVehicleNumberOrFare(vehicleListItem: VehicleDetailItem) {
        val vehicleNumber = vehicleListItem.vehicleNo
        if (!vehicleNumber.isNullOrEmpty()) {
            tvVehicleNumber.text = vehicleListItem.vehicleNo
            tvVehicleNumber.visibility = View.VISIBLE
            tvBookingHeaderPrice.visibility = View.GONE
        } else {
            tvVehicleNumber.visibility = View.GONE
            tvBookingHeaderPrice.visibility = View.VISIBLE

            val fare = vehicleListItem.fare
            if (fare != null) {
                // A fare object must carry `totalFare`, because the `!!` throws when it is null.
                tvBookingHeaderPrice.text = Utils.formatCurrencyAmount(Data.userData.currency, fare.totalFare!!)
            } else {
                // Without a fare object the hourly rate is shown instead, for example currency
                // symbol and farePerHour 120.0 filled into the per-hour format string.
                tvBookingHeaderPrice.text = resources.getString(
                    R.string.rental_screen_tv_fare_per_hr_format,
                    Utils.getCurrencySymbol(Data.userData.currency),
                    vehicleListItem.farePerHour.toString()
                )
            }
        }
    }

    /**
     * Finishes the host activity when the status is one of the six reject, expire or cancel
     * states; any other status leaves the screen as it is.
     */
    private fun finishIfTerminalStatus(pEngagementStatus: Int) {

        val terminalStates = listOf(
            EngagementStatus.REJECT.pEngagementStatus,
            EngagementStatus.EXPIRED.pEngagementStatus,
            EngagementStatus.OWNER_CANCEL_AFTER_CONFIRM.pEngagementStatus,
            EngagementStatus.CUSTOMER_CANCEL_AFTER_CONFIRM.pEngagementStatus,
            EngagementStatus.CUSTOMER_CANCEL_BEFORE_CONFIRM.pEngagementStatus,
            EngagementStatus.ADMIN_CANCEL_AFTER_CONFIRM.pEngagementStatus,
        )

        if (pEngagementStatus in terminalStates) {
            activity?.finish()
        }
    }

    /**
     * The child NavHost inside the header container drives all nested screens; the cast throws if
     * that container holds another fragment type.
     */
    private fun getNavController(): NavController {
        val navHostFragment =
            childFragmentManager.findFragmentById(R.id.container_booking_detail_header_container) as NavHostFragment
        return navHostFragment.navController
    }

    private fun setupClickListeners() {
        actionbar_title.text = resources.getString(R.string.rental_screen_tv_booking_detail)

        bt_back.setOnClickListener {
            activity?.onBackPressed()
        }

        ivSOS.setOnClickListener {
            activity?.let {
                // The `!!` makes the tap throw when the selected vehicle has no session id.
                val sessionId = selectedVehicleListItem.vehicleListItem.sessionId!!
                showSosDialog(it, sessionId)
            }
        }
    }

    /**
     * A failed flag shows the server message, and dismissing the alert goes back. Any other flag
     * falls through to binding.
     */
    private fun onVehicleDetailResponse(response: VehicleDetailResponse?) {
        if (response != null && response.flag == ApiResponseFlags.ACTION_FAILED.kOrdinal) {
            DialogPopup.showAlertWithListener(
                requireActivity(),
                "", response.message
            ) {
                requireActivity().onBackPressed()

            }
            return
        }

        // A null response or null data reaches these `!!` calls and throws, so a successful
        // response must carry data.
        bindVehicleHeader(response?.data!!)
        showBookingDetails(response!!.data!!)
    }
    /**
     * Sets the header status first, then navigates. The rental history item's status is checked
     * before the detail item's own status.
     */
    private fun navigateByRideStatus(vehicleDetailItem: VehicleDetailItem) {
        showRideStatus(vehicleDetailItem)

        // A rental already in its drop or end phase always shows the ride status screen
        val d = getCurrentRentalItem().engagementStatus
        // This early return keeps the detail item's status from routing elsewhere while the rental
        // history item is in an end or drop phase.
        if (d == EngagementStatus.RIDE_ENDED.pEngagementStatus || d == EngagementStatus.DROP_PENDING.pEngagementStatus || d == EngagementStatus.DROP_STARTED.pEngagementStatus) {
            getNavController().navigate(R.id.layout_booking_ride_status_detail)
            return
        }

        when (vehicleDetailItem.engagementStatus) {
            EngagementStatus.READY_FOR_BOOKING.pEngagementStatus -> {
                // Opened from rental history (extra true), a ready-for-booking vehicle closes the
                // activity; otherwise the nested detail is shown. A null result, when the fragment
                // has no activity, does nothing.
                val b = getRentalHistoryFlag()
                if (b == false) {
                    getNavController().navigate(R.id.layout_booking_nested_detail)
                } else if (b == true) {
                    activity?.finish()
                }
            }

            EngagementStatus.ACCEPTED_BY_RENTAL.pEngagementStatus,
            EngagementStatus.REQUESTED.pEngagementStatus -> {
                getNavController().navigate(R.id.layout_booking_nested_detail)
            }

            EngagementStatus.PAID.pEngagementStatus -> {
                getNavController().navigate(R.id.layout_booking_ride_status_detail)
            }

            EngagementStatus.PICKUP_STARTED.pEngagementStatus -> {

                // Already on pickup tracking, the tracking screen is refreshed with the new item.
                // From anywhere else the ride status screen is shown first.
                if (getNavController().currentDestination?.id == R.id.fragment_tracking_rental_pickup) {
                    navigateToTracking(vehicleDetailItem)
                } else {
                    getNavController().navigate(R.id.layout_booking_ride_status_detail)
                }

            }

            EngagementStatus.RIDE_STARTED.pEngagementStatus -> {

                getNavController().navigate(R.id.layout_booking_ride_status_detail)
            }

            EngagementStatus.RIDE_ENDED.pEngagementStatus,EngagementStatus.DROP_PENDING.pEngagementStatus,EngagementStatus.DROP_STARTED.pEngagementStatus -> {

                getNavController().navigate(R.id.layout_booking_ride_status_detail)

            }

            else -> {
                // Statuses not routed above reach here; only terminal ones have an effect.
                finishIfTerminalStatus(vehicleDetailItem.engagementStatus)
            }
        }
    }

    /**
     * Sets the status text and SOS icon visibility from the same two sources and in the same order
     * as `navigateByRideStatus`.
     */
    fun showRideStatus(vehicleDetailItem: VehicleDetailItem) {
        showVehicleNumberOrFare(vehicleDetailItem)
        val d = getCurrentRentalItem().engagementStatus
        val status = EngagementStatus.RIDE_ENDED
        val rideStatus = tvRideStatus
        val sos = ivSOS

        when {
            // High priority ride end states
            d == EngagementStatus.RIDE_ENDED.pEngagementStatus ||
                    d == EngagementStatus.DROP_PENDING.pEngagementStatus ||
                    d == EngagementStatus.DROP_STARTED.pEngagementStatus -> {

                // In this branch the label always reads the ride-ended name, even for drop pending
                // or drop started.
                rideStatus.text = status.valueName()
                sos.visibility = View.GONE
            }

            else -> {
                when (vehicleDetailItem.engagementStatus) {

                    EngagementStatus.READY_FOR_BOOKING.pEngagementStatus -> {
                        rideStatus.text = EngagementStatus.READY_FOR_BOOKING.valueName()
                        sos.visibility = View.GONE
                    }

                    EngagementStatus.ACCEPTED_BY_RENTAL.pEngagementStatus -> {
                        rideStatus.text = EngagementStatus.ACCEPTED_BY_RENTAL.valueName()
                        sos.visibility = View.GONE
                    }

                    EngagementStatus.REQUESTED.pEngagementStatus -> {
                        rideStatus.text = EngagementStatus.REQUESTED.valueName()
                        sos.visibility = View.GONE
                    }

                    EngagementStatus.PAID.pEngagementStatus -> {
                        rideStatus.text = EngagementStatus.PAID.valueName()
                        sos.visibility = View.GONE
                    }

                    EngagementStatus.PICKUP_STARTED.pEngagementStatus -> {
                        rideStatus.text = EngagementStatus.PICKUP_STARTED.valueName()
                        sos.visibility = View.GONE
                    }

                    EngagementStatus.RIDE_STARTED.pEngagementStatus -> {
                        rideStatus.text = EngagementStatus.RIDE_STARTED.valueName()
                        // SOS is visible only while the ride is started; every other handled
                        // status hides it.
                        sos.visibility = View.VISIBLE
                    }

                    EngagementStatus.RIDE_ENDED.pEngagementStatus,
                    EngagementStatus.DROP_PENDING.pEngagementStatus,
                    EngagementStatus.DROP_STARTED.pEngagementStatus -> {

                        sos.visibility = View.GONE
                        rideStatus.text = status.valueName()
                    }
                }
            }
        }

        // Whatever branch ran, the label ends up hidden, so the text set above is kept but not
        // displayed.
        rideStatus.visibility = View.GONE
    }


    /**
     * Shows the SOS emergency dialog and handles all emergency actions.
     */
    fun showSosDialog(activity: Activity, sessionId: String) {
        // The dialog's mode comes from the saved `sp_emergency_mode_enabled` preference,
        // defaulting to 0. Each action opens a screen keyed by the session id as engagement id.
        sosDialog = EmergencyDialogOld(activity, sessionId, object : EmergencyDialogOld.CallBackCarPool {

            override fun onEnableEmergencyModeClick(view: View) {
                val intent = Intent(activity, EmergencyActivity::class.java).apply {
                    putExtra(
                        "emergency_activity_mode",
                        EmergencyActivity.EmergencyActivityMode.EMERGENCY_ACTIVATE.getOrdinal()
                    )
                    putExtra("engagement_id", sessionId)
                    // Driver id is passed empty, and the carpool flags are both set true.
                    putExtra("driver_id", "")
                    putExtra("is_cp_ride", true)
                    putExtra("is_cp_driver", true)
                }
                startActivity(intent)
            }

            override fun onInAppSupportClick(view: View) {
                activity.startActivity(
                    Intent(activity, SupportMailActivity::class.java)
                )
            }

            override fun onReportIncidentClick(view: View?) {
                val intent = Intent(activity, ReportIncidentActivity::class.java).apply {
                    putExtra("engagement_id", sessionId)
                    putExtra("driver_id", "")
                    putExtra("is_cp_ride", true)
                    putExtra("is_cp_driver", true)
                }
                startActivity(intent)
            }

            override fun onDialogDismissed() {}

            override fun onCloseClick(view: View) {}

            // Disabling goes through `disableEmergency` without a progress flag, and the result is
            // ignored.
            override fun onDisableEmergencyMode(engagementId: String) {
                disableEmergency(engagementId, false)
            }

            override fun onSendRideStatusClick(view: View) {
                val intent = Intent(activity, EmergencyActivity::class.java).apply {
                    putExtra(
                        "emergency_activity_mode",
                        EmergencyActivity.EmergencyActivityMode.SEND_RIDE_STATUS.getOrdinal()
                    )
                    putExtra("engagement_id", sessionId)

                    putExtra("is_cp_ride", true)
                    putExtra("is_cp_driver", true)
                }
                startActivity(intent)
            }

        }).show(
            Prefs.with(activity).getInt("sp_emergency_mode_enabled", 0)
        )
    }




    override fun handleIntent(pResponse: Intent) {
        // Skips the fetch when the fragment is detached or the activity is finishing. The `!!`
        // throws if `activity` is null.
        if (viewModel != null && isAdded && !activity?.isFinishing!!) {

            // Times and location come from the transport's fetch request; the session id comes
            // from the selected vehicle item.
            val item = selectedVehicleListItem.provideFetchVehicleRequest()

             viewModel.fetchVehicleDetail(
                VehicleDetailRequest(
                    item.startTime,
                    item.endTime,
                    item.latitude,
                    item.longitude,
                    selectedVehicleListItem.vehicleListItem.sessionId
                ),  true
            )

        }
    }


    /**
     * Pops the child NavHost's top destination and restores the header and title that
     * `navigateToTracking` replaced.
     */
    fun showDetailHeaderAndReset(){
        getNavController().popBackStack()
        llVehicleHeader.visibility = View.VISIBLE
        actionbar_title.setText(R.string.rental_screen_tv_booking_detail)
    }

    fun disableEmergency(engagementId: String, showProgress: Boolean) {
        val api = ApiEmergencyDisable(requireActivity(), object : ApiEmergencyDisable.Callback {
            override fun onSuccess() {}
            // Retry re-enters this method with the same arguments, building a new API object each
            // time.
            override fun onRetry(view: View) { disableEmergency(engagementId, showProgress) }
            override fun onFailure() {}
            override fun onCancelled(view: View) {}
        })

        // The `showProgress` parameter is not passed on; both booleans here are fixed true.
        api.disableEmergencyMode(engagementId, true, true)
    }



    /**
     * Injection runs before `super.onAttach` and before `initBaseFragment`, so the injected fields
     * are set first.
     */
    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        initBaseFragment()
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view=inflater.inflate(R.layout.layout_booking_detail, container, false)
        return view
    }


    /**
     * The fetch is repeated on every resume using the activity's current intent, so returning to
     * the screen reloads vehicle detail.
     */
    override fun onResume() {
        val intent = requireActivity().intent
        handleIntent(intent)
        super.onResume()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the view model survives configuration changes but not the
        // fragment itself.
        viewModel = ViewModelProvider(this, viewModelFactory)[FindACarBookingDetailViewModel::class.java]
        // Observes with the activity as lifecycle owner, so each time the view is recreated a new
        // observer is added while the earlier ones stay registered.
        viewModel.vehicleDetailLiveData.observe(requireActivity(),  Observer { data ->
            onVehicleDetailResponse(data)
        })
        // Shows the nested detail before any data has arrived.
        showBookingDetails(null)
        setupClickListeners()



    }

    /**
     * Navigates to the pickup tracking screen and updates the toolbar.
     */
    fun navigateToTracking(vehicleDetailItem: VehicleDetailItem) {
        // Stores the item in the shared transport before navigating, so the tracking screen can
        // read it from there.
        selectedVehicleListItem.vehicleDetailItem = vehicleDetailItem
        getNavController().navigate(R.id.fragment_tracking_rental_pickup)
        // Tracking uses the whole area, so the vehicle header is hidden and the title switched;
        // `showDetailHeaderAndReset` undoes both.
        llVehicleHeader.visibility = View.GONE
        actionbar_title.setText(R.string.rental_screen_tv_tracking)

    }

    private fun getCurrentRentalItem(): RentalHistoryItem {
        return selectedVehicleListItem.provideRentalHistoryItem()
    }

    /**
     * True only when the activity was started with the rental history extra set. It defaults to
     * false when the extra is missing, and returns null without an activity.
     */
    private fun getRentalHistoryFlag(): Boolean? {
        return activity?.intent?.getBooleanExtra(RentalHistoryFragment::class.java.simpleName, false)
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
