/*
 * Shows the ride confirmation panel and turns its taps into calls on the host activity, which must
 * implement InteractionListener. The host supplies all state (region, AutoData, schedule, promo),
 * and refreshOptions re-reads it to set which groups are visible, the bid field, the services
 * selection and the confirm button text. submitRequest runs a chain of checks in a fixed order;
 * the first failing check shows a toast or calls a listener hook and stops. Only a request that
 * passes every check reaches onRequestConfirmed, showRequestPopup or submitRegionRequest. While
 * lockActions is in effect, the main click handlers return at once.
 */
package product.clicklabs.jugnoo.home.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.text.DateFormat
import java.util.ArrayList
import java.util.Date

import kotlinx.android.synthetic.main.fragment_confirm_options.*

import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.base.BaseFragment
import product.clicklabs.jugnoo.datastructure.AutoData
import product.clicklabs.jugnoo.datastructure.MenuInfoTags
import product.clicklabs.jugnoo.datastructure.PaymentOption
import product.clicklabs.jugnoo.datastructure.ProductType
import product.clicklabs.jugnoo.datastructure.PromoCoupon
import product.clicklabs.jugnoo.giftride.activity.GiftRidesListActivity
import product.clicklabs.jugnoo.home.dialogs.NotesDialog
import product.clicklabs.jugnoo.home.models.Region
import product.clicklabs.jugnoo.home.models.RideTypeValue
import product.clicklabs.jugnoo.retrofit.model.ScheduleDispatchValues
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue
import product.clicklabs.jugnoo.retrofit.model.VehicleServices
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class ConfirmOptionsFragment : BaseFragment() {
    // -------------------------------------------------
    // Members
    // -------------------------------------------------
    private val tag: String = ConfirmOptionsFragment::class.java.simpleName
    /**
     * Set in onAttach from the host context, so every method that uses it needs the fragment to be
     * attached first.
     */
    private lateinit var listener: InteractionListener
    /**
     * Region whose fare last seeded the bid field; 0 means none yet. refreshOptions resets it so
     * the next region refresh seeds the bid again.
     */
    private var lastBidRegionId = 0
    /**
     * When true, the confirm, notes, payment, schedule, promo and services click handlers return
     * without acting. Clearing the flight number and the gift ride controls are not gated by it.
     */
    private var isActionLocked = false

    /**
     * Gets the current selected services.
     * 
     * @return the selected services
     */
    // -------------------------------------------------
    // Services
    // -------------------------------------------------
    var selectedServices: ArrayList<VehicleServices>? = null
        /**
         * Only setSelectedServices and setServices replace or change this list; the services tick
         * shows only when it has at least one entry.
         */
        private set
    /**
     * Gets the available services for the selected region.
     * 
     * @return the available services
     */
    var servicesList: ArrayList<VehicleServices>? = null
        /**
         * Filled by setServices as a copy of the region's vehicle services, and emptied when the
         * region has none.
         */
        private set
    /**
     * Cached copy of the "is_push_permission_asked" preference, read by loadPushPermissionState;
     * submitRequest stops at the first tap while it is false.
     */
    private var pushPermissionAsked = false


    /**
     * Host contract: the fragment keeps no booking state of its own and asks the host for region,
     * ride data, schedule and promo on each refresh or submit.
     */
    interface InteractionListener {
        fun getSelectedRegion(): Region?
        fun getAutoData(): AutoData?

        fun isFlightNumberRequired(): Boolean

        fun isScheduled(): Boolean
        fun getScheduleDate(): Date?
        fun getDateFormat(): DateFormat?
        fun getScheduleDispatchType(): Int
        fun getReturnDate(): Date?

        fun onPaymentModeClicked()
        fun onPromoCouponClicked()
        fun onScheduleClicked()

        fun onServicesClicked()
        /**
         * Read once per refreshOptions call, and then reset to false through setClearServicesFlag,
         * so a clear of the chosen services applies to one refresh only.
         */
        fun shouldClearServices(): Boolean
        fun setClearServicesFlag(isClearServiceArray: Boolean)
        fun isReviewRequired(): Boolean
        fun isReturnDateRequired(): Boolean
        fun getPromoCoupon(): PromoCoupon?
        fun validateRegion(region: Region, showToast: Boolean): Boolean

        fun onDestinationRequired()

        /**
         * Checked last before the final hand-off in both request paths; returning true drops the
         * request without a toast from this fragment.
         */
        fun isRequestBlocked(): Boolean

        fun shouldBlockRegion(region: Region): Boolean

        /**
         * Used only on the rental, outstation and airport path, after the schedule checks.
         */
        fun canProceedToRequest(): Boolean

        fun showRequestPopup()

        fun onFaresUpdated()
        fun submitRegionRequest(region: Region)

        fun onRequestConfirmed()

        fun onPushPermissionRequired()

        fun isOfferValidForPaymentMode(): Boolean

        fun onFragmentReady()
    }

    // -------------------------------------------------
    // Lifecycle
    // -------------------------------------------------
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast if the hosting context does not implement the listener, so later calls on
        // listener never meet an uninitialised property.
        listener = context as? InteractionListener
            ?: throw IllegalStateException("context not implementing ConfirmOptionsFragment.InteractionListener")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_confirm_options, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Clearing focus here resets the flight number field's background through its focus
        // listener.
        etFlightNumber.clearFocus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners and fonts are set before any refresh so later text changes already pass
        // through the bid watcher. onFragmentReady is called once the schedule UI is drawn.
        setBidTextWatcher()
        applyTypefaces()
        setClickListeners()
        updateScheduleUi()
        listener.onFragmentReady()
        updateFlightNumberVisibility()
    }

    // -------------------------------------------------
    // Public Methods
    // -------------------------------------------------
    fun lockActions() {
        isActionLocked = true
    }

    fun unlockActions() {
        isActionLocked = false
    }

    fun updateConfirmButtonText() {
        // May be called before or after the view exists; with no view or no ride data it does
        // nothing.
        view ?: return

        val autoData = listener.getAutoData() ?: return
        // Review request buttons keep mixed case; all other confirm labels are shown in caps.
        buttonConfirmRequest.isAllCaps = !autoData.serviceTypeSelected.isReviewRequest

        buttonConfirmRequest.setText(when {
            autoData.serviceTypeSelected.isReviewRequest && !listener.isReviewRequired() -> R.string.home_screen_tv_review_request
            else -> R.string.home_screen_btn_confirm_request
        })
    }

    fun refreshOptions() {
        // Order matters: clearing lastBidRegionId before updateRegionViews lets updateBidValue
        // re-seed the bid from the region fare. Services are set before the schedule, flight,
        // promo and gift views.
        listener.getSelectedRegion()?.let { region ->
            lastBidRegionId = 0

            updateRegionViews(region)
            updatePaymentModeView()

            setServices(region.vehicleServices, listener.shouldClearServices())
            listener.setClearServicesFlag(false)

            updateScheduleUi()
            updateFlightNumberVisibility()
            updatePromoCouponVisibility()
            updateGiftRide()
        }
        // Runs even when the host has no selected region, so the cached permission flag is current
        // before the next submit.
        loadPushPermissionState()
    }

    fun updatePaymentModeView() {
        val autoData = listener.getAutoData()

        autoData?.let {
            // Falls back to the wallet's default option unless the ride data holds an explicit
            // choice; -1 means no choice was made.
            var paymentModeId = MyApplication.getInstance().walletHelper.defaultPaymentOption
                .getOrdinal()

            if (autoData.paymentOptionId != -1) {
                paymentModeId = autoData.paymentOptionId
            }

            imageViewPaymentModeConfirm.setImageResource(MyApplication.getInstance().walletHelper
                .getPaymentOptionIcon(paymentModeId))

            val paymentModeTitle = MyApplication.getInstance().walletHelper
                .getPaymentOptionName(paymentModeId, requireContext())

            // The wallet's name for cash is matched case-insensitively and replaced by the
            // localised string. Other names are shown as returned.
            textViewPaymentModeValueConfirm.text = if (paymentModeTitle.equals(
                    "cash", ignoreCase = true
                )
            ) {
                resources.getString(R.string.home_screen_tv_cash)
            } else {
                paymentModeTitle
            }
        }
    }

    fun updateRegionViews(regionSelected: Region) {
        // Notes group visibility
        if (regionSelected.notesEnabled == 1) {
            groupNotes.visibility = View.VISIBLE
            updateNotesTick(listener.getAutoData())
        } else {
            groupNotes.visibility = View.GONE
            ivNotesTick.visibility = View.GONE
        }

        // Payment Mode group visibility
        if (regionSelected.bidEnabled == 1) {
            updateBidValue(regionSelected)
            var isCashSupported = true
            // Scans the enabled non-cash payment modes; isCashSupported turns false if any of them
            // (other than option 0) is missing from the region's applicable modes.
            if (MyApplication.getInstance().walletHelper.paymentModeConfigDatas.size > 0) {
                for (paymentMode in MyApplication.getInstance().walletHelper.paymentModeConfigDatas) {
                    if (paymentMode.paymentOption != PaymentOption.CASH.getOrdinal()
                        && paymentMode.enabled == 1) {
                        if (!regionSelected.applicablePaymentModes
                                .contains(paymentMode.paymentOption) && paymentMode.paymentOption != 0
                        ) {
                            isCashSupported = false
                        }
                    }
                }
            }

            if (isCashSupported) {
                groupPaymentModeConfirm.visibility = View.VISIBLE
            } else {
                groupPaymentModeConfirm.visibility = View.VISIBLE
            }
        } else {
            groupBidValue.visibility = View.GONE
            groupPaymentModeConfirm.visibility = View.VISIBLE
        }

        // Runs last because the text size depends on the visibility of the groups set above.
        updateTextSizes()
    }

    fun setSelectedServices(vehicleServicesList: ArrayList<VehicleServices>?) {
        selectedServices = vehicleServicesList
        // Tick shows only for a non-null, non-empty selection.
        ivServicesTick.visibility = if (selectedServices != null
            && selectedServices!!.size > 0) View.VISIBLE else View.GONE
    }

    fun setServices(
        vehicleServices: ArrayList<VehicleServices>?, isClearArray: Boolean
    ) {
        // Both lists are created lazily, so after the first call they are never null.
        if (servicesList == null) {
            servicesList = ArrayList()
        }

        if (selectedServices == null) {
            selectedServices = ArrayList()
        }

        if (vehicleServices != null && vehicleServices.size > 0) {
            groupServices.visibility = View.VISIBLE

            // Copies entries into the existing list instead of keeping the caller's list, so later
            // changes to region.vehicleServices do not reach servicesList.
            servicesList?.clear()
            for (services in vehicleServices) {
                servicesList?.add(services)
            }

            // Without the clear flag an earlier selection is kept even if it names services the
            // new region lacks.
            if (isClearArray) {
                selectedServices?.clear()
            }

            ivServicesTick.visibility =  if (selectedServices != null
                && selectedServices!!.size > 0) View.VISIBLE else View.GONE
            updateTextSizes()
        } else {
            // A region with no services clears both the offered list and the selection, so no
            // stale selection is carried to the next region.
            groupServices.visibility = View.GONE
            ivServicesTick.visibility = View.GONE

            servicesList?.clear()
            selectedServices?.clear()
        }

        // Registered on every call, each time replacing the previous listener.
        vBgServices.setOnClickListener { v -> onServicesClick(v) }
    }

    fun updateScheduleUi() {
        view ?: return
        val autoData = listener.getAutoData() ?: return


        // Three label cases. Scheduled with a date: "schedule ride", then a newline and the
        // formatted date at 70% size (not for review requests). Scheduled without a date, or not
        // scheduled: confirm, or review request when the service type needs review and the host
        // reports none is required yet.
        if (listener.isScheduled()) {
            cvScheduleTime.visibility = View.VISIBLE
            listener.getScheduleDate()?.let { scheduleDate ->
                buttonConfirmRequest.isAllCaps = false
                buttonConfirmRequest.text = getString(R.string.home_screen_btn_schedule_ride)

                if (!autoData.serviceTypeSelected.isReviewRequest) {
                    buttonConfirmRequest.append("\n")
                    val dateString = listener.getDateFormat()?.format(scheduleDate)

                    val spannableStringBuilder = SpannableStringBuilder(dateString)
                    // The span covers only the date text, so the first line keeps full size while
                    // the date line shrinks.
                    spannableStringBuilder.setSpan(RelativeSizeSpan(0.7f),
                        0,
                        spannableStringBuilder.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    buttonConfirmRequest.append(spannableStringBuilder)
                } else {
                    buttonConfirmRequest.setText(if (listener.isReviewRequired()) R.string.home_screen_btn_confirm_request else R.string.home_screen_tv_review_request)
                }
            } ?: run {
                buttonConfirmRequest.isAllCaps = !autoData.serviceTypeSelected.isReviewRequest
                buttonConfirmRequest.setText(when {
                    !autoData.serviceTypeSelected.isReviewRequest || listener.isReviewRequired() -> R.string.home_screen_btn_confirm_request
                    else -> R.string.home_screen_tv_review_request
                })
            }
        } else {
            cvScheduleTime.visibility = View.GONE

            buttonConfirmRequest.isAllCaps = !autoData.serviceTypeSelected.isReviewRequest
            buttonConfirmRequest.setText(when {
                !autoData.serviceTypeSelected.isReviewRequest || listener.isReviewRequired() -> R.string.home_screen_btn_confirm_request
                else -> R.string.home_screen_tv_review_request
            })
        }
    }

    fun updatePromoCouponTick(promoCoupon: PromoCoupon?) {
        // Reset first, so a null coupon or a hidden promo group always leaves the tick hidden.
        ivPromoCouponTick.visibility = View.GONE
        if (promoCoupon == null) return
        // A coupon id of 0 or less counts as no coupon.
        if (groupPromoCoupon.visibility == View.VISIBLE && promoCoupon.id > 0) {
            ivPromoCouponTick.visibility = View.VISIBLE
        }
    }

    fun submitRequest() {

        // The first submit only records that the push prompt was shown and asks the host to show
        // it. The request is not sent, so the user must tap confirm again.
        if (!pushPermissionAsked) {
            Prefs.with(requireActivity())
                .save("is_push_permission_asked", true)
            loadPushPermissionState()
            listener.onPushPermissionRequired()
            return
        }

        if (!listener.isOfferValidForPaymentMode()) {
            Utils.showToast(
                requireActivity(),
                getString(R.string.home_screen_alert_offer_not_valid_for_selected_payment_mode)
            )
            return
        }


        val autoData = listener.getAutoData()
        autoData?.let { data ->
            try {
                // The typed flight number is written back to the ride data before any check can
                // return, so it is kept even when the submit is rejected.
                saveFlightNumber()
                Utils.hideSoftKeyboard(requireActivity())

                // Pickup address check runs only when this preference is 1. A missing pickup
                // location or an empty address for it blocks the submit.
                if (Prefs.with(requireActivity())
                        .getInt(
                            "customer_pickup_address_empty_check_enabled",
                            0
                        ) == 1
                ) {
                    if (data.getSearchLatLng() == null || TextUtils.isEmpty(
                            data.getSearchAddress(
                                data.getSearchLatLng()
                            )
                        )
                    ) {
                        Utils.showToast(
                            requireActivity(),
                            getString(R.string.home_screen_alert_please_confirm_you_have_selected_pickup_address)
                        )
                        return
                    }
                }

                // An explicit NONE choice blocks submit; -1 (no choice) does not match here and
                // passes on.
                if (data.paymentOptionId == PaymentOption.NONE.getOrdinal()) {
                    Utils.showToast(
                        requireActivity(),
                        resources.getString(R.string.home_screen_alert_please_select_a_payment_option)
                    )
                    return
                }

                listener.getSelectedRegion()?.let { region ->
                    val renderedVehicles = data.getRegionItems(requireContext())

                    var isVehicleAvailable = false
                    // The rendered list may hold items other than Region; only Region items with
                    // the same regionId count as available.
                    for (`object` in renderedVehicles) {
                        if (`object` is Region) {
                            if (`object`.regionId == region.regionId) {
                                isVehicleAvailable = true
                                break
                            }
                        } 
                    }

                    // The bid is validated before vehicle availability, so a non-numeric bid shows
                    // its error even when the vehicle is missing.
                    if (region.bidEnabled == 1) {
                        if (!validateBidValue(editTextBidValue.text.toString())) {
                            return
                        }
                    }

                    if (!isVehicleAvailable) {
                        // The message depends on whether any vehicles were rendered: some means
                        // pick one, none means change service type.
                        if (renderedVehicles.size > 0) {
                            Utils.showToast(
                                requireActivity(),
                                getString(R.string.home_screen_alert_please_select_a_vehicle_to_proceed)
                            )
                        } else {
                            Utils.showToast(
                                requireActivity(),
                                getString(R.string.home_screen_alert_please_select_another_service_type)
                            )
                        }
                        return
                    }
                    if (!listener.validateRegion(region, true)) {
                        return
                    }
                    // Every ride type except rental, outstation and airport takes this branch and
                    // ends here, going through a destination check, an optional fare check, the
                    // block check and finally the popup or direct confirmation.
                    if (region.rideType != ServiceTypeValue.RENTAL.type
                        && region.rideType != ServiceTypeValue.OUTSTATION.type
                        && region.rideType != ServiceTypeValue.AIRPORT.type
                    ) {
                        // A destination is needed unless the region explicitly marks it as optional (0)
                        if (!((region.rideType == ServiceTypeValue.POOL.type
                                    || region.destinationMandatory == 1)
                                    && data.getCurrentLatLng() != null)
                            && (region.rideType == ServiceTypeValue.POOL.type
                                    || region.destinationMandatory != 0)
                        ) {
                            Utils.showToast(
                                requireActivity(),
                                getString(R.string.home_screen_alert_destination_required)
                            )
                            listener.onDestinationRequired()
                            return
                        }
                        if (Prefs.with(requireActivity())
                                .getInt(
                                    "customer_region_fare_check_enabled",
                                    0
                                ) == 1
                        ) {
                            // With the fare check enabled, bid or fare-mandatory regions need a
                            // positive fare. With no location the user is sent to pick a
                            // destination; otherwise the host is told to refresh fares and the
                            // user must submit again.
                            if (region.bidEnabled == 1 || region.fareMandatory == 1) {
                                if (region.regionFare == null || region.regionFare.fareAmount <= 0) {
                                    if (data.getCurrentLatLng() == null) {
                                        Utils.showToast(
                                            requireActivity(),
                                            getString(R.string.home_screen_alert_destination_required)
                                        )
                                        listener.onDestinationRequired()
                                    } else {
                                        listener.onFaresUpdated()
                                        Utils.showToast(
                                            requireActivity(),
                                            getString(R.string.home_screen_alert_fares_updated)
                                        )
                                    }
                                    return
                                }
                            }
                        }


                        if (listener.isRequestBlocked()) {
                            return
                        }

                        // The popup shows only when its preference is 1, bidding is off, and the
                        // ride type is null or anything but bike rental. Otherwise the request is
                        // confirmed at once.
                        if ((Prefs.with(requireActivity())
                                .getInt(
                                    "customer_request_ride_popup",
                                    0
                                ) == 1)
                            && region.bidEnabled != 1 && (region.rideType == null ||
                                    (region.rideType != null
                                            && region.rideType != RideTypeValue.BIKE_RENTAL.getOrdinal())
                                    )
                        ) {
                            listener.showRequestPopup()
                            return
                        }

                        listener.onRequestConfirmed()
                        return
                    }

                    // Rental, outstation and airport branch: outstation and airport still need a
                    // location, while rental does not.
                    if ((region.rideType == ServiceTypeValue.OUTSTATION.type
                                || region.rideType == ServiceTypeValue.AIRPORT.type)
                        && data.getCurrentLatLng() == null
                    ) {
                        Utils.showToast(
                            requireActivity(),
                            getString(R.string.home_screen_alert_destination_required)
                        )
                        listener.onDestinationRequired()
                        return
                    }

                    // Date checks apply only to scheduled rides of the INSTANT_RENTAL_OUTSTATION
                    // dispatch type; the return date is needed only when the host says so.
                    if (listener.isScheduled()
                        && listener.getScheduleDispatchType() == ScheduleDispatchValues.INSTANT_RENTAL_OUTSTATION.type
                        && listener.getScheduleDate() == null
                    ) {
                        Utils.showToast(
                            requireContext(),
                            getString(R.string.home_screen_alert_please_select_pickup_date_and_time_for_scheduling_ride)
                        )
                        return
                    }

                    if (listener.isScheduled()
                        && listener.getScheduleDispatchType() == ScheduleDispatchValues.INSTANT_RENTAL_OUTSTATION.type
                        && listener.isReturnDateRequired()
                        && listener.getReturnDate() == null
                    ) {
                        Utils.showToast(
                            requireContext(),
                            getString(R.string.home_screen_alert_please_select_return_date_and_time_for_scheduling_ride)
                        )
                        return
                    }

                    if (listener.shouldBlockRegion(region)) {
                        return
                    }

                    if (!listener.canProceedToRequest()) {
                        return
                    }

                    if (listener.isRequestBlocked()) {
                        return
                    }

                    listener.submitRegionRequest(region)
                    return
                }
            } catch (e: Exception) {
                // Any exception during validation is logged and swallowed, so the tap simply does
                // nothing visible.
                e.printStackTrace()
            }
        }
    }

    // -------------------------------------------------
    // Private Methods
    // -------------------------------------------------
    private fun applyTypefaces() {
        // Every field uses the regular font; the button and currency symbol are made bold through
        // the style argument.
        buttonConfirmRequest.setTypeface(Fonts.regular(requireContext()), Typeface.BOLD)
        textViewPaymentModeValueConfirm.setTypeface(Fonts.regular(requireContext()))
        editTextBidValue.setTypeface(Fonts.regular(requireContext()))
        textViewRupee.setTypeface(Fonts.regular(requireContext()), Typeface.BOLD)
        tvPromoCoupon.setTypeface(Fonts.regular(requireContext()))
        tvServices.setTypeface(Fonts.regular(requireContext()))
        tvViewNotes.setTypeface(Fonts.regular(requireContext()))
        etFlightNumber.setTypeface(Fonts.regular(requireContext()))
    }

    private fun setClickListeners() {
        buttonConfirmRequest.setOnClickListener { v -> onConfirmRequestClick(v) }
        vBgNotes.setOnClickListener { v -> onNotesClick(v) }
        textViewPaymentModeValueConfirm.setOnClickListener { v ->
            onPaymentModeClick(v)
        }
        cvScheduleTime.setOnClickListener { v -> onScheduleTimeClick(v) }
        vBgPromoCoupon.setOnClickListener { v ->
            onPromoCouponClick(v)
        }

        ivRemoveFlightNumber.setOnClickListener { v ->
            onClearFlightNumberClick(v)
        }

        // Focus changes only swap the background drawable; the value is saved on submit or clear.
        etFlightNumber.setOnFocusChangeListener { v, hasFocus: Boolean ->
            onFlightNumberFocusChange(
                v, hasFocus
            )
        }
        etFlightNumber.setOnEditorActionListener { v, actionId: Int, event: KeyEvent? ->
            onFlightNumberEditorAction(
                v, actionId, event
            )
        }
    }

    /**
     * Tap entry for submitRequest; blocked while actions are locked.
     */
    private fun onConfirmRequestClick(view: View) {
        if (isActionLocked) return
        submitRequest()
    }

    private fun onNotesClick(view: View) {
        if (isActionLocked) return
        // With no ride data the dialog is not opened. The dialog's result overwrites
        // autoData.suggestion and refreshes the notes tick.
        listener.getAutoData()?.let { autoData ->
            NotesDialog(
                requireContext(), autoData.suggestion
            ) { note: String ->
                autoData.suggestion = note
                updateNotesTick(autoData)
            }.show(ProductType.AUTO)
        }
    }

    private fun onPaymentModeClick(view: View) {
        if (isActionLocked) return
        listener.onPaymentModeClicked()
    }

    private fun onScheduleTimeClick(view: View) {
        if (isActionLocked) return
        listener.onScheduleClicked()
    }

    private fun onPromoCouponClick(view: View) {
        if (isActionLocked) return
        listener.onPromoCouponClicked()
    }

    private fun onFlightNumberFocusChange(
        view: View, hasFocus: Boolean
    ) {
       etFlightNumber.setBackgroundResource(
           if (hasFocus) R.drawable.bg_white_r_b_new_theme
           else R.drawable.bg_white_r_b_new
       )
    }

    // Handles the keyboard action of the flight number field
    private fun onFlightNumberEditorAction(
        v: TextView, actionId: Int, event: KeyEvent?
    ): Boolean {
        // Consumes every editor action, including Enter, by hiding the keyboard, so the field
        // never moves focus on its own.
        Utils.hideSoftKeyboard(
            requireActivity(),
            etFlightNumber
        )
        return true
    }

    private fun onClearFlightNumberClick(view: View) {
        // Clears the stored value at once instead of waiting for submit.
        etFlightNumber.setText("")
        saveFlightNumber()
    }

    private fun saveFlightNumber() {
       listener.getAutoData()?.let {
           // The trimmed flight number is stored in AutoData.cancelReason, the same field
           // updateFlightNumberVisibility reads back and clears.
           it.cancelReason = etFlightNumber.text.toString().trim()
       }
    }

    private fun updateNotesTick(autoData: AutoData?) {
        autoData?.let {
            // Tick shows only for a non-empty note.
            ivNotesTick.visibility =  if (!TextUtils.isEmpty(autoData.suggestion)) View.VISIBLE else View.GONE
        }
    }

    private fun updateGiftRide() {
        listener.getAutoData()?.let { autoData ->
            if (autoData.promoFlag) {
                groupGiftRide.visibility = View.VISIBLE
                tvGiftRideTapHere.setOnClickListener { v ->
                    openGiftRidesList(v)
                }
                ivGiftRideCancel.setOnClickListener { v ->
                    onGiftRideCancelClick(
                        autoData, v
                    )
                }
                updateGiftRideViews()
            } else {
                groupGiftRide.visibility = View.GONE
                ivGiftRideCancel.visibility = View.GONE
            }
        }
    }

    private fun openGiftRidesList(view: View) {
        val intent = Intent(requireContext(), GiftRidesListActivity::class.java)
        startActivityForResult(intent, 10025)
    }

    private fun onGiftRideCancelClick(autoData: AutoData, view: View) {
        // Removes every extra parameter, not just the phone number, then redraws in the "book for
        // someone else" state.
        autoData.extraParams.clear()
        updateGiftRideViews()
    }

    private fun updateGiftRideViews() {
        val autoData = listener.getAutoData()
        autoData?.let {
            // The presence of "customer_phone_no" in extraParams alone decides between the edit
            // state and the tap-here state.
            if (autoData.extraParams.containsKey("customer_phone_no")) {
                tvGiftRideNo.text = getString(
                    R.string.home_screen_tv_book_a_ride_for,
                    autoData.extraParams["customer_phone_no"]
                )
                tvGiftRideTapHere.text = getString(R.string.home_screen_tv_edit_caps)
                ivGiftRideCancel.visibility = View.VISIBLE
            } else {
                tvGiftRideNo.text = getString(R.string.home_screen_tv_book_for_someone_else)
                tvGiftRideTapHere.text = getString(R.string.home_screen_tv_tap_here)
                ivGiftRideCancel.visibility = View.GONE
            }
        }
    }

    private fun updateFlightNumberVisibility() {
        listener.getAutoData()?.let {
            if (listener.isFlightNumberRequired()) {
                groupFlightNumber.visibility = View.VISIBLE
                if (listener.getAutoData() != null) {
                    val etFlightNumberText: String =
                        etFlightNumber.text.toString()
                    // Fills the field from stored data only when it is empty, so text the user is
                    // typing is not overwritten by a refresh.
                    if (etFlightNumberText.isEmpty()) {
                        etFlightNumber.setText(listener.getAutoData()!!.cancelReason)
                    }
                }
            } else {
                groupFlightNumber.visibility = View.GONE
                if (listener.getAutoData() != null) {
                    // When no flight number is required, any stored value is wiped so it is not
                    // sent with the request.
                    listener.getAutoData()!!.cancelReason = ""
                }
            }
        }
    }

    private fun updatePromoCouponVisibility() {
        listener.getAutoData()?.let { autoData ->
            autoData.serviceTypeSelected?.let { selectedServiceType ->
                groupPromoCoupon.visibility = if (selectedServiceType.isPromoCouponHidden ||
                    !Data.isMenuTagEnabled(MenuInfoTags.OFFERS)
                ) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                // Called after the visibility is set because the tick reads the group's
                // visibility.
                updatePromoCouponTick(listener.getPromoCoupon())
            } ?: run {
                groupPromoCoupon.visibility = View.GONE
            }
        }
    }

    private fun setBidTextWatcher() {
        editTextBidValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int, after: Int
            ) {
                // Not required
            }

            override fun onTextChanged(
                s: CharSequence, start: Int, before: Int, count: Int
            ) {
                // Not required
            }

            override fun afterTextChanged(s: Editable) {
                // Limits the bid to two decimals by cutting one character when the part after the
                // last dot is longer. For example "12.345" becomes "12.34". setText re-enters this
                // watcher, so a longer paste is trimmed one character per pass until two decimals
                // remain.
                if (s.toString()
                        .contains(".")
                ) {
                    val splitText = s.toString()
                        .split("\\.".toRegex()).toTypedArray()
                    if (splitText[splitText.size - 1].length > 2) {
                        editTextBidValue.setText(
                            s.toString()
                                .substring(0, s.toString().length - 1)
                        )
                        // Keeps the cursor at the end after the programmatic change.
                        editTextBidValue.setSelection(editTextBidValue.length())
                    }
                }
            }
        })
    }


    private fun loadPushPermissionState() {
        pushPermissionAsked = Prefs.with(requireActivity())
            .getBoolean("is_push_permission_asked", false)
    }

    fun setTopShadowVisible(hide: Boolean) {
        // true hides the shadow view, false shows it.
        vBgConfirmTopShadowUnder.visibility = if(hide) View.GONE else View.VISIBLE
     }

    private fun updateTextSizes() {
        // Compact layout only when payment, promo, services and notes are all visible: 16sp text
        // with 4dp start padding. Any hidden group gives 18sp with 10dp. The end padding is kept.
        val shouldHighlight = (groupPaymentModeConfirm.visibility == View.VISIBLE
                && groupPromoCoupon.visibility == View.VISIBLE
                && groupServices.visibility == View.VISIBLE
                && groupNotes.visibility == View.VISIBLE)

        if (shouldHighlight) {
            textViewPaymentModeValueConfirm.setTextSize(
                TypedValue.COMPLEX_UNIT_SP, 16f)
            tvPromoCoupon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            tvServices.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            tvViewNotes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            val paddingLeft =
                Utils.dpToPx(requireContext(), 4f)
            tvPromoCoupon.setPaddingRelative(
                paddingLeft, 0, tvPromoCoupon.paddingEnd, 0
            )
            tvServices.setPaddingRelative(
                paddingLeft, 0, tvServices.paddingEnd, 0
            )
            tvViewNotes.setPaddingRelative(
                paddingLeft, 0, tvViewNotes.paddingEnd, 0
            )
        } else {
            textViewPaymentModeValueConfirm.setTextSize(
                TypedValue.COMPLEX_UNIT_SP, 18f)
            tvPromoCoupon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            tvServices.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            tvViewNotes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            val paddingLeft =
                Utils.dpToPx(requireContext(), 10f)
            tvPromoCoupon.setPaddingRelative(
                paddingLeft, 0, tvPromoCoupon.paddingEnd, 0
            )
            tvServices.setPaddingRelative(
                paddingLeft, 0, tvServices.paddingEnd, 0
            )
            tvViewNotes.setPaddingRelative(
                paddingLeft, 0, tvViewNotes.paddingEnd, 0
            )
        }

        val tvSeparatorOneVisible =
            groupPaymentModeConfirm.visibility == View.VISIBLE &&
                    groupServices.visibility != View.VISIBLE &&
                    tvViewNotes.visibility == View.VISIBLE

        val tvSeparatorTwoVisible =
            groupServices.visibility == View.VISIBLE &&
                    tvViewNotes.visibility == View.VISIBLE
    }

    private fun onServicesClick(view: View) {
        if (isActionLocked) return
        listener.onServicesClicked()
    }

    private fun updateBidValue(region: Region) {
        // Shows the bid group and the currency symbol, falling back to the default currency string
        // when the ride data has no currency.
        groupBidValue.visibility = View.VISIBLE
        textViewRupee.text = Utils.getCurrencySymbol(
            listener.getAutoData()?.currency ?: resources.getString(R.string.default_currency)
        )

        // Setting initial bid value
        if (region.regionFare != null && lastBidRegionId != region.regionId) {
            editTextBidValue.setText(
                Utils.roundOff(region.regionFare.fare * 0.80).toString()
            )
            editTextBidValue.setSelection(editTextBidValue.text.length)
            lastBidRegionId = region.regionId!!
        }
    }


    /** Shows the bid error and returns false when the bid is not a number. */
    private fun validateBidValue(bidValue: String): Boolean {
        try {
            // Only a parse failure is rejected; an empty field also fails, so a blank bid blocks
            // submit.
            bidValue.toDouble()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            Utils.showToast(
                requireActivity(),
                resources.getString(R.string.home_screen_alert_error_bid_value)
            )
            return false
        }
        return true
    }
    /**
     * Apply bid value.
     * 
     * @param bidValue the bid value
     */
    fun applyBidValue(bidValue: String) {
        // Also stored on the companion, so the value is shared by every instance of this fragment
        // and outlives this view.
        ConfirmOptionsFragment.bidValue = bidValue
        editTextBidValue.setText(bidValue)
        editTextBidValue.setSelection(editTextBidValue.text.length)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        var bidValue = ""
            @JvmStatic get

        fun newInstance(): ConfirmOptionsFragment {
            val fragment = ConfirmOptionsFragment()
            // Starts with empty arguments; all data comes from the host through the listener.
            fragment.arguments = Bundle()

            return fragment
        }
    }
}
