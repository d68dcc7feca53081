/*
 * Hosts the rental history fragment in a bare activity, so tests can open the history alone.
 */
package product.clicklabs.jugnoo.p2prental

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.fragments.RentalHistoryFragment
import product.customer.alfa.R

/** Hosts the rental history as the history screen (HistoryActivity, built in another area) does. */
class RentalHistoryHost : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so the fragment's views are built with it.
        setTheme(R.style.P2PRentalTheme)
        super.onCreate(savedInstanceState)
        // Added only on first creation; after recreation the fragment manager restores it, and
        // adding again would stack a copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, RentalHistoryFragment(), RentalHistoryFragment::class.java.name).commit()
        }
    }
}
