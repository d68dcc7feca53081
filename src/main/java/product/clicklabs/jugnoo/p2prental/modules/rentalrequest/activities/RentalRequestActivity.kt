/*
 * Hosts RentalRequestFragment on a screen with a drawer. onCreate inflates the layout, injects
 * dependencies, wires the drawer and status bar, and then places the fragment into the container.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalrequest.activities

import android.os.Bundle

import dagger.android.AndroidInjection

import kotlinx.android.synthetic.main.rental_request_activity.*

import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.fragments.RentalRequestFragment

class RentalRequestActivity : BaseAppCompatActivity() {


    private val fragment = RentalRequestFragment.newInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(product.customer.alfa.R.layout.rental_request_activity)
        AndroidInjection.inject(this)
        // drawerLayout comes from the inflated layout, so setContentView must run before this
        // call.
        super.setupDrawer(this,drawerLayout)
        setStatusBarColor()
        // On recreation the fragment manager restores the previous fragment itself, and replacing
        // it again would throw away that restored instance.
        if (savedInstanceState == null) {
            addFragment()
        }
    }


    private fun addFragment() {
        supportFragmentManager
                .beginTransaction()
                .replace(product.customer.alfa.R.id.container, fragment)
                .commit()
    }


}
