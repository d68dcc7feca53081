/*
 * Sets the feedback layout and, on first creation, gives the driver feedback fragment a nested
 * bundle. That bundle is stored under the fragment's class name, inside the extra keyed by this
 * activity's class name.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.activities

import android.os.Bundle
import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.fragments.DriverCarPoolFeedbackFragment
import product.customer.alfa.R

/**
 * Hosts the driver's rating of a passenger. The fragment's arguments come in this activity's
 * intent, under this class's name.
 */
class DriverCarPoolFeedbackActivity : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_pool_feedback)
        // Skipped on recreation, because the restored fragment keeps its arguments.
        if (savedInstanceState == null) {
            val fragment = DriverCarPoolFeedbackFragment()
            // If either key is missing, the arguments are null and the fragment's requireArguments
            // then throws.
            fragment.arguments = intent.getBundleExtra(DriverCarPoolFeedbackActivity::class.java.name)
                    ?.getBundle(DriverCarPoolFeedbackFragment::class.java.name)
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        }
    }
}
