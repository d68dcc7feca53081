/*
 * Read-only version of the requested list: each row shows a SplitFareRequestedDataItem's phone
 * number and status name, with no click handling. The adapter keeps the caller's ArrayList object
 * and inflates item_view_requested_splitfare_view_contact for every row.
 */
package product.clicklabs.jugnoo.splitfare.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.splitfare.common.SplitFareCommons.splitFareSharedStatus
import product.clicklabs.jugnoo.splitfare.dao.apis.SplitFareRequestedDataItem

class SplitFareStatusRequestedListAdapter(pSplitFareRequestedDataItem: ArrayList<SplitFareRequestedDataItem>, mSplitFareRequestedListFragment: Fragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items: ArrayList<SplitFareRequestedDataItem> = pSplitFareRequestedDataItem
    private val fragment: Fragment = mSplitFareRequestedListFragment

    private fun bindStatusItem(pHolder: SplitFareStatusRequestedListAdapterViewHolder, pPosition: Int) {
        pHolder.containerView.findViewById<TextView>(R.id.tvRequestedContactNo).text = items[pPosition].phoneNo
        // status indexes splitFareSharedStatus.values() by position, so 1 shows the second
        // declared constant and a value outside the enum's range throws.
        pHolder.containerView.findViewById<TextView>(R.id.tvStatus).text = splitFareSharedStatus.values()[items[pPosition].status].toString()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from onCreateViewHolder, so the type check always matches.
        when (holder) {
            is SplitFareStatusRequestedListAdapterViewHolder -> bindStatusItem(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SplitFareStatusRequestedListAdapterViewHolder(LayoutInflater.from(parent.context).inflate(product.customer.alfa.R.layout.item_view_requested_splitfare_view_contact, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
