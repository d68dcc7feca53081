/*
 * Shows a grid of shuttle seats, drawing each cell as booked, selected, preselected or available,
 * and lets the user toggle any seat that is not booked. Selection lives in the BookedSeats objects
 * themselves. A tap flips isSelected on the list entry, reports it through SeatSelect and then
 * redraws the whole grid. Entries with seatNumber 0 stay in the list as blank cells that hold
 * their place in the layout.
 */
package product.clicklabs.jugnoo.fixedRoute.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.fixedRoute.model.BookedSeats
import product.customer.alfa.R

class SeatsAdapter(private val seats: ArrayList<BookedSeats>, private val seatSelect: SeatSelect, private val seatWidth: Int, private val margin: Int) : RecyclerView.Adapter<SeatsAdapter.ViewHolder>()  {
    private val state = 1

    interface SeatSelect {
        fun onSeatSelected(seatInfo: BookedSeats)
        fun onSeatDeselected(seatInfo: BookedSeats)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder{
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_seat,parent,false)
        // A nonzero seatWidth makes each cell a square of seatWidth minus both margins; for
        // example, width 100 and margin 8 give 84 by 84. With zero, the layout's own size is kept.
        if(seatWidth != 0) {
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.width = seatWidth - (margin * 2)
            params.height = seatWidth - (margin * 2)
            view.layoutParams = params
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int){
        if (seats[position].seatNumber == 0) {
            // INVISIBLE rather than GONE keeps the blank cell's space, so the seat columns stay
            // aligned.
            holder.seatImage.visibility = View.INVISIBLE
            holder.seatCount.visibility = View.INVISIBLE
        } else {
            holder.seatImage.visibility = View.VISIBLE
            holder.seatCount.visibility = View.VISIBLE
        }

        holder.seatCount.text = seats[position].seatNumber.toString()
        holder.seatCount.setTextColor(ContextCompat.getColor(holder.seatCount.context, R.color.text_color_hint_anywhere))

        // Booked takes precedence over selected, and selected takes precedence over preselected.
        // Only selected and preselected seats switch the number to white.
        if (seats[position].isBooked) {
            holder.seatImage.setImageResource(R.drawable.ic_booked_seat_shuttle)
        } else {
            if (seats[position].isSelected) {
                holder.seatImage.setImageResource(R.drawable.ic_selected_seat_shuttle)
                holder.seatCount.setTextColor(ContextCompat.getColor(holder.seatCount.context, R.color.white))
            } else if (seats[position].isPreSelected) {
                holder.seatImage.setImageResource(R.drawable.ic_preselected_seat_shuttle)
                holder.seatCount.setTextColor(ContextCompat.getColor(holder.seatCount.context, R.color.white))
            } else holder.seatImage.setImageResource(R.drawable.ic_available_seat_shuttle)

        }

        // The listener uses the position from this bind. Taps on seat 0 or on booked seats do
        // nothing.
        holder.seatImage.setOnClickListener {
            if (seats[position].seatNumber != 0 && !seats[position].isBooked) {
                seats[position].isSelected = !seats[position].isSelected
                if (seats[position].isSelected) {
                    seatSelect.onSeatSelected(seats[position])
                } else {
                    seatSelect.onSeatDeselected(seats[position])
                }
                this.notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return seats.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        private val seatLayout: ConstraintLayout = itemView.findViewById(R.id.clSeats)
        val seatImage: AppCompatImageView = itemView.findViewById(R.id.ivSeat)
        val seatCount: AppCompatTextView = itemView.findViewById(R.id.tvseatCount)
    }
}
