/*
 * Shows a bottom-sheet list of regions from the host's AutoData, with an outstation
 * one-way/round-trip switch, pickup and return booking-time labels and an offers icon. Every piece
 * of data and every action goes through InteractionListener, which the host activity must
 * implement and which onAttach captures. The host drives the fragment: refreshContent rebuilds the
 * content, onSheetSlide and onSheetStateChanged follow the sheet's movement, and showProgress and
 * hideProgress lock and unlock input. Four fields carry state between these calls: isRoundTrip,
 * loading, sheetState and headerHeight.
 */
package product.clicklabs.jugnoo.home.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mimevo.utils.applyThemeGradient

import java.text.DateFormat
import java.util.Date

import kotlinx.android.synthetic.main.layout_home_activity_regions_list.*

import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.JSONParser
import product.clicklabs.jugnoo.base.BaseFragment
import product.clicklabs.jugnoo.datastructure.AutoData
import product.clicklabs.jugnoo.datastructure.MenuInfoTags
import product.clicklabs.jugnoo.datastructure.PromoCoupon
import product.clicklabs.jugnoo.datastructure.UserData
import product.clicklabs.jugnoo.home.adapters.MenuAdapter
import product.clicklabs.jugnoo.home.adapters.RegionsListAdapter
import product.clicklabs.jugnoo.home.models.Region
import product.clicklabs.jugnoo.retrofit.model.ScheduleDispatchValues
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * Acts as the RegionsListAdapter callback, so taps on list rows come back through
 * getSelectedRegion and onRegionSelected.
 */
class RegionsListFragment :
    BaseFragment(),
    RegionsListAdapter.Callback {
    private val TAG: String =
        RegionsListFragment::class.java.simpleName
    /**
     * Set in onAttach. Any listener access before the fragment is attached throws, because the
     * property is lateinit.
     */
    private lateinit var listener: InteractionListener
    private var adapter: RegionsListAdapter? = null
    /**
     * Pixel height of the header above the list. It stays 0 until a posted measurement in
     * applyTypefaces runs, and onSheetSlide and setBottomPadding both use it.
     */
    private var headerHeight = 0
    /**
     * Last state reported through onSheetStateChanged. onRegionSelected reads it to decide whether
     * a tap should close the list.
     */
    private var sheetState: Int = BottomSheetBehavior.STATE_COLLAPSED
    /**
     * True from showProgress until hideProgress. While it is set, the trip-type and booking-time
     * clicks are ignored.
     */
    private var loading = false
    /**
     * Public so the host can read which trip type is chosen. It is forced back to false whenever
     * refreshContent finds a service that is not outstation.
     */
    var isRoundTrip: Boolean = false

    // Pixel sizes, computed once on first use.
    private val dp18Px by lazy { Utils.dpToPx(requireContext(), 18f) }
    /**
     * Like dp18Px, these call requireContext, so reading them before the fragment is attached
     * throws.
     */
    private val dp12Px by lazy { Utils.dpToPx(requireContext(), 12f) }
    private val dp10Px by lazy { Utils.dpToPx(requireContext(), 10f) }


    /**
     * Fails fast with IllegalStateException if the host does not implement InteractionListener,
     * because every later method depends on listener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is InteractionListener) {
            listener = context
        } else {
            throw IllegalStateException(
                "context not implementing RegionsListFragment.InteractionListener"
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        R.layout.layout_home_activity_regions_list,
        container, false
    )

    /**
     * Typefaces and click listeners are set up here because the synthetic view references only
     * work once the view exists. The progress bar starts hidden, so loading and the visible
     * spinner begin in agreement.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyTypefaces()
        setClickListeners()

        recyclerViewVehiclesConfirmRide.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        progressBar.visibility = View.GONE
    }

    private fun applyTypefaces() {
        tvFreeRidesForLife.typeface = Fonts.defaultTypeface(requireContext())
        tvChooseARide.typeface = Fonts.defaultTypeface(requireContext())
        tvOutstationDestination.typeface = Fonts.defaultTypeface(requireContext())
        tvOneWay.setTypeface(Fonts.defaultTypeface(requireContext()), android.graphics.Typeface.BOLD)
        tvBookingFor.typeface = Fonts.defaultTypeface(requireContext())
        tvBookingDateTime.setTypeface(Fonts.defaultTypeface(requireContext()), android.graphics.Typeface.BOLD)
        tvBookingDateTime.applyThemeGradient()
        tvBookingDateTimeReturn.setTypeface(Fonts.defaultTypeface(requireContext()), android.graphics.Typeface.BOLD)
        tvBookingDateTimeReturn.applyThemeGradient()
        tvGetDroppedOff.typeface = Fonts.defaultTypeface(requireContext())
        tvRoundTrip.setTypeface(Fonts.defaultTypeface(requireContext()), android.graphics.Typeface.BOLD)
        tvKeepTheCar.typeface = Fonts.defaultTypeface(requireContext())

        // Each posted block runs after layout, when measuredHeight is known. The view != null
        // check skips the update if the fragment's view was destroyed before the block ran. Each
        // block overwrites headerHeight rather than adding to it.
        tvChooseARide.post {
            if (view != null) {
                headerHeight = tvChooseARide.measuredHeight
            }
        }
        tvOutstationDestination.post {
            if (view != null) {
                headerHeight = tvOutstationDestination.measuredHeight
            }
        }
        tvOutstationDestination.post {
            if (view != null) {
                headerHeight = viewOnewayRoundTrip.measuredHeight
            }
        }
        tvBookingDateTime.post {
            if (view != null) {
                headerHeight = viewOnewayRoundTrip.measuredHeight
            }
        }
        tvBookingFor.post {
            if (view != null) {
                headerHeight = viewOnewayRoundTrip.measuredHeight
            }
        }
    }

    /**
     * Repaints the one-way and round-trip tiles from isRoundTrip. The early return fires only when
     * autoData exists and its service is not outstation; a null autoData still reaches the
     * repaint, because null == false is false.
     */
    private fun updateTripTypeSelection() {
        val autoData = listener.autoData
        if (autoData?.serviceTypeSelected?.isOutstation == false) return

        if (isRoundTrip) {
            tvOneWay.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color))
            tvGetDroppedOff.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color_grey))
            ivOnWayTick.visibility = View.GONE
            llOneWay.setBackgroundResource(R.drawable.background_transparent)

            tvRoundTrip.setTextColor(ContextCompat.getColor(requireContext(), R.color.button_text_color))
            tvKeepTheCar.setTextColor(ContextCompat.getColor(requireContext(), R.color.button_text_color))
            ivRoundTripTick.visibility = View.VISIBLE
            llRoundTrip.setBackgroundResource(R.drawable.background_theme_gradient_3dp_round)
        } else {
            tvOneWay.setTextColor(ContextCompat.getColor(requireContext(), R.color.button_text_color))
            tvGetDroppedOff.setTextColor(ContextCompat.getColor(requireContext(), R.color.button_text_color))
            ivOnWayTick.visibility = View.VISIBLE
            llOneWay.setBackgroundResource(R.drawable.background_theme_gradient_3dp_round)

            tvRoundTrip.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color))
            tvKeepTheCar.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color_grey))
            ivRoundTripTick.visibility = View.GONE
            llRoundTrip.setBackgroundResource(R.drawable.background_transparent)
        }
    }

    /**
     * Listeners only change state and notify the host; they do not repaint.
     */
    private fun setClickListeners() {
        tvFreeRidesForLife.setOnClickListener {
            MenuAdapter.onClickAction(
                MenuInfoTags.FREE_RIDES_NEW.tag, 0, 0,
                requireActivity(), listener.pickupLatLng
            )
        }
        imageViewOffersSelection.setOnClickListener { listener.openOffers() }
        // Tapping the tile that is already selected does nothing, so onTripTypeChanged fires only
        // on a real change. The tiles are redrawn later by hideProgress, toggleRoundTrip or
        // refreshContent.
        llOneWay.setOnClickListener {
            if (loading) return@setOnClickListener
            if (isRoundTrip) {
                isRoundTrip = false
                listener.onTripTypeChanged()
            }
        }
        llRoundTrip.setOnClickListener {
            if (loading) return@setOnClickListener
            if (!isRoundTrip) {
                isRoundTrip = true
                listener.onTripTypeChanged()
            }
        }
        // In round-trip mode the pickup label opens the host's two-slot picker with index 0. The
        // return label uses index 1. In one-way mode the plain pickup-time picker opens instead.
        tvBookingDateTime.setOnClickListener {
            if (loading) return@setOnClickListener
            if (isRoundTrip) listener.pickBookingTime(0)
            else listener.openPickupTimePicker()
        }
        tvBookingDateTimeReturn.setOnClickListener {
            if (loading) return@setOnClickListener
            listener.pickBookingTime(1)
        }
        tvOutstationDestination.setOnClickListener { listener.openOutstationDestination() }
    }

    /**
     * Flips the trip type and repaints both the tiles and the date labels, without notifying the
     * listener.
     */
    fun toggleRoundTrip() {
        isRoundTrip = !isRoundTrip
        updateTripTypeSelection()
        updateBookingDateTimes()
    }

    /**
     * Asks the host to refresh booking times when a scheduled instant-rental-outstation dispatch
     * has no pickup time, or one earlier than now plus scheduleOffsetMinutes. Example: with an
     * offset of 30, date is now + 1,800,000 ms, so a pickup 20 minutes ahead is before it and
     * triggers refreshBookingTimes. The first branch applies to rental services, and the second to
     * any service that supports scheduling.
     */
    private fun checkOutstationSchedule() {
        if (view == null) return
        val userData = listener.autoData ?: return
        val date = Date(System.currentTimeMillis() + listener.scheduleOffsetMinutes * 60000)
        if (userData.serviceTypeSelected.isRental
            && listener.isScheduled
            && listener.dispatchType == ScheduleDispatchValues.INSTANT_RENTAL_OUTSTATION.type
            && (listener.pickupTime == null || date.after(listener.pickupTime))
        ) {
            listener.refreshBookingTimes()
        } else if (userData.serviceTypeSelected.isScheduleSupported
            && listener.isScheduled
            && listener.dispatchType == ScheduleDispatchValues.INSTANT_RENTAL_OUTSTATION.type
            && (listener.pickupTime == null || date.after(listener.pickupTime))
        ) {
            listener.refreshBookingTimes()
        }
    }

    /**
     * Sets loading first, so clicks are blocked as soon as the spinner shows.
     */
    fun showProgress() {
        loading = true
        progressBar.visibility = View.VISIBLE
        progressBar.isIndeterminate = true
    }

    /**
     * Besides unlocking input, it redraws the trip tiles and the date labels, which picks up any
     * trip-type change the host made while loading.
     */
    fun hideProgress() {
        loading = false
        progressBar.isIndeterminate = false
        progressBar.visibility = View.GONE
        updateTripTypeSelection()
        updateBookingDateTimes()
    }

    /**
     * Does nothing unless the host has both userData and autoData. The adapter is created once and
     * reused, and the vehicle list is reloaded on every call.
     */
    fun refreshContent() {
        val userData = listener.userData ?: return
        val autoData = listener.autoData ?: return

        if (userData.freeRidesConfig.isEnabled && !JSONParser.isFreeRidesHidden()) {
            tvFreeRidesForLife.visibility = View.VISIBLE
        } else {
            tvFreeRidesForLife.visibility = View.INVISIBLE
        }

        // The label ends up hidden regardless of the check above.
        tvFreeRidesForLife.visibility = View.GONE

        if (null == adapter) {
            adapter = RegionsListAdapter(recyclerViewVehiclesConfirmRide, this)
            recyclerViewVehiclesConfirmRide.adapter = adapter
        }
        loadVehicleList()

        val selectedRegion = listener.selectedRegion
        updateOffersVisibility(selectedRegion)

        // Outstation shows the destination row and the trip-type switch in place of the pull
        // handle and the choose-a-ride title. Any other service hides every outstation and booking
        // view and resets isRoundTrip.
        if (autoData.serviceTypeSelected.isOutstation) {
            viewOnewayRoundTrip.visibility = View.VISIBLE
            ivOnWayTick.visibility = View.VISIBLE
            tvOutstationDestination.visibility = View.VISIBLE
            tvOutstationDestination.text = Data.outstationConfig.destinationText
            vSepBelowOutstationDest.visibility = View.VISIBLE
            viewTopPull.visibility = View.INVISIBLE
            ivPullArrow.visibility = View.INVISIBLE
            tvChooseARide.visibility = View.INVISIBLE
            updateTripTypeSelection()
        } else {
            tvOutstationDestination.visibility = View.GONE
            vSepBelowOutstationDest.visibility = View.GONE
            viewTopPull.visibility = View.VISIBLE
            ivPullArrow.visibility = View.VISIBLE
            tvChooseARide.visibility = View.VISIBLE
            viewOnewayRoundTrip.visibility = View.GONE
            ivOnWayTick.visibility = View.GONE
            ivRoundTripTick.visibility = View.GONE
            tvBookingDateTime.visibility = View.GONE
            tvBookingDateTimeReturn.visibility = View.GONE
            vBookingDateTimeHyphen.visibility = View.GONE
            vSepBelowBookingDateTime.visibility = View.GONE
            tvBookingFor.visibility = View.GONE
            isRoundTrip = false
        }

        // The schedule check runs before the labels are drawn, so times refreshed by the host can
        // show up in updateBookingDateTimes.
        checkOutstationSchedule()
        updateBookingDateTimes()
    }

    /**
     * The offers icon shows only when the OFFERS menu tag is enabled and a region is selected
     * whose service type is null or not rental, outstation or airport. In every other case the
     * icon and its tick are hidden together.
     */
    fun updateOffersVisibility(regionSelected: Region?) {
        updateOffersTick(listener.promoCoupon)
        if (Data.isMenuTagEnabled(MenuInfoTags.OFFERS)
            && regionSelected != null
        ) {
            if (regionSelected.serviceType == null
                || (regionSelected.serviceType != ServiceTypeValue.RENTAL.type
                && regionSelected.serviceType != ServiceTypeValue.OUTSTATION.type
                && regionSelected.serviceType != ServiceTypeValue.AIRPORT.type)
            ) {
                imageViewOffersSelection.visibility = View.VISIBLE
            } else {
                imageViewOffersSelection.visibility = View.GONE
                ivOffersSelectionTick.visibility = View.GONE
            }
        } else {
            imageViewOffersSelection.visibility = View.GONE
            ivOffersSelectionTick.visibility = View.GONE
        }
    }

    /**
     * The tick starts hidden. It shows only for a coupon with a positive id while the offers icon
     * is visible, so an id of 0 or below never shows it.
     */
    fun updateOffersTick(promoCoupon: PromoCoupon?) {
        ivOffersSelectionTick.visibility = View.GONE
        if (promoCoupon != null && imageViewOffersSelection.visibility == View.VISIBLE
            && promoCoupon.id > 0
        ) {
            ivOffersSelectionTick.visibility = View.VISIBLE
        }
    }

    override fun getSelectedRegion(): Region? = listener.selectedRegion

    /**
     * Returns the host's result from selectRegion. The list is closed only when the sheet is
     * expanded or the selection failed. Rental or plain regions report the current sheet state
     * through onRegionChosenAt. Outstation and airport regions open directly when the sheet is
     * expanded. Otherwise they ask the host for the regions list.
     */
    override fun onRegionSelected(region: Region): Boolean {
        val selected = listener.selectRegion(region, true, false)
        val closeList = sheetState == BottomSheetBehavior.STATE_EXPANDED || !selected
        if (!closeList) return selected
        if (region.serviceType != ServiceTypeValue.OUTSTATION.type
            && region.serviceType != ServiceTypeValue.AIRPORT.type
        ) {
            listener.onRegionChosenAt(sheetState, region)
        } else {
            if (sheetState == BottomSheetBehavior.STATE_EXPANDED) {
                listener.openRegion(region)
            } else {
                listener.onRegionsListRequested()
            }
        }
        return selected
    }

    /**
     * slideOffset goes from 0 (collapsed) to 1 (expanded). The header texts fade out while
     * everything below moves up by the header height plus 18 dp. Example: headerHeight 120 and
     * dp18Px 54 give updatedPadding 174, so at an offset of 0.5 each view sits at -87 px, the
     * arrow turns 90° and the alphas are 0.5.
     */
    fun onSheetSlide(slideOffset: Float) {
        ivPullArrow.rotation = 180f * slideOffset
        tvChooseARide.alpha = 1f - slideOffset
        tvOutstationDestination.alpha = 1f - slideOffset
        tvFreeRidesForLife.alpha = 1f - slideOffset
        imageViewOffersSelection.alpha = 1f - slideOffset
        ivOffersSelectionTick.alpha = 1f - slideOffset
        val updatedPadding = (headerHeight + dp18Px).toFloat()
        vSepBelowOutstationDest.translationY = slideOffset * -updatedPadding
        tvChooseARide.translationY = slideOffset * -updatedPadding
        tvOutstationDestination.translationY = slideOffset * -updatedPadding
        tvBookingDateTime.translationY = slideOffset * -updatedPadding
        tvBookingDateTimeReturn.translationY = slideOffset * -updatedPadding
        vBookingDateTimeHyphen.translationY = slideOffset * -updatedPadding
        vSepBelowBookingDateTime.translationY = slideOffset * -updatedPadding
        tvBookingFor.translationY = slideOffset * -updatedPadding
        viewOnewayRoundTrip.translationY = slideOffset * -updatedPadding
        llOneWay.translationY = slideOffset * -updatedPadding
        ivOnWayTick.translationY = slideOffset * -updatedPadding
        llRoundTrip.translationY = slideOffset * -updatedPadding
        ivRoundTripTick.translationY = slideOffset * -updatedPadding
        recyclerViewVehiclesConfirmRide.translationY = slideOffset * -updatedPadding
        // The progress bar moves a further 10 dp, so at an offset of 1 it sits that much higher
        // than the list.
        progressBar.translationY = slideOffset * -(updatedPadding + dp10Px)
    }

    /**
     * The stored state is what onRegionSelected consults. Collapsed and expanded snap the
     * animation to its ends, and collapsing also scrolls the list back to the top. Intermediate
     * states leave the last slide positions in place.
     */
    fun onSheetStateChanged(newState: Int) {
        sheetState = newState
        when (newState) {
            BottomSheetBehavior.STATE_COLLAPSED -> {
                onSheetSlide(0f)
                recyclerViewVehiclesConfirmRide.smoothScrollToPosition(0)
            }
            BottomSheetBehavior.STATE_EXPANDED -> onSheetSlide(1f)
            else -> {}
        }
    }

    /**
     * Booking labels appear only for a scheduled outstation booking. A missing time shows a prompt
     * string. If dateFormat is null, the text is set to null and the label shows empty.
     */
    fun updateBookingDateTimes() {
        if (view == null) return
        val autoData = listener.autoData ?: return

        if (listener.isScheduled && autoData.serviceTypeSelected.isOutstation) {
            tvBookingFor.visibility = View.VISIBLE
            tvBookingDateTime.visibility = View.VISIBLE
            vSepBelowBookingDateTime.visibility = View.VISIBLE

            val pickupDate = listener.pickupTime
            if (pickupDate != null) {
                tvBookingDateTime.text = listener.dateFormat?.format(pickupDate)
            } else {
                tvBookingDateTime.setText(R.string.home_screen_tv_select_pickup_time)
            }

            // The return label and the hyphen between the two times appear only in round-trip
            // mode.
            if (isRoundTrip) {
                tvBookingDateTimeReturn.visibility = View.VISIBLE
                vBookingDateTimeHyphen.visibility = View.VISIBLE
                val returnDate = listener.returnTime
                if (returnDate != null) {
                    tvBookingDateTimeReturn.text = listener.dateFormat?.format(returnDate)
                } else {
                    tvBookingDateTimeReturn.setText(R.string.home_screen_tv_select_return_time)
                }
            } else {
                tvBookingDateTimeReturn.visibility = View.GONE
                vBookingDateTimeHyphen.visibility = View.GONE
            }
        } else {
            tvBookingFor.visibility = View.GONE
            tvBookingDateTime.visibility = View.GONE
            vBookingDateTimeHyphen.visibility = View.GONE
            tvBookingDateTimeReturn.visibility = View.GONE
            vSepBelowBookingDateTime.visibility = View.GONE
        }
    }

    /**
     * Has no effect until refreshContent has created the adapter, or when the host has no
     * autoData.
     */
    fun loadVehicleList() {
        val autoData = listener.autoData ?: return
        val vehicleList = autoData.getRegionItems(requireContext())
        adapter?.setItems(vehicleList)
    }

    /**
     * Example: bottomPadding 400, headerHeight 120, dp18Px 54 and dp12Px 36 give a list bottom
     * padding of 400 − 210 = 190 px.
     */
    fun setBottomPadding(bottomPadding: Int) {
        // Bottom padding of the list, less the header area above it
        recyclerViewVehiclesConfirmRide.setPadding(
            0, 0, 0,
            bottomPadding - (headerHeight + dp18Px + dp12Px)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Contract the host activity must fulfil. It supplies the booking state (autoData, userData,
     * times, schedule flags, coupon) and carries out navigation such as region selection, pickers,
     * offers and the outstation destination.
     */
    interface InteractionListener {
        fun onRegionsListRequested()
        fun openRegion(region: Region): Boolean
        val selectedRegion: Region?
        fun selectRegion(regionToSelect: Region, userClicked: Boolean, notifyRegions: Boolean): Boolean
        val autoData: AutoData?
        val userData: UserData?
        val pickupLatLng: LatLng?
        fun onRegionChosenAt(lastState: Int, region: Region)
        val dateFormat: DateFormat?
        fun pickBookingTime(isReturn: Int)
        val pickupTime: Date?
        val returnTime: Date?
        val isScheduled: Boolean
        fun refreshBookingTimes()
        /**
         * Minutes added to the current time before checkOutstationSchedule compares it with
         * pickupTime.
         */
        val scheduleOffsetMinutes: Int
        val promoCoupon: PromoCoupon?
        fun openOffers()
        fun openOutstationDestination()

        /**
         * Compared with ScheduleDispatchValues.INSTANT_RENTAL_OUTSTATION.type to decide whether
         * booking times need refreshing.
         */
        val dispatchType: Int
        /**
         * Called only when a trip-type tile click actually changes isRoundTrip.
         */
        fun onTripTypeChanged()
        fun openPickupTimePicker()
    }

    companion object {
        /**
         * Attaches an empty arguments Bundle; the fragment reads nothing from it.
         */
        fun newInstance() = RegionsListFragment().apply {
            arguments = Bundle()
        }
    }
}
