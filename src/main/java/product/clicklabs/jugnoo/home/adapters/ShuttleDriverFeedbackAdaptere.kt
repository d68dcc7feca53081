/*
 * Lists driver feedback entries, each showing the review text and the whole number of days since
 * it was created. The list may be null, which gives zero rows. setFeedbackList swaps in a new list
 * and redraws every row.
 */
package product.clicklabs.jugnoo.home.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.concurrent.TimeUnit

import product.clicklabs.jugnoo.home.models.FeedbackList
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

class ShuttleDriverFeedbackAdaptere(
        private var feedbackList: List<FeedbackList>?) : RecyclerView.Adapter<ShuttleDriverFeedbackAdaptere.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_driver_feedback, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null list or a position at or past the list size binds nothing and leaves the row as
        // it was.
        feedbackList?.takeIf { it.size > position }?.let { holder.bind(position, it[position]) }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.tvFeedbacktext).typeface = Fonts.primaryFont(itemView.context)
            itemView.findViewById<TextView>(R.id.tvDaysAgo).typeface = Fonts.primaryFont(itemView.context)
        }

        fun bind(position: Int, feedbacklist: FeedbackList) {
            itemView.findViewById<TextView>(R.id.tvFeedbacktext).text = feedbacklist.reviewDesc
            // createdAt is converted from UTC to local time, and the gap up to now is treated as
            // milliseconds by the conversion to seconds below.
            val diff = DateOperations.getTimeDifference(DateOperations.getCurrentTime(), DateOperations.utcToLocal(feedbacklist.createdAt))
            itemView.findViewById<TextView>(R.id.tvDaysAgo).text = this@ShuttleDriverFeedbackAdaptere.toDaysAgo(TimeUnit.MILLISECONDS.toSeconds(diff)) + " days ago"
        }
    }

    override fun getItemCount(): Int {
        return feedbackList?.size ?: 0
    }

    /**
     * Integer division already drops the fraction, and a negative gap truncates toward zero. For
     * example, -90000 s gives "-1".
     */
    private fun toDaysAgo(seconds: Long): String {
        // Whole days: 200000 s gives "2", and 34560000 s (400 days) gives "400".
        return Math.floor((seconds / 86400).toDouble()).toInt()
                .toString()
    }

    /**
     * The given list is held by reference, not copied, and null is accepted. notifyDataSetChanged
     * redraws every row.
     */
    fun setFeedbackList(feedbackList: List<FeedbackList>?) {
        this.feedbackList = feedbackList
        notifyDataSetChanged()
    }
}
