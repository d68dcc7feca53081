/*
 * Hosts PoolRidesFragment and relays events from the requested-rides and booking fragments to it.
 * The fragment is added only on first creation. Errors go to BaseMVP's default onError, while
 * onSuccess does nothing.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.common.activities

import android.content.Intent
import android.os.Bundle

import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.carpool.basepresenter.BaseMVP
import product.clicklabs.jugnoo.carpool.poolride.fragments.PoolRidesFragment
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.fragment.BookCarPoolFragment
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.fragment.RequestedRides
import product.customer.alfa.R

class PoolRides : BaseAppCompatActivity(), BaseMVP, RequestedRides.InteractionListener, BookCarPoolFragment.InteractionListener {
    /**
     * The instance added on first creation. Both listener callbacks forward to the fragment
     * currently in the container.
     */
    private val fragment = PoolRidesFragment.newInstance()

    /**
     * Looks the fragment up in the container instead of using the field, because after recreation
     * the container holds a restored instance, not the one created with this activity. Returns
     * null when another fragment is shown, which makes the relayed calls no-ops.
     */
    private fun currentFragment(): PoolRidesFragment? =
            supportFragmentManager.findFragmentById(R.id.container) as? PoolRidesFragment

    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 401) {
            // -1 is Activity.RESULT_OK, so only a successful result for request 401 closes this
            // screen.
            if (resultCode == -1) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pool_rides_activity)
        if (savedInstanceState == null) {
            showFragment()
        }
    }

    private fun showFragment() {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }


    override fun onSuccess(pResponse: Any) {

    }

    override fun onRequestARideClicked() {
        currentFragment()?.refreshOngoingRides()
    }

    override fun onBookingConfirmed() {
        currentFragment()?.showOngoingTab()
    }
}
