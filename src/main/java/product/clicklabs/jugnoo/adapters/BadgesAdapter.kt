/*
 * Shows a list of badges and lets the user toggle each one's selection. The list mixes ImageBadges
 * with EmptyBadge markers, and getItemViewType picks a layout for each element. A tap goes from
 * the holder's click listener to onItemClick, which flips the badge's isSelected flag, scrolls the
 * tapped row to the centre when selecting, reports to BadgesClickListener and redraws every row.
 * getSelectedBadgeIds later reads the same selection flags back as a comma-separated id string.
 */
package product.clicklabs.jugnoo.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mimevo.adapters.ItemListener
import com.squareup.picasso.CircleTransform
import com.squareup.picasso.Picasso

import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.datastructure.FeedBackInfo.ImageBadges
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

class BadgesAdapter(private val context: Context, private val rv: RecyclerView, private val listener: BadgesClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemListener {

    /**
     * Null until setImageBadges is called. The adapter keeps the caller's list reference, so
     * selection flags are written onto the caller's own objects.
     */
    private var items: ArrayList<Any>? = null

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder to choose the
     * layout.
     */
    private var badgeViewType = 0
    private val emptyViewType = 1

    /**
     * onSelectionChanged receives resetList true only from setImageBadges; taps always pass false.
     */
    interface BadgesClickListener {
        fun onSelectionChanged(show: Boolean, resetList:Boolean)
        fun onVisibilityChanged(visibilty: Int)
        fun onBadgeClicked(badgeId: Int, position: Int)
    }

    override fun onItemClick(viewClicked: View?, parentView: View?) {
        items?.let { list ->
            parentView?.let {
                // The position comes from the row view's layout position in rv. NO_POSITION is
                // skipped, so a tap on a row that has no position does nothing.
                val clickedPosition = rv.getChildLayoutPosition(parentView)
                if(clickedPosition != RecyclerView.NO_POSITION) {
                    if (list[clickedPosition] is ImageBadges) {
                        val imageBadges = list[clickedPosition] as ImageBadges
                        if (imageBadges.isSelected) {
                            // onSelectionChanged fires only for a badge flagged isfirst: true when
                            // it becomes selected, false when it is deselected.
                            if (imageBadges.isfirst) {
                                listener.onSelectionChanged(false, false)
                            }
                            imageBadges.isSelected = false
                        } else {
                            if (imageBadges.isfirst) {
                                listener.onSelectionChanged(true, false)
                            }
                            imageBadges.isSelected = true
                            // Scrolls only when selecting, never when deselecting.
                            scrollToCenter(it)
                        }
                        listener.onBadgeClicked(imageBadges.id, clickedPosition)
                        // Redraws all rows so the selected background, colour and tick match the
                        // new flags.
                        notifyDataSetChanged()
                        //check if any other item is selected. then show the view
                        val show = list.any {
                            it is ImageBadges && it.isSelected && (it.isCategoryfirst || it.isfirst)
                        }
                        listener.onVisibilityChanged(if(show) View.VISIBLE else View.GONE)
                    }
                }
            }
        }
    }

    private fun scrollToCenter(viewClicked: View){
        val centerItemPosition = rv.getChildLayoutPosition(viewClicked)
        // Offset from the left edge that centres the row. For example, rv width 1080 and row width
        // 200 give 540 - 100 = 440. With a layout manager other than LinearLayoutManager, no
        // scroll happens.
        val scrollPosition = rv.width/2 - viewClicked.width/2
        (rv.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(centerItemPosition, scrollPosition)
    }

    override fun getItemViewType(position: Int): Int {
        // EmptyBadge elements get emptyViewType. Every other element, and any position while items
        // is null, gets badgeViewType.
        items?.let { list ->
            if (list[position] is EmptyBadge) {
                return emptyViewType
            }
        }
        return badgeViewType
    }

    /**
     * Ids follow list order. For example, selected badges 3 and 7 give "3,7" after the trailing
     * comma is cut. With no selection or a null list, the result is an empty string.
     */
    fun getSelectedBadgeIds(): String {
        var str = ""
        items?.let { list ->
            val sb = StringBuilder()
            list.forEach {
                if (it is ImageBadges && it.isSelected) {
                    sb.append(it.id)
                    sb.append(',')
                }
            }
            if(sb.isNotEmpty()){
                str = sb.substring(0,sb.length-1)
            }
        }
        return str
    }

    fun setImageBadges(imageBadges: ArrayList<Any>){
        items = imageBadges
        // Tells the listener the selection was reset (show false, resetList true) before the new
        // list is drawn.
        listener.onSelectionChanged(false, true)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Empty placeholder rows need no binding.
        if(holder is ViewHolderBadge) {
            holder.bind(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == emptyViewType) {
            ViewHolderEmpty(LayoutInflater.from(parent.context).inflate(R.layout.list_empty_badge, parent, false))
        } else {
            ViewHolderBadge(LayoutInflater.from(parent.context).inflate(R.layout.list_item_badge, parent, false), this)
        }
    }

    inner class ViewHolderEmpty(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The font and click listener are set once per holder, not on every bind. The click passes
     * itemView as parentView so onItemClick can find its position.
     */
    inner class ViewHolderBadge(itemView: View, private val itemListener: ItemListener) : RecyclerView.ViewHolder(itemView) {
        init {

            itemView.findViewById<AppCompatTextView>(id.tvBadgeName).typeface = Fonts.defaultFont(context)

            itemView.setOnClickListener { viewID ->
              itemListener.onItemClick(viewID, itemView)
            }
        }

        fun bind(position:Int){
            items?.let {
                // The cast holds because only EmptyBadge elements map to the other holder type.
                val imageBadges = it[position] as ImageBadges
                Picasso.with(context).load(imageBadges.imageUrl).transform(CircleTransform()).into(itemView.findViewById<ImageView>(id.ivBadge))
                itemView.findViewById<AppCompatTextView>(id.tvBadgeName).text = imageBadges.name
                // Both branches set background, text colour and tick visibility, so a recycled row
                // never keeps the previous row's look.
                if (imageBadges.isSelected) {
                    itemView.findViewById<RelativeLayout>(id.rlBadge).setBackgroundResource(R.drawable.circle_border_autos)
                    itemView.findViewById<AppCompatTextView>(id.tvBadgeName).setTextColor(ContextCompat.getColor(context, R.color.theme_text_color))
                    itemView.findViewById<ImageView>(id.ivBadgeTick).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<RelativeLayout>(id.rlBadge).setBackgroundResource(R.drawable.background_transparent)
                    itemView.findViewById<AppCompatTextView>(id.tvBadgeName).setTextColor(ContextCompat.getColor(context, R.color.text_color))
                    itemView.findViewById<ImageView>(id.ivBadgeTick).visibility = View.GONE
                }
            }
        }

    }

    /**
     * Marker element shown with the empty layout. Clicks, binding and id collection ignore it.
     */
    class EmptyBadge
}
