/*
 * Shows the split fare screen for the engagement id held in Data.autoData. On first creation it
 * asks SplitFareListViewModel to load the fares already requested for that id and observes the
 * result. handleResponse then swaps either SplitFareFragment or SplitFareListFragment into
 * R.id.container. Each resume registers the activity with MyApplication.
 */
package product.clicklabs.jugnoo.splitfare.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.splitfare.dao.apis.SplitFareRequestedResponse
import product.clicklabs.jugnoo.splitfare.fragments.SplitFareFragment
import product.clicklabs.jugnoo.splitfare.fragments.SplitFareListFragment
import product.clicklabs.jugnoo.splitfare.fragments.viewmodels.SplitFareListViewModel
import product.customer.alfa.R

class SplitFareListActivity : BaseAppCompatActivity() {

    private lateinit var viewModel: SplitFareListViewModel
    val viewsById = mutableMapOf<Int, View>()
    /**
     * Both fragments are built once per activity instance and reused, so each replace call puts
     * the same object back into R.id.container.
     */
    private val listFragment: SplitFareListFragment = SplitFareListFragment.newInstance()
    private val fareFragment: SplitFareFragment = SplitFareFragment.newInstance()

    // An empty requested list opens the split fare screen, anything else shows the list
    private fun handleResponse(activity: SplitFareListActivity, response: SplitFareRequestedResponse) {
        // Only a non-null, empty data list picks the fare screen; null data, or a list with
        // entries, falls through to the list fragment.
        val hasObject = !activity.isFinishing && response.data != null && response.data!!.isEmpty()
        if (hasObject) {
            activity.showFareFragment()
        } else activity.showListFragment()
    }

    @SuppressLint("CommitTransaction")
    fun showFareFragment() {
        supportFragmentManager.beginTransaction().replace(R.id.container, fareFragment).commit()
    }

    @SuppressLint("CommitTransaction")
    fun showListFragment() {
        supportFragmentManager.beginTransaction().replace(R.id.container, listFragment).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.split_fare_list_activity)
        // Loading and observing happen only on first creation; after a recreation nothing is
        // requested, and the container keeps whatever the fragment manager restored.
        savedInstanceState?.let {

        } ?: run {
            viewModel = ViewModelProviders.of(this)[SplitFareListViewModel::class.java]
            viewModel.getRequestedLiveData().observe(this) { handleResponse(this, it) }
            val engagementId = Data.autoData.getcEngagementId()
            viewModel.loadRequestedFares(engagementId)
        }
    }

    override fun onResume() {
        // Each resume hands this instance to the MyApplication singleton.
        MyApplication.getInstance().setSplitFareListActivity(this!!)
        super.onResume()
    }

}
