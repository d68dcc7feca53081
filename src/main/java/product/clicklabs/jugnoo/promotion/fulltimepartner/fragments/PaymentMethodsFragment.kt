/*
 * Shows three payment option rows, lets the user pick one, and stores the choice in a
 * CallbackPaymentOptionSelector that the host activity provides. onViewCreated reads the arguments
 * built by newInstance and calls setupViews. setupViews styles the texts, routes row taps to
 * onClick, seeds a selection and calls refreshPaymentState. refreshPaymentState checks the
 * selection against the wallet core, shows or hides the wallet balance and redraws the radio
 * icons. The selector holds the chosen option as an integer ordinal, and every handler reads it
 * back from there. When showConfirmation is false, a tap ends the flow through
 * onPaymentDialogDismiss; otherwise the confirm button sends the choice to the wallet core.
 */
package product.clicklabs.jugnoo.promotion.fulltimepartner.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import com.mimevo.home.CallbackPaymentOptionSelector
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.datastructure.PaymentOption
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.clicklabs.jugnoo.utils.UtilsKt
import product.customer.alfa.R

/**
 * The host activity must implement Callback before attach; otherwise paymentOptionSelector stays
 * null, and the handlers that dereference it with !! throw inside their try blocks and only print
 * a stack trace.
 */
class  PaymentMethodsFragment : Fragment(), View.OnClickListener {

    /**
     * Set only in onAttach. All selection reads and writes in this fragment go through it, as
     * PaymentOption ordinals.
     */
    private var paymentOptionSelector: CallbackPaymentOptionSelector? = null
    private var activity: Activity? = null
    private var paytmLayout: RelativeLayout? = null
    private var paytmAllInOneLayout: LinearLayout? = null
    private var razorPayLayout: LinearLayout? = null
    private var rootView: View? = null
    /**
     * Comes from the arguments and picks between finishing on a single row tap and waiting for the
     * confirm button.
     */
    private var showConfirmation: Boolean = false
    /**
     * Caches the three clickable rows from the view just inflated, and a null view leaves the
     * fields unchanged. The casts throw if a layout id points at a different view type.
     */
    private fun bindViews(view: View?) {
        view?.apply {
            paytmLayout = findViewById<View>(R.id.relativeLayoutPaytm) as RelativeLayout
            paytmAllInOneLayout = findViewById<View>(R.id.rlPaytmAllInOne) as LinearLayout
            razorPayLayout = findViewById<View>(R.id.llRazorPay) as LinearLayout
        }
    }

    /**
     * Ticks one radio image and clears the rest. Null images are skipped, so an id missing from
     * the layout does not stop the other icons from updating.
     */
    private fun setRadioImages(selected: ImageView?, vararg unSelectedImageViews: ImageView?) {
        try {
            selected?.setImageResource(R.drawable.ic_radio_tick_green)
            unSelectedImageViews.forEach { imageView ->
                imageView?.setImageResource(R.drawable.ic_radio_empty_grey)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var confirmationButtonText: String? = null
    private var onlyOnlinePayments = false

    /**
     * Maps the selector's current ordinal onto the radio icons. Any ordinal outside the three
     * handled options, NONE for example, falls to the else branch, which ticks the same PAYTM row
     * as the first branch.
     */
    private fun updateRadioSelection() {
        try {
            when {
                PaymentOption.PAYTM.getOrdinal() == paymentOptionSelector!!.getSelectedPaymentOption() -> setRadioImages(
                    requireView().findViewById(R.id.radioPaytm),
                    requireView().findViewById(R.id.radioPaytmAllInOne),
                    requireView().findViewById(R.id.radioRazorPay)
                )

                PaymentOption.RAZOR_PAY.getOrdinal() == paymentOptionSelector!!.getSelectedPaymentOption() -> setRadioImages(
                    requireView().findViewById(R.id.radioRazorPay),
                    requireView().findViewById(R.id.radioPaytm),
                    requireView().findViewById(R.id.radioPaytmAllInOne)
                )

                PaymentOption.PAYTM_ALL_IN_ONE.getOrdinal() == paymentOptionSelector!!.getSelectedPaymentOption() -> setRadioImages(
                    requireView().findViewById(R.id.radioPaytmAllInOne),
                    requireView().findViewById(R.id.radioPaytm),
                    requireView().findViewById(R.id.radioRazorPay)
                )

                else -> setRadioImages(
                    requireView().findViewById(R.id.radioPaytm),
                    requireView().findViewById(R.id.radioPaytmAllInOne),
                    requireView().findViewById(R.id.radioRazorPay)
                )

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every lookup goes through requireView, so this must run after the view exists. An exception
     * prints a stack trace and skips all the setup steps after it.
     */
    private fun setupViews(paymentOption: Int, title: String?) {
        try {

            requireView().findViewById<TextView>(R.id.textViewPaytmValue).typeface =
                Fonts.getRegularTypeface(requireActivity())
            requireView().findViewById<TextView>(R.id.textViewPaytm).typeface =
                Fonts.getRegularTypeface(requireActivity())

            requireView().findViewById<TextView>(R.id.tvRazorPay).typeface =
                Fonts.getRegularTypeface(requireActivity())

            requireView().findViewById<AppCompatButton>(R.id.btnConfirm).typeface =
                Fonts.getRegularTypeface(requireActivity())

            paytmLayout?.setOnClickListener(this)
            paytmAllInOneLayout?.setOnClickListener(this)
            razorPayLayout?.setOnClickListener(this)

            // The PAYTM seed then passes through getValidPaymentOption inside refreshPaymentState,
            // so the row that ends up ticked is whatever option the wallet core returns for that
            // ordinal.
            paymentOptionSelector?.setSelectedPaymentOption(PaymentOption.PAYTM.getOrdinal())
            updateRadioSelection()
            refreshPaymentState()

            // Handle confirmation button
            if (showConfirmation) {
                requireView().findViewById<AppCompatButton>(R.id.btnConfirm).visibility =
                    View.VISIBLE
                // A NONE selection only produces a toast. Any other selection goes to
                // updatePaymentOption as the matching PaymentOption, and then onPaymentModeUpdated
                // is called on the selector.
                requireView().findViewById<AppCompatButton>(R.id.btnConfirm).setOnClickListener {

                    if (paymentOptionSelector?.getSelectedPaymentOption() == PaymentOption.NONE.getOrdinal()) {
                        Utils.showToast(
                            activity,
                            "Please select any one payment method."
                        )
                    } else {
                        MyApplication.getInstance().getWalletCore().updatePaymentOption(
                            activity,
                            PaymentOption.getPaymentOptionByValue(paymentOptionSelector?.getSelectedPaymentOption()!!),
                            paymentOptionSelector
                        )
                        paymentOptionSelector!!.onPaymentModeUpdated()
                    }
                }
            } else {
                requireView().findViewById<AppCompatButton>(R.id.btnConfirm).visibility = View.GONE
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces the selection with the wallet core's valid option first, updates the wallet texts,
     * and redraws the radios last so the icons match the corrected selection. onClick also calls
     * it when confirmation is enabled.
     */
    fun refreshPaymentState() {
        try {
            paymentOptionSelector!!.setSelectedPaymentOption(
                MyApplication.getInstance().getWalletCore().getValidPaymentOption(paymentOptionSelector!!.getSelectedPaymentOption())
            )

            // A flag of 1 shows the formatted balance in its own colour with the wallet label. Any
            // other value hides the balance and relabels the row as an add-wallet prompt.
            if (Data.userData.getPaytmEnabled() == 1) {
                requireView().findViewById<TextView>(R.id.textViewPaytmValue)?.apply {
                    text = with(UtilsKt) { Data.userData.getPaytmBalanceStr().formatWithCurrency(requireActivity()) }
                    setTextColor(Data.userData.getPaytmBalanceColor(activity))
                    visibility = View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.textViewPaytm)?.text =
                    requireActivity().resources.getString(R.string.refer_earn_screen_tv_paytm_wallet)
            } else {
                requireView().findViewById<TextView>(R.id.textViewPaytmValue)?.visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.textViewPaytm)?.text =
                    requireActivity().resources.getString(R.string.payment_options_screen_tv_add_paytm_wallet)
            }

            updateRadioSelection()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both fields come from the same context. A host that is not a Callback leaves the selector
     * null, and a non-Activity host leaves activity null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Callback) {
            paymentOptionSelector = context.getPaymentOptionSelector()
        }
        if (context is Activity) {
            activity = context
        }
    }

    /**
     * An unrecognised id leaves the selection unchanged, but the selector is still notified with
     * the current option.
     */
    override fun onClick(v: View?) {
        try {
            when (v!!.id) {
                R.id.relativeLayoutPaytm -> {
                    paymentOptionSelector?.setSelectedPaymentOption(PaymentOption.PAYTM.getOrdinal())
                }

                R.id.rlPaytmAllInOne -> {
                    paymentOptionSelector?.setSelectedPaymentOption(PaymentOption.PAYTM_ALL_IN_ONE.getOrdinal())
                }

                R.id.llRazorPay -> {
                    paymentOptionSelector?.setSelectedPaymentOption(PaymentOption.RAZOR_PAY.getOrdinal())
                }
            }

            paymentOptionSelector!!.onPaymentOptionSelected(PaymentOption.getPaymentOptionByValue(paymentOptionSelector!!.getSelectedPaymentOption()))

            // Without confirmation, one tap ends the flow through onPaymentDialogDismiss. With it,
            // the selection is revalidated and redrawn, so the user can still change it before
            // pressing confirm.
            if (!showConfirmation) {
                paymentOptionSelector?.onPaymentDialogDismiss()
            } else {
                refreshPaymentState()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(
            R.layout.fragment_payment_methods,
            container,
            false
        )
        // The rows are bound here, before onViewCreated, because setupViews attaches its click
        // listeners to these cached fields.
        bindViews(rootView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup runs only when arguments exist. A fragment created without newInstance gets no row
        // listeners, no seeded selection and no confirm-button handling.
        arguments?.let { args ->
            val paymentOption = args.getInt("payment_option", -1)
            val title = args.getString("title")
            showConfirmation = args.getBoolean("showConfirmation", false)
            confirmationButtonText = args.getString("confirmationButtonText") ?: ""
            onlyOnlinePayments = args.getBoolean("onlyOnlinePayments", false)
            setupViews(paymentOption, title)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Builds the bundle that onViewCreated reads, so the keys here must match the keys read
         * there. Null strings are stored as empty strings.
         */
        fun newInstance(
            paymentOption: Int,
            title: String?,
            showConfirmation: Boolean,
            confirmationButtonText: String?,
            onlyOnlinePayments: Boolean
        ): PaymentMethodsFragment {
            val fragment = PaymentMethodsFragment()
            fragment.arguments = Bundle().apply {
                putInt("payment_option", paymentOption)
                putString("title", title ?: "")
                putBoolean("showConfirmation", showConfirmation)
                putString("confirmationButtonText", confirmationButtonText ?: "")
                putBoolean("onlyOnlinePayments", onlyOnlinePayments)
            }
            return fragment
        }
    }

    /**
     * The host activity implements this, and onAttach calls it once to get the selector.
     */
    interface Callback {
        fun getPaymentOptionSelector(): CallbackPaymentOptionSelector
    }
}
