/*
 * Lists selectable travel dates as formatted items and marks the one equal to the stored selection
 * with a themed background, white text and a tick. The adapter never changes the selection itself.
 * A tap reports the date through Callback.onDateSelected, and the caller must pass the new
 * selection back through updateDates for the highlight to move.
 */
package product.clicklabs.jugnoo.fixedRoute.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.text.DateFormat
import java.util.Date
import kotlinx.android.synthetic.main.list_item_shuttle_date.view.*
import product.customer.alfa.R

class ShuttleDateSelectAdapter(
    private var dates: List<Date>?,
    private var dateSelected: Date?,
    private val dateFormat: DateFormat,
    private val callback: Callback
) : RecyclerView.Adapter<ShuttleDateSelectAdapter.ViewHolder>() {

    interface Callback {
        fun onDateSelected(selectedDate: Date)
    }

    fun updateDates(dates: List<Date>?, dateSelected: Date?) {
        this.dates = dates
        this.dateSelected = dateSelected
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_shuttle_date, parent, false))
    }

    override fun getItemCount(): Int {
        return dates?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        dates?.let {
            if(position < it.size) {
                holder.bind(position, it[position], dateSelected)
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // getOrNull turns -1 or an out-of-range index into null, so taps on a row being
                // removed are dropped.
                val date = dates?.getOrNull(bindingAdapterPosition)
                date?.let { callback.onDateSelected(it) }
            }
        }
        fun bind(position: Int, date: Date, dateSelected: Date?){
            with(itemView) {
                // The last item hides its trailing spacer.
                vSpaceEnd.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE
                tvDate.text = dateFormat.format(date)

                // Date.compareTo compares exact milliseconds, so a date on the same day but at a
                // different time of day is not highlighted.
                if (dateSelected != null && dateSelected.compareTo(date) == 0) {
                    vDateBg.setBackgroundResource(R.drawable.bg_theme_color_selector)
                    ivDateTick.visibility = View.VISIBLE
                    tvDate.setTextColor(ContextCompat.getColor(tvDate.context, R.color.white))
                } else {
                    vDateBg.setBackgroundResource(R.drawable.background_white_light_border)
                    ivDateTick.visibility = View.GONE
                    tvDate.setTextColor(ContextCompat.getColor(tvDate.context, R.color.text_color))
                }
            }
        }
    }
}
