/*
 * Hosts the add-vehicle step flow inside a navigation host and keeps the listing being edited in a
 * shared view model so it survives recreation. On first creation the listing comes from the
 * launching intent's extras. After recreation it comes from the saved state, which
 * onSaveInstanceState writes under the same key, the activity's simple class name. Activity
 * results go to the fragments inside the navigation host before the default handling runs.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.activities

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import dagger.android.AndroidInjection
import javax.inject.Inject
import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.fragment.AddVehicleDetailFormListFragment
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.viewmodel.AddVehiclesFormListSharedViewModel
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.models.response.ListingItemResponse
import product.clicklabs.jugnoo.utils.Log
import product.customer.alfa.R

class AddVehiclesFormListActivity : BaseAppCompatActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: AddVehiclesFormListSharedViewModel
    private var vehicleDetailFragment: AddVehicleDetailFormListFragment = AddVehicleDetailFormListFragment.newInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_vehicle_form_list_activity)
        AndroidInjection.inject(this)
        // The view model is scoped to this activity, so fragments that request the same type with
        // the activity as owner share this instance.
        viewModel = ViewModelProvider(this, viewModelFactory).get(AddVehiclesFormListSharedViewModel::class.java)
        super.setStatusBarColor()
        if (savedInstanceState == null) {
            restoreSavedListing(intent.extras)
        } else {
            Log.d("fetchVehicleDocumentRequest_____", "onCreate savedInstanceState present $savedInstanceState")
            restoreSavedListing(savedInstanceState)
        }
    }

    /**
     * Leaves the view model unchanged when the bundle is null or lacks the key. When the key is
     * present, the value is cast straight to ListingItemResponse.
     */
    private fun restoreSavedListing(bundle: Bundle?) {
        if (bundle != null && bundle.containsKey(AddVehiclesFormListActivity::class.java.simpleName)) {
            val listingItem = bundle.getSerializable(AddVehiclesFormListActivity::class.java.simpleName) as ListingItemResponse
            viewModel.listingItemResponse = listingItem
        }
    }

    override fun handlePushIntent(pResponse: Intent) {
        Log.d("Push ", "Hnd")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forward the result to the fragments hosted by the navigation host
        val fragment = supportFragmentManager.fragments.firstOrNull() as? NavHostFragment
        fragment?.let {
            for (current in it.childFragmentManager.fragments) {
                current.onActivityResult(requestCode, resultCode, data)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Skipped when no listing is held, so a later restore finds no key and leaves the view
        // model as it is.
        if (viewModel.hasListingItemResponse()) {
            Log.d("fetchVehicleDocumentRequest_____", "onSaveInstanceState called " + viewModel.listingItemResponse.vehicleId)
            outState.putSerializable(AddVehiclesFormListActivity::class.java.simpleName, viewModel.listingItemResponse)
        }
    }
}
