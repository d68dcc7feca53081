/*
 * Shows a title and two choices, cash and the saved card. Cash is hidden only when the host's
 * selector forbids it, and the card only when no card id is stored. The selector is fetched again
 * from the activity on each use, so it is null whenever the host doesn't implement Callback or the
 * fragment is detached. A pick reports the option and then a mode update, in that order, before
 * dismissing. Tearing down the view always reports the dismissal afterwards.
 */
package product.clicklabs.jugnoo.home.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mimevo.home.CallbackPaymentOptionSelector
import product.clicklabs.jugnoo.datastructure.PaymentOption
import product.clicklabs.jugnoo.utils.Prefs
import product.customer.alfa.R

/**
 * Lets the user pick how to pay: cash (where the screen allows it) or the saved card. The host
 * activity implements Callback and hears the pick through its selector.
 */
class PaymentOptionDialog : DialogFragment() {

    interface Callback {
        fun getPaymentOptionSelector(): CallbackPaymentOptionSelector
    }

    /**
     * A getter, not a stored field: each read casts the current activity again.
     */
    private val selector: CallbackPaymentOptionSelector?
        get() = (activity as? Callback)?.getPaymentOptionSelector()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.dialog_payment_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvPaymentTitle).text = requireArguments().getString(ARG_TITLE)
        val cash = view.findViewById<TextView>(R.id.tvPaymentCash)
        val card = view.findViewById<TextView>(R.id.tvPaymentCard)
        // The check != false keeps cash visible both when the selector allows it and when there is
        // no selector at all, so cash is hidden only on an explicit false.
        cash.visibility = if (selector?.isCashAllowed() != false) View.VISIBLE else View.GONE
        // A card can be chosen only once one is saved.
        val cardSaved = Prefs.with(requireContext()).getString("selected_stripe_card", "0") != "0"
        card.visibility = if (cardSaved) View.VISIBLE else View.GONE
        cash.setOnClickListener { select(PaymentOption.CASH) }
        card.setOnClickListener { select(PaymentOption.STRIPE_CARDS) }
    }

    private fun select(option: PaymentOption) {
        val selector = selector
        // With no selector the pick is dropped and the dialog only closes.
        if (selector == null) {
            dismiss()
            return
        }
        selector.onPaymentOptionSelected(option)
        selector.onPaymentModeUpdated()
        dismiss()
    }

    override fun onDestroyView() {
        // This runs on every teardown, so after a pick the selector hears of the selection and the
        // mode update first and of the dismissal last.
        selector?.onPaymentDialogDismiss()
        super.onDestroyView()
    }

    companion object {
        private const val ARG_CALLING = "calling_payment_option"
        private const val ARG_TITLE = "title"

        /** callingPaymentOption is the option to show as chosen, -1 for the selector's own. */
        @JvmStatic
        fun newInstance(callingPaymentOption: Int, title: String?): PaymentOptionDialog = PaymentOptionDialog().apply {
            arguments = Bundle().apply {
                putInt(ARG_CALLING, callingPaymentOption)
                putString(ARG_TITLE, title)
            }
        }
    }
}
