/*
 * Shows a row of customer banners from a nullable list and reports taps. setBanners replaces the
 * list and redraws it. Each holder's click listener looks up the banner at its current adapter
 * position in that same list and passes it to BannerSelectInterface. Binding adds a left gap to
 * every card after the first and sizes the image from the width given to the constructor.
 */
package product.clicklabs.jugnoo.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.retrofit.model.CustomerBanners
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class BannerHomeAdapter(private val width:Int,private val mContext: Context, private var customerBanners: ArrayList<CustomerBanners>?,
                        private val callback: BannerSelectInterface) : RecyclerView.Adapter<BannerHomeAdapter.ViewHolderService>() {

    interface BannerSelectInterface {
        fun onBannerSelected(customerBanners: CustomerBanners)
    }

    override fun getItemCount(): Int {
        return customerBanners?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolderService, position: Int) {
        // getItemCount is 0 while the list is null, so a bind only happens once a list is set.
        holder.bind(customerBanners!![position], width)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderService {
        return ViewHolderService(LayoutInflater.from(parent.context).inflate(R.layout.list_item_banners_home, parent, false))
    }

    fun setBanners(customerBanners: ArrayList<CustomerBanners>){
        this.customerBanners = customerBanners
        notifyDataSetChanged()
    }

    inner class ViewHolderService(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // The position is read at click time, so the right banner is returned after the holder
            // is recycled.
            itemView.findViewById<CardView>(id.cvBanner).setOnClickListener {
                callback.onBannerSelected(customerBanners!![adapterPosition])
            }
        }

        fun bind(customerBanners: CustomerBanners, width:Int){
            // Adds a 20 px left margin to separate each card from the one before it. The first
            // card gets no margin.
            if(adapterPosition != 0) {
                val params = (itemView.findViewById<CardView>(id.cvBanner).layoutParams) as ViewGroup.MarginLayoutParams
                params.setMargins(20, 0, 0, 0)
                itemView.findViewById<CardView>(id.cvBanner).layoutParams = params
            }
            // The target width is width minus 45 dp when Data.autoData holds more than one banner,
            // otherwise minus 30 dp. The height is 130 dp, and the image is centre-cropped to fit.
            // The banner count comes from Data.autoData, not from this adapter's list.
            Picasso.with(itemView.context).load(customerBanners.imageUrl).resize(width - Utils.dpToPx(itemView.context, if (Data.autoData.getBanners().size > 1) 45f else 30f),
                    Utils.dpToPixels(itemView.context, 130)).centerCrop().into(itemView.findViewById<AppCompatImageView>(id.ivBannerImage))
        }
    }
}
