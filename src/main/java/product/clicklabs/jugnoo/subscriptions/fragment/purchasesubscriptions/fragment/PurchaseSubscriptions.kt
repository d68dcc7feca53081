/*
 * Shares ActiveSubscriptions.fetchSubscriptions and the same layout, but lists the response's
 * subscriptions, the plans on sale, instead of the held ones. It refetches on every resume and
 * rebuilds its adapter from each response.
 */
package product.clicklabs.jugnoo.subscriptions.fragment.purchasesubscriptions.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.subscriptions.adapters.PurchaseShuttleSubscriptionAdapters
import product.clicklabs.jugnoo.subscriptions.fragment.activesubscriptions.fragment.ActiveSubscriptions
import product.customer.alfa.R

/** The shuttle passes on sale, each opening its details and the purchase. */
class PurchaseSubscriptions : Fragment() {

    var subscriptionAdapter: PurchaseShuttleSubscriptionAdapters? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_subscriptions_list, container, false)

    override fun onResume() {
        super.onResume()
        // The fetch skips this block when the view is already gone, so requireView inside it does
        // not throw.
        ActiveSubscriptions.fetchSubscriptions(this) { response ->
            val list = requireView().findViewById<RecyclerView>(R.id.rvSubscriptions)
            list.layoutManager = LinearLayoutManager(requireContext())
            subscriptionAdapter = PurchaseShuttleSubscriptionAdapters(response.subscriptions)
            list.adapter = subscriptionAdapter
            // getSubscriptions never returns null, so an absent list shows the empty message just
            // as an empty one does.
            requireView().findViewById<TextView>(R.id.tvNoSubscriptions).visibility =
                if (response.subscriptions.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    companion object {
        fun newInstance(): PurchaseSubscriptions = PurchaseSubscriptions()
    }
}
