/*
 * Builds each tutorial page on demand: it inflates a fresh view, fills in the title, text and
 * image, and adds the view to the pager. The view itself is the key returned by instantiateItem.
 * That is why isViewFromObject compares by identity and destroyItem removes the key directly.
 */
package product.clicklabs.jugnoo.adapters

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.squareup.picasso.Picasso
import product.clicklabs.jugnoo.datastructure.PagerInfo
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

/**
 * The pages of the tutorial pager: each page's picture, title and text.
 */
class InfoPagerAdapter(private val activity: Activity, private val pages: List<PagerInfo>) : PagerAdapter() {

    override fun getCount(): Int = pages.size

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = pages[position]
        val view = LayoutInflater.from(activity).inflate(R.layout.list_item_info_pager, container, false)
        view.findViewById<TextView>(R.id.tvInfoTitle).apply {
            typeface = Fonts.headingFont(activity)
            text = page.title
            // A page with an empty or null title drops the title view entirely.
            visibility = if (TextUtils.isEmpty(page.title)) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.tvInfoText).apply {
            typeface = Fonts.bodyFont(activity)
            text = page.text
        }
        val image = view.findViewById<ImageView>(R.id.ivInfoImage)
        // With no URL, the image view keeps what the layout gives it. Each page is freshly
        // inflated, so an image from another page cannot show.
        if (!TextUtils.isEmpty(page.imageUrl)) {
            Picasso.with(activity).load(page.imageUrl).placeholder(R.drawable.ic_banner_placeholder).into(image)
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
