/*
 * Shows a full-screen confirmation dialog for a ride request. The dialog is built from a
 * RequestRideConfirm passed as a parcelable argument and shows pickup, drop, vehicle, notes, an
 * estimated fare and an optional tip field. newInstance stores the request in the arguments, and
 * onCreateView inflates the layout, applies fonts and calls setData, which fills the views and
 * wires the buttons and the tip watcher. As a tip is typed, it is added live to the fare text. On
 * OK the tip is written to Data.rideData before the host context, which must implement
 * RideRequestConfirmListener, is notified.
 */
package product.clicklabs.jugnoo.home.dialogs

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide

import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.retrofit.model.RequestRideConfirm
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.clicklabs.jugnoo.widgets.PrefixedEditText

class RideConfirmationDialog : DialogFragment() {

    /**
     * Passed to the listener by both buttons and dereferenced with !! there, so it must not be
     * null when a button is tapped.
     */
    private var pickup: Boolean? = false

    /**
     * Assigned in onCreateView, and every other method reads its views through it, so none of them
     * may run before that assignment.
     */
    private lateinit var rootView: View


    /**
     * The cast throws ClassCastException unless the host context implements
     * RideRequestConfirmListener, and the dialog is dismissed only after the listener returns.
     */
    private fun onCancelClicked(v: View) {
        (context as RideRequestConfirmListener).onCancelConfirmed(pickup!!)
        dismiss()
    }

    /**
     * The tip is stored in Data.rideData before the listener runs, so the listener can read the
     * amount the user confirmed.
     */
    private fun onOkClicked(addedTip: Double, v: View) {
        Data.rideData.setTipAmount(addedTip)
        (context as RideRequestConfirmListener).onOkConfirmed(pickup!!)
        dismiss()
    }

    private fun applyFonts() {
        rootView.findViewById<AppCompatTextView>(R.id.tvEstimateFare).setTypeface(Fonts.primaryTypeface(rootView.context), Typeface.BOLD)
        rootView.findViewById<AppCompatTextView>(R.id.tvLabel).setTypeface(Fonts.secondaryTypeface(rootView.context))
        rootView.findViewById<AppCompatTextView>(R.id.tvVehicleName).setTypeface(Fonts.primaryTypeface(rootView.context), Typeface.BOLD)
        rootView.findViewById<AppCompatTextView>(R.id.tvPickup).setTypeface(Fonts.primaryTypeface(rootView.context))
        rootView.findViewById<AppCompatTextView>(R.id.tvDrop).setTypeface(Fonts.primaryTypeface(rootView.context))
        rootView.findViewById<AppCompatTextView>(R.id.tvNotes).setTypeface(Fonts.secondaryTypeface(rootView.context))
        rootView.findViewById<PrefixedEditText>(R.id.etAdditionalFare).setTypeface(Fonts.primaryTypeface(rootView.context))
        rootView.findViewById<AppCompatTextView>(R.id.tvTipMsg).setTypeface(Fonts.primaryTypeface(rootView.context), Typeface.BOLD)
    }

    /**
     * Redraws the fare with the tip added to each bound. Example: minFare 100, maxFare 150 and tip
     * 20 give the formatted range 120 - 170, while a single fare of 80 with the same tip gives
     * 100.
     */
    private fun setEstimateFare(
        requestRide: RequestRideConfirm?,
        addedTip: Double,
        totalInRange: Boolean
    ) {
        if (totalInRange) {//Estimate fare lies in range of values
            rootView.findViewById<AppCompatTextView>(R.id.tvEstimateFare).text = (Utils.formatCurrencyAmount(requestRide?.currency, requestRide?.minFare!! + addedTip)
                    + " - " +
                    (Utils.formatCurrencyAmount(requestRide.currency, requestRide.maxFare + addedTip)))
        } else {
            // In the no-estimate case fare is 0.0, so this text is just the tip, but setData has
            // already hidden the view.
            rootView.findViewById<AppCompatTextView>(R.id.tvEstimateFare).text = (Utils.formatCurrencyAmount(requestRide?.currency, requestRide?.fare!! + addedTip)
                    )
        }
    }

    fun setData(requestRide: RequestRideConfirm?) {
        var totalInRange = false
        // Starts from the stored tip, so an earlier tip shows in the first fare text and is saved
        // again on OK if the field is never edited.
        var addedTip =  Data.rideData.getTipAmount()
        if (requestRide != null) {
            rootView.findViewById<AppCompatTextView>(R.id.tvPickup).text = (requestRide.pickupAddress)
            rootView.findViewById<AppCompatTextView>(R.id.tvDrop).text = (requestRide.dropAddress)
            rootView.findViewById<AppCompatTextView>(R.id.tvVehicleName).text = (requestRide.vehicleName)
            rootView.findViewById<AppCompatImageView>(R.id.ivEstimateFare).visibility = View.GONE

            // A non-zero single fare takes priority, and a range is used only when fare is 0.0 and
            // both bounds are non-zero.
            if (requestRide.fare != 0.0) {//Estimate fare equals single value
                rootView.findViewById<AppCompatTextView>(R.id.tvEstimateFare).text = (Utils.formatCurrencyAmount(requestRide.currency, requestRide.fare))
            } else if (requestRide.fare == 0.0 && requestRide.minFare != 0.0 && requestRide.maxFare != 0.0) {//Estimate fare lies in range of
                // values
                rootView.findViewById<AppCompatTextView>(R.id.tvEstimateFare).text =
                    (Utils.formatCurrencyAmount(requestRide.currency, requestRide.minFare)
                            + " - " +
                            (Utils.formatCurrencyAmount(requestRide.currency, requestRide.maxFare)))
                // Remembered so that setEstimateFare, here and in the watcher, keeps drawing a
                // range instead of a single fare.
                totalInRange = true
            } else {//If none of the estimation fields are provided
                rootView.findViewById<AppCompatTextView>(R.id.tvEstimateFare).visibility = View.GONE
                rootView.findViewById<AppCompatImageView>(R.id.ivEstimateFare).visibility = View.GONE

            }

            // Overwrites the text set just above, adding the stored tip, so the first display
            // already includes any earlier tip.
            setEstimateFare(requestRide, addedTip, totalInRange)
            val imageUrl = requestRide.vehicleImageUrl

            if (!imageUrl.isNullOrEmpty()) {
                // Any http: in the URL is rewritten to https: before Glide loads it, and an empty
                // or null URL leaves the image view untouched.
                Glide.with(rootView.context).load(imageUrl.replace("http:", "https:")).into(rootView.findViewById<AppCompatImageView>(R.id.ivVehicle));
            }

            val notes =
                requestRide.notes

            if (!notes.isNullOrEmpty()) {
                rootView.findViewById<AppCompatTextView>(R.id.tvNotes).text = (requestRide.notes)
            } else {
                rootView.findViewById<AppCompatTextView>(R.id.tvNotes).visibility = View.GONE
            }

            // Hides the whole drop row when there is no drop address, for example on a pickup-only
            // request.
            if(requestRide.dropAddress.isNullOrEmpty()){
                rootView.findViewById<Group>(R.id.groupDrop).visibility = View.GONE
            }

            if (requestRide.isTipEnabled) {
                rootView.findViewById<Group>(R.id.groupTip).visibility = View.VISIBLE

            } else {
                rootView.findViewById<Group>(R.id.groupTip).visibility = View.GONE
            }


        }

        // Both buttons are wired even when requestRide is null.
        rootView.findViewById<AppCompatButton>(R.id.btnCancel).setOnClickListener { view -> onCancelClicked(view) }
        // addedTip is a captured var, so the watcher's later assignments are what the OK click
        // receives, not the value at wiring time.
        rootView.findViewById<AppCompatButton>(R.id.btnOk).setOnClickListener { view -> onOkClicked(addedTip, view) }
        // Holds the text length before each edit so that onTextChanged can detect the first
        // character typed into an empty field.
        var lastLength: Int? = 0
        rootView.findViewById<PrefixedEditText>(R.id.etAdditionalFare).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A lone "." is treated like empty input, while input such as "5." parses to 5.0.
                if (!s.toString().isEmpty() && s.toString() != ".") {
                    addedTip = s.toString().toDouble()

                    setEstimateFare(requestRide, addedTip, totalInRange)
                } else {
                    // Clearing the field resets both the pending tip and the displayed fare to the
                    // tip-free amount.
                    addedTip = 0.0
                    setEstimateFare(requestRide, 0.0, totalInRange)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                lastLength = s.toString().length
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val newLength = s.toString().length
                // On the change from empty to non-empty, the hint is removed and the currency
                // prefix is shown, reusing the existing prefix drawable if one was already built.
                if (newLength > 0 && lastLength == 0) {
                    rootView.findViewById<PrefixedEditText>(R.id.etAdditionalFare).hint = null
                    if (rootView.findViewById<PrefixedEditText>(R.id.etAdditionalFare).textDrawable == null) {
                        rootView.findViewById<PrefixedEditText>(R.id.etAdditionalFare).setPrefix(Utils.getCurrencySymbol(requestRide?.currency))

                    } else {
                        rootView.findViewById<PrefixedEditText>(R.id.etAdditionalFare).setCompoundDrawables(
                            rootView.findViewById<PrefixedEditText>(R.id.etAdditionalFare).textDrawable, null, null,
                            null
                        )
                    }
                } else if (s.toString().length == 0) {
                    // When the field becomes empty again, the hint returns and the prefix drawable
                    // is removed so it does not sit beside the hint.
                    rootView.findViewById<PrefixedEditText>(R.id.etAdditionalFare).setHint(product.customer.alfa.R.string.home_screen_dialog_et_tip_amount)
                    rootView.findViewById<PrefixedEditText>(R.id.etAdditionalFare).setCompoundDrawables(null, null, null, null)
                }
            }

        })
    }

    /**
     * Must be implemented by the context hosting the dialog, because both button handlers cast the
     * context to it.
     */
    interface RideRequestConfirmListener {
        fun onOkConfirmed(pickup: Boolean)
        fun onCancelConfirmed(pickup: Boolean)
    }


    companion object {
        /**
         * The "requestRide" key must match the one read in onCreateView, otherwise setData
         * receives null and fills nothing.
         */
        @JvmStatic
        fun newInstance(requestRide: RequestRideConfirm): RideConfirmationDialog {
            val fragment = RideConfirmationDialog()
            val args = Bundle()
            args.putParcelable("requestRide", requestRide)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, product.customer.alfa.R.style.CustomDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        // Removes the title bar so that only the inflated layout is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(product.customer.alfa.R.layout.dialog_ride_confirmation, container, false)
        applyFonts()
        var args = arguments
        // Null when the dialog was created without newInstance, in which case setData fills no
        // views but still wires the buttons and the tip field.
        val requestRide = args?.getParcelable<RequestRideConfirm>("requestRide")
        setData(requestRide)
        return rootView
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        // Stretches the window to the full screen, since the dialog window would otherwise wrap
        // its content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Back presses and outside taps cannot dismiss the dialog, so it closes only through the
        // Cancel or OK button.
        dialog?.setCancelable(false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
