/*
 * Binds active shuttle subscriptions into RecyclerView rows showing name, price and, when present,
 * usage, and opens a detail dialog when a row is tapped. One SubscriptionDetailFragment per
 * adapter serves all rows. Each tap loads the tapped item into it in view-only mode and shows it
 * under the activity's localClassName tag. ShuttleSubscriptions uses that same tag to find the
 * dialog.
 */
package product.clicklabs.jugnoo.subscriptions.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_view_active_subscriptions.view.*

import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.subscriptions.fragment.SubscriptionDetailFragment
import product.clicklabs.jugnoo.subscriptions.models.ShuttleSubscriptionsModel
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class ActiveShuttleSubscriptionAdapters(private var mShuttleSubscription: ArrayList<ShuttleSubscriptionsModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Shared by every row and reused across taps; getDetailFragment hands the same instance to the
     * owner.
     */
    private var detailFragment: SubscriptionDetailFragment = SubscriptionDetailFragment.newInstance()


    class SubscriptionViewHolder(private var rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun getRootView(): View {
            return rootView
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SubscriptionViewHolder -> {
                // bind subscription to view
                holder.getRootView().tv_subscription_name.text = mShuttleSubscription[position].name
                // Currency symbol, a space, then the price; for example, symbol "$" and price "20"
                // give "$ 20".
                holder.getRootView().tv_subscription_price.text = (Utils.getCurrencySymbol(Data.autoData.currency) + " " + mShuttleSubscription[position].price)
                // The usage line shows only when noOfUsed is non-null and non-empty; rows are
                // recycled, so the else branch must hide it again.
                if (!mShuttleSubscription[position].noOfUsed.isNullOrEmpty()) {
                    var text = holder.itemView.context.getString(R.string.shuttle_subscription_screen_tv_no_of_used_format, mShuttleSubscription[position].noOfUsed)
                    holder.getRootView().tv_subscription_used.text = text
                    holder.getRootView().tv_subscription_used.visibility = View.VISIBLE
                } else {
                    holder.getRootView().tv_subscription_used.visibility = View.GONE
                }
                // The listener reads the item at the position captured when this row was bound.
                holder.getRootView().setOnClickListener {
                    // The isAdded check stops a second tap from showing the same dialog again
                    // while it is open.
                    if (!detailFragment.isAdded) {
                        // true is passed as isOnlyForView, so the detail opens for viewing only.
                        detailFragment.setSubscriptionItem(mShuttleSubscription[position], true)
                        // The row's context must be an AppCompatActivity for these casts to
                        // succeed.
                        detailFragment.show((holder.getRootView().context as AppCompatActivity).supportFragmentManager, (holder.getRootView().context as Activity).localClassName)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_view_active_subscriptions, parent, false)
        return SubscriptionViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mShuttleSubscription.size
    }

    fun getDetailFragment(): SubscriptionDetailFragment {
        return detailFragment
    }


}
