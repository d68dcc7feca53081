/*
 * Holds one Stripe card row's root view as containerView and has no state of its own.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.payment.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class StripeCardViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView)
