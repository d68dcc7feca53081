/*
 * Shows a ride's fare summary as a list of one or two ride rows, plus a list of booking rules
 * shown beneath them. A second row, for the return leg, appears only for outstation round trips.
 * The hosting activity supplies all trip data through InteractionListener, and onAttach makes that
 * host mandatory. Binding a row fills in its addresses and booking times, then the fare, the fare
 * breakdown and the tax rows, and finally the estimated distance and duration. Along the way the
 * row adds its rules to a list that both rows share. Expansion state is kept per row in
 * fareDetailsExpanded, indexed by adapter position, so that list has to be rebuilt whenever the
 * number of rows changes.
 */
package product.clicklabs.jugnoo.home.fragments

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mimevo.utils.DiscountedFareTextView
import com.mimevo.utils.applyThemeGradient
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Date
import java.util.Locale
import kotlin.math.floor
import product.clicklabs.jugnoo.R as JugnooR
import product.clicklabs.jugnoo.base.BaseFragment
import product.clicklabs.jugnoo.datastructure.AutoData
import product.clicklabs.jugnoo.datastructure.FareStructure
import product.clicklabs.jugnoo.datastructure.UserData
import product.clicklabs.jugnoo.home.adapters.OutstationRulesAdapter
import product.clicklabs.jugnoo.home.models.Region
import product.clicklabs.jugnoo.retrofit.model.Package
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Log
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * Must be attached to a Context that implements InteractionListener. Views are looked up again on
 * each bind, so no view references outlive a bind.
 */
class FareSummaryFragmentNew : BaseFragment() {

    /**
     * Assigned in onAttach. Reading it before then throws UninitializedPropertyAccessException,
     * and every bind path reads it.
     */
    private lateinit var listener: InteractionListener

    private val className = FareSummaryFragmentNew::class.java.simpleName

    /**
     * Uses at most one decimal place and always a dot separator, whatever the device locale. For
     * example, 12345 metres divided by 1000 is 12.345, which prints as "12.3".
     */
    private val distanceFormat by lazy { DecimalFormat("#.#", DecimalFormatSymbols(Locale.ENGLISH)) }

    /**
     * Prints whole numbers only. Days, hours and minutes are floored before they get here, so
     * nothing is rounded; 2.0 prints as "2".
     */
    private val integerFormat by lazy { DecimalFormat("#", DecimalFormatSymbols(Locale.ENGLISH)) }

    /**
     * Shared by both rows and fed to rulesAdapter. It is cleared when the one-way row binds, and
     * the return row's own rules are trimmed before it rebinds.
     */
    private val rules = arrayListOf<String>()
    /**
     * Holds the list size after the one-way row has added rules 4–7. A return-row bind trims the
     * list back to this index. While the value is still 0, a return-row bind clears the whole
     * list.
     */
    private var oneWayRulesCount = 0
    /**
     * Created in onViewCreated and null before that. Only the one-way row's bind refreshes it with
     * the current rules.
     */
    private var rulesAdapter: OutstationRulesAdapter? = null

    /**
     * Drives rvTripDetails. The view holders' collapse clicks and refreshTripDetails call back
     * into it.
     */
    private var rideAdapter: FareSummaryRideAdapter? = null

    /**
     * Holds one flag per ride row, where true means the fare components are shown.
     * refreshExpandedStates rebuilds it, the collapse icon toggles entries, and bindItem appends
     * an entry when a position is beyond its end.
     */
    private val fareDetailsExpanded = arrayListOf<Boolean>()

    /**
     * Adds the availability rule only when the pref flag equals 1. It runs right after rule 1 is
     * seeded, so it becomes the second rule.
     */
    private fun addAvailabilityRule() {
        if (Prefs.with(requireContext()).getInt("service_availability_time_enabled", 0) == 1) {
            val serviceAvailabilityStartTime = Prefs.with(requireContext()).getString("service_availability_start_time", "")
            val serviceAvailabilityEndTime = Prefs.with(requireContext()).getString("service_availability_end_time", "")
            // Default range, used unless both the start and end prefs are non-empty. Both values
            // pass through DateOperations.convertToAmPmTime.
            var availabilityTimeRange = "6:00 AM " + getString(R.string.fare_summary_screen_tv_to_wo) + " 11:00 PM"
            if (!TextUtils.isEmpty(serviceAvailabilityStartTime) && !TextUtils.isEmpty(serviceAvailabilityEndTime)) {
                availabilityTimeRange = DateOperations.convertToAmPmTime(serviceAvailabilityStartTime) + " " + getString(R.string.fare_summary_screen_tv_to_wo) + " " + DateOperations.convertToAmPmTime(serviceAvailabilityEndTime)
            }
            rules.add(getString(R.string.fare_summary_screen_tv_outstation_booking_can_be_made_from) + " " + availabilityTimeRange)
        }
    }

    /**
     * Appends the text at 70% of the TextView's size, after whatever text is already there. Each
     * caller sets the base label first, so rebinding a recycled row does not stack suffixes.
     */
    private fun appendSmallText(textView: TextView, text: String) {
        val spannable = SpannableStringBuilder(text)
        spannable.setSpan(RelativeSizeSpan(0.7f), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.append(spannable)
    }

    /**
     * Zero or negative tax hides both tax rows. With the GST split pref set to 1, the tax is
     * halved into two rows. For example, 18% and 90.0 become CGST (9%) and SGST/UTGST (9%), each
     * showing 45.0. Otherwise a single row is shown and the second group is hidden.
     */
    private fun bindTaxRows(
        rootView: View,
        currencyCode: String,
        taxPercent: Double,
        taxValue: Double
    ) {
        if (taxValue <= 0.0) {
            rootView.findViewById<Group>(JugnooR.id.groupNetTax1).visibility = View.GONE
            rootView.findViewById<Group>(JugnooR.id.groupNetTax2).visibility = View.GONE
            return
        }

        // Both halves use the same percentage and amount, so the two rows always match.
        if (Prefs.with(requireContext()).getInt("gst_tax_split_enabled", 0) == 1) {
            val halfPercent = taxPercent / 2.0
            val halfValue = taxValue / 2.0
            val leftLabel = getString(R.string.cgst) + " (" + Utils.getDecimalFormat().format(halfPercent) + "%)"
            val rightLabel = getString(R.string.sgst_utgst) + " (" + Utils.getDecimalFormat().format(halfPercent) + "%)"

            rootView.findViewById<TextView>(JugnooR.id.tvNetTax1).text = leftLabel
            rootView.findViewById<TextView>(JugnooR.id.tvNetTax2).text = rightLabel
            rootView.findViewById<TextView>(JugnooR.id.tvNetTaxValue1).text =
                Utils.getCurrencySymbol(currencyCode) + Utils.getMoneyDecimalFormat().format(halfValue)
            rootView.findViewById<TextView>(JugnooR.id.tvNetTaxValue2).text =
                Utils.getCurrencySymbol(currencyCode) + Utils.getMoneyDecimalFormat().format(halfValue)
            rootView.findViewById<Group>(JugnooR.id.groupNetTax1).visibility = View.VISIBLE
            rootView.findViewById<Group>(JugnooR.id.groupNetTax2).visibility = View.VISIBLE
        } else {
            // The percentage goes into the label through Double's toString, so 5.0 appears as
            // "5.0%". A percentage of zero or less drops the bracket entirely.
            val singleLabel = if (Utils.compareDouble(taxPercent, 0.0) > 0) {
                getString(R.string.fare_summary_screen_tv_net_tax) + " (" + taxPercent + "%)"
            } else {
                getString(R.string.fare_summary_screen_tv_net_tax)
            }
            rootView.findViewById<TextView>(JugnooR.id.tvNetTax1).text = singleLabel
            rootView.findViewById<TextView>(JugnooR.id.tvNetTaxValue1).text =
                Utils.formatCurrencyAmount(currencyCode, taxValue)
            rootView.findViewById<Group>(JugnooR.id.groupNetTax1).visibility = View.VISIBLE
            rootView.findViewById<Group>(JugnooR.id.groupNetTax2).visibility = View.GONE
        }
    }

    /**
     * Only Package or FareStructure fill the eight rates. Both branches read the same property
     * names. For null or any other type, every rate counts as 0, which hides all four rate rows
     * and leaves the base fare label without a suffix. Rows: tvPerKmValue shows farePerKm,
     * tvPerKmValue2 shows farePerKm2, tvPerMinValue shows farePerMin and tvPerMinValue2 shows
     * farePerMin2. Their "after" suffixes come from the matching threshold properties.
     */
    private fun bindFareDetails(
        rootView: View,
        currencyCode: String,
        distanceUnit: String,
        fareSource: Any?
    ) {
        var perKmSlab1: Double? = null
        var perMinSlab1: Double? = null
        var baseFareKm: Double? = null
        var perKmApplicableAfterKm1: Double? = null
        var perKm: Double? = null
        var perKmSlab2: Double? = null
        var perMin: Double? = null
        var perMinApplicableAfterMin1: Double? = null

        when (fareSource) {
            is Package -> {
                perKmSlab1 = fareSource.perKmThresholdDistance
                perMinSlab1 = fareSource.perMinThresholdTime
                baseFareKm = fareSource.farePerKm
                perKmApplicableAfterKm1 = fareSource.perKmThresholdDistance2
                perKm = fareSource.farePerKm2
                perKmSlab2 = fareSource.farePerMin
                perMin = fareSource.perMinThresholdTime2
                perMinApplicableAfterMin1 = fareSource.farePerMin2
            }
            is FareStructure -> {
                perKmSlab1 = fareSource.perKmThresholdDistance
                perMinSlab1 = fareSource.perMinThresholdTime
                baseFareKm = fareSource.farePerKm
                perKmApplicableAfterKm1 = fareSource.perKmThresholdDistance2
                perKm = fareSource.farePerKm2
                perKmSlab2 = fareSource.farePerMin
                perMin = fareSource.perMinThresholdTime2
                perMinApplicableAfterMin1 = fareSource.farePerMin2
            }
        }

        // Builds a smaller second line for the base fare label, made of the "including" string, a
        // distance part, "and", and a time part. For example, farePerKm 10 with a 5 km threshold
        // and farePerMin 2 with a 15 min threshold gives "including 5km and 15min" in the resource
        // wording.
        var addAnd = false
        var baseFareFormat = ""
        baseFareFormat += "\n"
        baseFareFormat += getString(R.string.fare_summary_screen_tv_including)

        // The distance part uses perKmThresholdDistance when both it and farePerKm are positive.
        // Otherwise it falls back to perKmThresholdDistance2, if that and farePerKm2 are positive.
        if ((baseFareKm ?: 0.0) > 0 && (perKmSlab1 ?: 0.0) > 0) {
            addAnd = true
            baseFareFormat += " "
            baseFareFormat += Utils.getDecimalFormat().format(perKmSlab1)
            baseFareFormat += distanceUnit
            baseFareFormat += " "
        } else if ((perKm ?: 0.0) > 0 && (perKmApplicableAfterKm1 ?: 0.0) > 0) {
            addAnd = true
            baseFareFormat += " "
            baseFareFormat += Utils.getDecimalFormat().format(perKmApplicableAfterKm1)
            baseFareFormat += distanceUnit
            baseFareFormat += " "
        }

        // The time part uses perMinThresholdTime with farePerMin, or else perMinThresholdTime2
        // with farePerMin2. "and" is inserted only when a distance part was already written.
        if ((perKmSlab2 ?: 0.0) > 0 && (perMinSlab1 ?: 0.0) > 0) {
            if (addAnd)
                baseFareFormat += getString(R.string.fare_summary_screen_tv_and)
            addAnd = true
            baseFareFormat += " "
            baseFareFormat += Utils.getDecimalFormat().format(perMinSlab1)
            baseFareFormat += getString(R.string.min)
        } else if ((perMinApplicableAfterMin1 ?: 0.0) > 0 && (perMin ?: 0.0) > 0) {
            if (addAnd)
                baseFareFormat += getString(R.string.fare_summary_screen_tv_and)
            addAnd = true
            baseFareFormat += " "
            baseFareFormat += Utils.getDecimalFormat().format(perMin)
            baseFareFormat += getString(R.string.min)
        }

        // Resetting the label before appending keeps the suffix from repeating across rebinds.
        rootView.findViewById<TextView>(JugnooR.id.tvBaseFare).text = getString(R.string.fare_summary_screen_tv_base_fare)
        // The suffix is appended only if a distance or time part was actually added. Otherwise the
        // "including" text alone would be left dangling.
        if (addAnd) {
            appendSmallText(rootView.findViewById(JugnooR.id.tvBaseFare), baseFareFormat)
        }

        // The label is "per" plus the unit label taken from the fare structure's distance unit. It
        // gets an "after N" suffix when perKmThresholdDistance is positive.
        rootView.findViewById<TextView>(JugnooR.id.tvPerKm).text = getString(R.string.per_format, Utils.getDistanceUnitLabel(distanceUnit))

        if ((perKmSlab1 ?: 0.0) > 0) {
            var afterKmFormat = ""
            afterKmFormat += "\n"
            afterKmFormat += getString(R.string.fare_summary_screen_tv_after_km_format, Utils.getDecimalFormat().format(perKmSlab1))

            appendSmallText(rootView.findViewById(JugnooR.id.tvPerKm), afterKmFormat)
        }

        rootView.findViewById<TextView>(JugnooR.id.tvPerKmValue).text = Utils.formatCurrencyValue(currencyCode, baseFareKm ?: 0.0, false)
        // The first distance row is shown only for a positive farePerKm.
        rootView.findViewById<Group>(JugnooR.id.groupPerKm).visibility = if ((baseFareKm ?: 0.0) > 0) View.VISIBLE else View.GONE

        rootView.findViewById<TextView>(JugnooR.id.tvPerKm2).text = getString(R.string.per_format, Utils.getDistanceUnitLabel(distanceUnit))

        if ((perKmApplicableAfterKm1 ?: 0.0) > 0) {
            var afterKm2Format = ""
            afterKm2Format += "\n"
            afterKm2Format += getString(R.string.fare_summary_screen_tv_after_km_format, Utils.getDecimalFormat().format(perKmApplicableAfterKm1))

            appendSmallText(rootView.findViewById(JugnooR.id.tvPerKm2), afterKm2Format)
        }

        rootView.findViewById<TextView>(JugnooR.id.tvPerKmValue2).text = Utils.formatCurrencyValue(currencyCode, perKm ?: 0.0, false)
        // The second distance row is shown only when farePerKm2 is positive and differs from
        // farePerKm. Rates of 12 and 12 show one row; 12 and 10 show two.
        rootView.findViewById<Group>(JugnooR.id.groupPerKm2).visibility =
            if ((perKm ?: 0.0) > 0 && (perKm ?: 0.0) != (baseFareKm ?: 0.0)) View.VISIBLE else View.GONE

        rootView.findViewById<TextView>(JugnooR.id.tvPerMin).text = getString(R.string.fare_summary_screen_tv_per_min)

        if ((perMinSlab1 ?: 0.0) > 0) {
            var afterMinFormat = ""
            afterMinFormat += "\n"
            afterMinFormat += getString(R.string.fare_summary_screen_tv_after_min_format, Utils.getDecimalFormat().format(perMinSlab1))

            appendSmallText(rootView.findViewById(JugnooR.id.tvPerMin), afterMinFormat)
        }

        rootView.findViewById<TextView>(JugnooR.id.tvPerMinValue).text = Utils.formatCurrencyValue(currencyCode, perKmSlab2 ?: 0.0, false)
        // The first time row is shown only for a positive farePerMin.
        rootView.findViewById<Group>(JugnooR.id.groupPerMin).visibility = if ((perKmSlab2 ?: 0.0) > 0) View.VISIBLE else View.GONE

        rootView.findViewById<TextView>(JugnooR.id.tvPerMin2).text = getString(R.string.fare_summary_screen_tv_per_min)

        if ((perMin ?: 0.0) > 0) {
            var afterMin2Format = ""
            afterMin2Format += "\n"
            afterMin2Format += getString(R.string.fare_summary_screen_tv_after_min_format, Utils.getDecimalFormat().format(perMin))

            appendSmallText(rootView.findViewById(JugnooR.id.tvPerMin2), afterMin2Format)
        }

        rootView.findViewById<TextView>(JugnooR.id.tvPerMinValue2).text = Utils.formatCurrencyValue(currencyCode, perMinApplicableAfterMin1 ?: 0.0, false)
        // Like the distance rows, the second time row is hidden when farePerMin2 equals farePerMin
        // or is not positive.
        rootView.findViewById<Group>(JugnooR.id.groupPerMin2).visibility =
            if ((perMinApplicableAfterMin1 ?: 0.0) > 0 && (perMinApplicableAfterMin1 ?: 0.0) != (perKmSlab2 ?: 0.0)) View.VISIBLE else View.GONE
    }

    /**
     * Binds one row, and does nothing unless both user data and auto data are present. Rule order
     * matters. The one-way row clears rules and seeds rule 1 plus the availability rule.
     * bindRegionFares then appends the fare rules. Rules 4–7 come last, followed by a single
     * adapter refresh. The return row drops the rules it added before, then appends fare rules to
     * the same list without refreshing the adapter.
     */
    private fun bindTripDetails(rootView: View, isRoundTrip: Boolean) {
        // If either user data or auto data is null, the row and the rules are left exactly as the
        // previous bind left them.
        listener.getUserData()?.let {
            listener.getAutoData()?.let { autoData ->
                if (!isRoundTrip) {
                    rules.clear()
                    rules.add(getString(R.string.fare_summary_screen_tv_rule_1))
                    addAvailabilityRule()
                } else if (rules.size > oneWayRulesCount) {
                    rules.subList(oneWayRulesCount, rules.size).clear()
                }

                // Booking times come first; the return row reads the end date as its own booking
                // time.
                bindBookingDateTime(rootView, isRoundTrip)

                // The return row swaps the addresses of the outbound row: remarks become pickup
                // and the searched address becomes drop.
                if (isRoundTrip) {
                    rootView.findViewById<TextView>(JugnooR.id.tvTripOneWay).setText(R.string.fare_summary_screen_tv_return_trip)
                    rootView.findViewById<TextView>(JugnooR.id.tvRidePickupReturn).setText(R.string.fare_summary_screen_tv_return_only)
                    rootView.findViewById<TextView>(JugnooR.id.tvRidePickupReturn).visibility = View.VISIBLE
                    rootView.findViewById<AppCompatTextView>(JugnooR.id.tvPickup).text = autoData.getRemarks()
                    rootView.findViewById<AppCompatTextView>(JugnooR.id.tvDrop).text = autoData.getSearchAddress(autoData.searchLatLng)
                } else {
                    // For outstation trips where the host's isRoundTrip is false, one row covers
                    // both legs. Its booking line shows both dates and its duration spans them,
                    // which is why it takes the return-trip title. When isRoundTrip is true, this
                    // row is the outbound leg.
                    rootView.findViewById<TextView>(JugnooR.id.tvTripOneWay).setText(
                        if (listener.isOutstation()) {
                            if (listener.isRoundTrip()) R.string.fare_summary_screen_tv_one_way else R.string.fare_summary_screen_tv_return_trip
                        } else
                            R.string.fare_summary_screen_tv_one_way
                    )
                    rootView.findViewById<TextView>(JugnooR.id.tvRidePickupReturn).setText(R.string.fare_summary_screen_tv_pickup)
                    // The pickup label shows on non-outstation rows, and on outstation rows only
                    // for round trips.
                    rootView.findViewById<TextView>(JugnooR.id.tvRidePickupReturn).visibility =
                        if (if (listener.isOutstation()) listener.isRoundTrip() else true) View.VISIBLE else View.GONE
                    rootView.findViewById<AppCompatTextView>(JugnooR.id.tvPickup).text = autoData.getSearchAddress(autoData.searchLatLng)
                    rootView.findViewById<AppCompatTextView>(JugnooR.id.tvDrop).text = autoData.remarks
                }

                listener.getRegion()?.let { region ->
                    val fareDetails = if (isRoundTrip && region.returnRegionFare != null) region.returnRegionFare else region.regionFare

                    // The same fare text fills both the collapsed header and the estimated fare
                    // value.
                    rootView.findViewById<TextView>(JugnooR.id.tvEstimatedFareValue).text = fareDetails?.getFareText(region.fareFactor, region, false)
                    rootView.findViewById<TextView>(JugnooR.id.tvFareEstimate1).text = fareDetails?.getFareText(region.fareFactor, region, false)
                    rootView.findViewById<DiscountedFareTextView>(JugnooR.id.tvEstimatedFareValueStrike).text = fareDetails?.getStrikeFareText(region.fareFactor, region, false)
                    // The strike-through fare shows only when it is non-empty and differs from the
                    // actual fare. INVISIBLE keeps its space in the layout, unlike GONE.
                    rootView.findViewById<DiscountedFareTextView>(JugnooR.id.tvEstimatedFareValueStrike).visibility =
                        if (if (!TextUtils.isEmpty(
                                rootView.findViewById<DiscountedFareTextView>(JugnooR.id.tvEstimatedFareValueStrike).text.toString()
                            ))
                            fareDetails?.getFareText(region.fareFactor, region, false) != fareDetails?.getStrikeFareText(region.fareFactor, region, false)
                        else
                            false
                        ) View.VISIBLE else View.INVISIBLE

                    bindRegionFares(rootView, region, isRoundTrip)

                    val regionVehicleType = region.serviceType

                    // Uses requireView(), the fragment root rather than the row, so the last row
                    // bound decides. Airport service hides the rules section; a null or any other
                    // type shows it.
                    if (regionVehicleType == null || regionVehicleType != ServiceTypeValue.AIRPORT.type) requireView().findViewById<Group>(JugnooR.id.groupRules).visibility = View.VISIBLE else requireView().findViewById<Group>(JugnooR.id.groupRules).visibility = View.GONE
                }

                bindEstimatedDistanceTime(rootView, autoData)

                if (!isRoundTrip) {
                    rules.add(getString(R.string.fare_summary_screen_tv_rule_4))
                    rules.add(getString(R.string.fare_summary_screen_tv_rule_5))
                    rules.add(getString(R.string.fare_summary_screen_tv_rule_6))
                    rules.add(getString(R.string.fare_summary_screen_tv_rule_7))
                    // Called once, after every rule from the one-way path has been added. The
                    // return row's rules do not trigger a refresh.
                    rulesAdapter?.notifyDataSetChanged(rules)
                    oneWayRulesCount = rules.size
                }
            }
        }
    }

    /**
     * Returns the composed label text. Distance is read from the route's estimated distance in
     * metres, and time from its estimated time in seconds; each leg of a round trip is that route.
     */
    private fun bindEstimatedDistanceTime(rootView: View, autoData: AutoData): String {
        val distance = autoData.estimatedDistance
        val time = autoData.estimatedTime

        rootView.findViewById<TextView>(JugnooR.id.tvEstimatedDistanceTime).text = ""
        // Estimated distance is in metres; it is divided by 1000 and passed to the km format
        // string.
        rootView.findViewById<TextView>(JugnooR.id.tvEstimatedDistanceTime).text = getString(R.string.fare_summary_screen_tv_km_format, distanceFormat.format(distance / 1000.0))

        val startDate = listener.getStartDate()
        val endDate = listener.getEndDate()

        // Outstation trips with a separate return date span the whole booked period
        var oneWayDiffMillis = (time * 1000).toLong()
        // Only the outstation single-row case uses the booked dates. Every other case uses the
        // route time, converted from seconds to milliseconds.
        if (startDate != null && endDate != null && listener.isOutstation() && !listener.isRoundTrip())
            oneWayDiffMillis = endDate.time - startDate.time

        // The total is split into whole days, hours and minutes, and seconds are dropped. For
        // example, 93,780,000 ms gives 1 day with 7,380,000 left, then 2 hours with 180,000 left,
        // then 3 minutes.
        val days = floor(oneWayDiffMillis.toDouble() / (1000 * 60 * 60 * 24))
        Log.debug("setEstimatedDistanceTimeText", "diffMillis = $oneWayDiffMillis")
        Log.debug("setEstimatedDistanceTimeText", "days = $days")
        val daysRemainder = oneWayDiffMillis.toDouble() % (1000 * 60 * 60 * 24)
        Log.debug("setEstimatedDistanceTimeText", "daysRemainder = ${daysRemainder.toLong()}")
        val hours = floor(daysRemainder / (1000 * 60 * 60))
        Log.debug("setEstimatedDistanceTimeText", "hours = $hours")
        val hoursRemainder = daysRemainder % (1000 * 60 * 60)
        Log.debug("setEstimatedDistanceTimeText", "hoursRemainder = ${hoursRemainder.toLong()}")
        val mins = floor(hoursRemainder / (1000 * 60))
        Log.debug("setEstimatedDistanceTimeText", "mins = $mins")

        // The comma goes in only when at least one unit is non-zero. A duration under a minute
        // leaves just the distance.
        if (days > 0 || hours > 0 || mins > 0) {
            rootView.findViewById<TextView>(JugnooR.id.tvEstimatedDistanceTime).append(", ")
        }

        // Exactly 1 takes the singular string and anything above takes the plural. Each unit
        // before minutes is followed by a space.
        if (days > 0) {
            rootView.findViewById<TextView>(JugnooR.id.tvEstimatedDistanceTime).append(integerFormat.format(days))
            rootView.findViewById<TextView>(JugnooR.id.tvEstimatedDistanceTime).append(" ")
            rootView.findViewById<TextView>(JugnooR.id.tvEstimatedDistanceTime).append(if (days > 1) {
                getString(R.string.fare_summary_screen_tv_days)
            } else {
                getString(R.string.fare_summary_screen_tv_day)
            }
            )
            rootView.findViewById<TextView>(JugnooR.id.tvEstimatedDistanceTime).append(" ")
        }
        if (hours > 0) {
            rootView.findViewById<TextView>(JugnooR.id.tvEstimatedDistanceTime).append(integerFormat.format(hours))
            rootView.findViewById<TextView>(JugnooR.id.tvEstimatedDistanceTime).append(" ")
            rootView.findViewById<TextView>(JugnooR.id.tvEstimatedDistanceTime).append(if (hours > 1) {
                getString(R.string.hours)
            } else {
                getString(R.string.hour)
            }
            )
            rootView.findViewById<TextView>(JugnooR.id.tvEstimatedDistanceTime).append(" ")
        }
        if (mins > 0) {
            rootView.findViewById<TextView>(JugnooR.id.tvEstimatedDistanceTime).append(integerFormat.format(mins))
            rootView.findViewById<TextView>(JugnooR.id.tvEstimatedDistanceTime).append(" ")
            rootView.findViewById<TextView>(JugnooR.id.tvEstimatedDistanceTime).append(if (mins > 1) {
                getString(R.string.mins)
            } else {
                getString(R.string.min)
            }
            )
        }
        return rootView.findViewById<TextView>(JugnooR.id.tvEstimatedDistanceTime).text.toString()
    }

    /**
     * Fills this row's fare component rows and appends fare rules to the shared list. The package
     * path handles rental and outstation; every other case uses region.fareStructure.
     */
    private fun bindRegionFares(rootView: View, region: Region, isRoundTrip: Boolean) {
        val fareDetails = if (isRoundTrip && region.returnRegionFare != null) region.returnRegionFare else region.regionFare

        // Toll shows the sum of tollFare and extraTollFare, so 50 plus 20 displays as 70. With no
        // fare details it is 0 and the row is hidden.
        val tollfare = if (fareDetails != null) fareDetails.tollFare + fareDetails.extraTollFare else 0.0
        rootView.findViewById<TextView>(JugnooR.id.tvTollFareValue).text = Utils.formatCurrencyValue(region.fareStructure.currency, tollfare, false)
        rootView.findViewById<Group>(JugnooR.id.groupTollFare).visibility = if (tollfare > 0) View.VISIBLE else View.GONE

        // The congestion and airport rows each show only when their charge is positive.
        rootView.findViewById<TextView>(JugnooR.id.tvCongestionChargeValue).text = Utils.formatCurrencyValue(region.fareStructure.currency, fareDetails?.congestionCharge ?: 0.0, false)
        rootView.findViewById<Group>(JugnooR.id.groupCongestionCharge).visibility = if ((fareDetails?.congestionCharge ?: 0.0) > 0) View.VISIBLE else View.GONE

        rootView.findViewById<TextView>(JugnooR.id.tvAirportChargeValue).text = Utils.formatCurrencyValue(region.fareStructure.currency, fareDetails?.airportCharge ?: 0.0, false)
        rootView.findViewById<Group>(JugnooR.id.groupAirportCharge).visibility = if ((fareDetails?.airportCharge ?: 0.0) > 0) View.VISIBLE else View.GONE

        val packageDetail = listener.getPackage()

        val regionVehicleType = region.serviceType
        // The package path needs both a RENTAL or OUTSTATION service type and a non-null package.
        // A null type, any other type, or a missing package falls through to the fare-structure
        // path.
        if ((
                regionVehicleType != null && (
                    regionVehicleType == ServiceTypeValue.RENTAL.type ||
                        regionVehicleType == ServiceTypeValue.OUTSTATION.type
                ) && packageDetail != null
            )
        ) {
            rootView.findViewById<TextView>(JugnooR.id.tvBaseFareValue).text = Utils.formatCurrencyValue(region.fareStructure.currency, packageDetail.baseFare ?: 0.0, false)

            // Feeds the package's own rates to the rate rows, with currency and unit still taken
            // from the region's fare structure.
            bindFareDetails(
                rootView,
                region.fareStructure.currency,
                region.fareStructure.distanceUnit,
                packageDetail
            )

            // Adds a rule of the form "<fare> per min after N min". N is truncated by toInt, so
            // 30.7 becomes 30.
            if ((packageDetail.perMinThresholdTime2 ?: 0.0) > 0.0) {
                val fareAfterMin = Utils.formatCurrencyValue(region.fareStructure.currency, packageDetail.farePerMin2 ?: 0.0, false)
                rootView.findViewById<TextView>(JugnooR.id.textViewThresholdPerMin).visibility = View.GONE

                rules.add("$fareAfterMin" + "${getString(R.string.fare_summary_screen_tv_per_min_after)}" + " " + "${(packageDetail.perMinThresholdTime2 ?: 0.0).toInt()}" + " " + getString(R.string.min))
            } else {
                rootView.findViewById<TextView>(JugnooR.id.textViewThresholdPerMin).visibility = View.GONE
            }
            // A non-empty threshold text becomes a rule instead of an on-screen label.
            val threshold = region.fareStructure.getThresholdText(activity)

            if (threshold.equals("", true).not()) {
                rootView.findViewById<TextView>(JugnooR.id.textViewThreshold).visibility = View.GONE
                rules.add(region.fareStructure.getThresholdText(activity))
            } else {
                rootView.findViewById<TextView>(JugnooR.id.textViewThreshold).visibility = View.GONE
            }
            // The waiting row uses the per-minute charge string as its label. It gets an "after N
            // min" suffix only when the package's waitingThresholdTime is positive.
            if ((packageDetail.farePerWaitingMin ?: 0.0) > 0.0) {
                rootView.findViewById<TextView>(JugnooR.id.tvPerWaitMin).setText(
                    getString(R.string.fare_summary_screen_tv_congestion_charges_per_min)
                )

                if ((packageDetail.waitingThresholdTime ?: 0.0) > 0.0) {
                    var afterMinFormat = ""
                    afterMinFormat += "\n"
                    afterMinFormat += getString(R.string.fare_summary_screen_tv_after_min_format, Utils.getDecimalFormat().format(packageDetail.waitingThresholdTime ?: 0.0))

                    appendSmallText(rootView.findViewById(JugnooR.id.tvPerWaitMin), afterMinFormat)
                }

                rootView.findViewById<Group>(JugnooR.id.groupWaitTime).visibility = View.VISIBLE
                rootView.findViewById<TextView>(JugnooR.id.tvPerWaitMinValue).text = Utils.formatCurrencyValue(region.fareStructure.currency, packageDetail.farePerWaitingMin ?: 0.0, false)
            } else {
                rootView.findViewById<Group>(JugnooR.id.groupWaitTime).visibility = View.GONE
            }

            // The night label reads "(N night)" or "(N nights)". The matching rule uses the night
            // window from prefs, or the default 11:00 PM – 6:00 AM unless both prefs are set.
            if (fareDetails != null && fareDetails.nightCharges > 0) {

                rootView.findViewById<Group>(JugnooR.id.groupNightCharges).visibility = View.VISIBLE
                rootView.findViewById<TextView>(JugnooR.id.tvNightCharges).text =
                    getString(R.string.fare_summary_screen_tv_night_charges) + " (" + fareDetails.nightCount + " " + getString(if (fareDetails.nightCount > 1) R.string.fare_summary_screen_tv_nights else R.string.fare_summary_screen_tv_night) + ")"
                rootView.findViewById<TextView>(JugnooR.id.tvNightChargesValue).text = Utils.formatCurrencyValue(region.fareStructure.currency, fareDetails.nightCharges, false)

                val nightStartTime = Prefs.with(requireContext()).getString("night_start_time", "")
                val nightEndTime = Prefs.with(requireContext()).getString("night_end_time", "")
                var nightTimeRange = "11:00 PM - 6:00 AM"
                if (!TextUtils.isEmpty(nightStartTime) && !TextUtils.isEmpty(nightEndTime)) {
                    nightTimeRange = DateOperations.convertToAmPmTime(nightStartTime) + " - " + DateOperations.convertToAmPmTime(nightEndTime)
                }

                // Shows the rate per night. For example, 600 over 3 nights displays as 200 per
                // night.
                val averageNightlyCharges = fareDetails.nightCharges / fareDetails.nightCount
                rules.add((getString(R.string.fare_summary_screen_tv_night_charges) + " (" + nightTimeRange + ") - " + Utils.formatCurrencyValue(region.fareStructure.currency, averageNightlyCharges, false) + getString(R.string.fare_summary_screen_tv_per_night)))
            } else {
                rootView.findViewById<Group>(JugnooR.id.groupNightCharges).visibility = View.GONE
            }

            // When the driver allowance is positive, it fills both a fare row and a rule giving
            // the same amount.
            if (fareDetails != null && fareDetails.driverAllowance > 0) {

                rootView.findViewById<Group>(JugnooR.id.groupDriverAllowance).visibility = View.VISIBLE
                rootView.findViewById<TextView>(JugnooR.id.tvDriverAllowanceValue).text = Utils.formatCurrencyValue(region.fareStructure.currency, fareDetails.driverAllowance, false)

                rules.add(getString(R.string.fare_summary_screen_tv_driver_allowance) + " (" + getString(R.string.fare_summary_screen_tv_food_other_requirements) + ") - " + Utils.formatCurrencyValue(region.fareStructure.currency, fareDetails.driverAllowance, false))
            } else {
                rootView.findViewById<Group>(JugnooR.id.groupDriverAllowance).visibility = View.GONE
            }
        } else {
            // The fare-structure path takes its base fare from the structure's own formatted text
            // rather than from a number.
            rootView.findViewById<TextView>(JugnooR.id.tvBaseFareValue).text = Utils.formatFareText(region.fareStructure.getBaseFareText(activity))

            bindFareDetails(
                rootView,
                region.fareStructure.currency,
                region.fareStructure.distanceUnit,
                region.fareStructure
            )

            rootView.findViewById<TextView>(JugnooR.id.textViewThresholdPerMin).visibility = View.GONE
            val threshold = region.fareStructure.getThresholdText(activity)
            // Same as the package path: a non-empty threshold text becomes a rule.
            if (threshold.equals("", true).not()) {
                rootView.findViewById<TextView>(JugnooR.id.textViewThreshold).visibility = View.GONE
                rules.add(region.fareStructure.getThresholdText(activity))
            } else {
                rootView.findViewById<TextView>(JugnooR.id.textViewThreshold).visibility = View.GONE
            }
            // The waiting row here reads the fare structure's non-nullable waiting fields.
            if (region.fareStructure.farePerWaitingMin > 0) {
                rootView.findViewById<Group>(JugnooR.id.groupWaitTime).visibility = View.VISIBLE
                rootView.findViewById<TextView>(JugnooR.id.tvPerWaitMin).setText(
                    getString(R.string.fare_summary_screen_tv_congestion_charges_per_min)
                )

                if (region.fareStructure.waitingThresholdTime > 0.0) {
                    var afterMinFormat = ""
                    afterMinFormat += "\n"
                    afterMinFormat += getString(R.string.fare_summary_screen_tv_after_min_format, Utils.getDecimalFormat().format(region.fareStructure.waitingThresholdTime))

                    appendSmallText(rootView.findViewById(JugnooR.id.tvPerWaitMin), afterMinFormat)
                }
                rootView.findViewById<TextView>(JugnooR.id.tvPerWaitMinValue).text = Utils.formatCurrencyValue(region.fareStructure.currency, region.fareStructure.farePerWaitingMin, false)
            } else {
                rootView.findViewById<Group>(JugnooR.id.groupWaitTime).visibility = View.GONE
            }

            // This path always hides the night charges and driver allowance rows and adds no rule
            // for either.
            rootView.findViewById<Group>(JugnooR.id.groupNightCharges).visibility = View.GONE

            rootView.findViewById<Group>(JugnooR.id.groupDriverAllowance).visibility = View.GONE
        }

        // The discount row shows only when a fare detail with a positive discount exists; both
        // paths share it.
        if (fareDetails != null && fareDetails.discount > 0) {
            rootView.findViewById<Group>(JugnooR.id.groupDiscount).visibility = View.VISIBLE
            rootView.findViewById<TextView>(JugnooR.id.tvDiscountValue).text = Utils.formatCurrencyValue(region.fareStructure.currency, fareDetails.discount, false)
        } else {
            rootView.findViewById<Group>(JugnooR.id.groupDiscount).visibility = View.GONE
        }

        // Tax comes from the fare detail when one exists. Otherwise the fare structure computes it
        // from roundTripFareAmount for the return row or oneWayFareAmount for the one-way row.
        // Otherwise both tax rows are hidden.
        if (fareDetails != null) {
            bindTaxRows(rootView, region.fareStructure.currency, fareDetails.taxPercentage, fareDetails.taxValue)
        } else if (region.fareStructure != null) {
            bindTaxRows(
                rootView,
                region.fareStructure.currency,
                region.fareStructure.taxPercentage,
                region.fareStructure.getTaxValue(if (isRoundTrip) region.roundTripFareAmount else region.oneWayFareAmount)
            )
        } else {
            rootView.findViewById<Group>(JugnooR.id.groupNetTax1).visibility = View.GONE
            rootView.findViewById<Group>(JugnooR.id.groupNetTax2).visibility = View.GONE
        }
    }

    /**
     * Resets expansion to one entry per row, to match getItemCount. A lone row is forced open,
     * since its collapse icon is hidden. Two rows both start collapsed.
     */
    private fun refreshExpandedStates() {
        fareDetailsExpanded.clear()
        fareDetailsExpanded.add(false)
        if (listener.isOutstation() && listener.isRoundTrip()) {
            fareDetailsExpanded.add(false)
        }
        if (fareDetailsExpanded.size == 1) {
            fareDetailsExpanded[0] = true
        }
    }

    /**
     * Runs once per view holder. Titles and amounts are bold, labels regular. tvRulesRegulations
     * is looked up on the fragment root, not the row, and the booking time views get the theme
     * gradient.
     */
    private fun applyTypefaces(rootView: View) {
        rootView.findViewById<TextView>(JugnooR.id.tvTripOneWay).setTypeface(Fonts.getAppTypeface(requireContext()), Typeface.BOLD)
        rootView.findViewById<TextView>(JugnooR.id.tvBookingDateTime).setTypeface(Fonts.getAppTypeface(requireContext()), Typeface.BOLD)
        rootView.findViewById<TextView>(JugnooR.id.tvBookingDateTimeReturn).setTypeface(Fonts.getAppTypeface(requireContext()), Typeface.BOLD)

        rootView.findViewById<AppCompatTextView>(JugnooR.id.tvPickup).setTypeface(Fonts.getAppTypeface(requireContext()), Typeface.BOLD)
        rootView.findViewById<AppCompatTextView>(JugnooR.id.tvDrop).setTypeface(Fonts.getAppTypeface(requireContext()), Typeface.BOLD)
        rootView.findViewById<TextView>(JugnooR.id.tvFareEstimate1).setTypeface(Fonts.getAppTypeface(requireContext()), Typeface.BOLD)
        rootView.findViewById<TextView>(JugnooR.id.tvRidePickupReturn).setTypeface(Fonts.getAppTypeface(requireContext()), Typeface.BOLD)

        rootView.findViewById<TextView>(JugnooR.id.tvEstimatedFare).setTypeface(Fonts.getAppTypeface(requireContext()), Typeface.BOLD)
        rootView.findViewById<TextView>(JugnooR.id.tvEstimatedFareValue).setTypeface(Fonts.getAppTypeface(requireContext()), Typeface.BOLD)
        rootView.findViewById<DiscountedFareTextView>(JugnooR.id.tvEstimatedFareValueStrike).setTypeface(Fonts.getAppTypeface(requireContext()))

        rootView.findViewById<TextView>(JugnooR.id.tvEstimatedDistanceTime).setTypeface(Fonts.getAppTypeface(requireContext()))

        rootView.findViewById<TextView>(JugnooR.id.tvBaseFare).setTypeface(Fonts.getAppTypeface(requireContext()))
        rootView.findViewById<TextView>(JugnooR.id.tvBaseFareValue).setTypeface(Fonts.getAppTypeface(requireContext()), Typeface.BOLD)

        rootView.findViewById<TextView>(JugnooR.id.tvTollFare).setTypeface(Fonts.getAppTypeface(requireContext()))
        rootView.findViewById<TextView>(JugnooR.id.tvTollFareValue).setTypeface(Fonts.getAppTypeface(requireContext()), Typeface.BOLD)

        rootView.findViewById<TextView>(JugnooR.id.tvCongestionCharge).setTypeface(Fonts.getAppTypeface(requireContext()))
        rootView.findViewById<TextView>(JugnooR.id.tvCongestionChargeValue).setTypeface(Fonts.getAppTypeface(requireContext()), Typeface.BOLD)

        rootView.findViewById<TextView>(JugnooR.id.tvAirportCharge).setTypeface(Fonts.getAppTypeface(requireContext()))
        rootView.findViewById<TextView>(JugnooR.id.tvAirportChargeValue).setTypeface(Fonts.getAppTypeface(requireContext()), Typeface.BOLD)

        rootView.findViewById<TextView>(JugnooR.id.tvPerKm).setTypeface(Fonts.getAppTypeface(requireContext()))
        rootView.findViewById<TextView>(JugnooR.id.tvPerKmValue).setTypeface(Fonts.getAppTypeface(requireContext()), Typeface.BOLD)

        rootView.findViewById<TextView>(JugnooR.id.tvPerKm2).setTypeface(Fonts.getAppTypeface(requireContext()))
        rootView.findViewById<TextView>(JugnooR.id.tvPerKmValue2).setTypeface(Fonts.getAppTypeface(requireContext()), Typeface.BOLD)

        rootView.findViewById<TextView>(JugnooR.id.tvPerMin).setTypeface(Fonts.getAppTypeface(requireContext()))
        rootView.findViewById<TextView>(JugnooR.id.tvPerMinValue).setTypeface(Fonts.getAppTypeface(requireContext()), Typeface.BOLD)

        rootView.findViewById<TextView>(JugnooR.id.tvPerMin2).setTypeface(Fonts.getAppTypeface(requireContext()))
        rootView.findViewById<TextView>(JugnooR.id.tvPerMinValue2).setTypeface(Fonts.getAppTypeface(requireContext()), Typeface.BOLD)

        rootView.findViewById<TextView>(JugnooR.id.tvPerWaitMin).setTypeface(Fonts.getAppTypeface(requireContext()))
        rootView.findViewById<TextView>(JugnooR.id.tvPerWaitMinValue).setTypeface(Fonts.getAppTypeface(requireContext()), Typeface.BOLD)

        rootView.findViewById<TextView>(JugnooR.id.tvDiscount).setTypeface(Fonts.getAppTypeface(requireContext()))
        rootView.findViewById<TextView>(JugnooR.id.tvDiscountValue).setTypeface(Fonts.getAppTypeface(requireContext()), Typeface.BOLD)

        rootView.findViewById<TextView>(JugnooR.id.tvNightCharges).setTypeface(Fonts.getAppTypeface(requireContext()))
        rootView.findViewById<TextView>(JugnooR.id.tvNightChargesValue).setTypeface(Fonts.getAppTypeface(requireContext()), Typeface.BOLD)

        rootView.findViewById<TextView>(JugnooR.id.tvDriverAllowance).setTypeface(Fonts.getAppTypeface(requireContext()))
        rootView.findViewById<TextView>(JugnooR.id.tvDriverAllowanceValue).setTypeface(Fonts.getAppTypeface(requireContext()), Typeface.BOLD)

        rootView.findViewById<TextView>(JugnooR.id.tvNetTax1).setTypeface(Fonts.getAppTypeface(requireContext()))
        rootView.findViewById<TextView>(JugnooR.id.tvNetTaxValue1).setTypeface(Fonts.getAppTypeface(requireContext()), Typeface.BOLD)

        rootView.findViewById<TextView>(JugnooR.id.tvNetTax2).setTypeface(Fonts.getAppTypeface(requireContext()))
        rootView.findViewById<TextView>(JugnooR.id.tvNetTaxValue2).setTypeface(Fonts.getAppTypeface(requireContext()), Typeface.BOLD)

        requireView().findViewById<TextView>(JugnooR.id.tvRulesRegulations).setTypeface(Fonts.getAppTypeface(requireContext()), Typeface.BOLD)

        rootView.findViewById<TextView>(JugnooR.id.tvBookingDateTime).applyThemeGradient()
        rootView.findViewById<TextView>(JugnooR.id.tvBookingDateTimeReturn).applyThemeGradient()
    }

    /**
     * Runs only when auto data exists. The one-way row shows the start date and the return row the
     * end date, both through the host's date format. If the ride is not scheduled or the chosen
     * date is null, both booking lines are hidden.
     */
    private fun bindBookingDateTime(rootView: View, isRoundTrip: Boolean) {
        listener.getAutoData()?.let {
            val startDate = if (isRoundTrip) listener.getEndDate() else listener.getStartDate()
            val endDate = listener.getEndDate()
            if (listener.isScheduled() && startDate != null) {
                rootView.findViewById<TextView>(JugnooR.id.tvBookingDateTime).visibility = View.VISIBLE
                rootView.findViewById<TextView>(JugnooR.id.tvBookingDateTime).text = listener.getDateFormat()?.format(startDate)
                // The second booking line shows only for outstation single-row trips with an end
                // date, so that row displays both legs' times.
                if (listener.isOutstation() && !listener.isRoundTrip() && endDate != null) {
                    rootView.findViewById<Group>(JugnooR.id.groupBookingTimeReturn).visibility = View.VISIBLE
                    rootView.findViewById<TextView>(JugnooR.id.tvBookingDateTimeReturn).text = listener.getDateFormat()?.format(endDate)
                } else {
                    rootView.findViewById<Group>(JugnooR.id.groupBookingTimeReturn).visibility = View.GONE
                }
            } else {
                rootView.findViewById<TextView>(JugnooR.id.tvBookingDateTime).visibility = View.GONE
                rootView.findViewById<Group>(JugnooR.id.groupBookingTimeReturn).visibility = View.GONE
            }
        }
    }

    /**
     * Rebuilds the expansion flags from the host's current trip type, then rebinds every row,
     * which rebuilds the rules too. Any collapse state the user chose is reset.
     */
    fun refreshTripDetails() {
        refreshExpandedStates()
        rideAdapter?.notifyDataSetChanged()
    }

    /**
     * Attaching to a host that does not implement InteractionListener throws
     * IllegalStateException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        when (context) {
            is InteractionListener -> listener = context
            else -> throw IllegalStateException("context not implementing FareSummaryFragment.InteractionListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.layout_home_activity_fare_summary_new, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Enables the CHANGING transition on the root's LayoutTransition, so size changes from
        // expanding or collapsing rows are animated.
        requireView().findViewById<ConstraintLayout>(JugnooR.id.clRoot).layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

        requireView().findViewById<RecyclerView>(JugnooR.id.rvRulesRegulations).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        // The rules adapter receives its RecyclerView and a callback object with no overrides. It
        // starts empty until the one-way row binds.
        rulesAdapter = OutstationRulesAdapter(
            requireView().findViewById(JugnooR.id.rvRulesRegulations),
            object : OutstationRulesAdapter.Callback {}
        )
        requireView().findViewById<RecyclerView>(JugnooR.id.rvRulesRegulations).adapter = rulesAdapter

        requireView().findViewById<RecyclerView>(JugnooR.id.rvTripDetails).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        // The flags have to exist before the adapter is attached, because bindItem reads them by
        // position.
        refreshExpandedStates()
        rideAdapter = FareSummaryRideAdapter()
        requireView().findViewById<RecyclerView>(JugnooR.id.rvTripDetails).adapter = rideAdapter
    }

    /**
     * Returns the live list itself, so changes made by callers affect the next bind.
     */
    fun getFareDetailsExpanded() = fareDetailsExpanded

    inner class FareSummaryRideAdapter : RecyclerView.Adapter<FareSummaryViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FareSummaryViewHolder {
            return FareSummaryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_fare_summary_ride, parent, false))
        }

        override fun onBindViewHolder(holder: FareSummaryViewHolder, position: Int) {
            // Position 1 is always the return row; position 0 is the one-way or outbound row.
            holder.bindItem(position, isRoundTrip = position == 1)
        }

        /**
         * Two rows appear only for outstation round trips; refreshExpandedStates uses the same
         * condition.
         */
        override fun getItemCount() = if (listener.isOutstation() && listener.isRoundTrip()) 2 else 1
    }

    inner class FareSummaryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            applyTypefaces(itemView)

            itemView.findViewById<AppCompatImageView>(JugnooR.id.ivCollapse)
                .setOnClickListener {
                    // Flips the tapped row's flag and rebinds only that row. The rebind also
                    // re-runs that row's trip binding and its rule changes.
                    fareDetailsExpanded[absoluteAdapterPosition] = !fareDetailsExpanded[absoluteAdapterPosition]
                    rideAdapter?.notifyItemChanged(absoluteAdapterPosition)
                }
        }

        fun bindItem(position: Int, isRoundTrip: Boolean) {
            // Appends a single collapsed entry when the position is past the end of the list, for
            // when the row count grows before the flags are rebuilt.
            if (position > fareDetailsExpanded.size - 1) {
                fareDetailsExpanded.add(false)
            }
            // Expanded rows show the components with the icon at 0°; collapsed rows hide them with
            // the icon turned 180°.
            if (fareDetailsExpanded[position]) {
                itemView.findViewById<ConstraintLayout>(JugnooR.id.clFareComponents).visibility = View.VISIBLE
                itemView.findViewById<AppCompatImageView>(JugnooR.id.ivCollapse).rotation = 0.0f
            } else {
                itemView.findViewById<ConstraintLayout>(JugnooR.id.clFareComponents).visibility = View.GONE
                itemView.findViewById<AppCompatImageView>(JugnooR.id.ivCollapse).rotation = 180.0f
            }

            // The collapse icon and the separator below it appear only for outstation round trips,
            // the only case with two rows.
            if (listener.isOutstation()) {
                if (listener.isRoundTrip()) {
                    itemView.findViewById<AppCompatImageView>(JugnooR.id.ivCollapse).visibility = View.VISIBLE
                    itemView.findViewById<View>(JugnooR.id.vSepBelowFareComponents).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<AppCompatImageView>(JugnooR.id.ivCollapse).visibility = View.GONE
                    itemView.findViewById<View>(JugnooR.id.vSepBelowFareComponents).visibility = View.GONE
                }
            } else {
                itemView.findViewById<AppCompatImageView>(JugnooR.id.ivCollapse).visibility = View.GONE
                itemView.findViewById<View>(JugnooR.id.vSepBelowFareComponents).visibility = View.GONE
            }

            // Trip binding runs after the expansion state is applied, so it fills the components
            // even while they are hidden.
            bindTripDetails(itemView, isRoundTrip)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Contract the host activity must implement. Each getter may return null, and every bind path
     * checks for null before using a value.
     */
    interface InteractionListener {
        fun getAutoData(): AutoData?

        fun getUserData(): UserData?

        fun getPackage(): Package?

        fun getRegion(): Region?

        fun isScheduled(): Boolean

        /**
         * getEndDate serves as the return row's booking time and, for outstation single-row trips,
         * as the end of the shown duration.
         */
        fun getStartDate(): Date?

        fun getEndDate(): Date?

        fun isRoundTrip(): Boolean

        /**
         * isOutstation, together with isRoundTrip, decides the row count, the titles, the collapse
         * icon and which dates are shown.
         */
        fun isOutstation(): Boolean

        /**
         * When this returns null, the booking time views are set to null text.
         */
        fun getDateFormat(): DateFormat?
    }

    companion object {
        /**
         * Creates the fragment with an empty arguments Bundle; all of its data comes from the host
         * instead.
         */
        fun newInstance() = FareSummaryFragmentNew().apply {
            arguments = Bundle()
        }
    }
}
