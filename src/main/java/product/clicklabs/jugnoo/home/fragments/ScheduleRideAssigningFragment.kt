/*
 * A bottom sheet that shows a scheduled ride while it waits for a driver: a message about
 * contacting nearby drivers, the pickup time (and a return time when one is given), and the pickup
 * and drop addresses. Callers create it with newInstance, which stores a copy of their Bundle as
 * the arguments. onViewCreated sets the fonts and then binds the ride parsed from those arguments.
 * When the dialog is shown, the sheet opens at full height, and onStart makes it non-cancelable.
 */
package product.clicklabs.jugnoo.home.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.home.models.ScheduleRideModel
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.Fonts
import com.stripe.android.R as StripeR
import product.customer.alfa.R as AlfaR

class ScheduleRideAssigningFragment : BottomSheetDialogFragment() {

    companion object {

        fun newInstance(intent: Bundle): ScheduleRideAssigningFragment {
            val fragment = ScheduleRideAssigningFragment()
            // Copying into a new Bundle means later changes to the caller's Bundle do not reach
            // this fragment's arguments.
            val cloneIntent = Bundle()
            cloneIntent.putAll(intent);
            fragment.arguments = cloneIntent
            return fragment
        }

    }

    private var rideModel: ScheduleRideModel? = null

    private fun expandBottomSheet(di: DialogInterface) {
        val dialog = di as BottomSheetDialog
        // The sheet container is found by an id from the Stripe R alias; the !! throws if the
        // dialog has no such view.
        val bottomSheet = dialog.findViewById<FrameLayout>(StripeR.id.design_bottom_sheet)!!
        val coordinatorLayout = bottomSheet.parent as CoordinatorLayout
        val behavior = BottomSheetBehavior.from(bottomSheet)
        // A peek height equal to the sheet's own height makes the collapsed state show the whole
        // sheet. This runs from the show listener, when the sheet has already been measured.
        behavior.setPeekHeight(bottomSheet.height)
        // Requests a new layout above the coordinator so the changed peek height is applied.
        coordinatorLayout.parent.requestLayout()
    }

    private fun applyFonts() {
        requireView().findViewById<TextView>(R.id.textViewFindingDriver).typeface =
            Fonts.primaryTypeface(requireContext())
        requireView().findViewById<TextView>(R.id.tvPickupDateTime).typeface =
            Fonts.secondaryTypeface(requireContext())
        requireView().findViewById<TextView>(R.id.tvPickupAssigning).typeface =
            Fonts.primaryTypeface(requireContext())
        requireView().findViewById<TextView>(R.id.tvDropAssigning).typeface =
            Fonts.primaryTypeface(requireContext())
    }

    /**
     * Requires the view to exist, since requireView throws otherwise. If fromBundle returns null,
     * nothing is set and the views keep their layout text.
     */
    fun bindRideModel(intent: Bundle) {
        rideModel = ScheduleRideModel.fromBundle(intent)
        rideModel?.let { model ->
            requireView().findViewById<TextView>(R.id.textViewFindingDriver)
                .setText(getString(AlfaR.string.schedule_finding_driver_screen_tv_contacting_nearby_drivers_for_scheduled_pickup))

            requireView().findViewById<TextView>(R.id.tvPickupDateTime)
                .setText(
                    getString(
                        AlfaR.string.schedule_finding_driver_screen_tv_pickup_time_format,
                        DateOperations.formatDateTime(model.formattedDateTime)
                    )
                )
            // With a return time, the text reads as the pickup line, a line break, then the return
            // line.
            if (model.formattedDateTimeReturn != null) {
                requireView().findViewById<TextView>(R.id.tvPickupDateTime).append("\n")
                requireView().findViewById<TextView>(R.id.tvPickupDateTime).append(
                    getString(
                        AlfaR.string.schedule_finding_driver_screen_tv_return_time_format,
                        DateOperations.formatDateTime(model.formattedDateTimeReturn)
                    )
                )
            }
            requireView().findViewById<TextView>(R.id.tvPickupAssigning)
                .setText(model.pickupLocationAddress)
            // A null or empty drop address leaves the drop view untouched.
            if (!TextUtils.isEmpty(model.dropLocationAddress))
                requireView().findViewById<TextView>(R.id.tvDropAssigning)
                    .setText(model.dropLocationAddress)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog is built, so that the dialog uses it.
        setStyle(STYLE_NORMAL, AlfaR.style.CustomBottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(AlfaR.layout.fragment_schedule_ride_assigning, container, false)
        dialog?.setOnShowListener {
            // After view is ready, expand the sheet
            expandBottomSheet(it)
        }
        return v
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            // A non-cancelable dialog is not closed by the back button or by a touch outside the
            // sheet.
            this.setCancelable(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyFonts()
        // Throws if the fragment has no arguments, for example when it is not created through
        // newInstance.
        bindRideModel(arguments!!)
    }
}
