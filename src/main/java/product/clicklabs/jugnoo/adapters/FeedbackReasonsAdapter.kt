/*
 * Backs a grid of reason labels whose selected flags live on the FeedbackReason objects
 * themselves. Because of that, ticks survive redraws and are read back by getSelectedReasons and
 * getSelectedTextBadgeIds. Every tap flips one reason, tells the handler which one and whether the
 * feedback text should show, then redraws the grid. resetSelection clears all ticks and reports a
 * reset through onMandatorySelectionChanged.
 */
package product.clicklabs.jugnoo.adapters

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import product.clicklabs.jugnoo.datastructure.FeedbackReason
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

/**
 * The reasons of a rating, as a grid of labels the user ticks and unticks. The feedback text is
 * shown while a reason is ticked.
 */
class FeedbackReasonsAdapter(private val context: Context, private val handler: FeedbackReasonsListEventHandler) : BaseAdapter() {

    interface FeedbackReasonsListEventHandler {
        fun onReasonSelected(selected: Boolean, name: String)
        fun onEditTextVisibilityChanged(visibility: Int)
        fun onMandatorySelectionChanged(mandatorySelected: Boolean, reset: Boolean)
    }

    private var reasons: ArrayList<FeedbackReason> = ArrayList()

    fun setList(list: ArrayList<FeedbackReason>?) {
        // A null list becomes an empty one, so getCount returns 0 and the selection getters return
        // empty strings.
        reasons = list ?: ArrayList()
        notifyDataSetChanged()
    }

    /** Unticks every reason. */
    fun resetSelection() {
        for (reason in reasons) reason.selected = false
        handler.onMandatorySelectionChanged(false, true)
        handler.onEditTextVisibilityChanged(View.GONE)
        notifyDataSetChanged()
    }

    /** The ticked reasons' texts, comma-separated. */
    fun getSelectedReasons(): String = reasons.filter { it.selected }.joinToString(",") { it.reason ?: "" }

    /** The ticked reasons' ids, comma-separated. */
    fun getSelectedTextBadgeIds(): String = reasons.filter { it.selected }.joinToString(",") { it.id.toString() }

    override fun getCount(): Int = reasons.size

    override fun getItem(position: Int): Any = reasons[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Labels are plain TextViews built in code, and a recycled view is reused only when it is
        // a TextView.
        val label = (convertView as? TextView) ?: TextView(context).apply {
            gravity = Gravity.CENTER
            // The padding is 8dp converted to pixels: at density 2.0 that is 16 px on each side.
            val padding = (8 * context.resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            typeface = Fonts.regularFont(context)
        }
        val reason = reasons[position]
        label.text = reason.reason
        label.setTextColor(ContextCompat.getColor(context, if (reason.selected) R.color.white else R.color.text_color))
        label.setBackgroundColor(ContextCompat.getColor(context, if (reason.selected) R.color.theme_color else R.color.white))
        label.setOnClickListener {
            reason.selected = !reason.selected
            handler.onReasonSelected(reason.selected, reason.reason ?: "")
            // Visibility follows all reasons, not just the one tapped. Unticking the last ticked
            // reason hides the text, while unticking one of two keeps it shown.
            handler.onEditTextVisibilityChanged(if (reasons.any { it.selected }) View.VISIBLE else View.GONE)
            // A full redraw swaps the tapped label's colours between the selected and plain
            // schemes.
            notifyDataSetChanged()
        }
        return label
    }
}
