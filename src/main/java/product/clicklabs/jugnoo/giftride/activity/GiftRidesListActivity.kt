/*
 * Hosts the gift-ride flow and routes its outcome either onward to MultiStopsActivity or back to
 * the caller. The caller's intent may carry a screen identifier under this class's simple name,
 * and that choice is made in openMultiStopsOrReturn. Results use the code 10025 and are relayed to
 * the caller on the activity's original intent with a boolean flag keyed by the class that
 * finished.
 */
package product.clicklabs.jugnoo.giftride.activity

import android.content.Intent
import android.os.Bundle

import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.MultiStopsActivity
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode
import product.clicklabs.jugnoo.giftride.fragments.GiftRideAddFragment
import product.clicklabs.jugnoo.giftride.fragments.GiftRideListFragment
import product.customer.alfa.R

class GiftRidesListActivity : BaseAppCompatActivity() {

    private var screenIdentifier: MultiStopsActivity.ScreenIdentifiers? = null

    /**
     * Created eagerly when the activity is constructed; only addFragment is shown here.
     */
    private var listFragment = GiftRideListFragment.newInstance()
    private var addFragment = GiftRideAddFragment.newInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gift_ride_list_activity)

        if(intent.hasExtra(GiftRidesListActivity::class.java.simpleName)){
            // Present only when the caller wants MultiStopsActivity opened after the gift ride is
            // set up.
            screenIdentifier = intent.getSerializableExtra(GiftRidesListActivity::class.java.simpleName) as MultiStopsActivity.ScreenIdentifiers
        }

        // On recreation the fragment manager restores the fragment itself, so replacing it again
        // is skipped.
        if(savedInstanceState == null){
            showAddFragment()
        }
    }

    fun showAddFragment(){
        supportFragmentManager.beginTransaction().replace(R.id.container, addFragment).commit()
    }

    fun openMultiStopsOrReturn(){
        // With an identifier, MultiStopsActivity is opened in search mode and the caller's
        // multiple-destinations flag is passed through.
        if(screenIdentifier != null) {
            val intent = Intent(this, MultiStopsActivity::class.java)
            intent.putExtra("passenger_screen_mode", PassengerScreenMode.P_SEARCH)
            intent.putExtra("multiple_destinations_enabled", getIntent().getBooleanExtra("multiple_destinations_enabled", false))
            intent.putExtra(MultiStopsActivity::class.java.simpleName, screenIdentifier)
            startActivityForResult(intent, 10025)
        } else {
            // Reuses the launching intent as result data, so the caller gets its own extras back
            // plus the true flag.
            val intent = getIntent()
            intent.putExtra(GiftRidesListActivity::class.java.simpleName, true)
            setResult(10025, intent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Checks the result code rather than the request code, so any child returning 10025 is
        // handled here.
        if(resultCode == 10025){
            // Missing data, a missing extra or a false value all count as false.
            var multiStopsResult = data?.let{if (data.hasExtra(MultiStopsActivity::class.java.simpleName)) data.getBooleanExtra(MultiStopsActivity::class.java.simpleName, false) else false} ?: false
            if(multiStopsResult){
                val intent = getIntent()
                intent.putExtra(MultiStopsActivity::class.java.simpleName, true)
                setResult(10025, intent)
                finish()
            } else if(data?.let{if (data.hasExtra(GiftRidesListActivity::class.java.simpleName)) data.getBooleanExtra(GiftRidesListActivity::class.java.simpleName, false) else false} ?: false){
                val intent = getIntent()
                intent.putExtra(GiftRidesListActivity::class.java.simpleName, true)
                setResult(10025, intent)
                finish()
            }
        }
    }
}
