/*
 * Binds FeedbackBadge names into rows and keeps the picked ids in a single set that outlives
 * individual binds. A tap toggles the badge's id, rebinds that row so its selected state shows,
 * tells the listener which badge was tapped, and then says whether the comment box should be
 * visible. getBadgesValue reads the same set when the feedback is sent.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.p2prental.ptpbases.models.response.FeedbackBadge
import product.customer.alfa.R

/**
 * The feedback badges of a rental, each a tap to pick or drop it. While a badge is picked the
 * comment box shows.
 */
class CarRentalBadgesAdapter(
    private val listener: BadgesClickListener,
    private val activity: Activity,
    private val badges: List<FeedbackBadge>
) : RecyclerView.Adapter<CarRentalBadgesAdapter.BadgeViewHolder>() {

    /**
     * The tapped badge is reported first and the visibility second, after the set has already been
     * updated.
     */
    interface BadgesClickListener {
        fun setFeedbackEditVisibility(visibility: Int)
        fun onBadgeSelected(badgeId: Int, position: Int)
    }

    /**
     * Insertion-ordered, so getBadgesValue lists ids in the order they were picked. Because it is
     * a set, two badges with the same id would toggle together.
     */
    private val selected = LinkedHashSet<Int>()

    class BadgeViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BadgeViewHolder =
        BadgeViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_car_rental_badge, parent, false))

    override fun getItemCount() = badges.size

    override fun onBindViewHolder(holder: BadgeViewHolder, position: Int) {
        val badge = badges[position]
        holder.view.findViewById<TextView>(R.id.tvBadgeName).text = badge.name
        // Selection is read from the set rather than from the view, so a recycled row still shows
        // the correct state.
        holder.view.isSelected = selected.contains(badge.id)
        holder.view.setOnClickListener {
            // remove returns false when the id was not picked, so the first tap adds it and the
            // next tap removes it.
            if (!selected.remove(badge.id)) selected.add(badge.id)
            notifyItemChanged(position)
            listener.onBadgeSelected(badge.id, position)
            // For example, picking badges 3 and then 5 shows the box with VISIBLE. Dropping both
            // empties the set and hides the box again with GONE.
            listener.setFeedbackEditVisibility(if (selected.isEmpty()) View.GONE else View.VISIBLE)
        }
    }

    /** The ids of the picked badges, or null when none is picked. */
    fun getBadgesValue(): List<Int>? = if (selected.isEmpty()) null else selected.toList()
}
