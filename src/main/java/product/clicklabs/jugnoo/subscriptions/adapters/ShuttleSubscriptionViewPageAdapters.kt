/*
 * Supplies the two tabs of the shuttle subscriptions pager: active subscriptions at position 0 and
 * purchase at position 1, each with a matching title. Each tab fragment is created on first
 * request and then cached, so getItem and the public getters return the same instance.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible tab reach the resumed state.
 */
package product.clicklabs.jugnoo.subscriptions.adapters

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import product.clicklabs.jugnoo.subscriptions.fragment.activesubscriptions.fragment.ActiveSubscriptions
import product.clicklabs.jugnoo.subscriptions.fragment.purchasesubscriptions.fragment.PurchaseSubscriptions
import product.customer.alfa.R

class ShuttleSubscriptionViewPageAdapters(private var mFragmentManager: FragmentManager, private var mContext: Context) : FragmentPagerAdapter(mFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Both stay null until first requested through their getters.
     */
    private var activeSubscriptions: ActiveSubscriptions?
    private var purchaseSubscriptions: PurchaseSubscriptions?

    init {
        this.activeSubscriptions = null
        this.purchaseSubscriptions = null


    }

    fun getActiveSubscriptions(): ActiveSubscriptions {
        if (this.activeSubscriptions == null) {
            this.activeSubscriptions = ActiveSubscriptions()
        }
        return activeSubscriptions!!
    }

    fun getPurchaseSubscriptions(): PurchaseSubscriptions {

        if (this.purchaseSubscriptions == null) {
            this.purchaseSubscriptions = PurchaseSubscriptions()
        }
        return purchaseSubscriptions!!

    }

    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> {
                // ActiveSubscriptions
                return getActiveSubscriptions()
            }
            1 -> {
                // PurchaseSubscriptions
                return getPurchaseSubscriptions()
            }
        }
        // Any position other than 0 or 1 gets an empty Fragment; getCount limits positions to
        // those two.
        return Fragment()

    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> mContext.getString(R.string.shuttle_screen_tv_active_subs)
            1 -> mContext.getString(R.string.shuttle_screen_tv_purchase_subs)
            else -> {
                ""
            }
        }
    }

    override fun getCount(): Int {
        return 2
    }

}
