/*
 * Lists SplitFareRequestedDataItem rows, each showing a phone number and a status, with a cancel
 * icon for invites still pending. Tapping the icon calls shareSplitFare on the host
 * SplitFareListFragment's viewModel with user type INVITE and status REJECTED for that row. The
 * adapter keeps the caller's ArrayList object rather than a copy of its contents.
 */
package product.clicklabs.jugnoo.splitfare.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.splitfare.common.SplitFareCommons.spitFareUserType
import product.clicklabs.jugnoo.splitfare.common.SplitFareCommons.splitFareSharedStatus
import product.clicklabs.jugnoo.splitfare.dao.apis.SplitFareRequestedDataItem
import product.clicklabs.jugnoo.splitfare.fragments.SplitFareListFragment

class SplitFareRequestedListAdapter(pSplitFareRequestedDataItem: ArrayList<SplitFareRequestedDataItem>, mSplitFareRequestedListFragment: Fragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items: ArrayList<SplitFareRequestedDataItem> = pSplitFareRequestedDataItem
    private val fragment: Fragment = mSplitFareRequestedListFragment

    private fun bindItem(pHolder: SplitFareRequestedListAdapterViewHolder, pPosition: Int) {
        pHolder.containerView.findViewById<TextView>(R.id.tvRequestedContactNo).text = items[pPosition].phoneNo
        // The int status is used as an index into splitFareSharedStatus.values(). Status 0 shows
        // the name of the first declared constant, and a value outside that range throws
        // ArrayIndexOutOfBoundsException.
        pHolder.containerView.findViewById<TextView>(R.id.tvFareStatus).text = splitFareSharedStatus.values()[items[pPosition].status].toString()

        // The branches compare status with each constant's pSplitFareSharedStatus field. ACCEPTED
        // shows the status text in green and hides the cancel icon, REJECTED shows it in red and
        // hides the icon, and PENDING hides the text and shows the icon. Any other value leaves
        // visibility and colour unchanged.
        if (items[pPosition].status == splitFareSharedStatus.ACCEPTED.pSplitFareSharedStatus) {
            pHolder.containerView.findViewById<TextView>(R.id.tvFareStatus).visibility = View.VISIBLE
            pHolder.containerView.findViewById<TextView>(R.id.tvFareStatus).setTextColor(pHolder.containerView.context.resources.getColor(product.customer.alfa.R.color.green))
            pHolder.containerView.findViewById<ImageView>(R.id.ivCancelInvite).visibility = View.GONE
        } else if (items[pPosition].status == splitFareSharedStatus.REJECTED.pSplitFareSharedStatus) {
            pHolder.containerView.findViewById<TextView>(R.id.tvFareStatus).visibility = View.VISIBLE
            pHolder.containerView.findViewById<TextView>(R.id.tvFareStatus).setTextColor(pHolder.containerView.context.resources.getColor(product.customer.alfa.R.color.red))
            pHolder.containerView.findViewById<ImageView>(R.id.ivCancelInvite).visibility = View.GONE
        } else if (items[pPosition].status == splitFareSharedStatus.PENDING.pSplitFareSharedStatus) {
            pHolder.containerView.findViewById<TextView>(R.id.tvFareStatus).visibility = View.GONE
            pHolder.containerView.findViewById<TextView>(R.id.tvFareStatus).setTextColor(pHolder.containerView.context.resources.getColor(product.customer.alfa.R.color.black))
            pHolder.containerView.findViewById<ImageView>(R.id.ivCancelInvite).visibility = View.VISIBLE
        }

        // The listener is set for every status, but the icon is visible only on PENDING rows; the
        // bound position is passed as the item index.
        pHolder.containerView.findViewById<ImageView>(R.id.ivCancelInvite).setOnClickListener {
            cancelInvite(this, pPosition, it)
        }

    }

    private fun cancelInvite(adapter: SplitFareRequestedListAdapter, i: Int, view: View) {
        (adapter.fragment as? SplitFareListFragment)?.apply {
            viewModel.shareSplitFare(adapter.items[i].engagementId!!, adapter.items[i].userId!!, spitFareUserType.INVITE, splitFareSharedStatus.REJECTED, i)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SplitFareRequestedListAdapterViewHolder -> bindItem(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SplitFareRequestedListAdapterViewHolder(LayoutInflater.from(parent.context).inflate(product.customer.alfa.R.layout.item_view_requested_splitfare_contact, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
