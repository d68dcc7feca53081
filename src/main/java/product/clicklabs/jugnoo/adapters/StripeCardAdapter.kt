/*
 * Lists saved Stripe cards as rows with a radio tick, a brand icon and number text built from
 * last4. The single selection is kept on the StripeCardData.selected flags. A tap clears every
 * flag, sets the tapped card's flag, notifies OnSelectedCallback and redraws. applySavedSelection
 * instead restores the choice from the card id stored in Prefs under selected_stripe_card, and
 * clearSelection unsets all of them. Rows forward clicks to the adapter through the ItemListener
 * interface it implements.
 */
package product.clicklabs.jugnoo.adapters

import android.app.Activity
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mimevo.adapters.ItemListener
import kotlinx.android.synthetic.main.list_item_stripe_card.view.*
import product.clicklabs.jugnoo.stripe.model.StripeCardData
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.wallet.WalletCore
import product.customer.alfa.R

class StripeCardAdapter(
    private var stripeData: ArrayList<StripeCardData>?,
    private val recyclerView: RecyclerView,
    private val typeface: Typeface?,
    private val onSelectedCallback: OnSelectedCallback,
    private val activity: Activity
) : RecyclerView.Adapter<StripeCardAdapter.ViewHolderStripeCards>(), ItemListener {

    /**
     * The position comes from recyclerView's layout position for the row's itemView, and taps
     * resolving to NO_POSITION are dropped. Clearing every flag before setting one keeps at most
     * one card selected.
     */
    override fun onClickItem(viewClicked: View?, parentView: View?) {
        val position = recyclerView.getChildLayoutPosition(parentView!!)
        if (position != RecyclerView.NO_POSITION) {
            for (i in stripeData!!) {
                i.selected = false
            }
            stripeData!![position].selected = true
            this.onSelectedCallback.onCardSelected(stripeData!![position], position)
            notifyDataSetChanged()
        }
    }

    inner class ViewHolderStripeCards(view: View, listener: ItemListener) :
        RecyclerView.ViewHolder(view) {
        init {
            if (typeface != null) {
                itemView.tvStripeCardName.typeface = typeface
            }
            // Clicks on linearStripe pass the full itemView up so onClickItem can locate the row.
            itemView.linearStripe.setOnClickListener { onItemClicked(listener, this, it) }
        }

        private fun onItemClicked(listener: ItemListener, holder: ViewHolderStripeCards, view: View?) {
            listener.onClickItem(view, holder.itemView)
        }

        /**
         * The brand is re-read from stripeData at position, while lastFour and selected are passed
         * in by onBindViewHolder from that same entry.
         */
        fun bind(lastFour: String, selected: Boolean, position: Int) {
            itemView.tvStripeCardName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (selected) R.drawable.ic_radio_tick_green else R.drawable.ic_radio_empty_grey, 0, 0, 0
            )
            itemView.tvStripeCardNumber.setCompoundDrawablesWithIntrinsicBounds(
                WalletCore.getBrandImage(
                    stripeData!![position].brand
                ), 0, 0, 0
            )
            itemView.tvStripeCardNumber.text =
                WalletCore.getCardNumberText(
                    activity,
                    lastFour
                )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderStripeCards {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_stripe_card, parent, false)
        return ViewHolderStripeCards(v, this)
    }

    override fun onBindViewHolder(holder: ViewHolderStripeCards, position: Int) {
        val last4 = stripeData!![position].last4
        holder.bind(last4, stripeData!![position].selected, position)
    }

    override fun getItemCount(): Int {
        return stripeData?.size ?: 0
    }

    /**
     * Does nothing while the list is null. A card is selected only if its cardId equals the stored
     * id. When nothing is stored, the default "0" matches only a card whose id is "0".
     */
    fun applySavedSelection() {
        if (stripeData != null) {
            val savedCardId = Prefs.with(activity)
                .getString("selected_stripe_card", "0")
            for (i in 0 until stripeData!!.size) {
                stripeData!![i].selected = stripeData!![i].cardId == savedCardId
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Does not call onCardSelected, so the host is not told that the selection was cleared.
     */
    fun clearSelection() {
        for (card in stripeData!!) {
            card.selected = false
        }
        notifyDataSetChanged()
    }

    interface OnSelectedCallback {
        fun onCardSelected(stripeCards: StripeCardData?, pos: Int)
    }
}
