/*
 * Row holders for the payment list. Each keeps its root view and the PaymentOption its row stands
 * for, so code that holds a row can tell which way of paying it is.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.payment.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.datastructure.PaymentOption

/** A row listing the saved Stripe cards. */
class StripeMultipleCardViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView) {
    /**
     * Fixed to the Stripe cards option for every row of this kind.
     */
    val paymentOption = PaymentOption.STRIPE_CARDS
}

/** A row listing the saved Paystack cards. */
class PaystackCardViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView) {
    /**
     * Fixed to the Paystack card option.
     */
    val paymentOption = PaymentOption.PAY_STACK_CARD
}

/** A row for a way to pay without a card. */
class SinglePaymentViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView) {
    /**
     * The only changeable option: it starts as CASH and can be reassigned to whichever cardless
     * option the row shows.
     */
    var paymentOption = PaymentOption.CASH
}
