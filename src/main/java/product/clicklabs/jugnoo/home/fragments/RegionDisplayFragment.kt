/*
 * Shows the region the host has selected: a header with name, passenger count, ETA, tab image and
 * fare, and, for outstation and rental service types, a horizontal list of packages with a
 * one-way/round-trip switch. All data comes from the host activity through InteractionListener,
 * which onAttach requires. updateRegionDisplay picks the selected package and trip mode, fills
 * regionPackages through populatePackages and lays out the ConstraintLayout. Tapping another
 * package or the switch calls requestFareEstimate, which shows the progress wheel.
 * showFareEstimate or showFareRange later puts the fare in its place and stops the wheel.
 * selectedPackage and roundTrip are shared by the adapter callback, the switch and every fare
 * request.
 */
package product.clicklabs.jugnoo.home.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.google.android.gms.maps.model.LatLng
import com.mimevo.utils.DiscountedFareTextView
import com.mimevo.utils.applyThemeGradient
import com.squareup.picasso.Picasso
import java.util.ArrayList
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.adapters.RegionPackagesAdapter
import product.clicklabs.jugnoo.apis.ApiFareEstimate
import product.clicklabs.jugnoo.base.BaseFragment
import product.clicklabs.jugnoo.datastructure.AutoData
import product.clicklabs.jugnoo.datastructure.CouponInfo
import product.clicklabs.jugnoo.datastructure.MenuInfoTags
import product.clicklabs.jugnoo.datastructure.PromoCoupon
import product.clicklabs.jugnoo.home.models.Region
import product.clicklabs.jugnoo.retrofit.model.Package
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.utils.ProgressWheel
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * Every view lookup goes through requireView(), so the public methods below throw
 * IllegalStateException if called before onCreateView or after the view is destroyed.
 */
class RegionDisplayFragment : BaseFragment() {

    companion object {
        /**
         * Arguments are set to an empty Bundle; the fragment reads nothing from it and gets its
         * data only from the listener.
         */
        fun newInstance(): RegionDisplayFragment = RegionDisplayFragment().apply {
            arguments = Bundle()
        }

        /**
         * Sits in the companion so it can bind a region header onto any set of views, not just
         * this fragment's own. It writes text, image and fare visibility, and it never touches the
         * progress wheel.
         */
        fun bindRegionHeader(
            context: Context,
            region: Region,
            textViewVehicleName: TextView,
            tvETA: TextView,
            imageViewTab: ImageView,
            tvVehicleFare: TextView,
            tvVehicleFareStrike: TextView
        ) {
            // The bold span covers only the region name; the spacer, icon and count appended below
            // stay regular weight.
            val textViewVehicleNameSb = SpannableStringBuilder(region.getRegionName())
            textViewVehicleNameSb.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                textViewVehicleNameSb.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            with(textViewVehicleName) {
                text = textViewVehicleNameSb
                append("  ")
                // The ImageSpan replaces the single space character with the user icon, so the
                // name line reads like "Sedan  [icon] 4".
                val imageSpan = SpannableStringBuilder(" ").apply {
                    setSpan(
                        ImageSpan(context, R.drawable.ic_user_small_drawable, ImageSpan.ALIGN_BASELINE),
                        0,
                        1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                append(imageSpan)
                append(" ")
                // The passenger count is drawn at 80% of the text size in the theme colour.
                val passengerCount = SpannableStringBuilder(region.getPassengerCount().toString()).apply {
                    setSpan(
                        RelativeSizeSpan(0.8f),
                        0,
                        length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.theme_color)),
                        0,
                        length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                append(passengerCount)
            }

            // The ETA is joined with the "min" string before formatting, so an ETA of "5" is
            // passed into the away format as "5 min".
            tvETA.text = context.getString(R.string.region_display_screen_tv_away_format,
                region.getEta() +" "+ context.getString(R.string.min))
            // With an empty tab URL nothing is loaded, and imageViewTab keeps whatever image it
            // already showed.
            if (!TextUtils.isEmpty(region.getImages().getTabImageUrl())) {
                Picasso.with(context).load(region.getImages().getTabImageUrl()).placeholder(region.getTabPlaceholder()).into(imageViewTab)
            }

            // A fare is shown only when a fare structure exists and the ride type is 0. Every
            // other case falls to the ETA check below.
            if (region.getFareStructure() != null && region.getRideType() == 0) {
                tvVehicleFare.visibility = View.VISIBLE
                tvVehicleFare.text = region.getFareStructure().getDisplayFare(region.getFareFactor(), region, true)
                val str = region.getFareStructure().getStrikeFare(region.getFareFactor(), region, true)
                with(tvVehicleFareStrike) {
                    val stringFareStrike = SpannableStringBuilder(str).apply {
                        setSpan(
                            StrikethroughSpan(),
                            0,
                            length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    text = stringFareStrike
                    // The struck-through fare is made INVISIBLE, which keeps its space, when it is
                    // empty or equals the display fare. For example, display "$10" and strike
                    // "$10" hides it, while display "$8" and strike "$10" shows "$10" crossed out.
                    visibility = if (
                        TextUtils.isEmpty(text.toString())
                        || region.getFareStructure().getDisplayFare(region.getFareFactor(), region, true) == region.getFareStructure().getStrikeFare(region.getFareFactor(), region, true)) View.INVISIBLE else View.VISIBLE
                }
            } else {
                // With no fare to show, an ETA containing a hyphen gets a "--" placeholder.
                // Otherwise the fare view turns invisible but keeps its space.
                if (region.getEta().contains("-", true)) {
                    tvVehicleFare.visibility = View.VISIBLE
                    tvVehicleFare.text = "--"
                    tvVehicleFareStrike.visibility = View.GONE
                } else {
                    tvVehicleFare.visibility = View.INVISIBLE
                    tvVehicleFareStrike.visibility = View.GONE
                }
            }
        }
    }

    private val tag = RegionDisplayFragment::class.java.simpleName

    /**
     * Set in onAttach. Any method that reads it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: InteractionListener

    /**
     * Stays null unless setupPackagesList found both auto data and a region when the view was
     * created. populatePackages uses a safe call, so list refreshes are then skipped.
     */
    private var packagesAdapter: RegionPackagesAdapter? = null
    /**
     * The package whose fare is requested. The adapter reads it back through getSelectedPackage,
     * and it is changed by taps, by populatePackages and by updateRegionDisplay.
     */
    private var selectedPackage: Package? = null
    /**
     * false lists packages with trip type 0 and true lists trip type 1. toggleTripType flips it.
     */
    private var roundTrip: Boolean = false

    /**
     * A single list instance is handed to the adapter and later changed in place, so the adapter
     * sees new contents after notifyDataSetChanged. Assigning a new list would leave the adapter
     * showing the old one.
     */
    private val regionPackages: ArrayList<Package> by lazy { ArrayList<Package>() }

    /**
     * Sets fonts on the header, fare, switch labels and packages header. The name and fare views
     * also get the theme gradient.
     */
    private fun setupTypefaces() {
        requireView().findViewById<TextView>(R.id.textViewVehicleName).apply{
            typeface = Fonts.primaryTypeface(requireContext())
            applyThemeGradient()
        }
        requireView().findViewById<TextView>(R.id.tvETA).typeface = Fonts.primaryTypeface(requireContext())
        requireView().findViewById<TextView>(R.id.tvVehicleFare).apply{
            setTypeface(Fonts.primaryTypeface(requireContext()), Typeface.BOLD)
            applyThemeGradient()
        }
        requireView().findViewById<DiscountedFareTextView>(R.id.tvVehicleFareStrike).typeface = Fonts.primaryTypeface(requireContext())
        requireView().findViewById<TextView>(R.id.tvOneWay).typeface = Fonts.primaryTypeface(requireContext())
        requireView().findViewById<TextView>(R.id.tvRoundTrip).typeface = Fonts.primaryTypeface(requireContext())
        requireView().findViewById<TextView>(R.id.tvOneWayOrRoundTrip).typeface = Fonts.primaryTypeface(requireContext())
        requireView().findViewById<TextView>(R.id.tvPackagesHeader).setTypeface(Fonts.primaryTypeface(requireContext()), Typeface.BOLD)
    }

    /**
     * Creates the adapter once, at view creation. If auto data or region is null at that moment,
     * the recycler view gets no adapter, and no shown code creates one later.
     */
    private fun setupPackagesList() {
        requireView().findViewById<RecyclerView>(R.id.rvPackages).layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        val autoData = listener.getAutoData()
        if (autoData != null && listener.getRegion() != null) {
            packagesAdapter = RegionPackagesAdapter(
                context = requireContext(),
                packages = getPackages(),
                currency = autoData.getCurrency(),
                distanceUnit = autoData.getDistanceUnit(),
                recyclerView = requireView().findViewById(R.id.rvPackages),
                typeface = Fonts.secondaryTypeface(requireContext()),
                onSelectedCallback = object : RegionPackagesAdapter.OnSelectedCallback {
                    override fun onPackageSelected(p: Package) {
                        // Tapping the already selected package opens the fare details. Tapping a
                        // different one makes it the selection and requests its estimate.
                        if (p == selectedPackage) {
                            listener.onFareClicked()
                        } else {
                            selectedPackage = p
                            requestFareEstimate(selectedPackage)
                        }
                    }

                    override fun getSelectedPackage(): Package? {
                        return selectedPackage
                    }
                }
            )

            requireView().findViewById<RecyclerView>(R.id.rvPackages).apply {
                adapter = packagesAdapter
            }


        }
    }

    /**
     * Both fare texts are hidden. The wheel spins only when a package exists, and with null it is
     * stopped and hidden, so no loader waits on a request that never starts.
     */
    private fun setFareLoading(packageSelected: Package?) {
        with(requireView().findViewById<TextView>(R.id.tvVehicleFare)) {
            visibility = View.GONE
        }
        requireView().findViewById<DiscountedFareTextView>(R.id.tvVehicleFareStrike).visibility = View.GONE
        with(requireView().findViewById<ProgressWheel>(R.id.progressBarFare)) {
            if (packageSelected != null) {
                visibility = View.VISIBLE
                spin()
            } else {
                stopSpinning()
                visibility = View.GONE
            }
        }
    }

    /**
     * Flips roundTrip, then moves the pointer view's start and end constraints onto the label of
     * the chosen side and swaps the two label colours. It finishes by refilling the package list
     * for the new mode.
     */
    private fun toggleTripType() {
        this.roundTrip = !roundTrip
        with(ConstraintSet()) {
            // Cloning copies the current constraints, so only the pointer connections set below
            // change.
            clone(requireView().findViewById<ConstraintLayout>(R.id.clRoot))

            if (roundTrip) {
                connect(
                    requireView().findViewById<View>(R.id.viewSwitchPointer).id,
                    ConstraintSet.START,
                    requireView().findViewById<TextView>(R.id.tvRoundTrip).id,
                    ConstraintSet.START
                )
                connect(
                    requireView().findViewById<View>(R.id.viewSwitchPointer).id,
                    ConstraintSet.END,
                    requireView().findViewById<TextView>(R.id.tvRoundTrip).id,
                    ConstraintSet.END
                )

                requireView().findViewById<TextView>(R.id.tvOneWay).apply {
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_color))
                }
                requireView().findViewById<TextView>(R.id.tvRoundTrip).apply {
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.button_text_color))
                }
            } else {
                connect(
                    requireView().findViewById<View>(R.id.viewSwitchPointer).id,
                    ConstraintSet.START,
                    requireView().findViewById<TextView>(R.id.tvOneWay).id,
                    ConstraintSet.START
                )
                connect(
                    requireView().findViewById<View>(R.id.viewSwitchPointer).id,
                    ConstraintSet.END,
                    requireView().findViewById<TextView>(R.id.tvOneWay).id,
                    ConstraintSet.END
                )

                requireView().findViewById<TextView>(R.id.tvOneWay).apply {
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.button_text_color))
                }
                requireView().findViewById<TextView>(R.id.tvRoundTrip).apply {
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_color))
                }
            }

            // The transition must begin before applyTo so that the constraint change is animated
            // instead of jumping.
            TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.clRoot))
            applyTo(requireView().findViewById(R.id.clRoot))

            // populatePackages resets selectedPackage to the first package of the new trip type,
            // or to null when there is none.
            listener.getRegion()?.let { populatePackages(it, roundTrip) }
        }
    }

    /**
     * Does nothing when auto data or region is null, and in that case the loading state is not
     * shown either. Otherwise it stores the package on the auto data, shows the wheel and starts
     * the fetch through the listener's ApiFareEstimate.
     */
    private fun requestFareEstimate(selectedPackage: Package?) {
        // The loader flag reads the service type from the global Data.autoData, not from the
        // listener's auto data used below.
        val showLoader = Data.getLoaderCount(requireContext()) > 0 && !Data.autoData.getSelectedServiceType().isLoaderSuppressed()
        val autoData = listener.getAutoData()
        if (autoData != null) {
            listener.getRegion()?.let { region ->
                autoData.setTravelPackage(selectedPackage)
                setFareLoading(selectedPackage)
                listener.getFareEstimate().fetchFareEstimate(
                    autoData.getSearchLatLng(),
                    autoData.getCurrentLatLng(),
                    listener.getPendingPoints(false),
                    0,
                    true,
                    region,
                    CouponInfo(-1, ""),
                    selectedPackage,
                    "c_fero",
                    false,
                    false,
                    false,
                    showLoader
                )
            }
        }
    }

    /**
     * Filters the region's packages by trip type. Packages whose trip type is neither 0 nor 1 are
     * never listed. For example, types [0, 1, 0] with roundTrip false give two entries.
     */
    private fun populatePackages(region: Region, roundTrip: Boolean) {
        with(getPackages()) {
            clear()
            region.getPackages().forEach { packageItem ->
                when {
                    roundTrip && packageItem.getTripType() == 1 -> add(packageItem)
                    !roundTrip && packageItem.getTripType() == 0 -> add(packageItem)
                }
            }
        }
        // The first matching package becomes the selection. An empty list gives null, and
        // setFareLoading then stops the wheel.
        selectedPackage = if (getPackages().size > 0) getPackages()[0] else null
        packagesAdapter?.notifyDataSetChanged()
    }

    /**
     * Calls toggleTripType, so each call flips the mode instead of forcing one-way. The hiding of
     * the fare and wheel is posted so it runs after the current work on the main thread.
     */
    private fun resetTripSwitch() {
        toggleTripType()
        requireView().findViewById<ConstraintLayout>(R.id.clRoot).post {
            with(requireView().findViewById<TextView>(R.id.tvVehicleFare)) {
                visibility = View.GONE
            }
            with(requireView().findViewById<ProgressWheel>(R.id.progressBarFare)) {
                stopSpinning()
                visibility = View.GONE
            }
        }
    }


    /**
     * The ETA, fare and strike fare share one listener, so tapping any of them calls
     * onFareClicked.
     */
    private fun setupClickListeners() {
        val fareClickListener = View.OnClickListener{
            listener.onFareClicked()
        }

        requireView().findViewById<TextView>(R.id.tvETA).setOnClickListener(fareClickListener)
        requireView().findViewById<TextView>(R.id.tvVehicleFare).setOnClickListener(fareClickListener)
        requireView().findViewById<DiscountedFareTextView>(R.id.tvVehicleFareStrike).setOnClickListener(fareClickListener)
        // The request is posted, and selectedPackage is read when it runs, so it uses the package
        // that toggleTripType's refill just chose.
        requireView().findViewById<View>(R.id.viewSwitchBg).setOnClickListener {
            toggleTripType()
            requireView().findViewById<ConstraintLayout>(R.id.clRoot).post {
                requestFareEstimate(selectedPackage)
            }
        }
        requireView().findViewById<ImageView>(R.id.imageViewOffersSelection).setOnClickListener {
            listener.onOffersClicked()
        }
    }


    /**
     * The tick is checked first, against the offers icon's visibility as it stands before this
     * method changes it.
     */
    fun updateOffersVisibility(regionSelected: Region?) {
        updateOffersTick(listener.getPromoCoupon())
        // The offers icon appears only when the OFFERS menu tag is on, a region is given, its ride
        // type is not 1, and it is neither rental nor outstation. Otherwise both icon and tick are
        // made invisible.
        if (Data.isMenuTagEnabled(MenuInfoTags.OFFERS) && regionSelected != null && regionSelected.getRideType() != 1 &&
            regionSelected.getServiceType() != ServiceTypeValue.RENTAL.getType() &&
            regionSelected.getServiceType() != ServiceTypeValue.OUTSTATION.getType()
        ) {
            requireView().findViewById<ImageView>(R.id.imageViewOffersSelection).visibility = View.VISIBLE
        } else {
            with(requireView().findViewById<ImageView>(R.id.imageViewOffersSelection)) {
                visibility = View.INVISIBLE
            }
            with(requireView().findViewById<ImageView>(R.id.ivOffersSelectionTick)) {
                visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The tick shows only for a coupon with a positive id while the offers icon is visible. A null
     * coupon or an id of 0 leaves it hidden.
     */
    fun updateOffersTick(promoCoupon: PromoCoupon?) {
        requireView().findViewById<ImageView>(R.id.ivOffersSelectionTick).visibility = View.INVISIBLE
        if (promoCoupon != null && requireView().findViewById<ImageView>(R.id.imageViewOffersSelection).visibility == View.VISIBLE &&
            promoCoupon.getId() > 0
        ) {
            with(requireView().findViewById<ImageView>(R.id.ivOffersSelectionTick)) {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Writes the formatted fare and stops the wheel. When the
     * "customer_currency_code_with_fare_estimate" pref is 1 (default 0), the currency is appended
     * in brackets. The strike fare hidden by setFareLoading stays hidden.
     */
    fun showFareEstimate(currency: String, fare: Double, rideDistance: Double, rideDistanceUnit: String, rideTime: Double,
                         rideTimeUnit: String, poolFareId: Int, convenienceCharge: Double, text: String, tollCharge: Double) {
        with(requireView().findViewById<TextView>(R.id.tvVehicleFare)) {
            visibility = View.VISIBLE
            with(this) {
                this.text = Utils.formatCurrencyAmount(currency, fare)
                if (Prefs.with(this@RegionDisplayFragment.context).getInt("customer_currency_code_with_fare_estimate",0) == 1) {
                    append(" ")
                    append(getString(R.string.region_display_screen_tv_bracket_in_format,currency))
                }
            }
        }
        with(requireView().findViewById<ProgressWheel>(R.id.progressBarFare)) {
            stopSpinning()
            visibility = View.GONE
        }
    }

    /**
     * Shows a range built as formatted min, " - ", formatted max, with the same bracketed currency
     * suffix rule as showFareEstimate.
     */
    fun showFareRange(currency: String, minFare: String, maxFare: String, convenienceCharge: Double, tollCharge: Double) {
        with(requireView().findViewById<TextView>(R.id.tvVehicleFare)) {
            visibility = View.VISIBLE
            text = Utils.formatCurrencyText(currency, minFare) + " - " + Utils.formatCurrencyText(currency, maxFare)
            if (Prefs.with(this@RegionDisplayFragment.context).getInt("customer_currency_code_with_fare_estimate",0) == 1) {
                append(" ")
                append(getString(R.string.region_display_screen_tv_bracket_in_format,currency))
            }
        }
        with(requireView().findViewById<ProgressWheel>(R.id.progressBarFare)) {
            stopSpinning()
            visibility = View.GONE
        }
    }

    /**
     * The height is the bottom margin of vBottomEmpty in pixels. A value of 0 stands for a default
     * of 115dp.
     */
    fun setBottomOffset(confirmOptionsHeight: Int) {
        with(ConstraintSet()) {
            clone(requireView().findViewById<ConstraintLayout>(R.id.clRoot))
            val offset = if(confirmOptionsHeight == 0) Utils.dpToPx(requireContext(),115F) else confirmOptionsHeight
            connect(requireView().findViewById<View>(R.id.vBottomEmpty).id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, offset)
            applyTo(requireView().findViewById(R.id.clRoot))
        }
    }


    /**
     * Returns true only when a region and a selected package exist and the service type is
     * outstation or rental, and in that case the request has been started. Every other case
     * returns false and sends nothing.
     */
    fun tryRequestFare(): Boolean {
        listener.getRegion()?.let { region ->
            if (selectedPackage != null && (region.getServiceType() == ServiceTypeValue.OUTSTATION.getType() ||
                        region.getServiceType() == ServiceTypeValue.RENTAL.getType())
            ) {
                requestFareEstimate(selectedPackage)
                return true
            }
        }
        return false
    }


    /**
     * The hosting context must implement InteractionListener, otherwise attaching throws
     * IllegalStateException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? InteractionListener
            ?: throw IllegalStateException("context not implementing RegionDisplayFragment.InteractionListener")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_region_display, container, false)
    }

    /**
     * All three steps look up views through requireView(), so they run here rather than in
     * onCreateView. setupPackagesList also needs the listener set in onAttach.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTypefaces()
        setupClickListeners()
        setupPackagesList()
    }
    /**
     * Binds the header, chooses the package and trip mode per service type, sizes the image, sets
     * constraints and then switch visibility. It starts no fare request itself.
     */
    fun updateRegionDisplay(confirmOptionsHeight: Int) {
        listener.getRegion()?.let { region ->
            bindRegionHeader(
                context = requireContext(),
                region = region,
                textViewVehicleName = requireView().findViewById(R.id.textViewVehicleName),
                tvETA = requireView().findViewById(R.id.tvETA),
                imageViewTab = requireView().findViewById(R.id.imageViewTab),
                tvVehicleFare = requireView().findViewById(R.id.tvVehicleFare),
                tvVehicleFareStrike = requireView().findViewById(R.id.tvVehicleFareStrike)
            )

            // true only when both one-way and round-trip packages exist
            val isOneWayAvailable: Boolean

            // When both a one-way and a round-trip package exist, it starts in one-way mode with
            // the switch shown. Otherwise it takes whichever exists, preferring one-way, and
            // roundTrip follows that package; only a round-trip package gives roundTrip true with
            // no switch.
            if (region.getServiceType() == ServiceTypeValue.OUTSTATION.getType()) {
                val oneWayPackage = region.getPackageByTripType(0)
                val roundTripPackage = region.getPackageByTripType(1)

                isOneWayAvailable = oneWayPackage != null && roundTripPackage != null

                if (isOneWayAvailable) {
                    roundTrip = false
                    selectedPackage = oneWayPackage
                } else {
                    selectedPackage = oneWayPackage ?: roundTripPackage
                    roundTrip = selectedPackage?.getTripType() == 1
                }

                // The wheel spins if a package was found, waiting for a request made through
                // tryRequestFare or a package tap.
                setFareLoading(selectedPackage)

                requireView().findViewById<Group>(R.id.groupPackages).visibility = View.VISIBLE
                populatePackages(region, roundTrip)
            } else if (region.getServiceType() == ServiceTypeValue.RENTAL.getType()) {
                // Rental starts from the region's default package and never shows the switch.
                // roundTrip follows the default's trip type, or false when there is none.
                selectedPackage = region.getDefaultPackage()
                isOneWayAvailable = false
                roundTrip = selectedPackage?.getTripType() == 1

                setFareLoading(selectedPackage)

                requireView().findViewById<Group>(R.id.groupPackages).visibility = View.VISIBLE
                populatePackages(region, roundTrip)
            } else {
                // Other service types have no packages: the wheel stops and the list contents are
                // cleared.
                isOneWayAvailable = false
                with(requireView().findViewById<ProgressWheel>(R.id.progressBarFare)) {
                    stopSpinning()
                    visibility = View.GONE
                }

                // hide packages
                requireView().findViewById<Group>(R.id.groupPackages).visibility = View.GONE
                getPackages().clear()
            }

            // The image shrinks to 86x52dp when the switch is shown, else 120x72dp. Assigning
            // layoutParams back makes the view lay out again with the new size.
            requireView().findViewById<ImageView>(R.id.imageViewTab).layoutParams.apply {
                height = Utils.dpToPx(requireContext(), if (isOneWayAvailable) 52f else 72f)
                width = Utils.dpToPx(requireContext(), if (isOneWayAvailable) 86f else 120f)
                requireView().findViewById<ImageView>(R.id.imageViewTab).layoutParams = this
            }

            with(ConstraintSet()) {
                clone(requireView().findViewById<ConstraintLayout>(R.id.clRoot))
                // Same bottom offset as setBottomOffset. For ride type 1, the second connect
                // replaces it with 175dp.
                val offset = if(confirmOptionsHeight == 0) Utils.dpToPx(requireContext(),115F) else confirmOptionsHeight
                connect(requireView().findViewById<View>(R.id.vBottomEmpty).id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, offset)
                if (region.getRideType() == 1) {
                    connect(requireView().findViewById<View>(R.id.vBottomEmpty).id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, Utils.dpToPx(requireContext(),175F))
                }
                // With the switch shown, the image hangs from the name's start with its end
                // cleared. Otherwise it is centred between the parent edges.
                if (isOneWayAvailable) {
                    // 1. Header image: override default end rule so only START is used
                    connect(requireView().findViewById<ImageView>(R.id.imageViewTab).id, ConstraintSet.START, requireView().findViewById<TextView>(R.id.textViewVehicleName).id, ConstraintSet.START)
                    clear(requireView().findViewById<ImageView>(R.id.imageViewTab).id, ConstraintSet.END)

                    // 2. Trip type toggle: reset to default OneWay layout
                    connect(requireView().findViewById<View>(R.id.viewSwitchPointer).id, ConstraintSet.START, requireView().findViewById<TextView>(R.id.tvOneWay).id, ConstraintSet.START)
                    connect(requireView().findViewById<View>(R.id.viewSwitchPointer).id, ConstraintSet.END, requireView().findViewById<TextView>(R.id.tvOneWay).id, ConstraintSet.END)
                    requireView().findViewById<TextView>(R.id.tvOneWay).apply {
                        setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                    }
                    requireView().findViewById<TextView>(R.id.tvRoundTrip).apply {
                        setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_color))
                    }
                }else{
                    connect(requireView().findViewById<ImageView>(R.id.imageViewTab).id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                    connect(requireView().findViewById<ImageView>(R.id.imageViewTab).id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                }
                applyTo(requireView().findViewById(R.id.clRoot))
            }

            // Posted so the labels update after the constraints above are applied. isRoundTrip is
            // only true when the selected service type reports showsTripTypeLabel.
            requireView().findViewById<ConstraintLayout>(R.id.clRoot).post {
                val isRoundTrip = listener.getAutoData()?.run {
                    getSelectedServiceType()?.showsTripTypeLabel() == true
                } ?: false

                requireView().findViewById<TextView>(R.id.tvOneWayOrRoundTrip).also {
                    // The single trip-type label appears only when there is no switch. Its text is
                    // the two-way string for trip type 1 and the one-way string otherwise,
                    // including when no package is selected.
                    val shouldShow = isRoundTrip && !isOneWayAvailable
                    it.visibility = if (shouldShow) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    val isSelectedRoundTrip = selectedPackage?.getTripType() == 1
                    it.text = getString(if (isSelectedRoundTrip) R.string.region_display_screen_tv_two_way else R.string.region_display_screen_tv_one_way)
                }

                requireView().findViewById<Group>(R.id.groupOneWayRoundTrip).visibility = if (isOneWayAvailable) View.VISIBLE else View.GONE

            }

            // Offers run last, after the region is bound, for the same region.
            updateOffersVisibility(region)
        }
    }


    /**
     * Always returns the same lazily created list that the adapter holds.
     */
    private fun getPackages(): ArrayList<Package> {
        return regionPackages
    }

    /**
     * Trip-type changes and region resets both go through resetTripSwitch, so each one flips the
     * current mode.
     */
    fun onTripTypeChanged() {
        resetTripSwitch()
    }

    fun onRegionReset() {
        resetTripSwitch()
    }

    /**
     * Implemented by the host activity. getAutoData and getRegion may return null, and every
     * caller here skips its work when they do.
     */
    interface InteractionListener {
        fun getAutoData(): AutoData?
        fun getRegion(): Region?
        fun getFareEstimate(): ApiFareEstimate
        fun getPromoCoupon(): PromoCoupon?
        fun getPendingPoints(pendingOnly: Boolean): ArrayList<LatLng>
        /**
         * Called on taps of the ETA, fare or strike fare, and on a second tap of the selected
         * package.
         */
        fun onFareClicked()
        fun onOffersClicked()
    }


}
