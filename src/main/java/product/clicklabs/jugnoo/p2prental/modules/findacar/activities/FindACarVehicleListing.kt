/*
 * Hosts FindACarVehicleListingFragment in R.id.container below a floating filter button. The
 * button is hidden at creation, and outside code reveals or hides it through showFilter.
 * getFilterButton gives callers the button itself, for example to attach a click listener.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.activities

import android.os.Bundle
import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton
import dagger.android.AndroidInjection
import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.FindACarVehicleListingFragment
import product.customer.alfa.R

/** The cars offered for the search, with the button that opens their filters. */
class FindACarVehicleListing : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.find_a_car_vehicle_listing_activity)
        AndroidInjection.inject(this)
        setStatusBarColor()
        // The button starts hidden on every creation, including after recreation, until
        // showFilter(true) is called.
        showFilter(false)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, FindACarVehicleListingFragment.newInstance()).commit()
        }
    }

    fun showFilter(pShow: Boolean) {
        // This does nothing when no fabFilter view is found. GONE also removes the button from the
        // layout instead of only making it invisible.
        getFilterButton()?.visibility = if (pShow) View.VISIBLE else View.GONE
    }

    /**
     * Returns null when the layout has no fabFilter, so callers have to handle null.
     */
    fun getFilterButton(): FloatingActionButton? = findViewById(R.id.fabFilter)
}
