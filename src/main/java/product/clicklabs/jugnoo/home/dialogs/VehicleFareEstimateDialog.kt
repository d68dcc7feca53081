/*
 * A bottom sheet that shows the fare breakdown for one vehicle region, with the data pulled from
 * the host activity. The host must implement Callback, which onAttach keeps. onViewCreated then
 * runs bindFareEstimate, which reads the Region, and a Package for rental or outstation rides. It
 * sets fonts, fills each fare row, hides rows whose amounts are zero or absent, and passes tax
 * display to showNetTax. Views are looked up again through requireView() on every use, so binding
 * can only run once the fragment's view exists.
 */
package product.clicklabs.jugnoo.home.dialogs

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.squareup.picasso.Picasso
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.home.models.Region
import product.clicklabs.jugnoo.home.models.RideTypeValue
import product.clicklabs.jugnoo.retrofit.model.Package
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * If the host activity does not implement Callback, callback stays null and bindFareEstimate
 * returns early, so the sheet shows only the layout's default texts.
 */
class VehicleFareEstimateDialog : BottomSheetDialogFragment() {

    /**
     * Holds the inflated layout returned from onCreateView. The binding code reads views through
     * requireView() rather than through this field.
     */
    private var rootView: View? = null
    /**
     * Supplies the Region and Package. It stays null unless the attaching context implements
     * Callback.
     */
    private var callback: Callback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the attaching context is checked, so a parent fragment that implements Callback is
        // not picked up.
        if (context is Callback) {
            callback = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run in onCreate, before the dialog is built, for the custom bottom-sheet
        // theme to apply to it.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.dialog_vehicle_fare_estimate, container, false)
        // The listener defers expansion until the sheet has been shown and measured, because
        // expandBottomSheet reads the sheet's laid-out height. The !! assumes the fragment is
        // shown as a dialog.
        dialog!!.setOnShowListener { di ->
            expandBottomSheet(di)
        }
        return rootView
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            // Lets back presses and touches outside the sheet dismiss it each time the fragment
            // starts.
            isCancelable = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding runs here because bindFareEstimate calls requireView(), which throws until
        // onCreateView has returned the root view.
        bindFareEstimate(requireActivity())
    }

    /**
     * The host supplies the data to display. A null region stops all binding. The package is only
     * used when the region's ride type is rental or outstation.
     */
    interface Callback {
        fun getRegion(): Region?
        fun getPackage(): Package?
    }

    /**
     * Fills the one or two tax rows. A value of zero or less hides both rows. With the split
     * preference on, the percentage and the amount are halved across a CGST row and an SGST/UTGST
     * row. Otherwise a single net-tax row shows the full amount.
     */
    private fun showNetTax(currency: String, netTaxPercentage: Double, netTaxValue: Double) {
        if (netTaxValue > 0) {
            // The stored flag defaults to 0, so the split applies only when it has been set to
            // exactly 1.
            val gstTaxSplitEnabled = Prefs.with(requireContext())
                .getInt("gst_tax_split_enabled", 0)
            if (gstTaxSplitEnabled == 1) {
                // Both halves get the same value. For example, 18% and 36.0 give two rows of 9%
                // and 18 each, formatted by the percentage and money formatters.
                val netTaxPercentages = netTaxPercentage / 2
                val netTaxValues = netTaxValue / 2
                val netTax1 = requireView().findViewById<TextView>(R.id.tvNetTax1)
                val netTax1String =
                    "${getString(R.string.cgst)} (${Utils.getPercentageFormat().format(netTaxPercentages)}%)"
                netTax1.text = netTax1String
                val netTax2 = requireView().findViewById<TextView>(R.id.tvNetTax2)
                val netTax2String =
                    "${getString(R.string.sgst_utgst)} (${Utils.getPercentageFormat().format(netTaxPercentages)}%)"
                netTax2.text = netTax2String

                val netTaxValue1 = requireView().findViewById<TextView>(R.id.tvNetTaxValue1)
                netTaxValue1.text =
                    "${Utils.getCurrencySymbol(currency)}${Utils.getMoneyFormat().format(netTaxValues)}"
                val netTaxValue2 = requireView().findViewById<TextView>(R.id.tvNetTaxValue2)
                netTaxValue2.text =
                    "${Utils.getCurrencySymbol(currency)}${Utils.getMoneyFormat().format(netTaxValues)}"

                requireView().findViewById<Group>(R.id.groupNetTax1).visibility = View.VISIBLE
                requireView().findViewById<Group>(R.id.groupNetTax2).visibility = View.VISIBLE
            } else {
                val netTax1 = requireView().findViewById<TextView>(R.id.tvNetTax1)
                var netTax1String = getString(R.string.home_screen_dialog_tv_net_tax)
                // The percentage is appended as the raw Double, not through the percentage
                // formatter, so 5.0 renders as "(5.0%)". It is left off when the percentage is
                // zero or less.
                if (Utils.compareDouble(netTaxPercentage, 0.0) > 0)
                    netTax1String += " (${netTaxPercentage}%)"
                netTax1.text = netTax1String

                // This path formats with formatCurrencyValue, while the split path joins the
                // currency symbol with the money format by hand.
                requireView().findViewById<TextView>(R.id.tvNetTaxValue1).text =
                        Utils.formatCurrencyValue(currency, netTaxValue)
                requireView().findViewById<Group>(R.id.groupNetTax1).visibility = View.VISIBLE
                requireView().findViewById<Group>(R.id.groupNetTax2).visibility = View.GONE
            }

        } else {
            // A zero or negative tax value hides both tax groups, whatever the split preference
            // says.
            requireView().findViewById<Group>(R.id.groupNetTax1).visibility = View.GONE
            requireView().findViewById<Group>(R.id.groupNetTax2).visibility = View.GONE
        }
    }

    /**
     * Binds everything in this order: fonts, then the header (icon, name, estimate, disclaimer),
     * then toll, congestion and airport charges, then the pool message. Next comes either the
     * package path or the fare-structure path, then tax, then maximum people. Everything is inside
     * one try, so an exception stops binding at that point and later views keep their layout
     * defaults.
     */
    private fun bindFareEstimate(activity: Activity) {
        try {
            val region = callback?.getRegion()
            // Returning here leaves the whole layout unfilled and does not dismiss the sheet.
            if (region == null) {
                return
            }

            // Every label gets the same Fonts typeface. Headings, the max-people line and the OK
            // button are set bold.
            requireView().findViewById<TextView>(R.id.tvVehicle).setTypeface(
                Fonts.getTypeface(activity), Typeface.BOLD)

            requireView().findViewById<TextView>(R.id.tvEstimate).typeface =
                Fonts.getTypeface(activity)

            requireView().findViewById<TextView>(R.id.tvInfo).typeface =
                Fonts.getTypeface(activity)
            requireView().findViewById<TextView>(R.id.tvFareDetails).setTypeface(
                Fonts.getTypeface(activity), Typeface.BOLD)

            requireView().findViewById<TextView>(R.id.tvBaseFare).typeface =
                Fonts.getTypeface(activity)
            requireView().findViewById<TextView>(R.id.tvBaseFareValue).typeface =
                Fonts.getTypeface(activity)

            requireView().findViewById<TextView>(R.id.tvTollFare).typeface =
                Fonts.getTypeface(activity)
            requireView().findViewById<TextView>(R.id.tvTollFareValue).typeface =
                Fonts.getTypeface(activity)

            requireView().findViewById<TextView>(R.id.tvCongestionCharge).typeface =
                Fonts.getTypeface(activity)
            requireView().findViewById<TextView>(R.id.tvCongestionChargeValue).typeface =
                Fonts.getTypeface(activity)

            requireView().findViewById<TextView>(R.id.tvAirportCharge).typeface =
                Fonts.getTypeface(activity)
            requireView().findViewById<TextView>(R.id.tvAirportChargeValue).typeface =
                Fonts.getTypeface(activity)

            requireView().findViewById<TextView>(R.id.tvPerKm).typeface =
                Fonts.getTypeface(activity)
            requireView().findViewById<TextView>(R.id.tvPerKmValue).typeface =
                Fonts.getTypeface(activity)

            requireView().findViewById<TextView>(R.id.tvPerMin).typeface =
                Fonts.getTypeface(activity)
            requireView().findViewById<TextView>(R.id.tvPerMinValue).typeface =
                Fonts.getTypeface(activity)

            requireView().findViewById<TextView>(R.id.tvPerWaitMin).typeface =
                Fonts.getTypeface(activity)
            requireView().findViewById<TextView>(R.id.tvPerWaitMinValue).typeface =
                Fonts.getTypeface(activity)

            requireView().findViewById<TextView>(R.id.tvNightCharges).typeface =
                Fonts.getTypeface(activity)
            requireView().findViewById<TextView>(R.id.tvNightChargesValue).typeface =
                Fonts.getTypeface(activity)

            requireView().findViewById<TextView>(R.id.tvDriverAllowance).typeface =
                Fonts.getTypeface(activity)
            requireView().findViewById<TextView>(R.id.tvDriverAllowanceValue).typeface =
                Fonts.getTypeface(activity)

            requireView().findViewById<TextView>(R.id.tvNetTax1).typeface =
                Fonts.getTypeface(activity)
            requireView().findViewById<TextView>(R.id.tvNetTaxValue1).typeface =
                Fonts.getTypeface(activity)

            requireView().findViewById<TextView>(R.id.tvNetTax2).typeface =
                Fonts.getTypeface(activity)
            requireView().findViewById<TextView>(R.id.tvNetTaxValue2).typeface =
                Fonts.getTypeface(activity)

            requireView().findViewById<TextView>(R.id.textViewThreshold).typeface =
                Fonts.getTypeface(activity)

            requireView().findViewById<TextView>(R.id.textViewPoolMessage).typeface =
                Fonts.getTypeface(activity)

            requireView().findViewById<TextView>(R.id.textViewMaxPeople).setTypeface(
                Fonts.getTypeface(activity), Typeface.BOLD)
            requireView().findViewById<Button>(R.id.buttonOk).setTypeface(
                Fonts.getTypeface(activity), Typeface.BOLD)


            // The OK button only dismisses the sheet; nothing is reported back to the host.
            requireView().findViewById<Button>(R.id.buttonOk).setOnClickListener {
                dismiss()
            }

            // The icon is loaded only for a non-empty URL, and the placeholder shows while it
            // loads. Otherwise the image view keeps its layout default.
            if (!TextUtils.isEmpty(region.images.iconUrl)) {
                Picasso.with(context).load(region.images.iconUrl).placeholder(region.iconPlaceholder)
                    .into(requireView().findViewById<ImageView>(R.id.ivVehicleType))
            }

            requireView().findViewById<TextView>(R.id.tvVehicle).text =
                region.regionName

            // The estimate line appears only when the region carries a regionFare. The text comes
            // from getFareString with the region's fareFactor.
            if (region.regionFare != null) {
                requireView().findViewById<TextView>(R.id.tvEstimate).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvEstimate).text =
                    getString(R.string.home_screen_dialog_tv_estimated_fare) + ": " + region.regionFare
                        ?.getFareString(region.fareFactor, region, true)
            } else {
                requireView().findViewById<TextView>(R.id.tvEstimate).visibility = View.GONE
            }

            // A non-empty disclaimerText from the region takes priority. Otherwise the generic
            // vehicle fare estimate alert string is used.
            requireView().findViewById<TextView>(R.id.tvInfo)
                .setText(if (region.disclaimerText != null && region.disclaimerText.length != 0) region.disclaimerText else activity.getString(
                    R.string.home_screen_alert_vehicle_fare_estimate_alert
                ))

            // The visibility is based on the text just set, so the line hides only when both the
            // disclaimer and the fallback string are empty.
            requireView().findViewById<TextView>(R.id.tvInfo).visibility =
                if (!requireView().findViewById<TextView>(R.id.tvInfo).text.isNullOrEmpty()) View.VISIBLE else View.GONE

            // The toll shown is the sum of tollCharge and tollTax. For example, 40 + 5 gives 45.
            // Without a regionFare it is 0.0.
            val tollFare = if (region.regionFare != null) {
                region.regionFare.tollCharge + region.regionFare.tollTax
            } else {
                0.0
            }
            requireView().findViewById<TextView>(R.id.tvTollFareValue).text =
                Utils.formatCurrencyAmount(
                    region.fareStructure.currency,
                    tollFare, false
                )

            // Only an exact 0.0 sum hides the label, value and separator. There is no else branch,
            // so in every other case these views keep the visibility the layout gives them.
            if (tollFare == 0.0) {
                requireView().findViewById<TextView>(R.id.tvTollFare).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvTollFareValue).visibility = View.GONE
                requireView().findViewById<View>(R.id.vSepTollFare).visibility = View.GONE
            }

            // The value text is set even when the group below ends up hidden, using 0.0 when
            // regionFare is absent.
            requireView().findViewById<TextView>(R.id.tvCongestionChargeValue).text =
                Utils.formatCurrencyAmount(
                    region.fareStructure.currency,
                    region.regionFare?.congestionCharge ?: 0.0, false
                )

                // The congestion row shows only when a regionFare exists and its congestionCharge
                // is positive.
                requireView().findViewById<Group>(R.id.groupCongestionCharge).visibility =
                    if (region.regionFare != null && region.regionFare.congestionCharge > 0) View.VISIBLE else View.GONE


            // Same pattern as congestion: the text is always set, falling back to 0.0.
            requireView().findViewById<TextView>(R.id.tvAirportChargeValue).text =
                Utils.formatCurrencyAmount(
                    region.fareStructure.currency,
                    region.regionFare?.airportCharge ?: 0.0, false
                )

            // The airport row shows only for a positive airportCharge on an existing regionFare.
            requireView().findViewById<Group>(R.id.groupAirportCharge).visibility =
                if (region.regionFare != null && region.regionFare.airportCharge > 0) View.VISIBLE else View.GONE

            // Here the ride type is compared with the POOL ordinal from RideTypeValue, while the
            // rental and outstation check below compares with ServiceTypeValue types. Only an
            // empty driverPhone hides the message; a null one passes this check. The text shown is
            // the driverPhone field itself.
            if (Data.autoData != null && region.rideType != null && region.rideType == RideTypeValue.POOL.getOrdinal() && !"".equals(
                    Data.autoData.driverPhone,
                    ignoreCase = true
                )
            ) {
                requireView().findViewById<TextView>(R.id.textViewPoolMessage).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textViewPoolMessage)
                    .text = Data.autoData.driverPhone

            } else {
                requireView().findViewById<TextView>(R.id.textViewPoolMessage).visibility = View.GONE
            }


            // This is requested for every region, but it is used only when the rental or
            // outstation check also passes.
            val packages = callback?.getPackage()
            // True when the ride type matches either the RENTAL or the OUTSTATION service type
            // value.
            val isRentalOrOutstation =
                (region.rideType != null && region.rideType == ServiceTypeValue.RENTAL.getType())
                        || (region.rideType != null && region.rideType == ServiceTypeValue.OUTSTATION.getType())

            // The package path needs both conditions. A rental or outstation region with no
            // package falls through to the fare-structure path.
            if (isRentalOrOutstation && packages != null) {
                // On this path the fare-details heading is replaced by the package description.
                // The distance unit falls back to an empty string when autoData is null.
                requireView().findViewById<TextView>(R.id.tvFareDetails).text =
                    "${getString(R.string.home_screen_dialog_tv_package_str)}: ${packages.getPackageText(
                        Data.autoData?.distanceUnit ?: ""
                    )}"
                // A null package base fare is shown as a zero amount.
                requireView().findViewById<TextView>(R.id.tvBaseFareValue).text =
                    Utils.formatCurrencyAmount(region.fareStructure.currency, packages.baseFare ?: 0.0, false)

                // Falls back from farePerKm to farePerKmThreshold, then to 0.0. For example, a
                // null farePerKm with a threshold rate of 12 shows 12.
                requireView().findViewById<TextView>(R.id.tvPerKmValue).text =
                    Utils.formatCurrencyAmount(
                        region.fareStructure.currency,
                        packages.farePerKm ?: packages.farePerKmThreshold ?: 0.0, false
                    )

                // The per-km label uses the distance unit from autoData, so it can read per km or
                // per mile, for example.
                requireView().findViewById<TextView>(R.id.tvPerKm).text =
                    activity.getString(R.string.per_format, Utils.formatDistanceUnit(Data.autoData?.distanceUnit ?: ""))

                // A positive fareThresholdTime switches to a two-rate display. The main row shows
                // the rate before the threshold, and an extra line shows the rate after it.
                if ((packages.fareThresholdTime ?: 0.0) > 0) {
                    requireView().findViewById<TextView>(R.id.tvPerMinValue).text =
                        Utils.formatCurrencyAmount(region.fareStructure.currency, packages.farePerMinBeforeThreshold ?: 0.0, false)

                    // The threshold minutes are truncated by toInt, so 60.7 appears as 60 before
                    // the minutes suffix.
                    requireView().findViewById<TextView>(R.id.textViewThresholdPerMin)
                        .setText(
                            Utils.formatCurrencyAmount(
                                region.fareStructure.currency,
                                packages.farePerMinAfterThreshold ?: 0.0, false
                            ) + getString(R.string.home_screen_dialog_tv_per_min_after) + " " + (packages.fareThresholdTime ?: 0.0).toInt() + " " + getString(
                                R.string.min
                            )
                        )

                    requireView().findViewById<TextView>(R.id.textViewThresholdPerMin).visibility =
                        View.VISIBLE

                    // Row visibility follows only the before-threshold rate. A zero first rate
                    // hides the per-minute group even when a later rate applies.
                    requireView().findViewById<Group>(R.id.groupPerMin).visibility =
                        if ((packages.farePerMinBeforeThreshold ?: 0.0) > 0) View.VISIBLE else View.GONE
                } else {
                    // Without a threshold the flat package farePerMin is shown, and the
                    // after-threshold line is hidden.
                    requireView().findViewById<TextView>(R.id.tvPerMinValue).text =
                        Utils.formatCurrencyAmount(region.fareStructure.currency, packages.farePerMin ?: 0.0, false)

                    requireView().findViewById<TextView>(R.id.textViewThresholdPerMin).visibility =
                        View.GONE

                    requireView().findViewById<Group>(R.id.groupPerMin).visibility =
                        if ((packages.farePerMin ?: 0.0) > 0) View.VISIBLE else View.GONE
                }

                // The threshold text comes from the region's fareStructure even on the package
                // path. It is computed twice, once for the check and once for the text.
                if (!"".equals(region.fareStructure.getThresholdText(activity), ignoreCase = true)) {
                    requireView().findViewById<TextView>(R.id.textViewThreshold).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.textViewThreshold).text =
                        region.fareStructure.getThresholdText(activity)
                } else {
                    requireView().findViewById<TextView>(R.id.textViewThreshold).visibility =
                        View.GONE
                }

                // The waiting row shows only for a positive package rate per waiting minute.
                if ((packages.farePerWaitingMin ?: 0.0) > 0) {
                    requireView().findViewById<Group>(R.id.groupWaitTime).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvPerWaitMinValue).text =
                        Utils.formatCurrencyAmount(region.fareStructure.currency, packages.farePerWaitingMin ?: 0.0, false)
                } else {
                    requireView().findViewById<Group>(R.id.groupWaitTime).visibility =
                        View.GONE
                }


                // Night charges appear only on the package path and need a positive amount. The
                // label takes the plural string when nights is greater than 1 and the singular one
                // otherwise, so 2 nights reads as plural and 1 as singular.
                if (region.regionFare != null && region.regionFare.nightCharges > 0) {
                    requireView().findViewById<Group>(R.id.groupNightCharges).visibility =
                        View.VISIBLE

                    requireView().findViewById<TextView>(R.id.tvNightCharges).text =
                        getString(R.string.home_screen_dialog_tv_night_charges) + " (${region.regionFare
                            .nights} ${if (region.regionFare.nights > 1) getString(R.string.fare_summary_screen_tv_nights) else getString(
                            R.string.home_screen_dialog_tv_night
                        )})"
                    requireView().findViewById<TextView>(R.id.tvNightChargesValue).text =
                        Utils.formatCurrencyAmount(
                            region.fareStructure.currency,
                            region.regionFare.nightCharges, false
                        )
                } else {
                    requireView().findViewById<Group>(R.id.groupNightCharges).visibility =
                        View.GONE
                }

                // The driver allowance row likewise exists only on the package path and needs a
                // positive allowance.
                if (region.regionFare != null && region.regionFare.driverAllowance > 0) {
                    requireView().findViewById<Group>(R.id.groupDriverAllowance).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvDriverAllowanceValue).text =
                        Utils.formatCurrencyAmount(region.fareStructure.currency, region.regionFare.driverAllowance, false)
                } else {
                    requireView().findViewById<Group>(R.id.groupDriverAllowance).visibility =
                        View.GONE
                }
            } else {
                // On the fare-structure path the fare-details heading keeps its layout text. The
                // base fare comes from getDisplayBaseFare, passed through formatFareText.
                requireView().findViewById<TextView>(R.id.tvBaseFareValue).text =
                    Utils.formatFareText(region.fareStructure.getDisplayBaseFare(activity))

                // Per-km and per-minute amounts come straight from the region's fareStructure, not
                // from any package.
                requireView().findViewById<TextView>(R.id.tvPerKmValue).text = Utils.formatCurrencyAmount(
                    region.fareStructure.currency,
                    region.fareStructure.farePerKm, false
                )

                requireView().findViewById<TextView>(R.id.tvPerMinValue).text = Utils.formatCurrencyAmount(
                    region.fareStructure.currency,
                    region.fareStructure.farePerMin, false
                )


                requireView().findViewById<TextView>(R.id.tvPerKm).text = activity.getString(
                    R.string.per_format,
                    Utils.formatDistanceUnit(Data.autoData?.distanceUnit ?: "")
                )

                // The per-minute row is hidden when fareStructure.farePerMin is zero. The
                // after-threshold line never shows on this path.
                requireView().findViewById<Group>(R.id.groupPerMin).visibility =
                    if (region.fareStructure.farePerMin > 0) View.VISIBLE else View.GONE
                requireView().findViewById<TextView>(R.id.textViewThresholdPerMin).visibility =
                    View.GONE

                // Same threshold-text handling as on the package path: an empty string hides the
                // line.
                if (!"".equals(region.fareStructure.getThresholdText(activity), ignoreCase = true)) {
                    requireView().findViewById<TextView>(R.id.textViewThreshold).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.textViewThreshold).text =
                        region.fareStructure.getThresholdText(activity)
                } else {
                    requireView().findViewById<TextView>(R.id.textViewThreshold).visibility =
                        View.GONE
                }

                // The waiting row shows only for a positive fareStructure rate per waiting minute.
                if (region.fareStructure.farePerWaitingMin > 0) {
                    requireView().findViewById<Group>(R.id.groupWaitTime).visibility =
                        View.VISIBLE

                    requireView().findViewById<TextView>(R.id.tvPerWaitMinValue).text =
                        Utils.formatCurrencyAmount(
                            region.fareStructure.currency,
                            region.fareStructure.farePerWaitingMin, false
                        )
                } else {
                    requireView().findViewById<Group>(R.id.groupWaitTime).visibility =
                        View.GONE
                }


                // Night charges and driver allowance belong only to packages, so on this path both
                // rows are always hidden.
                requireView().findViewById<Group>(R.id.groupNightCharges).visibility =
                    View.GONE

                requireView().findViewById<Group>(R.id.groupDriverAllowance).visibility =
                    View.GONE
            }


            // Tax values come from regionFare when it exists. Otherwise the tax is worked out by
            // fareStructure.getTaxValue from the region's taxableAmount. With neither, both tax
            // rows are hidden.
            if (region.regionFare != null) {
                showNetTax(
                    region.fareStructure.currency, region.regionFare.taxPercentage,
                    region.regionFare.taxValue
                )
            } else {
                if (region.fareStructure != null) {
                    showNetTax(
                        region.fareStructure.currency, region.fareStructure.taxPercentage, region.fareStructure.getTaxValue(
                            region.taxableAmount
                        )
                    )
                } else {
                    requireView().findViewById<Group>(R.id.groupNetTax1).visibility = View.GONE
                    requireView().findViewById<Group>(R.id.groupNetTax2).visibility = View.GONE
                }
            }

            // The max-people count is joined to its label with a single space.
            requireView().findViewById<TextView>(R.id.textViewMaxPeople).text = activity.getString(
                R.string.home_screen_dialog_tv_max_people
            ) + " " + region.maxPeople


        } catch (e: Exception) {
            // Failures are only printed. The sheet stays open with whatever was bound before the
            // exception.
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * The arguments Bundle is empty; all displayed data arrives through Callback, not through
         * fragment arguments.
         */
        fun newInstance(): VehicleFareEstimateDialog {
            val fragment = VehicleFareEstimateDialog()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        // Uses the sheet's full height as peek height so it opens fully expanded.
        private fun expandBottomSheet(di: DialogInterface) {
            // The cast holds because the listener is only set on this fragment's own dialog, which
            // BottomSheetDialogFragment creates as a BottomSheetDialog.
            val dialog = di as BottomSheetDialog
            // design_bottom_sheet is the Material library's id for the sheet container inside the
            // dialog.
            val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val coordinatorView =
                bottomSheet!!.parent as CoordinatorLayout
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.setPeekHeight(bottomSheet.height)
            // Requesting a layout on the coordinator's parent makes the new peek height take
            // effect straight away.
            coordinatorView.parent.requestLayout()
        }
    }
}
