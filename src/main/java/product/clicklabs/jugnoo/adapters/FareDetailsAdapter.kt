/*
 * Renders a mixed list of fare rows, picking a layout for each row from the row's class and
 * filling it from that class's fields. getItemViewType and onCreateViewHolder must agree on the
 * three type constants. Rows appear strictly in list order, so vehicles, their items and the
 * closing note show in whatever order the list holds them.
 */
package product.clicklabs.jugnoo.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

/** A region's header row in the fare details: its name and vehicle. */
data class FareVehicle(val name: String)

/** One fare component: its label and the formatted amount. */
data class FareItem(val label: String, val value: String)

/** The note below all fares. */
data class FareExtra(val text: String)

/**
 * The fare details list: each row is a FareVehicle, FareItem or FareExtra, shown in list order.
 */
class FareDetailsAdapter(private val rows: ArrayList<Any>) : RecyclerView.Adapter<FareDetailsAdapter.RowHolder>() {

    companion object {
        private const val TYPE_VEHICLE = 0
        private const val TYPE_ITEM = 1
        private const val TYPE_EXTRA = 2
    }

    /**
     * The holder keeps no view references, so onBindViewHolder looks up each TextView by id on
     * every bind.
     */
    class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Anything that is neither a FareVehicle nor a FareItem gets the extra-note type, so an object
     * of any other class still gets a layout.
     */
    override fun getItemViewType(position: Int): Int = when (rows[position]) {
        is FareVehicle -> TYPE_VEHICLE
        is FareItem -> TYPE_ITEM
        else -> TYPE_EXTRA
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val layout = when (viewType) {
            TYPE_VEHICLE -> R.layout.list_item_fare_vehicle
            TYPE_ITEM -> R.layout.list_item_fare_item
            else -> R.layout.list_item_fare_extra
        }
        return RowHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val context = holder.itemView.context
        // A row of any other class matches no branch and keeps the inflated layout's own text.
        when (val row = rows[position]) {
            is FareVehicle -> holder.itemView.findViewById<TextView>(R.id.tvFareVehicle).apply {
                typeface = Fonts.headerFont(context)
                text = row.name
            }
            is FareItem -> {
                holder.itemView.findViewById<TextView>(R.id.tvFareLabel).text = row.label
                holder.itemView.findViewById<TextView>(R.id.tvFareValue).text = row.value
            }
            is FareExtra -> holder.itemView.findViewById<TextView>(R.id.tvFareExtra).text = row.text
        }
    }

    override fun getItemCount(): Int = rows.size
}
