/*
 * Renders one route's departure slots as rows, each showing a local start–end time, a seat
 * availability text and a tick on the chosen slot. The caller supplies the slots, the RouteData
 * they belong to and the row's position in an outer list. updateData replaces all three and
 * redraws every row. Selection is not stored here: each bind asks Callback.getSelectedSlot, and a
 * tap only reports the slot through onSlotSelected, so the caller must keep the choice and refresh
 * this adapter for the tick to move.
 */
package product.clicklabs.jugnoo.fixedRoute.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.list_item_route_timings.view.*
import product.clicklabs.jugnoo.fixedRoute.model.RouteData
import product.clicklabs.jugnoo.fixedRoute.model.Slots
import product.clicklabs.jugnoo.utils.DateOperations
import product.customer.alfa.R

class RouteTimingsAdapter(
    private var slots: List<Slots>?,
    private var routeData: RouteData,
    private var parentItemPosition: Int,
    private val callback: Callback
) : RecyclerView.Adapter<RouteTimingsAdapter.ViewHolder>() {

    /**
     * Implemented by the list's owner, which holds the selected slot and date; this adapter reads
     * them on each bind and never stores them.
     */
    interface Callback {
        fun onSlotSelected(position: Int, parentItemPosition: Int, selectedSlot: Slots, routeData: RouteData)
        fun getSelectedSlot(routeData: RouteData): Slots?
        fun getSelectedDate(): String
    }

    fun updateData(slots: List<Slots>?, routeData: RouteData, parentItemPosition: Int) {
        this.slots = slots
        this.parentItemPosition = parentItemPosition
        this.routeData = routeData
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_route_timings, parent, false))
    }

    override fun getItemCount(): Int {
        return slots?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        slots?.let {
            if(position < it.size) {
                holder.bind(position, it[position])
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int, slots: Slots){
            with(itemView) {
                tvSlotTime.text = formatTimeRange(
                    slots.getTime(),
                    routeData.duration
                )
                tvSlotAvailabilityInfo.text = slots.getAvailableSeatsStatus()
                tvSlotAvailabilityInfo.setTextColor(ContextCompat.getColor(itemView.context, R.color.text_color_blue))

                tvSlotAvailabilityInfo.visibility = if(tvSlotAvailabilityInfo.text.isNotEmpty()) View.VISIBLE else View.GONE
                // The last row hides its trailing spacer so no gap follows the final slot.
                vSpaceEnd.visibility = if(position == itemCount - 1) View.GONE else View.VISIBLE

                var selectedSlot: Slots? = callback.getSelectedSlot(routeData)
                if(selectedSlot != null){
                    // The lookup matches by journey id against routeData.getSortedSlots(), which
                    // need not be the same list as this adapter's slots.
                    var selectedItem = routeData.getSortedSlots().find { it.getJourneyId() == selectedSlot?.getJourneyId() }
                    // Fall back to the first slot when the selected one is not in the list
                    if(selectedItem == null && routeData.getSortedSlots().size > 0){
                        selectedItem = routeData.getSortedSlots()[0]
                        selectedSlot = selectedItem
                    }
                }

                // A row is ticked only when a selected slot exists and shares its journey id. With
                // no stored selection, no row is ticked, because the fallback runs only when a
                // selection exists.
                ivSlotTick.visibility = if(selectedSlot != null && selectedSlot.getJourneyId() == slots.getJourneyId()){ View.VISIBLE } else View.GONE

            }
        }

        init {
            with(itemView) {
                vSlotBgClick.setOnClickListener {
                    // The position is read at tap time so the reported index matches the row's
                    // current place. It is -1 while the row is being removed, and the range check
                    // rejects that.
                    val position = bindingAdapterPosition
                    slots?.let {
                        if(position >= 0 && position < it.size) {
                            callback.onSlotSelected(position, parentItemPosition, it[position], routeData)
                        }
                    }
                }

                tvSlotTime.setTypeface(tvSlotTime.typeface, Typeface.BOLD)
            }
        }
    }

    // Converts the slot start time on the selected date to local time and returns "start - end";
    // returns the slot time unchanged if conversion fails
    fun formatTimeRange(slotTime: String?, duration: Int?) : String? {
        var formattedTime = slotTime
        try {
            // Example: if getSelectedDate returns "D T" and slotTime is "09:15", utcToLocal
            // receives "D 09:15:00". The time part after its first space is split on colons and
            // only hours and minutes are kept; the end adds duration, or 30 minutes when it is
            // null. Any failure, such as a result with no space, leaves the raw slotTime as the
            // return value.
            val journeyDate = callback.getSelectedDate().split(" ")[0]
            val slotDateFormat = journeyDate + " " + slotTime + ":00"
            val fullDate = DateOperations.utcToLocal(slotDateFormat)
            val hms = fullDate.split(" ")[1].split(":")
            val startTime = hms[0] + ":" + hms[1]
            val endTIme: String = DateOperations.addMinutesToTime(startTime, duration ?: 30)
            formattedTime = DateOperations.formatTimeForDisplay(startTime) + " - " + DateOperations.formatTimeForDisplay(endTIme)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return formattedTime
    }
}
