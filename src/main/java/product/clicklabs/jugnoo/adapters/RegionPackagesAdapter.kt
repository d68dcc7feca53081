/*
 * Lists region packages as radio-style rows and highlights the one that is selected. The selection
 * is held by OnSelectedCallback, not by the adapter: binding asks it for the selected package and
 * compares package ids, and a tap reports the chosen package and then rebinds every row. At tap
 * time the row's position comes from the RecyclerView and indexes straight into packages.
 */
package product.clicklabs.jugnoo.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mimevo.adapters.ItemListener
import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.retrofit.model.Package
import product.customer.alfa.R

class RegionPackagesAdapter(context: Context,
                            private val packages: ArrayList<Package>?,
                            private val currency: String?,
                            private val distanceUnit: String?,
                            private val recyclerView: RecyclerView,
                            private val typeface: Typeface?,
                            private val onSelectedCallback: OnSelectedCallback
) : RecyclerView.Adapter<RegionPackagesAdapter.ViewHolderPackage>(), ItemListener {

    private var context = context

    /**
     * Rebinds all rows, not only the tapped one, because the previously selected row must also
     * switch back to unchecked.
     */
    override fun onClickItem(viewClicked: View?, parentView: View?) {
        val position = recyclerView.getChildLayoutPosition(parentView!!)
        if (position != RecyclerView.NO_POSITION) {
            val `package` = packages!![position]
            onSelectedCallback.onPackageSelected(`package`)
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: ViewHolderPackage, position: Int) {
        // Matches by package id rather than by object, so a different Package instance with the
        // same id still shows as selected.
        val isSelected = onSelectedCallback.getSelectedPackage()?.getPackageId() == packages!![position].getPackageId()
        holder.bind(packages[position].formatName(distanceUnit), isSelected)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderPackage {
        // The cast works because inflating with the RecyclerView as parent gives
        // RecyclerView.LayoutParams; the dp_5 dimension is applied as left and right margins only.
        val margin = context.resources.getDimensionPixelSize(R.dimen.dp_5)
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_region_package, parent, false)
        val params: ViewGroup.MarginLayoutParams = view.layoutParams as RecyclerView.LayoutParams
        params.setMargins(margin, 0, margin, 0)
        view.layoutParams = params
        return ViewHolderPackage(view, this)
    }

    override fun getItemCount(): Int {
        return packages?.size ?: 0
    }

    inner class ViewHolderPackage(view: View, listener: ItemListener)
        : RecyclerView.ViewHolder(view) {

        init {
            // When no typeface is given, the name keeps the font set in the layout.
            if (typeface != null) {
                itemView.findViewById<TextView>(id.tvPackageName).setTypeface(typeface)
            }

            itemView.findViewById<LinearLayout>(id.linear).setOnClickListener{onItemClick(listener, this, it)}
        }

        private fun onItemClick(listener: ItemListener, holder: ViewHolderPackage, view: View){
            listener.onClickItem(view, holder.itemView)
        }

        /**
         * Both the start radio icon and the row background switch with selected, so a row must be
         * rebound whenever the selection changes.
         */
        fun bind(businessName: String, selected:Boolean) {
            itemView.findViewById<TextView>(id.tvPackageName).text  = businessName
            itemView.findViewById<TextView>(id.tvPackageName)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(if(selected) R.drawable.ic_radio_button_checked else R.drawable.ic_radio_button_unchecked,
                    0,0,0)
            itemView.findViewById<LinearLayout>(id.linear)
                .setBackgroundResource(if(selected) R.drawable.bg_white_r_b_new_theme else R.drawable.bg_white_r_b_new)

        }


    }

    interface OnSelectedCallback {
        fun onPackageSelected(selectedPackage: Package)
        fun getSelectedPackage(): Package?
    }
}
