/*
 * Lists regions under service headers and marks the region the Callback reports as selected with a
 * card background, gradient text and a scale-in animation. ServiceType entries render as bold
 * headers, and every other entry is bound as a Region. A tap on a region's clRoot goes through
 * ViewHolderRegion to onChildClick, which finds the row position and asks the Callback to select
 * that region. If the Callback returns true, the whole list is redrawn. The list stays empty until
 * setItems supplies data.
 */
package product.clicklabs.jugnoo.home.adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.mimevo.adapters.ItemListener
import com.mimevo.utils.DiscountedFareTextView
import com.mimevo.utils.applyThemeGradient
import com.mimevo.utils.clearGradient
import product.clicklabs.jugnoo.home.fragments.RegionDisplayFragment
import product.clicklabs.jugnoo.home.models.Region
import product.clicklabs.jugnoo.retrofit.model.ServiceType
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class RegionsListAdapter(private val recyclerView: RecyclerView, private val callback: Callback) :

    RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemListener {

    private var headerViewType = 0
    private val regionViewType = 1
    private val emptyViewType = 2

    /**
     * viewClicked is the tapped clRoot and parentView is the row's itemView, matching the order in
     * which ViewHolderRegion passes them.
     */
    override fun onChildClick(viewClicked: View?, parentView: View?) {
        val position = recyclerView.getChildLayoutPosition(parentView!!)
        if (position != RecyclerView.NO_POSITION) {
            if (viewClicked?.id == R.id.clRoot) {
                if (items[position] is Region) {
                    val region = items[position] as Region
                    if(callback.onRegionSelected(region))
                    // A full refresh rebinds every row, so both the old and the new selection
                    // update their highlight.
                    notifyDataSetChanged()
                }
            }
        }
    }

    private var items = ArrayList<Any>()

    override fun getItemViewType(position: Int): Int {
        val item = items[position]


        // Anything that is not a ServiceType is treated as a region row, so items must hold only
        // these two kinds or the cast in onBindViewHolder fails.
        return if (item is ServiceType) {
            headerViewType
        } else {
            regionViewType
        }
    }

    fun setItems(datumList: ArrayList<Any>) {
        // The caller's list is kept by reference, not copied, so later edits to it show only after
        // another notify call.
        items = datumList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position >= items.size) return
        if (holder is ViewHolderServiceHeader) {
            val serviceType = items[position] as ServiceType

            holder.itemView.findViewById<TextView>(R.id.textViewServiceName).text = serviceType.name
        } else if (holder is ViewHolderRegion) {
            val position1 = items[position] as Region
            // A row is selected when its regionId equals the id of the Callback's selected region;
            // with no selected region, the right side is null.
            val select = position1.regionId == callback.getSelectedRegion()?.regionId

            // Fills the name, ETA, image, regular fare and struck fare through the shared helper
            // in RegionDisplayFragment.
            RegionDisplayFragment.bindRegionHeader(
                recyclerView.context, position1,
                holder.itemView.findViewById(R.id.textViewVehicleName),
                holder.itemView.findViewById(R.id.tvETA),
                holder.itemView.findViewById(R.id.imageViewTab),
                holder.itemView.findViewById(R.id.tvVehicleFare),
                holder.itemView.findViewById(R.id.tvVehicleFareStrike)
            )



            val clRoot = holder.itemView.findViewById<ConstraintLayout>(R.id.clRoot)
            // Only the first row gets a 6 dp top margin; other rows reset it to 0 because a
            // recycled view may still carry the first row's margin.
            clRoot.layoutParams = (clRoot.layoutParams as ViewGroup.MarginLayoutParams).apply {
                (this as ViewGroup.MarginLayoutParams).topMargin = if (position == 0){
                    Utils.dpToPx(clRoot.context, 6.0f)
                }else{
                    0
                }
            }

            holder.itemView.findViewById<CardView>(R.id.cardViewBg).visibility =
                if (select) View.VISIBLE else View.GONE

            //select bg
            val vBgVehicleImageSelection =
                holder.itemView.findViewById<View>(R.id.vBgVehicleImageSelection)
            vBgVehicleImageSelection.visibility = if (select) View.VISIBLE else View.GONE

            val textViewVehicleName = holder.itemView.findViewById<TextView>(R.id.textViewVehicleName)
            val tvVehicleFare = holder.itemView.findViewById<TextView>(R.id.tvVehicleFare)

            // Selected rows get the gradient and replay a 300 ms scale from 0 to 1 on every bind,
            // including the rebinds after a new selection; unselected rows clear both so that
            // recycled views lose any earlier highlight.
            if (select) {
                textViewVehicleName.applyThemeGradient()
                tvVehicleFare.applyThemeGradient()
                vBgVehicleImageSelection.apply {
                    scaleX = 0f
                    scaleY = 0f
                    animate().setDuration(300).scaleX(1f).scaleY(1f).start()
                }
            } else {
                textViewVehicleName.clearGradient()
                tvVehicleFare.clearGradient()
                vBgVehicleImageSelection.clearAnimation()
            }
        }
    }

    /**
     * headerViewType inflates the header layout and emptyViewType the empty-region layout; any
     * other type gets a clickable vehicle row wired to this adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == headerViewType) {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_service_header, parent, false)
            ViewHolderServiceHeader(view)
        } else if (viewType == emptyViewType) {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_empty_region, parent, false)
            ViewHolderEmpty(view)
        } else {
            // create a new view
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_vehicles_new, parent, false)
            ViewHolderRegion(view, this)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ViewHolderServiceHeader(view: View) : RecyclerView.ViewHolder(view) {
        init {
            itemView.findViewById<TextView>(R.id.textViewServiceName)
                .setTypeface(Fonts.primaryTypeface(itemView.context), Typeface.BOLD)
        }
    }

    class ViewHolderEmpty(view: View) : RecyclerView.ViewHolder(view)

    class ViewHolderRegion(view: View, listener: ItemListener) : RecyclerView.ViewHolder(view) {

        init {
            itemView.findViewById<TextView>(R.id.textViewVehicleName)
                .setTypeface(Fonts.primaryTypeface(itemView.context))
            itemView.findViewById<TextView>(R.id.tvETA)
                .setTypeface(Fonts.primaryTypeface(itemView.context))
            itemView.findViewById<TextView>(R.id.tvVehicleFare)
                .setTypeface(Fonts.primaryTypeface(itemView.context), Typeface.BOLD)
            itemView.findViewById<DiscountedFareTextView>(R.id.tvVehicleFareStrike)
                .setTypeface(Fonts.primaryTypeface(itemView.context))
            // Each tap reports the tapped view and this holder's itemView, so the adapter can
            // resolve the row position.
            itemView.findViewById<ConstraintLayout>(R.id.clRoot)
                .setOnClickListener { view: View -> notifyListener(listener, this, view) }
        }

        private fun notifyListener(
            listener: ItemListener,
            holder: ViewHolderRegion,
            v: View
        ) {
            listener.onChildClick(v, holder!!.itemView)
        }
    }


    /**
     * getSelectedRegion drives highlighting on bind; onRegionSelected returns whether the list
     * should be redrawn after a tap.
     */
    interface Callback {
        fun getSelectedRegion(): Region?
        fun onRegionSelected(region: Region): Boolean
    }
}
