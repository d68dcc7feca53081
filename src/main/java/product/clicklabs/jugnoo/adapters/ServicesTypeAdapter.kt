/*
 * Shows service types as selectable tiles and reports taps to the host by adapter position. The
 * layout is chosen for the whole list at once. When the list holds four items, every row uses
 * list_item_services_2 with ViewHolderService2; otherwise every row uses list_item_services with
 * ViewHolderService. Selection lives on each ServiceType's isSelected flag, which the adapter only
 * reads. The host must change the flags and notify the adapter, for example through
 * setServiceTypes, for the highlight to move. Icons load from imageUrl through Picasso, with
 * getServiceIcon's local drawable as placeholder, or as the image itself when there is no URL.
 */
package product.clicklabs.jugnoo.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mimevo.utils.applyThemeGradient
import com.mimevo.utils.clearGradient
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.list_item_services.view.*
import kotlinx.android.synthetic.main.list_item_services_2.view.vBgService
import product.clicklabs.jugnoo.retrofit.model.ServiceType
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class ServicesTypeAdapter(
    private val mContext: Context,
    private val callback: ServiceSelectInterface
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private val secondViewType = 1
    private val defaultViewType = 0

    /**
     * Null until setServiceTypes is called; getItemCount then reports zero, so no bind indexes
     * into it.
     */
    private var serviceTypes: ArrayList<ServiceType>? = null

    // Exactly four services use the alternate item layout
    override fun getItemViewType(position: Int): Int {
        // The choice depends on itemCount, not on position, so moving the list size to or from
        // four switches every row's type at once; notifyDataSetChanged in setServiceTypes makes
        // the list ask again.
        return if (itemCount == 4) {
            secondViewType
        } else {
            defaultViewType
        }
    }

    inner class ViewHolderService(view: View) : RecyclerView.ViewHolder(view) {

        init {
            itemView.tvServiceTypeName.setTypeface(Fonts.getDefaultFont(mContext), Typeface.BOLD)
            // The whole tile is the click target.
            itemView.clRoot.setOnClickListener {
                onItemClicked(this, this@ServicesTypeAdapter, it)
            }
        }

        fun bind(vehicleService: ServiceType) {
            itemView.tvServiceTypeName.text = vehicleService.name
            // With a null or empty URL the network load is skipped and the local icon is shown
            // directly.
            if (vehicleService.imageUrl.isNullOrEmpty()) {
                itemView.ivServiceTypeImage.setImageResource(this@ServicesTypeAdapter.getServiceIcon(vehicleService))
            } else {
                // The local icon is shown while the remote image loads.
                Picasso.with(itemView.context).load(vehicleService.imageUrl)
                    .placeholder(this@ServicesTypeAdapter.getServiceIcon(vehicleService))
                    .into(itemView.ivServiceTypeImage)
            }

            // Both branches set both the text colour and the background, because a recycled holder
            // otherwise keeps the previous row's look.
            if (vehicleService.isSelected) {
                itemView.tvServiceTypeName.setTextColor(
                    ContextCompat.getColor(
                        itemView.tvServiceTypeName.context,
                        R.color.white
                    )
                )
                itemView.clRoot.setBackgroundResource(R.drawable.background_theme_gradient_11dp)
            } else {
                itemView.tvServiceTypeName.setTextColor(
                    ContextCompat.getColor(
                        itemView.tvServiceTypeName.context,
                        R.color.text_color
                    )
                )
                itemView.clRoot.setBackgroundResource(R.drawable.background_white_rounded_bordered_11dp_radius)
            }
        }

        private fun onItemClicked(
            holder: ViewHolderService,
            adapter: ServicesTypeAdapter,
            view: View?
        ) {
            // absoluteAdapterPosition is NO_POSITION (-1) if the tile is tapped while it is being
            // removed; the value goes to the callback as is.
            val pos = holder.absoluteAdapterPosition
            adapter.callback.onServiceSelected(pos)
        }
    }

    inner class ViewHolderService2(view: View) : RecyclerView.ViewHolder(view) {

        init {
            itemView.tvServiceTypeName.setTypeface(Fonts.getDefaultFont(mContext), Typeface.BOLD)
            itemView.clRoot.setOnClickListener {
                onItemClicked(this@ViewHolderService2, this@ServicesTypeAdapter, it)
            }
        }

        fun bind(vehicleService: ServiceType) {
            itemView.tvServiceTypeName.text = vehicleService.name
            if (vehicleService.imageUrl.isNullOrEmpty()) {
                itemView.ivServiceTypeImage.setImageResource(this@ServicesTypeAdapter.getServiceIcon(vehicleService))
            } else {
                Picasso.with(itemView.context).load(vehicleService.imageUrl)
                    .placeholder(this@ServicesTypeAdapter.getServiceIcon(vehicleService))
                    .into(itemView.ivServiceTypeImage)
            }

            // Text colour is reset for both states here. Selection is shown instead by a gradient
            // on the text and on the vBgService background, not on the root.
            itemView.tvServiceTypeName.setTextColor(
                ContextCompat.getColor(
                    itemView.tvServiceTypeName.context,
                    R.color.text_color
                )
            )
            if (vehicleService.isSelected) {
                itemView.tvServiceTypeName.applyThemeGradient()
                itemView.vBgService
                    .setBackgroundResource(R.drawable.background_theme_gradient_11dp)
            } else {
                itemView.tvServiceTypeName.clearGradient()
                itemView.vBgService
                    .setBackgroundResource(R.drawable.background_white_rounded_bordered_11dp_radius)
            }
        }

        private fun onItemClicked(
            holder: ViewHolderService2,
            adapter: ServicesTypeAdapter,
            view: View?
        ) {
            val pos = holder.absoluteAdapterPosition
            adapter.callback.onServiceSelected(pos)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both layouts get the same 4dp margin on every side; only the inflated layout and the
        // holder class differ.
        if (viewType == secondViewType) {
            val v =
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_services_2, parent, false)
            val params = v.layoutParams as ViewGroup.MarginLayoutParams
            params.setMarginStart(Utils.dpToPx(v.context, 4f))
            params.setMarginEnd(Utils.dpToPx(v.context, 4f))
            params.topMargin = Utils.dpToPx(v.context, 4f)
            params.bottomMargin = Utils.dpToPx(v.context, 4f)
            v.layoutParams = params
            return ViewHolderService2(v)
        } else {
            val v =
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_services, parent, false)
            val params = v.layoutParams as ViewGroup.MarginLayoutParams
            params.setMarginStart(Utils.dpToPx(v.context, 4f))
            params.setMarginEnd(Utils.dpToPx(v.context, 4f))
            params.topMargin = Utils.dpToPx(v.context, 4f)
            params.bottomMargin = Utils.dpToPx(v.context, 4f)
            v.layoutParams = params
            return ViewHolderService(v)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The two holder classes are unrelated inner classes, so each holder matches exactly one
        // branch whatever the order.
        when (holder) {
            is ViewHolderService2 -> holder.bind(serviceTypes!![position])
            is ViewHolderService -> holder.bind(serviceTypes!![position])
        }
    }

    fun setServiceTypes(serviceType: ArrayList<ServiceType>?) {
        this.serviceTypes = serviceType
        notifyDataSetChanged()
    }

    /**
     * The first matching flag wins, in the order below. For example, a service with both isRental
     * and isShuttle set gets the rental icon. A service with no flag set falls back to the
     * on-demand default drawable.
     */
    fun getServiceIcon(vehicleService: ServiceType): Int {
        return if (vehicleService.isRental) R.drawable.ic_service_type_rental
        else if (vehicleService.isOutstation) R.drawable.ic_service_type_outstation
        else if (vehicleService.isAirport) R.drawable.ic_service_type_airport
        else if (vehicleService.isCourier) R.drawable.ic_courier_box
        else if (vehicleService.isMarketplace || vehicleService.isMarketplaceDelivery) R.drawable.ic_service_type_market_place
        else if (vehicleService.isP2pRental) R.drawable.ic_service_type_p2p_rental
        else if (vehicleService.isShuttle) R.drawable.ic_service_type_shuttle
        else R.drawable.service_type_ondemand_default_drawable
    }

    override fun getItemCount(): Int {
        return serviceTypes?.size ?: 0
    }

    interface ServiceSelectInterface {
        /**
         * pos is the adapter position of the tapped tile.
         */
        fun onServiceSelected(pos: Int)
    }

}
