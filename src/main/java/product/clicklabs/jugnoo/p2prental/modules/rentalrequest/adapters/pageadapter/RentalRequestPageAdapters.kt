/*
 * Feeds a ViewPager with fragments and tab titles supplied by the caller and matched by index.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT means only the visible page reaches the resumed state.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalrequest.adapters.pageadapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class RentalRequestPageAdapters(
        pFragmentManager: FragmentManager,
        pTitleOfPages: List<String>,
        pListOfPages: List<Any>) : FragmentStatePagerAdapter(pFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragmentManager = pFragmentManager


    private val pages = pListOfPages

    private val pageTitles = pTitleOfPages

    override fun getCount(): Int {
        return pages.size
    }

    override fun getItem(position: Int): Fragment {
        // Pages are held as Any, so an element that is not a Fragment throws ClassCastException
        // here.
        return pages.get(position) as Fragment
    }

    override fun getPageTitle(position: Int): CharSequence {
        // The titles list must be at least as long as pages, because the page count comes from
        // pages alone.
        return pageTitles.get(position)
    }


}
