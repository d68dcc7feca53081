/*
 * Shows referral credit transactions in a RecyclerView, one row per entry with name, phone, ride
 * count, earned amount and a round avatar. Each view holder sets its fonts once when it is
 * created, and onBindViewHolder then fills in the values by position. setUserDetails replaces the
 * whole list and redraws every row, and a null list shows as empty. Row clicks go through the
 * ItemListener interface back to onClickItem, which finds the adapter position using the
 * RecyclerView passed to the constructor.
 */
package product.clicklabs.jugnoo.promotion.adapters

import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.mimevo.adapters.ItemListener
import com.squareup.picasso.CircleTransform
import com.squareup.picasso.Picasso
import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.home.models.CustomerCreditDetailsResponse
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class ReferredUsersAdapter(private var userDetails: List<CustomerCreditDetailsResponse.CreditTransaction>?, private val recyclerView: RecyclerView) : RecyclerView.Adapter<ReferredUsersAdapter.ReferredUserViewHolder>(), ItemListener {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ReferredUserViewHolder =
            ReferredUserViewHolder(LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.list_item_referred_users, viewGroup, false), this)

    override fun onBindViewHolder(holder: ReferredUserViewHolder, position: Int) {
        val itemView = holder.itemView
        // The assertion depends on getItemCount returning 0 for a null list, so no position is
        // bound in that case.
        val cashReferralModel = userDetails!![position]
        itemView.findViewById<TextView>(id.tvUserName).text = cashReferralModel.getUserName()
        itemView.findViewById<TextView>(id.tvUserPhoneNo).text = cashReferralModel.getPhoneNo()
        // Example: a ride count of 3 gives "3 " followed by the localized rides label.
        itemView.findViewById<AppCompatTextView>(id.tvRidesCount).text = "${cashReferralModel.getRidesCount()} ${itemView.context.getString(R.string.referrals_screen_tv_rides)}"
        itemView.findViewById<AppCompatTextView>(id.tvEarnedAmount).text = Utils.formatCurrencyValue(cashReferralModel.getCurrency(), cashReferralModel.getAmount())
        // A missing or empty image URL skips the network load and shows the default user icon
        // directly.
        if (!TextUtils.isEmpty(cashReferralModel.getImage())) {
            // 65dp converted to pixels for this screen, used as both the width and the height of
            // the resized avatar.
            val rideIconSize = Utils.dpToPx(itemView.context, 65f)
            Picasso.with(itemView.context)
                    .load(cashReferralModel.getImage())
                    .transform(CircleTransform())
                    .resize(rideIconSize, rideIconSize)
                    .placeholder(R.drawable.icon_user).error(R.drawable.icon_user).into(itemView.findViewById<ImageView>(id.ivUserImage))
        } else {
            // Set explicitly because a recycled holder may still show the avatar of an earlier
            // row.
            itemView.findViewById<ImageView>(id.ivUserImage).setImageResource(R.drawable.icon_user)
        }
    }

    override fun onClickItem(parentView: View?, childView: View?) {
        val itemPosition = recyclerView.getChildAdapterPosition(childView!!)
        val viewHolder = recyclerView.getChildViewHolder(parentView!!) as ReferredUserViewHolder
        if (itemPosition != RecyclerView.NO_POSITION) {
            when(childView.id) {

            }
        }
    }

    fun setUserDetails(items: List<CustomerCreditDetailsResponse.CreditTransaction>?) {
        this.userDetails = items
        // A full refresh, because no per-item change information is tracked.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = userDetails?.size ?: 0

    inner class ReferredUserViewHolder(v: View, itemListener: ItemListener) : RecyclerView.ViewHolder(v) {

        /**
         * Runs once per holder, so typefaces are not reapplied on every bind.
         */
        init {
            val itemView = this.itemView
            itemView.findViewById<TextView>(id.tvUserName)
                    .setTypeface(Fonts.regular(itemView.context), Typeface.BOLD)
            itemView.findViewById<TextView>(id.tvUserPhoneNo)
                    .setTypeface(Fonts.regular(itemView.context))
            itemView.findViewById<AppCompatTextView>(id.tvRidesCount)
                    .setTypeface(Fonts.regular(itemView.context))
            itemView.findViewById<AppCompatTextView>(id.tvEarnedAmount)
                    .setTypeface(Fonts.regular(itemView.context), Typeface.BOLD)
            // The listener is on the whole row, so it and itemView are the same view, passed as
            // both parent and child.
            itemView.setOnClickListener {
                itemListener.onClickItem(it, itemView)
            }
        }
    }

}
