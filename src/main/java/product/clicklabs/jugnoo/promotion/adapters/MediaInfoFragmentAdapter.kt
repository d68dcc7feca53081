/*
 * Feeds a pager one MediaInfoFragment per MediaInfo, built on demand.
 */
package product.clicklabs.jugnoo.promotion.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import product.clicklabs.jugnoo.promotion.fragments.MediaInfoFragment
import product.clicklabs.jugnoo.retrofit.model.MediaInfo

class MediaInfoFragmentAdapter(fm: FragmentManager, private var mediaInfos: List<MediaInfo>?) : FragmentStatePagerAdapter(fm) {

    override fun getCount(): Int = mediaInfos?.size?:0

    /**
     * A null list gives a count of 0, so the pager never reaches this assertion.
     */
    override fun getItem(position: Int): Fragment =
            MediaInfoFragment.newInstance(mediaInfos!![position])
}
