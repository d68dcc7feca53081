/*
 * Shows the saved cards of one card payment option inside a PaymentOptionAdapters row, with a
 * trailing blank entry acting as an add-wallet row. A card click sets the local selectedPosition,
 * rebinds, and reports the parent row index upward. The parent rebind then clears single-row
 * highlights but skips this list. updateCardSelection toggles the card and passes it to the
 * fragment's pay button. The add row clears both levels and opens PaymentActivity on the
 * ADD_WALLET path.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.payment.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.datastructure.PaymentOption
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.payment.fragments.PaymentMethodsFragment
import product.clicklabs.jugnoo.stripe.model.StripeCardData
import product.clicklabs.jugnoo.wallet.PaymentActivity
import product.clicklabs.jugnoo.wallet.WalletCore
import product.clicklabs.jugnoo.wallet.models.PaymentActivityPath
import product.customer.alfa.R

class StripeCardAdapters(private var mParentAdapters: PaymentOptionAdapters, private var mPositionAtRootAdapter:Int, private var pCards:ArrayList<StripeCardData>, private var mPaymentOption: PaymentOption, private var mFragment: Fragment): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * -1 means no card is selected. The parent resets it through clearSelection when another row
   * wins.
   */
  private var selectedPosition = -1

  override fun getItemCount(): Int {
    return pCards.size
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return  StripeCardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_view_stripe_card_listing,parent,false))
  }
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when(holder){
      is StripeCardViewHolder->{
        updateCardSelection(holder,position)
        // Selection state is applied before the click listener is bound for this position.
        bindCard(position,holder)
      }
    }
  }

  private fun bindCard(position: Int, holder: StripeCardViewHolder) {
    // The last index is the appended add row. With two saved cards the size is 3, so positions 0
    // and 1 show card details and position 2 is the add row.
    when(position != pCards.size-1) {
      true->bindCardDetails(holder,position)
      false->bindAddWalletClick(holder)
    }
  }

  private fun bindCardDetails(holder: StripeCardViewHolder, position: Int) {

    holder.containerView.findViewById<TextView>(id.tvStripeCardName).visibility = View.GONE
    holder.containerView.findViewById<TextView>(id.tvStripeCardNumber).setCompoundDrawablesWithIntrinsicBounds(WalletCore.getBrandImage(pCards[position].brand),0,0,0)
    holder.containerView.findViewById<TextView>(id.tvStripeCardNumber).text = WalletCore.getCardNumberText(holder.containerView.context as android.app.Activity, pCards[position].last4)

    holder.containerView.setOnClickListener { view -> onCardClick(this,position,view) }

  }

  private fun onCardClick(adapter: StripeCardAdapters, position: Int, view: View) {
    if(adapter.mFragment is PaymentMethodsFragment) {
      adapter.selectedPosition = position
      adapter.notifyDataSetChanged()
      // Passing this list's row index makes the parent's bind see selectedPosition == position and
      // leave this card's toggled state alone.
      adapter.mParentAdapters.updateSelectedPosition(adapter.mPositionAtRootAdapter)
      adapter.mParentAdapters.notifyDataSetChanged()
    }
  }

  private fun bindAddWalletClick(holder: StripeCardViewHolder) {
    holder.containerView.setOnClickListener { view -> onAddWalletClick(this,holder,view) }
  }

  private fun onAddWalletClick(adapter: StripeCardAdapters, holder: StripeCardViewHolder, view: View) {
    // Both levels are cleared and the pay button reset before leaving, so no selection survives
    // the trip to the add-wallet screen.
    adapter.clearSelection()
    adapter.notifyDataSetChanged()

    adapter.mParentAdapters.updateSelectedPosition(-1)
    adapter.mParentAdapters.notifyDataSetChanged()
    (adapter.mFragment as PaymentMethodsFragment).updatePayButton(PaymentOption.NONE,null)

    val intent = Intent(holder.containerView.context, PaymentActivity::class.java)
    intent.putExtra("paymentActivityPath", PaymentActivityPath.ADD_WALLET.getOrdinal())
    // wallet_type carries the ordinal of this list's option, so the add screen knows which card
    // provider to add to.
    intent.putExtra("wallet_type",adapter.mPaymentOption.getOrdinal())
    holder.containerView.context.startActivity(intent)
  }

  private fun updateCardSelection(holder: StripeCardViewHolder, position: Int) {

    when(selectedPosition == position)
    {
      false-> holder.containerView.isSelected = false
      true->{
        // Example: the first rebind after a click selects the card and sends it with its option.
        // Clicking the same card again deselects it and sends NONE.
        holder.containerView.isSelected = !holder.containerView.isSelected
          if(holder.containerView.isSelected){
            (mFragment as PaymentMethodsFragment).updatePayButton(mPaymentOption,pCards[position])
          }else
          {
            (mFragment as PaymentMethodsFragment).updatePayButton(PaymentOption.NONE,null)
          }
      }
    }
  }

  /**
   * Only the index is reset. Callers must call notifyDataSetChanged for the views to update.
   */
  fun clearSelection(){
    selectedPosition = -1
  }
}
