/*
 * Shows one rental vehicle's booking details and drives the booking flow from that screen.
 * fetchVehicleDetails builds a request from the injected transport's fetchVehicleRequest and asks
 * the view model; results return through the LiveData observers set up in onViewCreated.
 * showVehicleDetail then binds the VehicleDetailItem and picks the visible buttons from its
 * engagement status. User actions either write into fetchVehicleRequest and refetch (trip window,
 * pickup place), or send a request whose response dialog finishes the activity or refetches.
 * Injection in onAttach must come before onViewCreated uses the factory, and onResume refetches
 * unless a place was just picked.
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
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject
import kotlinx.android.synthetic.main.layout_booking_nested_detail.*
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.carpool.poolride.activities.common.activities.PlaceSearchActivty
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment
import product.clicklabs.jugnoo.p2prental.di.module.transportlayer.InjectTransport
import product.clicklabs.jugnoo.p2prental.modules.findacar.activities.FindACarBookDetailActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.payment.activities.P2PPaymentActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.CancelBookingRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.RequestForBookingRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.VehicleDetailRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.CancelBookingResponse
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.ConfirmBookingResponse
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.RequestBookingResponse
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.VehicleDetailItem
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.VehicleDetailResponse
import product.clicklabs.jugnoo.p2prental.modules.findacar.viewmodels.FindACarBookingDetailViewModel
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.models.responses.RentalHistoryItem
import product.clicklabs.jugnoo.p2prental.ptpbases.basefragment.P2PBaseFragment
import product.clicklabs.jugnoo.p2prental.utiles.DateTimeCallBack
import product.clicklabs.jugnoo.p2prental.utiles.DateTimePicker
import product.clicklabs.jugnoo.p2prental.utiles.P2PRentalUtils
import product.clicklabs.jugnoo.p2prental.utiles.P2PStatuses.EngagementStatus
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * Holds little vehicle state itself, only currentVehicle and the pending start time; the trip
 * window, location, address and delivery choice live in the injected transport object and are read
 * back from there on every fetch and booking request.
 */
class BookingDetailFragment : P2PBaseFragment() {

    /**
     * Ignores the intent's contents and only refetches details, and only while the fragment is
     * attached and its activity is not finishing; onResume calls it with the activity's own
     * intent.
     */
    override fun handleIntent(pResponse: Intent) {
        if (mViewModel != null && isAdded && !activity?.isFinishing!!) {
            fetchVehicleDetails()
        }
    }

    private lateinit var mViewModel: FindACarBookingDetailViewModel
    /**
     * Server-format start time from the first picker, held until the end picker finishes; it
     * reaches fetchVehicleRequest only once the start/end range passes validation.
     */
    private var selectedStartDateTime: String? = null
    // Set when a pickup location was just chosen, so the next onResume skips the refetch
    private var locationUpdated: Boolean = false

    /**
     * Matched in onActivityResult to recognise the result of the pickup place search opened from
     * the address field.
     */
    private val placeSearchRequestCode = 1014

    /**
     * Filled by AndroidSupportInjection in onAttach, so it is ready before onViewCreated builds
     * the view model with it.
     */
    @Inject
    lateinit var mViewModelFactory: ViewModelProvider.Factory

    /**
     * Carries fetchVehicleRequest (times, coordinates, address, delivery flag) and vehicleListItem
     * (session id, accessories), and receives the rentalHistoryItem built in storeSelectedVehicle.
     */
    @Inject
    lateinit var mSelectedVehicleListItem: InjectTransport

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyTypefaces()
        mViewModel = ViewModelProvider(this, mViewModelFactory).get(FindACarBookingDetailViewModel::class.java)
        // LiveData hands its current value to a new observer at once, so this reset must run
        // before observe to affect that first delivery.
        mViewModel.resetRequestBookingLiveData()
        // All observers are tied to this fragment's view, so they are removed when the view is
        // destroyed.
        mViewModel.requestBookingLiveData.observe(viewLifecycleOwner, Observer {
            showRequestBookingDialog(it)
        })
        mViewModel.vehicleDetailLiveData.observe(viewLifecycleOwner, Observer {
            onVehicleDetailResponse(it)
        })
        mViewModel.confirmBookingLiveData.observe(viewLifecycleOwner, Observer {
            showConfirmBookingDialog(it)
        })
        mViewModel.cancelBookingLiveData.observe(viewLifecycleOwner, Observer {
            onCancelBookingResponse(it)
        })

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_booking_nested_detail, container, false)
    }

    /**
     * onActivityResult runs before onResume, so after a place pick the refetch has already
     * happened and this one is skipped; the flag is cleared afterwards so every later resume,
     * including the first showing, refetches again.
     */
    override fun onResume() {
        if (!locationUpdated) {
            handleIntent(this.requireActivity().intent)
        }
        super.onResume()
        locationUpdated = false
    }

    override fun onAttach(context: Context) {
        // Injection comes before super.onAttach and before any view work, so the @Inject fields
        // are set by the time onViewCreated reads them.
        AndroidSupportInjection.inject(this)
        initBaseFragment()
        super.onAttach(context)
    }

    /**
     * The dialog's OK closes the whole activity, not just this fragment.
     */
    private fun showRequestBookingDialog(response: RequestBookingResponse) {
        DialogPopup.showAlertWithListener(requireActivity(), "", response.message) { onRequestDialogOk() }
    }


    private fun onRequestDialogOk() {
        activity?.finish()
    }

    /**
     * Built on first use, when the trip date/time change link is tapped; needs the host to be an
     * AppCompatActivity. Its callback stores the chosen start and at once opens the end picker
     * seeded with that start, so the two pickers act as one step.
     */
    private val dateTimePickerStart: DateTimePicker by lazy {
        val ac = activity as AppCompatActivity
        val dateTimePickerCallBack = object : DateTimeCallBack {
            override fun onTimeSelected(pTime: String) {}
            override fun onDateSelected(pDate: String) {}
            override fun onDateTimeSelected(pDateTime: String, pForServerDateTime: String) {
                selectedStartDateTime = pForServerDateTime
                dateTimePickerEnd.showDatePicker(DateOperations.parseDateTime(pForServerDateTime))
            }
        }
        DateTimePicker(ac, dateTimePickerCallBack, false, false, true)
    }

    /**
     * Validates start against end with isValidTimeRange; only when valid are both times written
     * into fetchVehicleRequest and details refetched. Otherwise a toast is shown and the stored
     * request keeps its previous window, while selectedStartDateTime keeps the rejected start.
     */
    private val dateTimePickerEnd: DateTimePicker by lazy {
        val ac = activity as AppCompatActivity
        val dateTimePickerCallBack = object : DateTimeCallBack {
            override fun onTimeSelected(pTime: String) {}
            override fun onDateSelected(pDate: String) {}
            override fun onDateTimeSelected(pDateTime: String, pForServerDateTime: String) {
                val dateDiffResult = DateOperations.isValidTimeRange(DateOperations.parseDateTime(selectedStartDateTime),
                        DateOperations.parseDateTime(pForServerDateTime))
                if (dateDiffResult) {
                    mSelectedVehicleListItem.fetchVehicleRequest.startTime = selectedStartDateTime
                    mSelectedVehicleListItem.fetchVehicleRequest.endTime = pForServerDateTime
                    fetchVehicleDetails()
                } else {
                    Utils.showToast(context, context?.getString(R.string.please_select_appropriate_time))
                }

            }
        }
        DateTimePicker(ac, dateTimePickerCallBack, false, false, true)
    }

    /**
     * ACTION_COMPLETE shows a dialog whose OK finishes the activity; any other flag shows a plain
     * alert and the screen stays.
     */
    private fun onCancelBookingResponse(response: CancelBookingResponse) {
        if (response.flag == ApiResponseFlags.ACTION_COMPLETE.kOrdinal) {
            DialogPopup.showAlertWithListener(activity, "", response.message) { onCancelDialogOk() }
        } else {
            DialogPopup.alertPopup(requireActivity(), "", response.message)
        }
    }

    private fun onCancelDialogOk() {
        activity?.finish()
    }

    private fun onVehicleDetailResponse(response: VehicleDetailResponse?) {
        // Skipped when detached or finishing, since the synthetic view references would then be
        // unusable; otherwise the response and its data must be non-null or the !! throws.
        if (this.isAdded && !activity?.isFinishing!!) {
            showVehicleDetail(response?.data!!)
        }
    }

    private fun showConfirmBookingDialog(response: ConfirmBookingResponse) {
        DialogPopup.showAlertWithListener(requireActivity(), "", response.message) { onConfirmDialogOk() }
    }

    /**
     * After a confirmation the details are fetched again so the buttons follow the new engagement
     * status.
     */
    private fun onConfirmDialogOk() {
        fetchVehicleDetails()
    }

    /**
     * Last item shown; updateDeliveryAndPickup reads it with !!, so it may only run after
     * showVehicleDetail has set it.
     */
    private var currentVehicle: VehicleDetailItem? = null

    private fun showVehicleDetail(item: VehicleDetailItem) {

        // Set first, because the later updateFareDetails and updateDeliveryAndPickup calls in this
        // method depend on it.
        currentVehicle = item
        storeSelectedVehicle(item)
        tvOwnerName.text = item.userName
        setVehicleNameAndNumber(item)
        tvRating.text = Utils.getDecimalFormat().format(item.rating)
        // Accessories come from the transport's vehicleListItem, not from the freshly fetched
        // item.
        tvAccessriesAndFeatures.text = formatAccessories(mSelectedVehicleListItem.vehicleListItem.accessories)
        tvLocation.text = getString(R.string.ptp_location_format, item.distance)
        tvPreferneces.text = item.preferences.toString()

        tvBookingRatePerHour.text = "${Utils.formatCurrencyAmount(Data.userData.currency, item.farePerHour)}/hr"
        val storedVehicle = mSelectedVehicleListItem.fetchVehicleRequest
        // startTime and endTime are stored as UTC for the server and converted to local time only
        // for display.
        val startDate = DateOperations.convertUtcToLocal(storedVehicle.startTime)
        val endDate = DateOperations.convertUtcToLocal(storedVehicle.endTime)
        tvTripDateTimeValue.text = "${DateOperations.formatDisplayDateTime(startDate)} - ${DateOperations.formatDisplayDateTime(endDate)}"
        // Hidden by default; only the READY_FOR_BOOKING branch shows it again, so the trip window
        // can be changed only before a request is made.
        tvTripDateTimeChange.visibility = View.GONE
        llAccessories.visibility = if (tvAccessriesAndFeatures.text.isNotEmpty()) View.VISIBLE else View.GONE
        vSepAccessories.visibility = if (tvAccessriesAndFeatures.text.isNotEmpty()) View.VISIBLE else View.GONE

        // READY_FOR_BOOKING prices from the user's local delivery choice in the transport;
        // REQUESTED and ACCEPTED_BY_RENTAL use the server's pickupDeliverySelected, which must be
        // non-null there. REQUESTED shows a disabled, half-faded request button plus cancel;
        // ACCEPTED_BY_RENTAL swaps it for proceed-to-pay.
        when (item.engagementStatus) {
            EngagementStatus.READY_FOR_BOOKING.pEngagementStatus -> {
                updateFareDetails(item,storedVehicle.isDeliveryPickupSelected!!)
                btProceedToPay.visibility = View.GONE
                btCancelRide.visibility = View.GONE
                btRequestBooking.visibility = View.VISIBLE
                btRequestBooking.isEnabled = true
                btRequestBooking.alpha = 1F
                tvTripDateTimeChange.visibility = View.VISIBLE
            }
            EngagementStatus.REQUESTED.pEngagementStatus -> {
                updateFareDetails(item,item.pickupDeliverySelected!!)
                btProceedToPay.visibility = View.GONE
                btRequestBooking.visibility = View.VISIBLE
                btRequestBooking.text = resources.getString(R.string.rental_screen_tv_requested)
                btRequestBooking.isEnabled = false
                btRequestBooking.alpha = 0.5F
                btCancelRide.visibility = View.VISIBLE
            }
            EngagementStatus.ACCEPTED_BY_RENTAL.pEngagementStatus -> {
                updateFareDetails(item,item.pickupDeliverySelected!!)
                btRequestBooking.visibility = View.GONE
                btProceedToPay.visibility = View.VISIBLE
                btCancelRide.visibility = View.VISIBLE
                btProceedToPay.isEnabled = true
                btProceedToPay.alpha = 1F
            }
            EngagementStatus.PAID.pEngagementStatus,
            EngagementStatus.PICKUP_STARTED.pEngagementStatus -> {
                // PAID and PICKUP_STARTED leave the buttons as they are and pass control to the
                // host activity's transaction utilities, and only when the host is a
                // FindACarBookDetailActivity.
                if (activity != null && activity is FindACarBookDetailActivity) {
                    val activity = activity as FindACarBookDetailActivity
                    activity.getTransactionUtils().onResume()
                }
            }
            else -> {
                // Any other status hides request and pay but leaves the cancel button's visibility
                // as it was.
                btRequestBooking.visibility = View.GONE
                btProceedToPay.visibility = View.GONE
            }
        }

        // Three cases: bookable with delivery offered gives an editable delivery choice and
        // address; after a request with delivery chosen the server's address is shown read-only;
        // otherwise a read-only self-pickup address is shown.
        if (item.engagementStatus == EngagementStatus.READY_FOR_BOOKING.pEngagementStatus) {
            if (item.pickupDeliveryAvailable == 1) {
                clDeliveryAndPickup.visibility = View.VISIBLE
                vSepDeliveryAndPickup.visibility = View.VISIBLE
                tvDeliveryAndPickupLabel.text = getString(R.string.rental_screen_tv_delivery_and_pickup_at_format, Utils.formatCurrencyAmount(Data.userData.currency, item.fare!!.pickupDeliveryFee!!))
                tvDeliveryAndPickupNote.text = getString(R.string.rental_screen_tv_delivery_and_pickup_note_format, Utils.formatCurrencyAmount(Data.userData.currency, item.fare!!.pickupDeliveryFee!!))
                tvDeliveryAndPickupAddress.text = storedVehicle.address
                tvDeliveryAndPickupAddress.isEnabled = true
                ivDeliveryAndPickupTick.visibility = View.VISIBLE
                ivDeliveryAndPickupTick.isEnabled = true
                // Reapplies the checkbox image, address visibility and fare with the locally
                // stored choice, which must be non-null.
                updateDeliveryAndPickup(storedVehicle.isDeliveryPickupSelected!!)
            } else {
                clDeliveryAndPickup.visibility = View.GONE
                vSepDeliveryAndPickup.visibility = View.GONE
            }
        } else if (item.pickupDeliverySelected == 1) {
            clDeliveryAndPickup.visibility = View.VISIBLE
            vSepDeliveryAndPickup.visibility = View.VISIBLE
            tvDeliveryAndPickupLabel.text = getString(R.string.rental_screen_tv_delivery_and_pickup_selected_format, Utils.formatCurrencyAmount(Data.userData.currency, item.fare!!.pickupDeliveryFee!!))
            tvDeliveryAndPickupNote.text = getString(R.string.rental_screen_tv_vehicle_will_be_delivered_at_your_selected_location)
            tvDeliveryAndPickupAddress.text = item.pickupAddress
            tvDeliveryAndPickupAddress.isEnabled = false
            ivDeliveryAndPickupTick.visibility = View.VISIBLE
            ivDeliveryAndPickupTick.isEnabled = false
            updateDeliveryAndPickup(item.pickupDeliverySelected!!)
            // Clears the edit icon that updateDeliveryAndPickup just added, since this address
            // cannot be edited; the order of these two calls matters.
            tvDeliveryAndPickupAddress.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            clDeliveryAndPickup.visibility = View.VISIBLE
            vSepDeliveryAndPickup.visibility = View.VISIBLE
            tvDeliveryAndPickupLabel.text = getString(R.string.rental_screen_tv_self_car_pickup)
            tvDeliveryAndPickupNote.text = getString(R.string.rental_screen_tv_please_pickup_car_from_below_location_car_will_be_ready_for_your_journey)
            tvDeliveryAndPickupAddress.text = item.pickupAddress
            tvDeliveryAndPickupAddress.isEnabled = false
            ivDeliveryAndPickupTick.visibility = View.GONE
            ivDeliveryAndPickupTick.isEnabled = false
            updateDeliveryAndPickup(item.pickupDeliverySelected!!)
            // updateDeliveryAndPickup hides the address whenever the flag is not 1, so it is shown
            // again here because self pickup still needs the pickup address.
            tvDeliveryAndPickupAddress.visibility = View.VISIBLE
        }

        // Listeners are rebound on every refresh so their closures use the newest item.
        setupClickListeners(item)
    }

    /**
     * Brand and model are joined with a space and made bold; a non-empty vehicleNo is appended as
     * " (number)" at 0.77 of the text size.
     */
    private fun setVehicleNameAndNumber(item: VehicleDetailItem) {
        val name = SpannableStringBuilder("${item.brand} ${item.modelName}")
        name.setSpan(StyleSpan(Typeface.BOLD), 0, name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvVehicleNameAndNumber.text = name
        if (!TextUtils.isEmpty(item.vehicleNo)) {
            tvVehicleNameAndNumber.append(" ")
            val number = SpannableStringBuilder("(${item.vehicleNo})")
            number.setSpan(RelativeSizeSpan(0.77f), 0, number.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvVehicleNameAndNumber.append(number)
        }
    }

    /**
     * Worked example: totalFare 100, fee 20, delivery selected while READY_FOR_BOOKING shows 120;
     * the same in REQUESTED shows the fee row but a total of 100. With delivery off the fee row is
     * hidden and 100 is shown. fare, fixedDeposit and totalFare must be non-null.
     */
    private fun updateFareDetails(item: VehicleDetailItem, isDeliveryPickupSelected: Int) {
        ly_faredetail.visibility = View.VISIBLE
        vSepFareDetails.visibility = View.VISIBLE
        tvFixedDepositValue.text = Utils.formatCurrencyAmount(Data.userData.currency, item.fare!!.fixedDeposit!!)
        var totalFare = item.fare!!.totalFare!!
        if (isDeliveryPickupSelected == 1) {
            groupPickupDeliveryFare.visibility = View.VISIBLE
            tvPickupDeliveryFareValue.text = Utils.formatCurrencyAmount(Data.userData.currency, item.fare!!.pickupDeliveryFee!!)
            // The delivery fee is only added to the total before the booking is requested
            if (item.engagementStatus == EngagementStatus.READY_FOR_BOOKING.pEngagementStatus)
                totalFare += item.fare!!.pickupDeliveryFee!!
        } else
            groupPickupDeliveryFare.visibility = View.GONE

        tvTotalAmount.text = Utils.formatCurrencyAmount(Data.userData.currency, totalFare)
    }

    /**
     * Strips the brackets from the list's toString: [GPS, AC] becomes "GPS, AC", and an empty list
     * "[]" becomes an empty string, which hides the accessories row.
     */
    private fun formatAccessories(accessories: ArrayList<String>): String {
        var string = accessories.toString()
        string = string.substring(1, accessories.toString().length - 1)
        return string
    }

    private fun setupClickListeners(item: VehicleDetailItem) {
        // Track-on-map appears only when both pickup coordinates are non-zero.
        if ((item.pickupLatitude != 0.0 && item.pickupLongitude != 0.0)) {
            btnTrackOnMap.visibility = View.VISIBLE
        } else {
            btnTrackOnMap.visibility = View.GONE
        }

        // Only ever hidden here; nothing in this class shows it again.
        if (item.vehicleNo.isNullOrEmpty()) {
            btCallDriver.visibility = View.GONE
        }
        // Delivery fields are sent only when the stored delivery flag is 1; the booking response
        // arrives through requestBookingLiveData.
        btRequestBooking.setOnClickListener {
            val storedVehicle = mSelectedVehicleListItem.fetchVehicleRequest
            val request = RequestForBookingRequest(storedVehicle.startTime, storedVehicle.endTime, item.sessionId)
            if (storedVehicle.isDeliveryPickupSelected != null && storedVehicle.isDeliveryPickupSelected == 1) {
                request.isPickupDeliverySelected = 1
                request.latitude = storedVehicle.latitude
                request.longitude = storedVehicle.longitude
                request.textAddress = storedVehicle.address
            }

            mViewModel.requestBooking(request, true)
        }
        // Live tracking is used only for a delivery booking in PICKUP_STARTED and needs a
        // FindACarBookDetailActivity host; otherwise it opens navigation to the pickup point when
        // both of its coordinates are non-zero.
        btnTrackOnMap.setOnClickListener {
            if (item.pickupDeliverySelected != null &&
                    item.pickupDeliverySelected == 1 &&
                    item.engagementStatus == EngagementStatus.PICKUP_STARTED.pEngagementStatus) {
                val activity = requireActivity() as FindACarBookDetailActivity
                activity.getTransactionUtils().startLiveTracking(item)
                return@setOnClickListener
            }

            if (item.pickupLatitude != 0.0 && item.pickupLongitude != 0.0) {
                P2PRentalUtils().openNavigation(item.pickupLatitude, item.pickupLongitude)
            }
        }
        // Starts the payment screen with a scene transition that shares this button; the context
        // must be an AppCompatActivity for the cast.
        btProceedToPay.setOnClickListener {
            val intent = Intent(requireContext(), P2PPaymentActivity::class.java)
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(context as AppCompatActivity, btProceedToPay,
                    context?.resources?.getString(R.string.transition_cancelled_too_many_rides)!!
            )
            ContextCompat.startActivity(requireContext(), intent, options.toBundle())
        }
        // Always asks for confirmation before cancelling.
        btCancelRide.setOnClickListener {
            cancelBooking(true, item)
        }
        // Opens the start picker, which chains into the end picker and a refetch.
        tvTripDateTimeChange.setOnClickListener {
            dateTimePickerStart.showDatePicker()
        }
        // Toggles the stored flag (null or 0 to 1, 1 to 0) in the transport so the next booking
        // request sends it, and refreshes the checkbox and fare locally without a fetch.
        ivDeliveryAndPickupTick.setOnClickListener {
            val storedVehicle = mSelectedVehicleListItem.fetchVehicleRequest
            storedVehicle.isDeliveryPickupSelected = if (storedVehicle.isDeliveryPickupSelected == 1) 0 else 1
            updateDeliveryAndPickup(storedVehicle.isDeliveryPickupSelected!!)
        }
        // Opens place search in PICKUP mode; the chosen place comes back through onActivityResult
        // with placeSearchRequestCode.
        tvDeliveryAndPickupAddress.setOnClickListener {
            startActivityForResult(PlaceSearchActivty.createIntent(requireContext(),
                    PlaceSearchListFragment.PlaceSearchMode.PICKUP.ordinal, getString(R.string.rental_screen_tv_pickup_location)), placeSearchRequestCode)
        }
    }

    /**
     * Drives the checkbox image, address visibility and edit icon, then reprices through
     * updateFareDetails; requires currentVehicle to be set.
     */
    private fun updateDeliveryAndPickup(isDeliveryPickupSelected: Int) {
        if (isDeliveryPickupSelected == 1) {
            ivDeliveryAndPickupTick.setImageResource(R.drawable.ic_checkbox_orange_checked)
            tvDeliveryAndPickupAddress.visibility = View.VISIBLE
            tvDeliveryAndPickupAddress.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_edit_review_icon, 0)
            updateFareDetails(currentVehicle!!,isDeliveryPickupSelected)
        } else {
            ivDeliveryAndPickupTick.setImageResource(R.drawable.ic_checkbox_white_grey_border_unchecked)
            tvDeliveryAndPickupAddress.visibility = View.GONE
            tvDeliveryAndPickupAddress.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            updateFareDetails(currentVehicle!!,isDeliveryPickupSelected)
        }
    }

    /**
     * Records the shown vehicle in the transport as a RentalHistoryItem; calculatedFare is set
     * only when a fare exists and holds its totalFare without any delivery fee.
     */
    private fun storeSelectedVehicle(item: VehicleDetailItem) {
        mSelectedVehicleListItem.rentalHistoryItem = RentalHistoryItem(item.image, item.modelName, item.requestedStartTime, null,
                item.requestedEndTime, item.rating, item.engagementId, item.sessionId, item.engagementStatus, item.vehicleId, item.brand)
        item.fare?.let { mSelectedVehicleListItem.rentalHistoryItem.calculatedFare = it.totalFare }
    }

    /**
     * Reads the transport's current window, coordinates and vehicleListItem session id at call
     * time, so the caller must update them first; the result comes back through
     * vehicleDetailLiveData.
     */
    fun fetchVehicleDetails() {
        val storedVehicle = mSelectedVehicleListItem.fetchVehicleRequest
        val request = VehicleDetailRequest(storedVehicle.startTime, storedVehicle.endTime, storedVehicle.latitude, storedVehicle.longitude, mSelectedVehicleListItem.vehicleListItem.sessionId)
        mViewModel.fetchVehicleDetail(request, true)
    }

    /**
     * With true, the request is sent only after the user confirms; with false it is sent at once.
     * The response comes back through cancelBookingLiveData.
     */
    private fun cancelBooking(showConfirmationDialog: Boolean, item: VehicleDetailItem) {
        if (showConfirmationDialog) {
            DialogPopup.showConfirmationDialog(activity, resources.getString(R.string.rental_screen_alert_are_you_sure_cancel_booking)) { onCancelConfirmed(item) }
        } else
            mViewModel.cancelBooking(CancelBookingRequest(item.engagementId))
    }

    private fun onCancelConfirmed(item: VehicleDetailItem) {
        mViewModel.cancelBooking(CancelBookingRequest(item.engagementId))
    }

    private fun applyTypefaces() {
        // Applies the default font in bold to the section headers.
        tvFareDetailsHeader.setTypeface(Fonts.defaultTypeface(requireContext()), Typeface.BOLD)
        tvPrefernecesLabel.setTypeface(Fonts.defaultTypeface(requireContext()), Typeface.BOLD)
        tvTripDateTimeLabel.setTypeface(Fonts.defaultTypeface(requireContext()), Typeface.BOLD)
        tvAccessriesAndFeaturesLabel.setTypeface(Fonts.defaultTypeface(requireContext()), Typeface.BOLD)
        tvDeliveryAndPickupLabel.setTypeface(Fonts.defaultTypeface(requireContext()), Typeface.BOLD)
    }

    /**
     * Acts only when data is present and does not check resultCode; a missing mode falls back to
     * DROP, so such a result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == placeSearchRequestCode && data != null) {
            val bundle = data.getBundleExtra("data")
            val mode = bundle?.getInt("mode", PlaceSearchListFragment.PlaceSearchMode.DROP.ordinal)
            val userLocation = bundle?.getParcelable<UserLocations>("userLocation")
            if (userLocation != null) {
                if (mode != null && mode == PlaceSearchListFragment.PlaceSearchMode.PICKUP.ordinal) {
                    // Flags the following onResume to skip its refetch, since this branch already
                    // calls fetchVehicleDetails with the new coordinates.
                    locationUpdated = true
                    tvDeliveryAndPickupAddress.text = userLocation.address
                    mSelectedVehicleListItem.fetchVehicleRequest.address = userLocation.address
                    mSelectedVehicleListItem.fetchVehicleRequest.latitude = userLocation.latitude
                    mSelectedVehicleListItem.fetchVehicleRequest.longitude = userLocation.longitude
                    fetchVehicleDetails()
                }
            }
        }
    }

    companion object
}
