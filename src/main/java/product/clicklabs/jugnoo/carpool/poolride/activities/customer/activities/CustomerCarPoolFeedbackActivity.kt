/*
 * Sets the feedback layout and, only on a fresh start, places the passenger feedback fragment in
 * the container.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.customer.activities

import android.os.Bundle
import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.fragment.CustomerCarPoolFeedbackFragment
import product.customer.alfa.R

/**
 * Hosts the passenger's rating of a carpool ride (driver or co-passenger). The fragment reads
 * the ride from this activity's intent, under this class's name.
 */
class CustomerCarPoolFeedbackActivity : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_pool_feedback)
        // On recreation the fragment manager restores the fragment itself. Adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, CustomerCarPoolFeedbackFragment.newInstance())
                    .commit()
        }
    }
}
