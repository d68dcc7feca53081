/*
 * Shows incoming split fare requests. It expects an intent carrying a SplitFarePushRequest as JSON
 * under the key GCMIntentService's simple class name. That request is parsed with Gson and passed
 * to SplitFareRequestListViewModel, and SplitFareRequestListFragment is shown; without the extra
 * the activity finishes at once. Later pushes come in through handlePushRequest, and onResume
 * registers the activity with MyApplication.
 */
package product.clicklabs.jugnoo.splitfare.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.GCMIntentService
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.splitfare.dao.pushes.SplitFarePushRequest
import product.clicklabs.jugnoo.splitfare.fragments.SplitFareRequestListFragment
import product.clicklabs.jugnoo.splitfare.fragments.viewmodels.SplitFareRequestListViewModel
import product.clicklabs.jugnoo.utils.Prefs
import product.customer.alfa.R

class SplitFareRequestActivity : BaseAppCompatActivity() {

    private lateinit var viewModel: SplitFareRequestListViewModel
    val viewsById = mutableMapOf<Int, View>()
    private val requestListFragment: SplitFareRequestListFragment = SplitFareRequestListFragment.newInstance()


    @SuppressLint("CommitTransaction")
    private fun showRequestListFragment() {
        supportFragmentManager.beginTransaction().replace(R.id.container, requestListFragment).commit()
    }

    /**
     * Pushes that arrive while the activity is finishing are dropped; the rest are handed to
     * updateRequests.
     */
    fun handlePushRequest(pSplitFarePushRequest: SplitFarePushRequest) {
        if (!isFinishing) {
            viewModel.updateRequests(pSplitFarePushRequest)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.split_fare_list_activity)
        // Taken again after a recreation, so pushes reach the requests the restored list shows.
        viewModel = ViewModelProviders.of(this)[SplitFareRequestListViewModel::class.java]
        // Only a fresh start reads the intent, so a recreated activity does not parse the extra
        // again.
        savedInstanceState?.let {

        } ?: run {
            if (intent.hasExtra(GCMIntentService::class.java.simpleName)) {
                val serializableExtra = Gson().fromJson(intent.getStringExtra(GCMIntentService::class.java.simpleName), SplitFarePushRequest::class.java)
                viewModel.updateRequests(serializableExtra)
                showRequestListFragment()
            } else finish()

        }
    }

    override fun onDestroy() {
        // When the activity is destroyed, it overwrites the preference stored under the same key
        // with an empty string.
        Prefs.with(this).save(GCMIntentService::class.java.simpleName, "")
        super.onDestroy()
    }

    override fun onResume() {
        MyApplication.getInstance().setSplitFareRequestActivity(this!!)
        super.onResume()
    }
}
