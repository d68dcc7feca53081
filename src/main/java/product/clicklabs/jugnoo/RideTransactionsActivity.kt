/*
 * Shows the ride list in its container, with a back button that finishes the activity.
 */
package product.clicklabs.jugnoo

import android.os.Bundle
import product.clicklabs.jugnoo.fragments.RideTransactionsFragment
import product.customer.alfa.R

/**
 * The user's rides, where carpool rides are managed from (the pool-rides hub's "Manage"). Hosts
 * RideTransactionsFragment, tagged with its class name.
 */
class RideTransactionsActivity : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ride_transactions)
        findViewById<android.view.View>(R.id.imageViewBack).setOnClickListener { finish() }
        // Only on a fresh start: after recreation the fragment manager restores the tagged
        // fragment, and adding another would stack a second list.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, RideTransactionsFragment(), RideTransactionsFragment::class.java.name)
                    .commit()
        }
    }

    /** Back from a ride's summary to the list, or out of the screen from the list. */
    fun goBack() {
        // Entries on the back stack are views pushed over the list; with none, the list itself is
        // showing.
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack() else finish()
    }
}
