/*
 * Lists split fare requests received by push, with one row per SplitFarePushRequest showing its
 * message and accept and cancel buttons. Either button calls submitSharedRide on the host
 * SplitFareRequestListFragment's viewModel. That call passes the row's engagement and user ids,
 * user type INVITED, status ACCEPTED or REJECTED, and the row position. The adapter keeps the
 * caller's ArrayList object, so changes the caller makes to it show up once the adapter is
 * notified.
 */
package product.clicklabs.jugnoo.splitfare.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.splitfare.common.SplitFareCommons.spitFareUserType
import product.clicklabs.jugnoo.splitfare.common.SplitFareCommons.splitFareSharedStatus
import product.clicklabs.jugnoo.splitfare.dao.pushes.SplitFarePushRequest
import product.clicklabs.jugnoo.splitfare.fragments.SplitFareRequestListFragment

class SplitFareRequestAdapter(pAdditionalFields: ArrayList<SplitFarePushRequest>, mSplitFareRequestListFragment: Fragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val requests: ArrayList<SplitFarePushRequest> = pAdditionalFields
    private val fragment: Fragment = mSplitFareRequestListFragment

    private fun bindItem(pHolder: AdditionalFieldAdapterViewHolder, pPosition: Int) {
        pHolder.containerView.findViewById<TextView>(R.id.tvRequestMessage).text = requests[pPosition].message
        // The click handlers are built at bind time and pass pPosition as the request index.
        pHolder.containerView.findViewById<Button>(R.id.btAccept).setOnClickListener { acceptRequest(this, pPosition, it) }
        pHolder.containerView.findViewById<Button>(R.id.btCancel).setOnClickListener { rejectRequest(this, pPosition, it) }
    }

    private fun acceptRequest(adapter: SplitFareRequestAdapter, i: Int, view: View) {
        (adapter.fragment as? SplitFareRequestListFragment)?.apply {
            viewModel.submitSharedRide(adapter.requests[i].engagementId!!, adapter.requests[i].userId!!, spitFareUserType.INVITED, splitFareSharedStatus.ACCEPTED, i);
        }
    }

    private fun rejectRequest(adapter: SplitFareRequestAdapter, i: Int, view: View) {
        (adapter.fragment as? SplitFareRequestListFragment)?.apply {
            viewModel.submitSharedRide(adapter.requests[i].engagementId!!, adapter.requests[i].userId!!, spitFareUserType.INVITED, splitFareSharedStatus.REJECTED, i);
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only creates AdditionalFieldAdapterViewHolder, so every holder
        // reaches bindItem.
        when (holder) {
            is AdditionalFieldAdapterViewHolder -> bindItem(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AdditionalFieldAdapterViewHolder(LayoutInflater.from(parent.context).inflate(product.customer.alfa.R.layout.item_view_split_fare_request, parent, false))
    }

    override fun getItemCount(): Int {
        return requests.size
    }
}
