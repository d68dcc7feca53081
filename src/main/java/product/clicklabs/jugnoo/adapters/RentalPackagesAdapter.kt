/*
 * Shows rental packages as radio-style rows and reports taps back to the host. The adapter keeps
 * no selection state of its own. Each bind asks OnSelectedCallback.getSelectedPackage() and
 * compares ids. A tap passes the tapped Package to onPackageSelected and then redraws every row,
 * so the radio icons follow whatever the host now returns. Rows forward clicks through the
 * ItemListener interface, which the adapter itself implements.
 */
package product.clicklabs.jugnoo.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mimevo.adapters.ItemListener
import kotlinx.android.synthetic.main.list_item_rental_package.view.*
import product.clicklabs.jugnoo.retrofit.model.Package
import product.customer.alfa.R

class RentalPackagesAdapter(
    private var context: Context,
    private var packages: ArrayList<Package>?,
    private var currency: String?,
    private var distanceUnit: String?,
    private val recyclerView: RecyclerView,
    private val typeface: Typeface?,
    private val onSelectedCallback: OnSelectedCallback
) : RecyclerView.Adapter<RentalPackagesAdapter.ViewHolderCorporate>(), ItemListener {

    /**
     * Finds the tapped row from its layout position in recyclerView, so parentView must be a
     * direct child of that list; a NO_POSITION result (a row not laid out or being removed) is
     * ignored. The callback must record the choice before notifyDataSetChanged, because rebinding
     * reads it back through getSelectedPackage.
     */
    override fun onClickItem(viewClicked: View?, parentView: View?) {
        val position = recyclerView.getChildLayoutPosition(parentView!!)
        if (position != RecyclerView.NO_POSITION) {
            onSelectedCallback.onPackageSelected(packages!![position])
            notifyDataSetChanged()
        }
    }

    inner class ViewHolderCorporate(view: View, listener: ItemListener) : RecyclerView.ViewHolder(view) {
        init {
            if (typeface != null) {
                itemView.tvPackageName.typeface = typeface
            }
            // Clicks on the inner linear view are forwarded together with the whole itemView,
            // which onClickItem needs to work out the position.
            itemView.linear.setOnClickListener { onItemClicked(listener, this, it) }
        }

        private fun onItemClicked(listener: ItemListener, holder: ViewHolderCorporate, view: View?) {
            listener.onClickItem(view, holder.itemView)
        }

        fun bindBusinessName(businessName: String, selected: Boolean) {
            itemView.tvPackageName.text = businessName
            itemView.tvPackageName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                (if (selected) R.drawable.ic_radio_button_checked
                else R.drawable.ic_radio_button_unchecked), 0, 0, 0
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderCorporate {
        // The same dp_5 pixel size is used as the top and bottom margin, so neighbouring rows end
        // up twice that apart.
        val dimenSize = context.resources.getDimensionPixelSize(R.dimen.dp_5)
        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_rental_package, parent, false)
        val params = v.layoutParams as RecyclerView.LayoutParams
        params.setMargins(0, dimenSize, 0, dimenSize)
        v.layoutParams = params
        return ViewHolderCorporate(v, this)
    }

    override fun onBindViewHolder(holder: ViewHolderCorporate, position: Int) {
        // A row shows as checked only when its id equals the selected package's id; with no
        // selection the left side is null.
        val selected = onSelectedCallback.getSelectedPackage()?.getId() == packages!![position].getId()
        holder.bindBusinessName(packages!![position].getDisplayName(distanceUnit), selected)
    }

    override fun getItemCount(): Int {
        return packages?.size ?: 0
    }

    /**
     * Replaces the list wholesale and redraws every row; the new distanceUnit changes the labels
     * built by getDisplayName on the next bind.
     */
    fun updatePackages(packages: ArrayList<Package>, currency: String?, distanceUnit: String?) {
        this.packages = packages
        this.currency = currency
        this.distanceUnit = distanceUnit
        notifyDataSetChanged()
    }

    interface OnSelectedCallback {
        fun onPackageSelected(selectedPackage: Package)

        fun getSelectedPackage(): Package?
    }

}
