/*
 * Shows vehicle services as checkbox rows, each with an optional charge amount. The adapter keeps
 * no selection state of its own. Each bind asks the ServiceSelectInterface callback whether a
 * service is selected and which currency symbol to use. Checkbox clicks are reported back to that
 * callback, and then every row is rebound.
 */
package product.clicklabs.jugnoo.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.list_item_vehicle_service.view.*
import product.clicklabs.jugnoo.retrofit.model.VehicleServices
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class VehicleServicesAdapter(private val mContext: Context, private val vehicleServices: ArrayList<VehicleServices>?, private val callback: ServiceSelectInterface) : RecyclerView.Adapter<VehicleServicesAdapter.ViewHolderService>() {


    /**
     * Implemented by the caller, which owns the selection; isSelected sets both the checkbox state
     * and the text colour in bind.
     */
    interface ServiceSelectInterface {
        fun isSelected(vehicleService: VehicleServices?): Boolean

        fun onServiceSelected(vehicleService: VehicleServices?)

        fun onServiceDeselected(vehicleService: VehicleServices?)

        fun getCurrencySymbol(): String
    }


    override fun onBindViewHolder(holder: VehicleServicesAdapter.ViewHolderService, position: Int) {

        val vehicleService = vehicleServices!![position]
        holder.bind(vehicleService)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderService {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_vehicle_service, parent, false)
        return ViewHolderService(view)
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so the non-null assertions in onBindViewHolder and bind are
        // not reached with a null list.
        return vehicleServices?.size ?: 0
    }

    inner class ViewHolderService(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Typefaces and the click listener are set once per holder, not on every bind. The
         * listener looks up its service from the holder's adapterPosition at click time, so a
         * recycled holder acts on the row it currently shows.
         */
        init {
            itemView.cbService.typeface = Fonts.primaryTypeface(mContext)
            itemView.tvCharges.typeface = Fonts.secondaryTypeface(mContext)
            itemView.cbService.setOnClickListener { view -> onCheckClick(this@ViewHolderService, this@VehicleServicesAdapter, view)
            }
        }

        // Toggles the clicked service through the callback and refreshes the list
        private fun onCheckClick(holder: VehicleServicesAdapter.ViewHolderService, adapter: VehicleServicesAdapter, view: View) {
            val vehicleService = adapter.vehicleServices!![holder.adapterPosition]
            if (adapter.callback.isSelected(vehicleService)) {
                adapter.callback.onServiceSelected(vehicleService)
            } else {
                adapter.callback.onServiceDeselected(vehicleService)

            }

            // Rebinds every row so that the checkbox states and colours are read again from the
            // callback after it changes.
            notifyDataSetChanged()

        }

        fun bind(vehicleService: VehicleServices) {

            itemView.cbService.text = vehicleService.name
            itemView.cbService.isChecked = callback.isSelected(vehicleService)
            if (itemView.cbService.isChecked) {
                itemView.cbService.setTextColor(ContextCompat.getColor(mContext, R.color.theme_color))
            } else {
                itemView.cbService.setTextColor(ContextCompat.getColor(mContext, R.color.text_color))
            }

            // Only the last row hides its bottom separator; with 3 services, only position 2 hides
            // it.
            if (adapterPosition == vehicleServices!!.size - 1) {
                itemView.vSepBottom.visibility = View.GONE
            } else {
                itemView.vSepBottom.visibility = View.VISIBLE
            }
            // Null, zero or negative charges leave the charge text blank instead of showing an
            // amount.
            if (vehicleService.charges != null && vehicleService.charges!! > 0.0) {
                itemView.tvCharges.text = Utils.formatCurrencyAmount(callback.getCurrencySymbol(), vehicleService.charges ?: 0.0)
            } else {
                itemView.tvCharges.text = ""
            }
        }

    }


}
