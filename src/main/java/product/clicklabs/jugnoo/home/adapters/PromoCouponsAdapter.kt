/*
 * Lists coupons with a radio mark and leaves the choice to its Callback, because the adapter keeps
 * no selection of its own. It asks getSelectedItem on every bind and every click. A row tap
 * reaches onClickItem, which either chooses that coupon or clears the choice with (-1, null). It
 * then redraws all rows so the marks follow the callback's answer.
 */
package product.clicklabs.jugnoo.home.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mimevo.adapters.ItemListener
import product.clicklabs.jugnoo.datastructure.PromoCoupon
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

/**
 * The offers of the coupons sheet, one at most chosen. A tap on a row chooses its coupon; a tap on
 * the chosen one clears the choice (position -1, no coupon). The callback may refuse a choice.
 */
class PromoCouponsAdapter(
    private val activity: Activity,
    private val recyclerView: RecyclerView,
    private var coupons: ArrayList<PromoCoupon>,
    private val callback: Callback
) : RecyclerView.Adapter<PromoCouponsAdapter.ViewHolderCoupon>(), ItemListener {

    interface Callback {
        fun onItemSelected(position: Int, pc: PromoCoupon?): Boolean
        fun getSelectedItem(): PromoCoupon?
    }

    fun setList(list: ArrayList<PromoCoupon>) {
        // Keeps the caller's list itself rather than a copy, so its contents are what the next
        // redraw shows.
        coupons = list
        notifyDataSetChanged()
    }

    override fun onClickItem(viewClicked: View?, parentView: View?) {
        // The tapped row's position comes from its layout position in the RecyclerView, and a
        // NO_POSITION result (a row not laid out) is ignored.
        val position = recyclerView.getChildLayoutPosition(parentView!!)
        if (position != RecyclerView.NO_POSITION) {
            val coupon = coupons[position]
            // Coupons are compared with matches() rather than identity, so an equal coupon from
            // another list still counts as the chosen one.
            if (callback.getSelectedItem()?.matches(coupon) == true) {
                callback.onItemSelected(-1, null)
            } else {
                callback.onItemSelected(position, coupon)
            }
            // All rows are redrawn because the previously chosen coupon's radio must clear too.
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderCoupon {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_promo_coupon, parent, false)
        return ViewHolderCoupon(view, this)
    }

    override fun onBindViewHolder(holder: ViewHolderCoupon, position: Int) {
        holder.bind(coupons[position])
    }

    override fun getItemCount(): Int = coupons.size

    inner class ViewHolderCoupon(view: View, listener: ItemListener) : RecyclerView.ViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.tvPromoTitle)
        private val terms = view.findViewById<TextView>(R.id.tvPromoDescription)
        private val radio = view.findViewById<ImageView>(R.id.ivRadio)

        init {
            title.typeface = Fonts.primaryFont(activity)
            terms.typeface = Fonts.secondaryFont(activity)
            // A tap anywhere on the row goes to the adapter with itemView as the parent view,
            // whose position onClickItem then looks up.
            view.setOnClickListener { listener.onClickItem(it, itemView) }
        }

        fun bind(coupon: PromoCoupon) {
            title.text = coupon.title
            terms.text = coupon.terms
            // Empty terms collapse so the title stands alone.
            terms.visibility = if (coupon.terms.isNullOrEmpty()) View.GONE else View.VISIBLE
            radio.setImageResource(
                if (callback.getSelectedItem()?.matches(coupon) == true) R.drawable.ic_radio_tick_green
                else R.drawable.ic_radio_empty_grey
            )
        }
    }
}
