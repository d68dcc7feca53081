/*
 * Shows linked carpool passengers as rows with a picture, a name and an optional fare, and reports
 * taps on a row back through Callback. Data arrives through updateCustomers, which stores the list
 * and currency and redraws every row; onBindViewHolder then reads the list by position. The
 * adapter stores no selection of its own: it asks Callback.getSelectedRequest on each bind and
 * highlights the row whose engagementId matches. Each MyViewHolder forwards container clicks to
 * onClickItem, which maps the row view to an adapter position through the RecyclerView passed to
 * the constructor.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mimevo.adapters.ItemListener
import com.squareup.picasso.CircleTransform
import com.squareup.picasso.Picasso
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.ActiveRequest
import product.clicklabs.jugnoo.utils.CustomerCarPoolStatus
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class LinkedCustomersAdapter(
    private val context: Context,
    private val recyclerView: RecyclerView,
    private val showCustomerFare: Boolean = false,
    private val callback: Callback
) :
    RecyclerView.Adapter<LinkedCustomersAdapter.MyViewHolder>(), ItemListener {
    /**
     * Null until updateCustomers runs, and getItemCount then reports 0. Binding and clicks
     * dereference it with !!, so they only happen once a list has been set.
     */
    var linkedCustomers: List<ActiveRequest>? = null
        private set
    private val inflater: LayoutInflater
    private var currency: String? = null
    /**
     * Horizontal margin in pixels, 5dp converted once here, then applied to the left and right of
     * each row in onCreateViewHolder.
     */
    private val margin: Int

    init {
        inflater = LayoutInflater.from(context)
        margin = Utils.dpToPx(context, 5f)
    }

    /**
     * Hook on the host side. getSelectedRequest defaults to null, which means no row is
     * highlighted and a tap causes no redraw.
     */
    interface Callback {
        fun onCustomerSelected(activeRequest: ActiveRequest)
        fun getSelectedRequest(): ActiveRequest? {
            return null
        }
    }

    override fun onClickItem(viewClicked: View?, parentView: View?) {
        // parentView is the row's itemView, so its adapter position indexes linkedCustomers. When
        // the view has no current position, NO_POSITION is returned and the click is dropped.
        val position = recyclerView.getChildAdapterPosition(parentView!!)
        if (position != RecyclerView.NO_POSITION)
            if (viewClicked?.id == R.id.clLinkedCustomer) {
                callback.onCustomerSelected(linkedCustomers!![position])
                // A full redraw lets every row recompute its highlight against the new selection.
                // A host that keeps no selection gets no redraw.
                if (callback.getSelectedRequest() != null) {
                    notifyDataSetChanged()
                }
            }
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val activeRequest = linkedCustomers!![position]
        // Separator between the last started passenger and the following ones
        if (position > 0) {
            // Example: with statuses STARTED, STARTED, other, only the third row shows the
            // separator, because that is where the run of started passengers ends. Every branch
            // sets visibility because recycled holders keep their last value.
            if (linkedCustomers!![position - 1].engagementInfo.status == CustomerCarPoolStatus.STARTED.type &&
                activeRequest.engagementInfo.status != CustomerCarPoolStatus.STARTED.type
            ) {
                holder.separator.visibility = View.VISIBLE
            } else {
                holder.separator.visibility = View.GONE
            }
        } else {
            holder.separator.visibility = View.GONE
        }

        // 50dp converted to pixels, so Picasso decodes the image at display size before cropping
        // it to a circle.
        val driverImageSize = Utils.dpToPx(context, 50f)
        if (!TextUtils.isEmpty(activeRequest.userInfo?.imageUrl)) {
            Picasso.with(context)
                .load(activeRequest.userInfo?.imageUrl)
                .placeholder(R.drawable.icon_user)
                .transform(CircleTransform())
                .resize(driverImageSize, driverImageSize)
                .centerCrop()
                .into(holder.driverImage)
        } else {
            // Set explicitly so a recycled row does not keep the previous passenger's picture.
            holder.driverImage.setImageResource(R.drawable.icon_user)
        }
        holder.driverName.text = activeRequest.userInfo?.name
        if (showCustomerFare) {
            // The fare goes on a second line of the same TextView, formatted with the currency
            // last passed to updateCustomers.
            holder.driverName.append("\n")
            holder.driverName.append(Utils.formatCurrencyAmount(currency, activeRequest.fare))
        }


        if (callback.getSelectedRequest() != null) {
            // Rows are matched by engagementId rather than by object identity. The selection
            // therefore still matches after updateCustomers supplies new objects with the same
            // ids.
            if (callback.getSelectedRequest()!!.engagementInfo.engagementId == activeRequest.engagementInfo.engagementId) {
                holder.driverName.setTextColor(ContextCompat.getColor(context, R.color.theme_color))
                holder.driverImage.setBackgroundResource(R.drawable.circle_white_stroke_thick_theme)
                // Selected row: theme-coloured name, a ring around the image and the call icon
                // hidden. Each branch sets all three properties, because recycled holders carry
                // over the previous row's state.
                holder.callIcon.visibility = View.GONE
            } else {
                holder.driverName.setTextColor(ContextCompat.getColor(context, R.color.text_color))
                holder.driverImage.background = null
                holder.callIcon.visibility = View.VISIBLE
            }
        } else {
            holder.driverName.setTextColor(ContextCompat.getColor(context, R.color.text_color))
            holder.driverImage.background = null
            holder.callIcon.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.list_item_linked_customer, parent, false)
        // Inflating with the parent and attachToRoot false gives the view
        // RecyclerView.LayoutParams, so this cast holds.
        val layoutParams = view.layoutParams as RecyclerView.LayoutParams
        layoutParams.setMargins(margin, 0, margin, 0)
        view.layoutParams = layoutParams
        return MyViewHolder(view, this)
    }

    fun updateCustomers(linkedCustomers: List<ActiveRequest>?, currency: String?) {
        this.linkedCustomers = linkedCustomers
        this.currency = currency
        // A full redraw is used because the new list can differ from the old one in size and
        // order.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return linkedCustomers?.size ?: 0
    }

    class MyViewHolder(itemView: View, itemListener: ItemListener) : RecyclerView.ViewHolder(itemView) {
        private val container: ConstraintLayout = itemView.findViewById(R.id.clLinkedCustomer)
        val driverImage: ImageView = itemView.findViewById(R.id.ivDriverImage)
        val driverName: TextView = itemView.findViewById(R.id.tvDriverName)
        val callIcon: ImageView = itemView.findViewById(R.id.ivCallIcon)
        val separator: View = itemView.findViewById(R.id.vSep)
        init {
            // Only the container is clickable. It passes itself and itemView, so onClickItem can
            // check the id and look up the position.
            container.setOnClickListener {
                itemListener.onClickItem(container, itemView)
            }
        }
    }

}
