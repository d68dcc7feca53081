/*
 * Binds purchasable shuttle subscriptions into rows with name and price, and opens one shared
 * SubscriptionDetailFragment for a tapped row. The item is passed with isOnlyForView false, unlike
 * in the active list. The dialog is shown under the activity's localClassName tag, which
 * ShuttleSubscriptions looks up in onPaymentModeUpdated to call purchaseSubscription.
 */
package product.clicklabs.jugnoo.subscriptions.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_view_purchase_subscriptions.view.*

import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.subscriptions.fragment.SubscriptionDetailFragment
import product.clicklabs.jugnoo.subscriptions.models.ShuttleSubscriptionsModel
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class PurchaseShuttleSubscriptionAdapters(private var mShuttleSubscription: ArrayList<ShuttleSubscriptionsModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * One instance for all rows, reused across taps.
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
                holder.getRootView().tv_subscription_name.text = mShuttleSubscription[position].name
                // Currency symbol, space, price; for example, "$" and "20" give "$ 20".
                holder.getRootView().tv_subscription_price.text = (Utils.getCurrencySymbol(Data.autoData.currency) + " " + mShuttleSubscription[position].price)

                // The listener reads the item at the position captured at bind time.
                holder.getRootView().setOnClickListener {
                    // Skips the tap while the dialog is already added, so a double tap doesn't
                    // show it twice.
                    if (!detailFragment.isAdded) {
                        detailFragment.setSubscriptionItem(mShuttleSubscription[position], isOnlyForView = false)
                        // Casting the row's context requires it to be an AppCompatActivity.
                        detailFragment.show((holder.getRootView().context as AppCompatActivity).supportFragmentManager, (holder.getRootView().context as Activity).localClassName)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_view_purchase_subscriptions, parent, false)
        return SubscriptionViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mShuttleSubscription.size
    }


}
