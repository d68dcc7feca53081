/*
 * Hosts the enable-vehicle form. On a fresh launch it copies the ListingItemResponse extra, keyed
 * by this class's simple name, into the shared view model and then places EnableVehicleFragment in
 * R.id.container. The view model must exist before addFragment runs, because getDataFromPrevIntent
 * writes into it. On recreation the fragment manager restores the fragment itself, so only the
 * listing is read back from the bundle that onSaveInstanceState filled.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.activities

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import dagger.android.AndroidInjection
import javax.inject.Inject
import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.fragment.EnableVehicleFragment
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.viewmodel.EnableVehicleSharedViewModel
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.models.response.ListingItemResponse
import product.clicklabs.jugnoo.utils.Log
import product.customer.alfa.R

class EnableVehiclesFormListActivity : BaseAppCompatActivity() {
    @Inject
    lateinit var mViewModelFactory: ViewModelProvider.Factory
    lateinit var mViewModel: EnableVehicleSharedViewModel
    /**
     * Created for every activity instance but attached only on a fresh start; after recreation the
     * restored fragment in the container is the one shown, not this object.
     */
    private var enableVehicleFragment: EnableVehicleFragment = EnableVehicleFragment.newInstance()
    private val savedStateKey = "listing_item_response"

    private fun getDataFromPrevIntent() {
        if (intent.hasExtra(EnableVehiclesFormListActivity::class.java.simpleName)) {
            val listingItemResponse =
                intent.getSerializableExtra(EnableVehiclesFormListActivity::class.java.simpleName)!! as ListingItemResponse
            mViewModel.listingItemResponse = listingItemResponse
            Log.d(
                "EnableVehiclesFormListActivity",
                "getDataFromPrevIntent ListingItemResponse = $listingItemResponse"
            )
        }
    }

    private fun addFragment() {
        getDataFromPrevIntent()
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, enableVehicleFragment).commit()
    }

    override fun handlePushIntent(pResponse: Intent) {
        Log.d("Push ", "Hnd")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.enable_vehicle_activity)
        // Must run before the next line, which reads the injected factory; until injection,
        // accessing mViewModelFactory throws because it is lateinit.
        AndroidInjection.inject(this)
        mViewModel = ViewModelProvider(this, mViewModelFactory).get(EnableVehicleSharedViewModel::class.java)
        super.setStatusBarColor()

        Log.d("EnableVehiclesFormListActivity", "onCreate savedInstanceState = $savedInstanceState")
        if (savedInstanceState == null) {
            addFragment()
        } else {
            // The key is present when onSaveInstanceState ran for the previous instance, which
            // stores the listing under this same savedStateKey.
            if (savedInstanceState.containsKey(savedStateKey)) {
                mViewModel.listingItemResponse = (savedInstanceState.getSerializable(savedStateKey) as ListingItemResponse)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.d("EnableVehiclesFormListActivity", "onSaveInstanceState ListingItemResponse = ${mViewModel.listingItemResponse}")
        // Stored under savedStateKey so that onCreate can put the listing back into the new view
        // model after recreation.
        outState.putSerializable(savedStateKey, mViewModel.listingItemResponse)
    }
}
