/*
 * Shows a two-tab pager of rental requests. Dagger injects the view model factory and both page
 * fragments in onAttach. After the activity is created, the fragment gets the activity-scoped view
 * model and calls handleIntent. handleIntent sets the action bar and binds the ViewPager and
 * TabLayout, but only while the fragment is added and its activity is not finishing. Tab titles
 * come from a string array and are matched to pages by index, so their order must follow
 * createPageFragments.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalrequest.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject
import product.clicklabs.jugnoo.R as JugnooR
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.adapters.pageadapter.RentalRequestPageAdapters
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.fragments.fragments.ConfirmRequestFragment
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.fragments.fragments.RequestedRentalRequestFragment
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.viewmodels.RentalRequestViewModel
import product.clicklabs.jugnoo.p2prental.ptpbases.basefragment.P2PBaseFragment
import product.customer.alfa.R

class RentalRequestFragment : P2PBaseFragment() {
    companion object {
        fun newInstance(): RentalRequestFragment = RentalRequestFragment()
    }

    /**
     * These lateinit fields are filled by AndroidSupportInjection.inject in onAttach, so they are
     * set before any later lifecycle method reads them.
     */
    @Inject
    lateinit var mViewModelFactory: ViewModelProvider.Factory
    @Inject
    lateinit var mRequestedRentalRequestFragment: RequestedRentalRequestFragment
    @Inject
    lateinit var mConfirmRequestFragment: ConfirmRequestFragment
    private lateinit var mViewModel: RentalRequestViewModel
    private lateinit var mRentalRequestPageAdapters: RentalRequestPageAdapters



    /**
     * The adapter is built on childFragmentManager, which nests the pages as children of this
     * fragment. The TabLayout builds its tabs from the pager's adapter, so it is wired only after
     * the adapter is assigned.
     */
    private fun setupViewPager(pTitleOfLists: List<String>, pPages: ArrayList<Fragment>) {
        mRentalRequestPageAdapters = RentalRequestPageAdapters(childFragmentManager, pTitleOfLists, pPages)
        requireView().findViewById<ViewPager>(JugnooR.id.rental_request_viewpager).apply {
            adapter = mRentalRequestPageAdapters
        }
        requireView().findViewById<TabLayout>(JugnooR.id.rentel_request_tabs).setupWithViewPager(requireView().findViewById<ViewPager>(JugnooR.id.rental_request_viewpager))
    }

    /**
     * Page order is index 0 for requested rentals and index 1 for confirmed ones; title i of the
     * string array labels page i.
     */
    private fun createPageFragments(): ArrayList<Fragment> {
        val lPages = arrayListOf<Fragment>()
        lPages.add(mRequestedRentalRequestFragment)
        lPages.add(mConfirmRequestFragment)
        return lPages
    }

    private fun setupActionBar() {
        requireView().findViewById<TextView>(JugnooR.id.actionbar_title).text =
            getString(R.string.rental_screen_tv_rental_request)
        // Back is handed to the activity's own back handling rather than popped here.
        requireView().findViewById<AppCompatImageView>(JugnooR.id.bt_back).setOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * The intent argument is not read; the method only builds the UI and uses requireView, so it
     * needs the view to exist already.
     */
    override fun handleIntent(pResponse: Intent) {
        if (mViewModel != null && isAdded &&
                !activity?.isFinishing!!) {
            setupActionBar()
            setupViewPager(resources.getStringArray(R.array.rental_request_pages).toList(), createPageFragments())
        }
    }


    /**
     * onActivityCreated runs after onCreateView, so the view exists when handleIntent looks it up.
     * If no activity is attached, nothing is set up.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            mViewModel = ViewModelProvider(it, mViewModelFactory).get(RentalRequestViewModel::class.java)
            val lIntent = it.intent
            handleIntent(lIntent)
        }

    }

    /*
    * Returning the layout file after inflating
    * */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.rental_request_fragment, container, false)
    }

    override fun onAttach(context: Context) {
        // Injection happens before super.onAttach, so the injected fields are ready for
        // initBaseFragment and every later callback.
        AndroidSupportInjection.inject(this)
        initBaseFragment()
        super.onAttach(context)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
