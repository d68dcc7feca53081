/*
 * Builds the payment picker list with one row per PaymentOption key in pCards, using the option's
 * ordinal as its view type. Card options host a nested StripeCardAdapters list, and other options
 * get a single selectable row. The shared selectedPosition drives which row is highlighted. A
 * click on a single row sets it, clears both nested card selections and rebinds everything, and
 * toggleSelection then flips the row and reports the choice through
 * PaymentMethodsFragment.updatePayButton. A nested card click writes its parent row index here
 * through updateSelectedPosition.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.payment.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.datastructure.PaymentOption
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.payment.fragments.PaymentMethodsFragment
import product.clicklabs.jugnoo.stripe.model.StripeCardData
import product.customer.alfa.R

/**
 * Card options are expected to map to an ArrayList of StripeCardData. Other values are only used
 * as keys.
 */
class PaymentOptionAdapters(private var pCards:HashMap<PaymentOption,Any?>,private var mFragment:Fragment): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * -1 means no row is selected. It is set by a row click, by a nested card click, or reset to -1
   * from the add-wallet row.
   */
  private var selectedPosition = -1
  /**
   * Created on the first bind of the card row and reused on later binds, so the blank add entry is
   * appended to the card list only once.
   */
  lateinit var mStripeCardAdapters: StripeCardAdapters
  lateinit var mPaystackCardAdapters: StripeCardAdapters



  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

    return when (viewType) {
      // CASH gets its own layout. Any option not listed falls through to a single row built from
      // the card listing layout.
      PaymentOption.STRIPE_CARDS.getOrdinal() -> StripeMultipleCardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_view_multi_card_listing,parent,false))
      PaymentOption.PAY_STACK_CARD.getOrdinal() -> PaystackCardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_view_multi_card_listing,parent,false))
      PaymentOption.CASH.getOrdinal() -> SinglePaymentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_view_cash_listing,parent,false))
      else ->  SinglePaymentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_view_stripe_card_listing,parent,false))
    }

  }

  override fun getItemCount(): Int {
    return pCards.keys.size
  }

  override fun getItemViewType(position: Int): Int {
    // Row order is the map's key iteration order. toggleSelection indexes the same list, so
    // positions stay consistent as long as the keys do not change between calls.
    return pCards.keys.toList()[position].getOrdinal()
  }

  private fun resetStripeSelection() {
    // The card row may never have been bound, and touching the lateinit field then would throw
    // UninitializedPropertyAccessException.
    if (::mStripeCardAdapters.isInitialized) mStripeCardAdapters.clearSelection()
  }

  private fun resetPaystackSelection() {
    if (::mPaystackCardAdapters.isInitialized) mPaystackCardAdapters.clearSelection()
  }

  fun updateSelectedPosition(position: Int) {
    selectedPosition = position
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when(holder){
      is StripeMultipleCardViewHolder->{
        // Only a list value is bound. Any other value leaves the nested list without an adapter.
        if (pCards[holder.paymentOption] is ArrayList<*>) {
          bindStripeCards(pCards[holder.paymentOption] as ArrayList<StripeCardData>, holder, position)
        }
      }
      is PaystackCardViewHolder->{
        if (pCards[holder.paymentOption] is ArrayList<*>) {
          bindPaystackCards(pCards[holder.paymentOption] as ArrayList<StripeCardData>, holder, position)
        }
      }
      is SinglePaymentViewHolder->{
        holder.paymentOption = PaymentOption.CASH
        toggleSelection(holder,position)
        // The listener captures this bind's position, so a click reports the row index it was
        // bound at.
        holder.containerView.setOnClickListener { view -> onItemClick(this,position,view) }
      }


    }
  }

  private fun onItemClick(adapter: PaymentOptionAdapters, position: Int, view: View) {
    if(adapter.mFragment is PaymentMethodsFragment) {
      adapter.selectedPosition = position
      adapter.resetStripeSelection()
      adapter.resetPaystackSelection()
      // The full rebind runs toggleSelection on every single row and lets card rows clear their
      // nested selection.
      adapter.notifyDataSetChanged()
    }
  }


  private fun bindStripeCards(cardList: ArrayList<StripeCardData>, holder: StripeMultipleCardViewHolder, position: Int)
  {
    if(!::mStripeCardAdapters.isInitialized) {
      // This blank entry becomes the last item, which StripeCardAdapters renders as the add-wallet
      // row. It is added to the list held in pCards itself.
      cardList.add(StripeCardData("", "", ""))
      // The row position is handed down so a card click can mark this row as selected here.
      mStripeCardAdapters = StripeCardAdapters(this,position,cardList, holder.paymentOption, mFragment)
      holder.containerView.findViewById<RecyclerView>(id.rvMultiple).layoutManager = LinearLayoutManager(holder.containerView.context)
      holder.containerView.findViewById<RecyclerView>(id.rvMultiple).adapter = mStripeCardAdapters
    }else if(::mStripeCardAdapters.isInitialized) {
      // The selected row was already refreshed by onCardClick. A second rebind would flip the
      // toggled card state back. Another row chosen clears this list's card.
      if(selectedPosition != position){
        mStripeCardAdapters.clearSelection()
        mStripeCardAdapters.notifyDataSetChanged()
      }
    }
  }

  private fun bindPaystackCards(cardList: ArrayList<StripeCardData>, holder: PaystackCardViewHolder, position: Int)
  {
    if(!::mPaystackCardAdapters.isInitialized) {
      cardList.add(StripeCardData("", "", ""))
      mPaystackCardAdapters = StripeCardAdapters(this,position,cardList, holder.paymentOption, mFragment)
      holder.containerView.findViewById<RecyclerView>(id.rvMultiple).layoutManager = LinearLayoutManager(holder.containerView.context)
      holder.containerView.findViewById<RecyclerView>(id.rvMultiple).adapter = mPaystackCardAdapters
    }else if(::mPaystackCardAdapters.isInitialized) {
      // Mirrors the Stripe branch: a different row being selected clears the Paystack card choice.
      if(selectedPosition != position){
        mPaystackCardAdapters.clearSelection()
        mPaystackCardAdapters.notifyDataSetChanged()
      }
    }
  }

  /**
   * Toggles SelectionInCardsAndCash State For Items
   * */
  private fun toggleSelection(holder: RecyclerView.ViewHolder, position: Int){

    // Example: with selectedPosition 2, row 2 flips from unselected to selected on rebind and
    // sends the option at key index 2 to the pay button. A second click on it flips it back and
    // sends NONE. Every other row is forced unselected.
    when(selectedPosition == position)
    {
      false-> holder.itemView.isSelected = false
      true-> {
        holder.itemView.isSelected = !holder.itemView.isSelected
        if(holder.itemView.isSelected) (mFragment as PaymentMethodsFragment).updatePayButton(pCards.keys.toList()[position],null)
        else if(!holder.itemView.isSelected) (mFragment as PaymentMethodsFragment).updatePayButton(PaymentOption.NONE,null)
      }
    }
  }
}
