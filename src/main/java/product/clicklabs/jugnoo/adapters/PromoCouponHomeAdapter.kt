/*
 * Shows promo coupons and promotions as offer cards. The current selection lives in Callback, not
 * in the adapter, and each bind asks getSelectedCoupon to decide a card's look. Taps go from the
 * holder into the adapter's onItemClick, which resolves the row's layout position. A tap on the
 * description shows the offer's terms in an alert popup. A tap on the card toggles selection
 * through onCouponSelected and then redraws every row. setOffers swaps in a new list and redraws.
 */
package product.clicklabs.jugnoo.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mimevo.adapters.ItemListener
import com.mimevo.utils.applyThemeGradient

import kotlinx.android.synthetic.main.list_item_promo_home.view.*

import product.clicklabs.jugnoo.datastructure.CouponInfo
import product.clicklabs.jugnoo.datastructure.PromoCoupon
import product.clicklabs.jugnoo.datastructure.PromotionInfo
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class PromoCouponHomeAdapter(private val activity: Activity, private val recyclerView: RecyclerView, offerList: ArrayList<PromoCoupon>, private val callback: Callback) : RecyclerView.Adapter<PromoCouponHomeAdapter.ViewHolderOffer>(), ItemListener {

    private var offers = offerList

    interface Callback {
        fun onCouponSelected(pos: Int, promoCoupon: PromoCoupon?): Boolean
        fun getSelectedCoupon(): PromoCoupon?
    }

    private val inflater : LayoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun onItemClick(viewClicked: View?, parentView: View?) {
        // The position is taken from the row view's place in recyclerView at tap time. A row that
        // is not laid out gives NO_POSITION and is ignored.
        val pos = recyclerView.getChildLayoutPosition(parentView!!)
        if (pos != RecyclerView.NO_POSITION) {
            val viewId = viewClicked?.id
            when (viewId) {
                R.id.tvPromoDescription -> {
                    val promoCoupon = offers[pos]
                    // Only CouponInfo and PromotionInfo show terms. Their popups differ only in
                    // the last boolean argument, and any other PromoCoupon type gets no popup.
                    when (promoCoupon) {
                        is CouponInfo -> {
                            DialogPopup.showAlertPopup(activity, "", promoCoupon.terms, true, true,false)

                        }
                        is PromotionInfo -> {
                            DialogPopup.showAlertPopup(activity, "", promoCoupon.terms, true, true,true)

                        }
                    }
                }
                R.id.clRoot -> {
                    val promoCoupon = offers[pos]
                    // Selection toggles. If card 2 is selected, tapping card 2 sends (-1, null) to
                    // clear it, while tapping card 4 sends (4, offers[4]). The Boolean that
                    // onCouponSelected returns is not used.
                    if (callback.getSelectedCoupon()?.matches(promoCoupon) == true) {
                        callback.onCouponSelected(-1, null)
                    } else {
                        callback.onCouponSelected(pos, promoCoupon)
                    }
                    // All rows are redrawn, not just this one, because the previously selected
                    // card elsewhere in the list must lose its highlight too.
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolderOffer, position: Int) {
        holder.bind(offers[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderOffer {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_promo_home, parent, false)
        return ViewHolderOffer(view,this)
    }

    fun setOffers(offerList: ArrayList<PromoCoupon>) {
        this.offers = offerList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return offers.size
    }

    /**
     * The listener parameter is this adapter, passed from onCreateViewHolder, so every tap comes
     * back to onItemClick.
     */
    inner class ViewHolderOffer(view: View,listener: ItemListener) : RecyclerView.ViewHolder(view) {
        init {
            itemView.tvPromoTitle.setTypeface(Fonts.medium(activity), Typeface.BOLD)
            itemView.tvPromoTitle.applyThemeGradient()

            itemView.tvPromoDescription.typeface = Fonts.light(activity)
            itemView.tvPromoDescription.setOnClickListener {
                listener.onItemClick(it, itemView)
            }

            itemView.clRoot.setOnClickListener {
                listener.onItemClick(it, itemView)
            }
        }

        fun bind(promoCoupon: PromoCoupon) {
            // Cards after the first get an 8 dp left margin, converted to pixels by Utils.dpToPx.
            // The position is read from adapterPosition at bind time.
            if (adapterPosition != 0) {
                val params = itemView.clRoot.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(Utils.dpToPx(itemView.context,  8f), 0, 0, 0)
                itemView.clRoot.layoutParams = params
            }
            itemView.tvPromoTitle.text = promoCoupon.title
            // category 3 shows the cashback icon
            if(promoCoupon.category == 3){
                itemView.ivPromoSelected.setImageResource(R.drawable.ic_cashback)
            } else {
                itemView.ivPromoSelected.setImageResource(R.drawable.ic_offer_new_home)
            }
            // The bold medium title font is applied again on every bind, as well as once in init.
            itemView.tvPromoTitle.setTypeface(Fonts.medium(activity), Typeface.BOLD)
            // Selection is checked with matches rather than by identity. Both branches set the
            // background and the tick, so a recycled card never keeps an old highlight.
            if (callback.getSelectedCoupon() !=null && callback.getSelectedCoupon()!!.matches(promoCoupon)) {
                itemView.clRoot.setBackgroundResource(R.drawable.background_cornered_theme_stroke_white_in_7dp_radius)
                itemView.ivSelected.visibility = View.VISIBLE
            } else {
                itemView.clRoot.setBackgroundResource(R.drawable.background_white_rounded_bordered_7dp)
                itemView.ivSelected.visibility = View.GONE
            }
        }
    }
}
