/*
 * Activity for uploading trip vehicle documents. onCreate inflates the layout, injects
 * dependencies and then builds the shared view model from the injected factory. onActivityResult
 * hands activity results to the child fragments of the first fragment, but only when that fragment
 * is a NavHostFragment.
 */
package product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.activities

import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment

import dagger.android.AndroidInjection

import javax.inject.Inject

import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.fragment.UploadTripDocumentsListFragment
import product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.viewmodel.UploadTripeVehiclesDocumentsSharedViewModel
import product.clicklabs.jugnoo.utils.Log
import product.customer.alfa.R

class UploadTripVehiclesDocumentListActivity : BaseAppCompatActivity() {
    @Inject
    lateinit var mViewModelFactory: ViewModelProvider.Factory
    private lateinit var sharedViewModel: UploadTripeVehiclesDocumentsSharedViewModel
    private var documentsListFragment: UploadTripDocumentsListFragment =
        UploadTripDocumentsListFragment.newInstance()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the first attached fragment is checked; if it is not a NavHostFragment, no child
        // fragment receives the result.
        supportFragmentManager.fragments.firstOrNull()?.let { navHostFragment ->
            if (navHostFragment is NavHostFragment) {
                navHostFragment.childFragmentManager.fragments.forEach {
                    it.onActivityResult(
                        requestCode,
                        resultCode,
                        data
                    )
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_engaged_vehicle_form_list_activity)
        // Injection runs before the view model lookup because mViewModelFactory is lateinit, and
        // reading it before injection would throw.
        AndroidInjection.inject(this)
        sharedViewModel = ViewModelProvider(this, mViewModelFactory).get(
            UploadTripeVehiclesDocumentsSharedViewModel::class.java
        )
        super.setStatusBarColor()
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
    }

    override fun handlePushIntent(pResponse: Intent) {
        // Push intents are only logged here, with no other handling.
        Log.d("Push ", "Hnd")
    }
}
