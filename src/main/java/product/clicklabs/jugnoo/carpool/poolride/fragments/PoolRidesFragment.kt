/*
 * Shows requested and ongoing carpool rides as two ViewPager pages, kept in step with a segmented
 * tab group in both directions. All setup happens in onActivityCreated, after onCreateView has
 * inflated the layout. The toolbar back button finishes the host activity, and the preferences
 * view opens CarPoolPreferenceActivity. refreshOngoingRides and showOngoingTab are public for the
 * host and work only after that setup has run.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import info.hoang8f.android.segmented.SegmentedGroup
import product.clicklabs.jugnoo.carpool.poolride.activities.common.activities.CarPoolPreferenceActivity
import product.clicklabs.jugnoo.carpool.poolride.activities.common.adapters.PageAdapters
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.fragment.OnGoingRidesFragment
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.fragment.RequestedRides
import product.clicklabs.jugnoo.carpool.poolride.fragments.viewmodels.PoolRidesViewModel
import product.customer.alfa.R

class PoolRidesFragment : Fragment() {

    companion object {
        fun newInstance() =
            PoolRidesFragment()
    }

    private lateinit var viewModel: PoolRidesViewModel
    private lateinit var pageAdapter: PageAdapters

    /**
     * The order sets the page indices: 0 is requested and 1 is ongoing, which onTabChecked,
     * onPageSelected and refreshOngoingRides all assume.
     */
    private fun createPageList(): ArrayList<Any> {
        val pages:ArrayList<Any> = ArrayList()
        pages.add(RequestedRides.newInstance())
        pages.add(OnGoingRidesFragment.newInstance())
        return pages
    }

    /**
     * Any checked id other than the two tabs leaves the page unchanged.
     */
    private fun onTabChecked(group: RadioGroup?, checkedId: Int) {
        when(checkedId){
            R.id.tab_request-> {
                requireView().findViewById<ViewPager>(R.id.ride_viewpager).currentItem =  0
            }
            R.id.tab_ongoing-> {
                requireView().findViewById<ViewPager>(R.id.ride_viewpager).currentItem =  1
            }
        }
    }

    private fun setupToolbar() {
        val title = getString(R.string.carpool_screen_tv_pool_rides)
        setTitle(title)
        val btback = requireView().findViewById<AppCompatImageView>(R.id.bt_back)
        btback.setOnClickListener { v -> onBackClicked(v) }
        requireView().findViewById<View>(R.id.tvPreferences).setOnClickListener {
            startActivity(Intent(requireContext(), CarPoolPreferenceActivity::class.java))
        }

    }

    private fun onBackClicked(v: View?) {
        requireActivity().finish()
    }

    /**
     * The size and type checks make this do nothing unless page 1 is an OnGoingRidesFragment.
     * pageAdapter is lateinit, so calling this before onActivityCreated throws.
     */
    fun refreshOngoingRides(){
        if(pageAdapter.pages.size > 1){
            if(pageAdapter.pages[1] is OnGoingRidesFragment){
                (pageAdapter.pages[1] as OnGoingRidesFragment).refreshRides()
            }
        }
    }

    /**
     * The view already exists at this point, which is why requireView can be used for the lookups
     * below.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(PoolRidesViewModel::class.java)
        val pages= createPageList()
        pageAdapter= PageAdapters(childFragmentManager, pages)
        val viewPager = requireView().findViewById<ViewPager>(R.id.ride_viewpager)
        viewPager.adapter= pageAdapter
        setupToolbar()
        // Checking a tab moves the pager, and onPageSelected then checks that same button again.
        // Because the button is already checked, no second change event follows.
        requireView().findViewById<SegmentedGroup>(R.id.ride_tabs).setOnCheckedChangeListener { group, checkedId -> onTabChecked(group, checkedId) }
        requireView().findViewById<ViewPager>(R.id.ride_viewpager).addOnPageChangeListener(object :ViewPager.OnPageChangeListener{

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Swiping the pager checks the matching tab, so the tab group reflects pages changed
            // by touch as well as by code.
            override fun onPageSelected(position: Int) {
                when(position){
                    0->requireView().findViewById<RadioButton>(R.id.tab_request).setChecked(true)
                    1-> requireView().findViewById<RadioButton>(R.id.tab_ongoing).setChecked(true)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}


        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return  inflater.inflate(R.layout.layout_car_pool_rides, container, false)
    }
     @SuppressLint("DefaultLocale")
     fun setTitle(
        pTitle: String
    ) {
        // capitalize upper-cases only the first character using the default locale, which the lint
        // suppression above allows.
        requireView().findViewById<TextView>(R.id.actionbar_title).text =pTitle.capitalize()
    }

    fun showOngoingTab(){
        // The animated page change fires onPageSelected, which also checks the ongoing tab.
        requireView().findViewById<ViewPager>(R.id.ride_viewpager).setCurrentItem(1, true)
    }

    override fun onDestroyView() {
         super.onDestroyView()
     }
}
