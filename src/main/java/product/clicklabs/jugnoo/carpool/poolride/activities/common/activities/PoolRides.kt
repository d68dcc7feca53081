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
     * A single instance. Both listener callbacks forward to it.
     */
    private val fragment = PoolRidesFragment.newInstance()

    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request 401 with RESULT_OK (-1), this screen closes too. Other results leave it
        // open.
        if (requestCode == 401) {
            if (resultCode == -1) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pool_rides_activity)
        // Only on first creation. After recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            showFragment()
        }
    }

    private fun showFragment() {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }


    /**
     * Nothing to do on success. Errors use BaseMVP's default onError.
     */
    override fun onSuccess(pResponse: Any) {

    }

    override fun onRequestARideClicked() {
        fragment.refreshOngoingRides()
    }

    override fun onBookingConfirmed() {
        fragment.showOngoingTab()
    }
}
