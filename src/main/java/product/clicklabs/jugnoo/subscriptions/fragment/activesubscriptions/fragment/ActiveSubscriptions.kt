/*
 * Loads the shuttle subscriptions each time the tab resumes and fills its list with the active
 * ones, showing the empty message when there are none. The request lives in the companion's
 * fetchSubscriptions, which PurchaseSubscriptions also calls before taking the other list from the
 * same response.
 */
package product.clicklabs.jugnoo.subscriptions.fragment.activesubscriptions.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import product.clicklabs.jugnoo.subscriptions.adapters.ActiveShuttleSubscriptionAdapters
import product.clicklabs.jugnoo.subscriptions.models.ShuttleSubscriptionsResponse
import product.customer.alfa.R

/** The shuttle passes the user holds, each opening its details. */
class ActiveSubscriptions : Fragment() {

    var subscriptionAdapter: ActiveShuttleSubscriptionAdapters? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_subscriptions_list, container, false)

    /**
     * Fetching in onResume rather than once at creation refreshes the list whenever the tab comes
     * back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        fetchSubscriptions(this) { response ->
            val list = requireView().findViewById<RecyclerView>(R.id.rvSubscriptions)
            list.layoutManager = LinearLayoutManager(requireContext())
            // A new adapter is built from each response instead of updating the old one, and the
            // field keeps the latest.
            subscriptionAdapter = ActiveShuttleSubscriptionAdapters(response.activeSubscriptions)
            list.adapter = subscriptionAdapter
            requireView().findViewById<TextView>(R.id.tvNoSubscriptions).visibility =
                if (response.activeSubscriptions.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    companion object {
        /** The user's passes and the plans on sale, for a tab that is on screen. */
        fun fetchSubscriptions(fragment: Fragment, show: (ShuttleSubscriptionsResponse) -> Unit) {
            val params = hashMapOf("subscription_for" to "shuttle")
            ApiCommon<ShuttleSubscriptionsResponse>(fragment.requireActivity()).showLoader(false)
                .execute(params, ApiName.FETCH_SUBSCRIPTION_DETAILS, object : APICommonCallback<ShuttleSubscriptionsResponse>() {
                    override fun onSuccess(t: ShuttleSubscriptionsResponse?, message: String?, flag: Int) {
                        // The callback may arrive after the view is gone; checking fragment.view
                        // first keeps the caller's requireView from throwing
                        // IllegalStateException, and a null body shows nothing.
                        if (t != null && fragment.view != null) show(t)
                    }

                    override fun onError(t: ShuttleSubscriptionsResponse?, message: String?, flag: Int): Boolean = false
                })
        }
    }
}
