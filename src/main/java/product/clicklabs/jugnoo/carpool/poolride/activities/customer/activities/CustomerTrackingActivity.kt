/*
 * Shows the customer's ride-tracking screen. On creation it inflates the container layout,
 * registers itself with the application and gets its view model; only then does it place the
 * tracking fragment. Callers start it through createIntent, which wraps the ride in a nested
 * bundle for the fragment to read back.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.customer.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.ScheduledRides
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.fragment.CustomerTrackingFragment
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.viewmodel.CustomerTrackingViewModel
import product.customer.alfa.R

class CustomerTrackingActivity : BaseAppCompatActivity() {
    /**
     * Scoped to this activity through ViewModelProviders.of(this), so anything asking the provider
     * for this activity gets the same instance.
     */
    lateinit var viewModel: CustomerTrackingViewModel

    private fun showTrackingFragment() {
        supportFragmentManager.beginTransaction().replace(R.id.container, CustomerTrackingFragment.newInstance()).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.customer_tracking_activity)
        MyApplication.getInstance().registerActivity(this)
        initViewModel()
        // After recreation the fragment manager restores the fragment it already had, so skipping
        // this check would stack a second copy.
        if (savedInstanceState == null)
            showTrackingFragment()
    }

    companion object{
        fun createIntent(context: Context, scheduledRides: ScheduledRides): Intent {
            val bundle = Bundle()
            // Two levels of nesting: the ride is keyed by the fragment's class name inside a
            // bundle, and that bundle is keyed by this activity's class name, so readers must
            // unwrap both.
            bundle.putSerializable(CustomerTrackingFragment::class.java.name, scheduledRides)
            val intent = Intent(context, CustomerTrackingActivity::class.java)
            intent.putExtra(CustomerTrackingActivity::class.java.name, bundle)
            return intent
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(CustomerTrackingViewModel::class.java)
    }
}
