/*
 * Shows popular destinations as cards with an image, a name and a selected look. The adapter holds
 * the list, and setPopularDestinations replaces it and redraws all cards. A card tap passes only
 * the holder's adapter position to PopularDestinationSelectInterface. The callback therefore needs
 * its own reference to the list to find the item. isSelected is read only during bind, so a change
 * of selection appears only after the cards are redrawn.
 */
package product.clicklabs.jugnoo.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.list_item_popular_destinations.view.*

import product.clicklabs.jugnoo.retrofit.model.PopularDestination
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

class PopularDestinationsAdapter(private val context: Context, popularDestination: ArrayList<PopularDestination>?,
                                 private val callback: PopularDestinationSelectInterface) : RecyclerView.Adapter<PopularDestinationsAdapter.ViewHolderService>() {

    /**
     * Nullable: getItemCount reports zero rows for null. onBindViewHolder relies on that, since it
     * runs only while the count is above zero.
     */
    private var popularDestinations = popularDestination

    interface PopularDestinationSelectInterface {
        fun onDestinationSelected(pos:Int)
    }

    override fun onBindViewHolder(holder: ViewHolderService, position: Int) {
        holder.bind(position,popularDestinations!![position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderService {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_popular_destinations,parent,false)
        return ViewHolderService(view)
    }

    fun setPopularDestinations(popularDestination: ArrayList<PopularDestination>?) {
        this.popularDestinations = popularDestination
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return popularDestinations?.size?:0
    }

    inner class ViewHolderService(view:View):RecyclerView.ViewHolder(view){
        init {
            // The font comes from the adapter's constructor context, not from the item view.
            itemView.tvDestinationName.typeface = Fonts.regular(context)
            itemView.clRoot.setOnClickListener {
                // adapterPosition is read at tap time, so it follows the card's current place in
                // the list.
                callback.onDestinationSelected(adapterPosition)
            }
        }


        fun bind(position:Int,popularDestination: PopularDestination){
            // Cards after the first get a left margin of 20 raw pixels, because setMargins takes
            // pixels. This spaces them from the previous card.
            if (position != 0) {
                val params = itemView.clRoot.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(20, 0, 0, 0)
                itemView.clRoot.layoutParams = params
            }

            // A null or empty image URL shows the fallback drawable directly. Otherwise Picasso
            // loads the URL and uses the same drawable as both placeholder and error image.
            if(!TextUtils.isEmpty(popularDestination.image)){
                Picasso.with(itemView.ivDestinationImage.context).load(popularDestination.image).
                        placeholder(R.drawable.ic_mumbai)
                        .error(R.drawable.ic_mumbai)
                        .into(itemView.ivDestinationImage)
            }else{
                itemView.ivDestinationImage.setImageResource(R.drawable.ic_mumbai)
            }
            itemView.tvDestinationName.text = popularDestination.name

            // Both branches set the background and the check icon's visibility, so a recycled card
            // never shows a stale selection.
            if(popularDestination.isSelected){
                itemView.ivDestinationSelected.visibility = View.VISIBLE
                itemView.clRoot.setBackgroundResource(R.drawable.background_cornered_theme_stroke_white_in_3dp_radius)
            }else{
                itemView.clRoot.setBackgroundResource(R.drawable.background_white_rounded_bordered_3dp_radius)
                itemView.ivDestinationSelected.visibility = View.GONE
            }



        }


    }
}
