/*
 * Shows a list of multi-destination stops, each row holding a drop address and a remove icon. Row
 * taps go from the view holder into the adapter's onItemClick. That method turns the row view into
 * a layout position and passes the position and its MultiDestDatum to MultipleStopsListener. The
 * same listener also shapes each row during bind: isSelectable picks the highlighted background
 * for stops not yet reached, and isPickupFixed hides the top dashed line on the first row.
 * Assigning multiDestData redraws every row.
 */
package product.clicklabs.jugnoo.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mimevo.adapters.ItemListener

import kotlinx.android.synthetic.main.list_item_multiple_stop.view.*

import product.clicklabs.jugnoo.datastructure.MultiDestDatum
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

class MultipleStopsAdapter(private val recyclerView: RecyclerView,
                           val listener: MultipleStopsListener) : RecyclerView.Adapter<MultipleStopsAdapter.ViewHolderStop>(), ItemListener {

    /**
     * Null means zero rows. Only assigning a new list refreshes the view; changes made inside the
     * current list are not noticed by the adapter.
     */
    var multiDestData: ArrayList<MultiDestDatum>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onItemClick(viewClicked: View?, parentView: View?) {
        if (parentView == null || viewClicked == null || multiDestData == null) {
            return
        }
        // The position is looked up when the tap happens, from the row's place in recyclerView. A
        // row that is no longer laid out gives NO_POSITION, and the tap is dropped.
        val position = this.recyclerView.getChildLayoutPosition(parentView)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        when(viewClicked.id){
            R.id.ivRemoveStop -> {
                listener.onRemoveStop(position, multiDestData!![position])
            }
            R.id.tvDrop -> {
                // Taps on a stop that is already reached are ignored, so its drop cannot be
                // changed.
                if (!multiDestData!![position].isReached()) {
                    listener.onDropClick(position, multiDestData!![position])
                }
            }
        }

    }

    override fun onBindViewHolder(holder: ViewHolderStop, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderStop {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_multiple_stop, parent, false)
        return ViewHolderStop(view, this)
    }

    override fun getItemCount(): Int {
        return multiDestData?.size ?: 0
    }

    /**
     * Inside init, listener is the constructor parameter, which is this adapter passed from
     * onCreateViewHolder. Inside bind, listener resolves to the outer MultipleStopsListener
     * property.
     */
    inner class ViewHolderStop(view: View, listener: ItemListener) : RecyclerView.ViewHolder(view) {

        init {
            itemView.tvDrop.setTypeface(Fonts.regular(itemView.tvDrop.context))
            // Click listeners are set once per holder rather than in bind, and the row's position
            // is resolved only at click time.
            itemView.tvDrop.setOnClickListener {
                listener.onItemClick(it, itemView)
            }
            itemView.ivRemoveStop.setOnClickListener {
                listener.onItemClick(it, itemView)
            }
        }

        fun bind(position: Int) {
            multiDestData?.let {
                val datum = it[position]
                itemView.tvDrop.hint = itemView.tvDrop.context.getString(R.string.multi_stops_screen_tv_add_a_stop)
                itemView.tvDrop.text = datum.getDropAddress()
                // Reached stops get the plain background, 0.8 alpha and no remove icon. Both
                // branches set all three properties, so a recycled row never keeps the look of the
                // previous stop.
                if(datum.isReached()){
                    itemView.tvDrop.setBackgroundResource(R.drawable.bg_white_r_b_new)
                    itemView.tvDrop.alpha = 0.8f
                    itemView.ivRemoveStop.visibility = View.GONE
                } else {
                    itemView.tvDrop.setBackgroundResource(if(listener.isSelectable(datum)) R.drawable.bg_white_rblue_b_new else R.drawable.bg_white_r_b_new)
                    itemView.tvDrop.alpha = 1f
                    itemView.ivRemoveStop.visibility = View.VISIBLE
                }
                // The dashed connector is hidden only when the pickup is fixed and the row is the
                // first one. Every other row shows it.
                if (listener.isPickupFixed() && position == 0) {
                    itemView.viewDashDropTop.visibility = View.GONE
                } else {
                    itemView.viewDashDropTop.visibility = View.VISIBLE
                }

            }
        }

    }

    /**
     * The two query methods run on every bind, so their answers take effect only after the rows
     * are redrawn.
     */
    interface MultipleStopsListener {
        fun onDropClick(position: Int, multiDestDatum: MultiDestDatum)
        fun onRemoveStop(position: Int, multiDestDatum: MultiDestDatum)
        fun isPickupFixed(): Boolean
        fun isSelectable(multiDestDatum: MultiDestDatum): Boolean
    }
}
