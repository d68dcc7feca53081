/*
 * Shows a list of invite-and-earn entries, each as a title and an icon chosen from the entry's
 * integer type, and reports taps back through ReferralListener. Each view holder forwards a tap on
 * its clReferral layout to the adapter's onChildClick. That method turns the row view into a
 * layout position, drops taps that arrive within a second of the last accepted one, and passes
 * that entry's type to the listener. The items list is held by reference and read directly during
 * binding and click handling.
 */
package product.clicklabs.jugnoo.home.adapters

import android.app.Activity
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.mimevo.adapters.ItemListener
import product.clicklabs.jugnoo.retrofit.model.InviteEarnData
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

class ReferralsAdapter(private val activity: Activity, private val recyclerView: RecyclerView,
                       private val listener: ReferralListener, private val items: ArrayList<InviteEarnData>) : RecyclerView.Adapter<ReferralsAdapter.ReferralsViewHolder>(),
    ItemListener {

    override fun onChildClick(parentView: View?, childView: View?) {
        // The parent view is the whole row, so its layout position indexes items; NO_POSITION, as
        // during a layout change, is skipped below.
        val position = recyclerView.getChildLayoutPosition(parentView!!)

        if (position != RecyclerView.NO_POSITION) {
            // Ignore clicks that follow the previous one within a second
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return
            }
            // Only an accepted tap updates the timestamp, so rapid repeated taps stay ignored
            // until a full second has passed since the last accepted one.
            lastClickTime = SystemClock.elapsedRealtime()

            when (childView!!.id) {
                R.id.clReferral -> {
                    listener.onReferralSelected(items[position].type)
                }
            }
        }
    }

    /**
     * Uptime in milliseconds of the last accepted tap; 0 means no tap yet, so the first tap passes
     * once the device has been up for over a second.
     */
    private var lastClickTime: Long = 0


    override fun onBindViewHolder(holder: ReferralsViewHolder, position: Int) {
        holder.getTypeView().text = activity.getString(getTitleResource(items[position].type))

        // Type 0 gets the c2c icon; every other type, including 1, gets the c2d icon.
        if (items[position].type == 0) {
            holder.getIconView().setImageResource(R.drawable.ic_c2c_referral)
        } else {
            holder.getIconView().setImageResource(R.drawable.ic_c2d_referral)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReferralsViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_view_invite_and_earn, parent, false)
        return ReferralsViewHolder(view, this)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @StringRes
    fun getTitleResource(type: Int): Int {
        // Type 1 maps to the cd referral title and every other value to the cc one, so 0 gives
        // offers_screen_tv_cc_referral.
        return if (type == 1) {
            R.string.offers_screen_tv_cd_referral
        } else {
            R.string.offers_screen_tv_cc_referral
        }
    }

    interface ReferralListener {
        fun onReferralSelected(type: Int)
    }

    fun getActivity(): Activity {
        return this.activity
    }

    inner class ReferralsViewHolder(view: View, listener: ItemListener) : RecyclerView.ViewHolder(view) {
        private val amountView: TextView
        private val typeView: TextView
        private val iconView: ImageView
        private val layout: ConstraintLayout

        init {
            this.amountView = view.findViewById<View>(R.id.tvBenefitAmount) as TextView
            this.typeView = view.findViewById<View>(R.id.tvBenefitType) as TextView
            // The second argument 1 requests bold style for the type label.
            this.typeView.setTypeface(Fonts.primaryTypeface((this@ReferralsAdapter.getActivity())), 1)
            this.amountView.setTypeface(Fonts.primaryTypeface((this@ReferralsAdapter.getActivity())))
            this.iconView = view.findViewById<View>(R.id.ivBenefitType) as ImageView
            this.layout = view.findViewById<View>(R.id.clReferral) as ConstraintLayout
            // The click callback hands over the row view and this holder; notifyListener then
            // reports the clReferral layout as the child, which is the id that onChildClick
            // matches.
            this.layout.setOnClickListener{ v:View -> notifyListener(listener,view,this,v) }
        }
        private fun notifyListener(listener: ItemListener, parentView:View, holder:ReferralsViewHolder, childView:View) {
            listener.onChildClick(parentView, holder!!.layout)
        }

        fun getIconView(): ImageView {
            return this.iconView
        }

        fun getTypeView(): TextView {
            return this.typeView
        }
    }
}
