/*
 * Shows a single SubscriptionDetailFragment in R.id.container. It adds the fragment only on first
 * creation, since the fragment manager restores it after recreation.
 */
package product.clicklabs.jugnoo.subscriptions.activities

import android.os.Bundle

import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.subscriptions.fragment.SubscriptionDetailFragment
import product.customer.alfa.R

class SubscriptionDetail : BaseAppCompatActivity() {
    private var detailFragment: SubscriptionDetailFragment = SubscriptionDetailFragment.newInstance()

    private fun showFragment() {
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, detailFragment)
                .commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.subscription_detail_activity)
        if (savedInstanceState == null) {
            showFragment()
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the app-wide current activity points here again after returning
        // from another screen.
        MyApplication.getInstance().setCurrentActivity(this)

    }
}
