/*
 * Binds referral rows into one item layout. setList takes a copy of the rows and redraws all of
 * them, and onBindViewHolder picks the fields by each row's type. A ReferralUser puts its phone
 * number in the value column; a ReferralTxn puts its amount, formatted in the adapter's currency.
 */
package product.clicklabs.jugnoo.promotion.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.promotion.models.ReferralTxnData
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * The rows of a referral list: referred users (name, number, day they joined) or credits (name,
 * amount, day).
 */
class ReferralTxnAdapter(private val activity: Activity, private val currency: String?, private val callback: Callback) :
    RecyclerView.Adapter<ReferralTxnAdapter.TxnViewHolder>() {

    interface Callback

    private var items: List<Any> = emptyList()

    /** Replaces the rows; the page index is for lists that load in pages. */
    fun setList(items: List<Any>, pageIndex: Int) {
        // A copy, so later changes to the caller's list don't reach the rows until setList is
        // called again.
        this.items = ArrayList(items)
        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TxnViewHolder =
        TxnViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_referral_txn, parent, false))

    override fun onBindViewHolder(holder: TxnViewHolder, position: Int) {
        // The list holds Any, so the type is checked for each row, and only these two types fill
        // the views.
        when (val item = items[position]) {
            is ReferralTxnData.ReferralUser -> {
                holder.name.text = item.userName
                holder.value.text = item.phoneNo
                holder.date.text = item.date
            }
            is ReferralTxnData.ReferralTxn -> {
                holder.name.text = item.userName
                // A missing amount is formatted as 0.0 rather than left blank.
                holder.value.text = Utils.formatCurrencyValue(currency, item.amount ?: 0.0)
                holder.date.text = item.date
            }
        }
    }

    /**
     * Finds the three text views once per inflated row, so binding doesn't search the layout
     * again.
     */
    class TxnViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvTxnName)
        val value: TextView = view.findViewById(R.id.tvTxnValue)
        val date: TextView = view.findViewById(R.id.tvTxnDate)
    }
}
