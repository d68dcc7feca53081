/*
 * Serves a caller-built list as pager pages: the count is the list size, and each element is
 * returned as the page at its index.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.common.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class PageAdapters(fragmentManager: FragmentManager, pListOfPages: ArrayList<Any>) :
    FragmentPagerAdapter(fragmentManager) {
    val pages: ArrayList<Any> = pListOfPages

    override fun getCount(): Int {
        return pages.size
    }

    override fun getItem(position: Int): Fragment {
        // Elements are typed Any, so a non-Fragment entry fails here with a ClassCastException.
        return pages[position] as Fragment
    }
}
