/*
 * Bridges a payment option selector to a ReviewRequestFragment. A chosen option is written to the
 * fragment's paymentPreference as an ordinal, the fragment redraws its payment row, and the
 * current choice is read back from that same field. Selection is never locked, and several
 * notifications are accepted without any action.
 */
package product.clicklabs.jugnoo.fixedRoute.fragments

import com.mimevo.home.CallbackPaymentOptionSelector

import product.clicklabs.jugnoo.datastructure.PaymentOption

class PaymentOptionSelectorCallback() : CallbackPaymentOptionSelector {
    /**
     * Must be assigned before any callback that reads it runs, or the lateinit access throws.
     */
    lateinit var fragment: ReviewRequestFragment
    override fun onPaymentModeConfirmationClicked() {
    }

    override fun onPaymentModeUpdated() {
        fragment.updatePaymentMethodView()
    }

    override fun onPaymentDialogDismiss() {
    }

    override fun onRefreshRequested() {
    }

    override fun onPaymentOptionSelected(paymentOption: PaymentOption) {
        fragment.paymentPreference = paymentOption.getOrdinal()
        fragment.updatePaymentMethodView()
        fragment.paymentOptionDialog?.dismiss();
    }

    override fun setSelectedPaymentOption(paymentOption: Int) {
        fragment.paymentPreference = paymentOption
    }

    override fun getPaymentLabel(): String {
        return ""
    }

    override fun getSelectedPaymentOption(): Int {
        return fragment.paymentPreference
    }

    override fun onPaymentOptionClicked(paymentOption: PaymentOption) {
    }

    override fun isSelectionLocked(): Boolean {
        return false;
    }
}
