/*
 * Shows the details and live status of one car rental booking, and runs its start, end, cancel and
 * feedback steps. Each resume asks the activity-scoped FindACarBookingDetailViewModel for the
 * vehicle detail, and each result rebinds the whole screen. The text fields are bound first, then
 * one of the startable, pending or completed layouts is chosen by engagement status, then fresh
 * click listeners are attached that capture that result. Start, end and cancel clicks send
 * requests through the same view model. Their LiveData responses either refetch the detail, open
 * the document upload or feedback screen, finish the activity, or show an alert. When the fetched
 * status matches no listed case, the status and rating of the injected rental history item decide
 * instead.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.bookingdetail.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import com.sydedex.HippoConfig

import dagger.android.support.AndroidSupportInjection

import javax.inject.Inject

import product.clicklabs.jugnoo.ChatActivity
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.p2prental.di.module.transportlayer.InjectTransport
import product.clicklabs.jugnoo.p2prental.modules.feedback.activities.FeedbackActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.activities.FindACarBookDetailActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.CancelBookingRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.EndRideRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.StartRideRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.VehicleDetailRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.CancelBookingResponse
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.EndRideResponse
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.StartRideResponse
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.VehicleDetailItem
import product.clicklabs.jugnoo.p2prental.modules.findacar.viewmodels.FindACarBookingDetailViewModel
import product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.activities.UploadTripVehiclesDocumentListActivity
import product.clicklabs.jugnoo.p2prental.ptpbases.basefragment.P2PBaseFragment
import product.clicklabs.jugnoo.p2prental.utiles.P2PRentalUtils
import product.clicklabs.jugnoo.p2prental.utiles.P2PStatuses.EngagementStatus
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R as CustomerR

/**
 * Screen for one booked rental. Its state lives in the activity-scoped view model and the injected
 * InjectTransport. The fragment holds only view bindings.
 */
class BookingRideStatusFragment : P2PBaseFragment() {

    /**
     * Injected in onAttach. It must be set before onViewCreated builds mViewModel from it.
     */
    @Inject
    lateinit var mViewModelFactory: ViewModelProvider.Factory

    /**
     * Obtained with the host activity as owner, so any other component that asks the same activity
     * for this view model gets the same instance.
     */
    private lateinit var mViewModel: FindACarBookingDetailViewModel

    /**
     * Supplies the selected rental history item (engagementId, engagementStatus, rating), the
     * fetch request (times and coordinates), and vehicleListItem.sessionId. Start, stop, fallback
     * status logic and fetchVehicleDetail all read from it.
     */
    @Inject
    lateinit var mSelectedVehicleListItem: InjectTransport

    /**
     * Refetches only while the fragment is added and the host is not finishing. Because onResume
     * calls this, every return to the screen reloads the booking.
     */
    override fun handleIntent(pResponse: Intent) {
        if (mViewModel != null && this.isAdded && !this.activity?.isFinishing!!) {
            fetchVehicleDetail()
        }
    }

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so the injected fields are ready for everything
        // that follows in the lifecycle.
        AndroidSupportInjection.inject(this)
        initBaseFragment()
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(CustomerR.layout.layout_booking_ride_status_detail, container, false)
    }

    /**
     * The fetch result arrives later through vehicleDetailLiveData, which bindVehicleItem
     * consumes.
     */
    override fun onResume() {
        handleIntent(activity?.intent!!)
        super.onResume()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This only styles labels in the inflated view, so it can run before the view model
        // exists.
        applyLabelTypefaces()
        val lActivity = activity ?: return
        // Returns early with no view model and no observers if the fragment has no activity.
        mViewModel = ViewModelProvider(
            lActivity, mViewModelFactory
        )[FindACarBookingDetailViewModel::class.java]
        // LiveData hands its current value to each new observer, and this view model outlives the
        // fragment's view. The resets run before observeViewModel so that an earlier start or end
        // response is not replayed as if it were new.
        mViewModel.resetStartRideLiveData()
        mViewModel.resetEndRideLiveData()
        observeViewModel(lActivity)

    }

    /**
     * The first three observers are tied to the host activity's lifecycle, not the view's. That is
     * why each callback checks isAdded and the finishing state before it touches requireView. The
     * cancel observer uses viewLifecycleOwner instead.
     */
    private fun observeViewModel(hostActivity: FragmentActivity) {

        mViewModel.vehicleDetailLiveData.observe(hostActivity) { response ->
            if (activity != null && !activity?.isFinishing!! && isAdded) {
                // The response's data must be non-null here. The fragment is rebound from scratch
                // on every delivery.
                bindVehicleItem(response?.data!!)
                // Runs after binding so the activity's helper receives the same item the screen
                // now shows.
                syncWithActivity(response.data)
            }
        }
        // Flag handling: documents needed opens the upload screen, complete refetches so the
        // layout moves to the in-ride state, and failed shows the server message. Any other flag
        // is ignored.
        mViewModel.startRideLiveData.observe(hostActivity) { response: StartRideResponse ->
            if (isAdded && !activity?.isFinishing!!) {
                // The start button becomes the shared element of the transition. The LiveData is
                // reset so that coming back does not reopen the upload screen.
                if (response.flag == ApiResponseFlags.FILL_ENGAGMENT_DOCUMENTS.kOrdinal) {
                    val btStartRide = requireView().findViewById<Button>(R.id.btStartRide)
                    openDocumentUploadScreen(btStartRide)
                    mViewModel.resetStartRideLiveData()
                } else when (response.flag) {
                    ApiResponseFlags.ACTION_COMPLETE.kOrdinal -> {
                        fetchVehicleDetail()
                        mViewModel.resetStartRideLiveData()
                    }

                    // The failed response is not reset, so a rebuilt view observing again will
                    // show this alert again.
                    ApiResponseFlags.ACTION_FAILED.kOrdinal -> {
                        DialogPopup.alertPopup(requireActivity(), "", response.message)

                    }
                }
            }
        }

        // Same flag handling as start ride, except that completion leaves the screen for feedback
        // instead of refetching.
        mViewModel.endRideLiveData.observe(hostActivity) { response: EndRideResponse ->
            if (activity != null && !activity?.isFinishing!! && isAdded) {
                if (response.flag == ApiResponseFlags.FILL_ENGAGMENT_DOCUMENTS.kOrdinal) {
                    val btStopRide = requireView().findViewById<Button>(R.id.btStopRide)
                    openDocumentUploadScreen(btStopRide)
                    mViewModel.resetEndRideLiveData()
                } else when (response.flag) {
                    // Finishes the host activity right after launching feedback, so back from
                    // feedback does not return here.
                    ApiResponseFlags.ACTION_COMPLETE.kOrdinal -> {
                        openFeedbackScreen()
                        activity?.finish()
                    }

                    ApiResponseFlags.ACTION_FAILED.kOrdinal -> {
                        DialogPopup.alertPopup(requireActivity(), "", response.message)

                    }
                }
            }
        }

        // On success, the activity is finished only after the user dismisses the alert. Any other
        // flag, not just ACTION_FAILED, shows the message as an error.
        mViewModel.cancelBookingLiveData.observe(viewLifecycleOwner) { response: CancelBookingResponse ->
            if (activity != null && !activity?.isFinishing!! && isAdded) {
                if (response.flag == ApiResponseFlags.ACTION_COMPLETE.kOrdinal) {
                    DialogPopup.showAlertWithListener(activity, "", response.message) {
                        activity?.finish()
                    }

                } else {
                    DialogPopup.alertPopup(requireActivity(), "", response.message)
                }
            }
        }
    }

    /**
     * Called at the end of every bindVehicleItem. Each call replaces every listener, so clicks
     * always act on the most recently fetched vehicleItem.
     */
    private fun setupActionButtons(vehicleItem: VehicleDetailItem) {
        // need help
        requireView().findViewById<TextView>(R.id.btNeedHelp).setOnClickListener {
            // Opens support chat when enabled. Otherwise the tap greys the button out at half
            // alpha and disables it.
            if (Data.isSupportChatEnabled()) {
                HippoConfig.getInstance().openChat(activity, Data.getSupportChannelId())
                requireView().findViewById<TextView>(R.id.btNeedHelp).isEnabled = true
                requireView().findViewById<TextView>(R.id.btNeedHelp).alpha = 1f

            } else {
                requireView().findViewById<TextView>(R.id.btNeedHelp).isEnabled = false
                requireView().findViewById<TextView>(R.id.btNeedHelp).alpha = 0.5f

            }
        }


        // The call button was already enabled or disabled by bindVehicleItem, depending on whether
        // phoneNo is present.
        requireView().findViewById<ImageView>(R.id.btCallDriver).setOnClickListener {
            Utils.callNumber(requireActivity(), vehicleItem.phoneNo)
        }

        //chat  driver button
        requireView().findViewById<ImageView>(R.id.btChatDriver).setOnClickListener {
            // Opens chat with the owner's name, phone and session id taken from the fetched item.
            startActivity(
                ChatActivity.createIntent(
                    activity, vehicleItem.userName, vehicleItem.phoneNo, vehicleItem.sessionId
                )
            )
            activity?.overridePendingTransition(CustomerR.anim.right_in, CustomerR.anim.right_out)
        }


        // The engagementId comes from the injected history item, not from vehicleItem, and it must
        // be non-null. The response is handled by the startRideLiveData observer.
        requireView().findViewById<Button>(R.id.btStartRide).setOnClickListener {
            mViewModel.startRide(
                StartRideRequest(
                    mSelectedVehicleListItem.provideRentalHistoryItem().engagementId!!
                )
            )
        }
        // Always goes through the confirmation dialog.
        requireView().findViewById<Button>(R.id.btCancelRide).setOnClickListener {
            cancelRide(true, vehicleItem)
        }
        // The button's meaning depends on status. While riding it ends the ride. Once ended it
        // leads to feedback. Otherwise the history item's status and rating decide.
        requireView().findViewById<Button>(R.id.btStopRide).setOnClickListener {
            when (vehicleItem.engagementStatus) {
                EngagementStatus.RIDE_STARTED.pEngagementStatus -> {
                    // Sends the current global Data latitude and longitude as the end position.
                    // The endRideLiveData observer handles the result.
                    mViewModel.endRide(
                        EndRideRequest(
                            mSelectedVehicleListItem.provideRentalHistoryItem().engagementId!!,
                            Data.latitude,
                            Data.longitude
                        )
                    )
                }

                EngagementStatus.RIDE_ENDED.pEngagementStatus, EngagementStatus.DROP_PENDING.pEngagementStatus, EngagementStatus.DROP_STARTED.pEngagementStatus -> {
                    openFeedbackScreen()
                    activity?.finish()
                }

                else -> {
                    // Used when the fetched status is none of the above. History statuses outside
                    // the ended, drop-pending and drop-started group make the click do nothing.
                    when (mSelectedVehicleListItem.provideRentalHistoryItem().engagementStatus) {
                        EngagementStatus.RIDE_ENDED.pEngagementStatus, EngagementStatus.DROP_PENDING.pEngagementStatus, EngagementStatus.DROP_STARTED.pEngagementStatus -> {

                            // Only a rating of exactly 0.0 counts as unrated here. For example, a
                            // rating of 3.5 shows the already-rated alert instead of opening
                            // feedback.
                            if (mSelectedVehicleListItem.provideRentalHistoryItem()
                                    .rating == 0.0f
                            ) {
                                openFeedbackScreen()
                                activity?.finish()
                            } else {
                                DialogPopup.alertPopup(
                                    requireActivity(),
                                    "",
                                    getString(CustomerR.string.rental_screen_tv_already_rated)
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Used by the pending and completed layouts. The startable layout turns these two buttons back
     * on.
     */
    private fun hideRideButtons() {
        requireView().findViewById<Button>(R.id.btStartRide).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btCancelRide).visibility = View.GONE
    }

    /**
     * Bolds five section labels with the app's default font. Called once per view creation, not on
     * each rebind.
     */
    private fun applyLabelTypefaces() {
        requireView().findViewById<TextView>(R.id.tvFareDetailsHeader)
            .setTypeface(Fonts.defaultTypeface(requireContext()), Typeface.BOLD)
        requireView().findViewById<TextView>(R.id.tvPrefernecesLabel)
            .setTypeface(Fonts.defaultTypeface(requireContext()), Typeface.BOLD)
        requireView().findViewById<TextView>(R.id.tvTripDateTimeLabel)
            .setTypeface(Fonts.defaultTypeface(requireContext()), Typeface.BOLD)
        requireView().findViewById<TextView>(R.id.tvAccessriesAndFeaturesLabel)
            .setTypeface(Fonts.defaultTypeface(requireContext()), Typeface.BOLD)
        requireView().findViewById<TextView>(R.id.tvDeliveryAndPickupLabel)
            .setTypeface(Fonts.defaultTypeface(requireContext()), Typeface.BOLD)
    }

    /**
     * Binding order: text fields first, then the call button's state, then the status layout, then
     * listeners. Listeners come last so they capture this vehicleItem.
     */
    private fun bindVehicleItem(vehicleItem: VehicleDetailItem) {
        bindTextFields(vehicleItem)
        // The call button stays tappable only when phoneNo is non-empty. Otherwise it is disabled
        // and dimmed to half alpha.
        if (vehicleItem.phoneNo.isNullOrEmpty().not()) {
            requireView().findViewById<ImageView>(R.id.btCallDriver).isEnabled = true
            requireView().findViewById<ImageView>(R.id.btCallDriver).alpha = 1f
        } else {
            requireView().findViewById<ImageView>(R.id.btCallDriver).isEnabled = false
            requireView().findViewById<ImageView>(R.id.btCallDriver).alpha = 0.5f
        }

        // PAID and PICKUP_STARTED give the startable layout, RIDE_STARTED gives the in-ride
        // layout, and the three ended statuses give the completed layout. The completed layout
        // uses the history item's rating, not vehicleItem.rating.
        when (vehicleItem.engagementStatus) {
            EngagementStatus.PAID.pEngagementStatus, EngagementStatus.PICKUP_STARTED.pEngagementStatus -> showStartableState(
                vehicleItem
            )

            EngagementStatus.RIDE_STARTED.pEngagementStatus -> showPendingState(vehicleItem)
            EngagementStatus.RIDE_ENDED.pEngagementStatus, EngagementStatus.DROP_PENDING.pEngagementStatus, EngagementStatus.DROP_STARTED.pEngagementStatus -> showCompletedState(
                vehicleItem, mSelectedVehicleListItem.provideRentalHistoryItem().rating
            )

            else -> {
                // Fall back to the status of the selected rental history item
                when (mSelectedVehicleListItem.provideRentalHistoryItem().engagementStatus) {
                    // A status matched in neither the fetched item nor the history item applies no
                    // status layout. The visibilities from the XML or from the previous bind stay
                    // as they were.
                    EngagementStatus.RIDE_ENDED.pEngagementStatus, EngagementStatus.DROP_PENDING.pEngagementStatus, EngagementStatus.DROP_STARTED.pEngagementStatus -> showCompletedState(
                        vehicleItem, mSelectedVehicleListItem.provideRentalHistoryItem().rating
                    )
                }
            }
        }
        setupActionButtons(vehicleItem)
    }

    /**
     * Sets plain text fields. It also hides the hourly rate, accessories list, date-change link
     * and fare separator unconditionally, so these never appear on this screen.
     */
    private fun bindTextFields(vehicleItem: VehicleDetailItem) {
        requireView().findViewById<TextView>(R.id.tvOwnerName).text = vehicleItem.userName
        bindVehicleNameAndNumber(vehicleItem)
        requireView().findViewById<TextView>(R.id.tvRating).text =
            Utils.getDecimalFormat().format(vehicleItem.rating)
        // The accessories field and the preferences field below both show the string form of the
        // same preferences value.
        requireView().findViewById<TextView>(R.id.tvAccessriesAndFeatures).text =
            vehicleItem.preferences.toString()
        requireView().findViewById<TextView>(R.id.tvLocation).text =
            resources.getString(CustomerR.string.ptp_location_format, vehicleItem.distance)
        requireView().findViewById<TextView>(R.id.tvPreferneces).text =
            vehicleItem.preferences.toString()
        requireView().findViewById<TextView>(R.id.tvBookingRatePerHour).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llAccessories).visibility = View.GONE
        requireView().findViewById<View>(R.id.vSepAccessories).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvTripDateTimeChange).visibility = View.GONE
        bindTripDateTime(vehicleItem)

        requireView().findViewById<View>(R.id.vSepFareDetails).visibility = View.GONE
    }

    /**
     * Builds "start - end" in local time from the UTC request times.
     */
    private fun bindTripDateTime(vehicleItem: VehicleDetailItem) {
        // Cleared first because the method appends and runs on every refetch. Without this the
        // range would repeat. With only an end time the text becomes " - end"; with only a start
        // time it is just "start".
        requireView().findViewById<TextView>(R.id.tvTripDateTimeValue).text = ""
        if (vehicleItem.requestedStartTime.isNullOrEmpty().not()) {
            requireView().findViewById<TextView>(R.id.tvTripDateTimeValue).append(
                DateOperations.formatDisplayDateTime(DateOperations.convertUtcToLocal(vehicleItem.requestedStartTime))
            )
        }
        if (vehicleItem.requestedEndTime.isNullOrEmpty().not()) {
            requireView().findViewById<TextView>(R.id.tvTripDateTimeValue).append(
                " - " + DateOperations.formatDisplayDateTime(
                    DateOperations.convertUtcToLocal(vehicleItem.requestedEndTime)
                )
            )
        }
    }

    /**
     * Builds a bold "brand model" string. When there is a vehicle number, a space and the number
     * in parentheses are appended at 77% size. For example, brand B, model M and number N1 give "B
     * M (N1)" with "(N1)" smaller.
     */
    private fun bindVehicleNameAndNumber(vehicleItem: VehicleDetailItem) {

        val spannableStringVehicleNameAndNumber = SpannableStringBuilder(
            (vehicleItem.brand + " " + vehicleItem.modelName)
        )
        // The span covers the whole builder, from index 0 to its length, so only the name part is
        // bold. The plate is appended afterwards as a separate spannable.
        val boldSpan = StyleSpan(Typeface.BOLD)
        spannableStringVehicleNameAndNumber.setSpan(
            boldSpan, 0, spannableStringVehicleNameAndNumber.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        requireView().findViewById<TextView>(R.id.tvVehicleNameAndNumber).text =
            spannableStringVehicleNameAndNumber


        // With an empty or null number, the text stays as just the bold name.
        if (TextUtils.isEmpty(vehicleItem.vehicleNo).not()) {
            requireView().findViewById<TextView>(R.id.tvVehicleNameAndNumber).append(" ")
            val spannableNumberPlate =
                SpannableStringBuilder("(" + vehicleItem.vehicleNo + ")")
            spannableNumberPlate.setSpan(
                RelativeSizeSpan(.77f), 0, spannableNumberPlate.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            requireView().findViewById<TextView>(R.id.tvVehicleNameAndNumber).append(
                spannableNumberPlate
            )
        }
    }

    /**
     * When showConfirmationDialog is true, cancelBooking is sent only from the dialog's confirm
     * callback. Either way the cancelBookingLiveData observer handles the reply.
     */
    private fun cancelRide(showConfirmationDialog: Boolean, vehicleItem: VehicleDetailItem) {
        if (showConfirmationDialog) {
            DialogPopup.showConfirmationDialog(
                activity, resources.getString(
                    CustomerR.string.rental_screen_alert_are_you_sure_cancel_booking
                )
            ) {
                mViewModel.cancelBooking(
                    CancelBookingRequest(
                        vehicleItem.engagementId
                    )
                )
            }

        } else {
            mViewModel.cancelBooking(
                CancelBookingRequest(
                    vehicleItem.engagementId
                )
            )
        }

    }

    /**
     * Fills the delivery and pickup section. isInRide is true from the pending and completed
     * layouts and false from the startable layout. It picks the drop-off wording over the pickup
     * wording.
     */
    private fun bindDeliveryAndPickup(vehicleItem: VehicleDetailItem, isInRide: Boolean) {
        // An empty address leaves the previous text in place. In the running state the section is
        // then hidden below anyway.
        if (vehicleItem.pickupAddress.isNullOrEmpty().not()) {
            requireView().findViewById<TextView>(R.id.tvDeliveryAndPickupAddress).text =
                vehicleItem.pickupAddress
        }
        // Clear any compound drawable on the address
        requireView().findViewById<TextView>(R.id.tvDeliveryAndPickupAddress)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)

        // This checks the vehicle item's own status. If showCompletedState was reached through the
        // history-item fallback, this branch is skipped and the running-state layout below is used
        // with isInRide true.
        when (vehicleItem.engagementStatus) {
            EngagementStatus.RIDE_ENDED.pEngagementStatus, EngagementStatus.DROP_PENDING.pEngagementStatus, EngagementStatus.DROP_STARTED.pEngagementStatus -> {
                requireView().findViewById<Button>(R.id.btnTrackOnMap).visibility = View.GONE
                //completed state
                if (vehicleItem.pickupDeliverySelected != 1) {
                    // In the completed state the section is shown only when delivery was selected,
                    // which is the value 1.
                    requireView().findViewById<ConstraintLayout>(R.id.clDeliveryAndPickup).visibility =
                        View.GONE
                    requireView().findViewById<View>(R.id.vSepDeliveryAndPickup).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.clDeliveryAndPickup).visibility =
                        View.VISIBLE
                    requireView().findViewById<View>(R.id.vSepDeliveryAndPickup).visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.ivDeliveryAndPickupTick).visibility =
                        View.VISIBLE
                    // The fee must be non-null on both fare and pickupDeliveryFee here, or the !!
                    // throws. The same holds for the two fee labels further down.
                    requireView().findViewById<TextView>(R.id.tvDeliveryAndPickupLabel).text =
                        getString(
                            CustomerR.string.rental_screen_tv_delivery_and_pickup_selected_format,
                            Utils.formatCurrencyAmount(
                                Data.userData.getCurrency(),
                                vehicleItem.fare!!.pickupDeliveryFee!!
                            )
                        )

                    requireView().findViewById<TextView>(R.id.tvDeliveryAndPickupNote).visibility =
                        View.GONE
                }
                // The early return keeps the running-state setup below, including the map button
                // listener, from running for completed bookings.
                return
            }
        }
        //Running state
        if (TextUtils.isEmpty(vehicleItem.pickupAddress)) {
            // With no pickup address, the whole section and its separator are hidden and no map
            // listener is set.
            requireView().findViewById<ConstraintLayout>(R.id.clDeliveryAndPickup).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.vSepDeliveryAndPickup).visibility = View.GONE
            return
        }
        requireView().findViewById<ConstraintLayout>(R.id.clDeliveryAndPickup).visibility =
            View.VISIBLE
        requireView().findViewById<View>(R.id.vSepDeliveryAndPickup).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvDeliveryAndPickupNote).visibility =
            View.VISIBLE
        // The map button shows only when both coordinates are non-zero. A pickup at latitude 0.0
        // with a real longitude hides it.
        requireView().findViewById<Button>(R.id.btnTrackOnMap).visibility =
            if (vehicleItem.pickupLatitude != 0.0 && vehicleItem.pickupLongitude != 0.0) View.VISIBLE else View.GONE
        // A PICKUP_STARTED booking with delivery selected, before the ride, starts live tracking
        // through the host activity. This casts requireActivity to FindACarBookDetailActivity.
        // Every other case opens navigation to the pickup point, but only when both coordinates
        // are non-zero.
        requireView().findViewById<Button>(R.id.btnTrackOnMap).setOnClickListener {
            // Live tracking while the selected delivery is on its way, otherwise open the location on a map
            if (vehicleItem.pickupDeliverySelected == 1 && !isInRide
                && vehicleItem.engagementStatus == EngagementStatus.PICKUP_STARTED.pEngagementStatus
            ) {
                (requireActivity() as FindACarBookDetailActivity).getTransactionUtils()
                    .startLiveTracking(vehicleItem)
                return@setOnClickListener
            }
            if (vehicleItem.pickupLatitude != 0.0 && vehicleItem.pickupLongitude != 0.0) {
                P2PRentalUtils().openNavigation(vehicleItem.pickupLatitude, vehicleItem.pickupLongitude)
            }
        }
        // Self pickup, where the value is not 1: the tick is hidden, the button reads view on map
        // with the map icon, and the texts say pick up before the ride or drop off during it.
        if (vehicleItem.pickupDeliverySelected != 1) {
            requireView().findViewById<ImageView>(R.id.ivDeliveryAndPickupTick).visibility =
                View.GONE
            requireView().findViewById<Button>(R.id.btnTrackOnMap)
                .setText(CustomerR.string.rental_screen_tv_view_on_map)
            requireView().findViewById<Button>(R.id.btnTrackOnMap)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(CustomerR.drawable.ic_map_orange, 0, 0, 0)
            if (isInRide) {
                requireView().findViewById<TextView>(R.id.tvDeliveryAndPickupLabel)
                    .setText(CustomerR.string.rental_screen_tv_self_car_dropoff)
                requireView().findViewById<TextView>(R.id.tvDeliveryAndPickupNote)
                    .setText(CustomerR.string.rental_screen_tv_please_drop_off_the_car_at_below_location_after_the_journey)
            } else {
                requireView().findViewById<TextView>(R.id.tvDeliveryAndPickupLabel)
                    .setText(CustomerR.string.rental_screen_tv_self_car_pickup)
                requireView().findViewById<TextView>(R.id.tvDeliveryAndPickupNote)
                    .setText(CustomerR.string.rental_screen_tv_please_pickup_car_from_below_location_car_will_be_ready_for_your_journey)
            }
        } else {
            // Delivery selected: the tick is shown, and the GPS icon is used with track-on-map
            // wording only while the status is PICKUP_STARTED.
            requireView().findViewById<ImageView>(R.id.ivDeliveryAndPickupTick).visibility =
                View.VISIBLE
            requireView().findViewById<Button>(R.id.btnTrackOnMap).setText(
                if (vehicleItem.engagementStatus == EngagementStatus.PICKUP_STARTED.pEngagementStatus)
                    CustomerR.string.rental_screen_tv_track_on_map
                else CustomerR.string.rental_screen_tv_view_on_map
            )
            requireView().findViewById<Button>(R.id.btnTrackOnMap)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(CustomerR.drawable.ic_gps_without_border, 0, 0, 0)
            if (isInRide) {
                requireView().findViewById<TextView>(R.id.tvDeliveryAndPickupLabel).text =
                    getString(
                        CustomerR.string.rental_screen_tv_delivery_and_pickup_selected_format,
                        Utils.formatCurrencyAmount(
                            Data.userData.getCurrency(),
                            vehicleItem.fare!!.pickupDeliveryFee!!
                        )
                    )
                requireView().findViewById<TextView>(R.id.tvDeliveryAndPickupNote)
                    .setText(CustomerR.string.rental_screen_tv_vehicle_will_be_picked_up_from_your_selected_location_reach_your_journey_destination)
            } else {
                requireView().findViewById<TextView>(R.id.tvDeliveryAndPickupLabel).text =
                    getString(
                        CustomerR.string.rental_screen_tv_delivery_and_pickup_selected_format,
                        Utils.formatCurrencyAmount(
                            Data.userData.getCurrency(),
                            vehicleItem.fare!!.pickupDeliveryFee!!
                        )
                    )
                // PICKUP_STARTED gets the live-tracking note. Any other status reaching this point
                // gets the will-be-delivered note from the last branch.
                if (vehicleItem.engagementStatus == EngagementStatus.PICKUP_STARTED.pEngagementStatus) {
                    requireView().findViewById<TextView>(R.id.tvDeliveryAndPickupNote)
                        .setText(CustomerR.string.rental_screen_tv_vehicle_is_being_delivered_at_your_selected_location_live_track_your_vehicle_delivery_on_map)
                } else if (vehicleItem.engagementStatus == EngagementStatus.PICKUP_STARTED.pEngagementStatus) {
                    requireView().findViewById<TextView>(R.id.tvDeliveryAndPickupNote)
                        .setText(CustomerR.string.rental_screen_tv_vehicle_is_delivered_at_your_selected_location)
                } else {
                    requireView().findViewById<TextView>(R.id.tvDeliveryAndPickupNote)
                        .setText(CustomerR.string.rental_screen_tv_vehicle_will_be_delivered_at_your_selected_location_you_can_track_your_vehicle_delivery)
                }
            }
        }
    }

    /**
     * The group toggles the call and chat controls together. It is shown before and during the
     * ride, and hidden once completed.
     */
    private fun showGroupCallChat() {
        val groupCallChatDriver = requireView().findViewById<Group>(R.id.groupCallChatDriver)
        groupCallChatDriver.visibility = View.VISIBLE
    }

    private fun hideGroupCallChat() {
        val groupCallChatDriver = requireView().findViewById<Group>(R.id.groupCallChatDriver)
        groupCallChatDriver.visibility = View.GONE
    }

    /**
     * In-ride layout: start and cancel are hidden, call and chat stay, and stop and need-help
     * appear. The button keeps its layout text for ending the ride.
     */
    private fun showPendingState(vehicleItem: VehicleDetailItem) {
        hideRideButtons()
        showGroupCallChat()
        showStopControls()
        bindDeliveryAndPickup(vehicleItem, true)
    }

    /**
     * The stop button is relabelled as feedback. It is then shown or hidden by rating, and its
     * click listener routes to feedback for these statuses.
     */
    private fun showCompletedState(vehicleItem: VehicleDetailItem, rating: Float) {
        hideRideButtons()
        hideGroupCallChat()

        requireView().findViewById<Button>(R.id.btStopRide).text =
            resources.getString(CustomerR.string.rental_screen_tv_feedback)
        showStopControls()
        // This must come after showStopControls, because its GONE for a positive rating has to
        // override the VISIBLE set there. A rating of 4.0 hides the button; a rating of 0 leaves
        // feedback showing.
        updateStopButtonForRating(rating)
        bindDeliveryAndPickup(vehicleItem, true)
    }

    /**
     * Pre-ride layout: start and cancel are shown, and stop and need-help are hidden.
     */
    private fun showStartableState(vehicleItem: VehicleDetailItem) {
        requireView().findViewById<Button>(R.id.btStartRide).visibility = View.VISIBLE
        // Start is enabled for PAID but disabled while PICKUP_STARTED, while the vehicle is still
        // being delivered.
        requireView().findViewById<Button>(R.id.btStartRide).isEnabled =
            EngagementStatus.PICKUP_STARTED.pEngagementStatus != vehicleItem.engagementStatus
        requireView().findViewById<Button>(R.id.btCancelRide).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btStopRide).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.btNeedHelp).visibility = View.GONE
        showGroupCallChat()
        bindDeliveryAndPickup(vehicleItem, false)
    }

    /**
     * Shared by the pending and completed layouts. It makes the stop and need-help buttons
     * visible.
     */
    private fun showStopControls() {
        requireView().findViewById<Button>(R.id.btStopRide).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.btNeedHelp).visibility = View.VISIBLE
    }

    /**
     * Forwards each fetched item to the host activity's transaction utils. This happens only when
     * the host is a FindACarBookDetailActivity and that object reports isAdded. Any other host
     * receives nothing.
     */
    private fun syncWithActivity(vehicleItem: VehicleDetailItem?) {

        if (activity is FindACarBookDetailActivity) {
            if ((activity as FindACarBookDetailActivity).getTransactionUtils().isAdded) {
                (activity as FindACarBookDetailActivity).getTransactionUtils().updateVehicleDetail(
                    vehicleItem
                )
            }
        }
    }


    /**
     * Launches feedback with no extras, using the stop button as the shared element under the same
     * transition name as the upload screen. Both callers finish the activity right after.
     */
    private fun openFeedbackScreen() {
        val intent = Intent(context, FeedbackActivity::class.java)
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            requireActivity(),
            requireView().findViewById<Button>(R.id.btStopRide),
            getString(CustomerR.string.transition_cancelled_too_many_rides)
        )
        ContextCompat.startActivity(requireContext(), intent, options.toBundle())

    }

    /**
     * The view passed in becomes the shared element. It is the start or stop button, depending on
     * which response asked for documents.
     */
    private fun openDocumentUploadScreen(view: View) {
        val intent = Intent(context, UploadTripVehiclesDocumentListActivity::class.java)
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            requireActivity(), view, getString(CustomerR.string.transition_cancelled_too_many_rides)
        )
        ContextCompat.startActivity(requireContext(), intent, options.toBundle())

    }


    /**
     * A rating of zero or less means the booking is still unrated, so the feedback button stays.
     * Any positive rating hides it.
     */
    private fun updateStopButtonForRating(rating: Float) {
        if (rating <= 0f) {
            requireView().findViewById<Button>(R.id.btStopRide).text =
                resources.getString(CustomerR.string.rental_screen_tv_feedback)
            requireView().findViewById<Button>(R.id.btStopRide).visibility = View.VISIBLE
        } else {
            requireView().findViewById<Button>(R.id.btStopRide).visibility = View.GONE
        }
    }

    /**
     * Called from handleIntent on each resume and after a successful start ride. Its result
     * reaches the vehicleDetailLiveData observer, which rebinds the whole screen.
     */
    private fun fetchVehicleDetail() {
        // The times and place come from the fetch request, while the session id comes from the
        // selected vehicle item.
        mViewModel.fetchVehicleDetail(
            VehicleDetailRequest(
                mSelectedVehicleListItem.provideFetchVehicleRequest()
                    .startTime,
                mSelectedVehicleListItem.provideFetchVehicleRequest()
                    .endTime,
                mSelectedVehicleListItem.provideFetchVehicleRequest().latitude,
                mSelectedVehicleListItem.provideFetchVehicleRequest().longitude,
                mSelectedVehicleListItem.vehicleListItem.sessionId
            ),
            true
        )
    }

    companion object

}
