/*
 * Binds a route's stops to rows, each showing the stop's name (or its address when the name is
 * null), a pickup or drop tag, and a status icon. The icon marks every position from the pickup
 * stop's index through the drop stop's index, both ends included. Those indexes are found again in
 * the current list on each bind, so updateData keeps tags and icons consistent after a change.
 */
package product.clicklabs.jugnoo.fixedRoute.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.fixedRoute.model.StopDetails
import product.customer.alfa.R

/**
 * The stops of a route in their order; the pickup and drop stops of the trip are marked, and the
 * stops between them are the ones the user rides through.
 */
class ImageRouteSatusAdapter(
    private val context: Context?,
    private var stops: ArrayList<StopDetails>,
    private var pickupStopId: Int,
    private var dropStopId: Int
) : RecyclerView.Adapter<ImageRouteSatusAdapter.ViewHolder>() {

    /**
     * Replaces the list and both ids together, then redraws every row.
     */
    fun updateData(stops: ArrayList<StopDetails>, pickupStopId: Int, dropStopId: Int) {
        this.stops = stops
        this.pickupStopId = pickupStopId
        this.dropStopId = dropStopId
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_route_stop, parent, false))

    override fun getItemCount(): Int = stops.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val stop = stops[position]
        holder.name.text = stop.getStopName() ?: stop.getStopAddress()
        val ctx = holder.itemView.context
        // Pickup is checked first, so if both ids are equal the stop is tagged as pickup.
        holder.tag.text = when (stop.getStopId()) {
            pickupStopId -> ctx.getString(R.string.shuttle_screen_tv_pickup_stop)
            dropStopId -> ctx.getString(R.string.shuttle_screen_tv_drop_stop)
            else -> ""
        }
        // indexOfFirst gives -1 when an id is not in the list.
        val pickupAt = stops.indexOfFirst { it.getStopId() == pickupStopId }
        val dropAt = stops.indexOfFirst { it.getStopId() == dropStopId }
        // With stops of ids 1, 2, 3 and 4, pickup 2 and drop 4, the range is 1..3, so rows 1 to 3
        // get the stop icon and row 0 the other one. A missing pickup (-1) marks everything from
        // row 0 to the drop. A missing drop, or a pickup after the drop, gives an empty range and
        // marks nothing.
        holder.status.setImageResource(if (position in pickupAt..dropAt) R.drawable.ic_stop_shuttle else R.drawable.ic_available_seat_shuttle)
    }

    /**
     * Views are looked up once per holder and reused across binds.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val status: ImageView = itemView.findViewById(R.id.ivStopStatus)
        val name: TextView = itemView.findViewById(R.id.tvStopName)
        val tag: TextView = itemView.findViewById(R.id.tvStopTag)
    }
}
