/*
 * Shows the shuttle subscription screen as tabbed pages: a ViewPager filled by a lazily built
 * adapter, with a TabLayout linked to it. The pager is wired up both when the view is created and
 * on every resume, and the same adapter instance is reused each time. When the host activity is
 * ShuttleSubscriptions and reports an access token, the pager opens on the second page (index 1)
 * instead of the first. The view model is obtained for this fragment once its activity is created.
 */
package product.clicklabs.jugnoo.subscriptions.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import product.clicklabs.jugnoo.subscriptions.activities.ShuttleSubscriptions
import product.clicklabs.jugnoo.subscriptions.adapters.ShuttleSubscriptionViewPageAdapters
import product.clicklabs.jugnoo.subscriptions.viewmodels.ShuttleSubscriptionsViewModel
import product.customer.alfa.R

class ShuttleSubscriptionsFragment : Fragment() {

    companion object {
        fun newInstance(): ShuttleSubscriptionsFragment {
            return ShuttleSubscriptionsFragment()
        }
    }
    /**
     * Scoped to this fragment through ViewModelProviders, so repeated lookups return the same
     * instance.
     */
    private var viewModel: ShuttleSubscriptionsViewModel? = null
    private var pagerAdapter: ShuttleSubscriptionViewPageAdapters? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel =
            ViewModelProviders.of(this).get(ShuttleSubscriptionsViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.shuttle_subscriptions_fragment, container, false)
    }

    /**
     * Runs from both onViewCreated and onResume, so each resume reassigns the adapter, relinks the
     * tabs and reapplies the page choice.
     */
    private fun setupViewPager() {
        val viewPager = requireView().findViewById<ViewPager>(R.id.shuttlesubscriptions_viewpager)
        viewPager.adapter = getPagerAdapter()
        val tabLayout: TabLayout = requireView().findViewById<View>(R.id.shuttlesubscriptions_tabs) as TabLayout
        tabLayout.setupWithViewPager(viewPager)
        // Any other host activity keeps the default first page.
        if (this.activity is ShuttleSubscriptions) {
            if((this.activity as ShuttleSubscriptions).hasAccessToken()){
                viewPager.currentItem = 1
            }
        }
    }

    /**
     * Built on first call with the child fragment manager, so its pages are owned by this
     * fragment, then cached for later calls.
     */
    fun getPagerAdapter() : ShuttleSubscriptionViewPageAdapters {
        if( pagerAdapter == null) {
            pagerAdapter =
                ShuttleSubscriptionViewPageAdapters(
                    childFragmentManager,
                    requireContext()
                )
        }
        return  pagerAdapter!!
    }

    override fun onResume() {
        super.onResume()
        setupViewPager()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
