/*
 * Shows a list of rental history bookings in a RecyclerView, with an optional "show more" footer
 * row after the last booking. The adapter's own list holds the data; setData replaces its contents
 * and appendData adds to them. getItemCount decides whether the footer exists, and getItemViewType
 * picks the footer type for the position just past the last booking. Booking rows show status, id,
 * model, local start and end times, fare and image, and open a detail screen only for some
 * statuses. Tapping the footer calls the show-more callback to load more rows.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalhistory.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.R as JugnooR
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.fragments.RentalHistoryFragment
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.models.responses.RentalHistoryItem
import product.clicklabs.jugnoo.p2prental.utiles.P2PStatuses
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class RentalHistoryAdapter(
    context: Activity,
    pRequestRentalList: ArrayList<RentalHistoryItem>?,
    pRequestedRentalRequestFragment: RentalHistoryFragment,
    onShowMoreCallback: showMoreCallBack,
    totalCounts: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Used to build the footer holder, which takes its font and text from this activity.
     */
    private var activity: Activity = context
    /**
     * Backing list for the booking rows; setData and appendData change this same list in place
     * rather than replacing it.
     */
    private var rentalList: ArrayList<RentalHistoryItem>? = pRequestRentalList
    private var fragment: RentalHistoryFragment = pRequestedRentalRequestFragment
    private var showMoreCallback: showMoreCallBack = onShowMoreCallback
    /**
     * Divisor in getItemCount; setData and appendData update it together with the rows.
     */
    private var totalCount: Int = totalCounts

/**
 * Returns null rather than 0 when there is no list, so callers can tell a missing list from an
 * empty one.
 */
fun getRentalListSize(): Int? {
        if (rentalList != null)
            return rentalList!!.size

        return null
    }

    /**
     * Only two view types exist, so every position other than the footer is bound as a booking
     * row.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            isFooterPosition(position) -> {
                LIST_FOOTER//show more

            }
            else -> {
                LIST_RENTAL_ITEMS
            }
        }
    }

    /**
     * The footer is the extra row one past the last booking, e.g. position 20 when the list holds
     * 20 items. The !! is reached only when getItemCount is non-zero, which requires a non-null
     * list.
     */
    private fun isFooterPosition(position: Int): Boolean {
        return position == rentalList!!.size
    }

    /**
     * Null and empty lists both give 0 rows, so no footer shows for an empty history.
     */
    override fun getItemCount(): Int {

        return when {
            rentalList == null -> {
                0
            }
            rentalList!!.size == 0 -> {
                0
            }
            else -> {
                // A size that is an exact multiple of totalCount gets one extra row for the
                // footer. For example, with totalCount 10, 20 items give 21 rows, while 15 items
                // give 15 rows and no footer.
                if (rentalList!!.size % totalCount == 0)
                    rentalList!!.size + 1
                else rentalList!!.size
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            LIST_FOOTER -> {
                val view: View =
                    LayoutInflater.from(parent.context).inflate(R.layout.list_item_show_more, parent, false)
                ViewFooterHolder(view, activity)
            }
            else -> {
                val view: View =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_view_history_rental_request, parent, false)
                RentalHistoryViewHolder(view)
            }
        }
    }

    /**
     * Footer and booking rows are told apart by holder class, which matches the view type chosen
     * in onCreateViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewFooterHolder) {
            // The listener is set on each bind, so a recycled footer always calls the current
            // callback.
            holder.relativeLayoutShowMore.setOnClickListener {
                showMoreCallback.loadMore()
            }
        } else {
            bindRentalItem(holder as RentalHistoryViewHolder, position)
        }

    }

    /**
     * Replaces the rows in place and redraws everything. If the list given at construction was
     * null, the safe calls skip, so nothing is stored and getItemCount stays 0.
     */
    fun setData(dataList: ArrayList<RentalHistoryItem>, totalCounts: Int) {
        totalCount = totalCounts
        rentalList?.clear()
        rentalList?.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Adds rows without any notify call, so the RecyclerView shows them only after a notify call
     * on this adapter.
     */
    fun appendData(dataList: ArrayList<RentalHistoryItem>, totalCounts: Int) {
        totalCount = totalCounts
        rentalList?.addAll(dataList)
    }

    /**
     * Sets the footer's font and label once when the holder is created, not on each bind.
     */
    inner class ViewFooterHolder(convertView: View, context: Activity) : RecyclerView.ViewHolder(convertView) {
        val relativeLayoutShowMore: LinearLayout = convertView.findViewById(R.id.relativeLayoutShowMore)
        private val textViewShowMore: TextView = convertView.findViewById(R.id.textViewShowMore)

        init {
            textViewShowMore.typeface = Fonts.defaultTypeface(context)
            textViewShowMore.text = context.resources.getString(R.string.pagination_tv_show_more)
        }

    }

    /**
     * Looks up every child view by id on each bind and overwrites its contents, so a recycled row
     * keeps nothing from the booking it showed before.
     */
    private fun bindRentalItem(holder: RentalHistoryViewHolder, position: Int) {
        val tvStatus: TextView = holder.mItemView.findViewById(JugnooR.id.textViewStatusValue)
        // The !! requires every item to have a non-null engagementStatus.
        applyStatusText(tvStatus,rentalList?.get(position)?.engagementStatus!!)

        val tvId: TextView = holder.mItemView.findViewById(JugnooR.id.textViewIdValue)
        tvId.text = rentalList?.get(position)?.engagementId.toString()

        val itemDetails: TextView = holder.mItemView.findViewById(JugnooR.id.textViewDetailsValue)
        itemDetails.text = rentalList?.get(position)?.modelName.toString()

        val tvFrom: TextView = holder.mItemView.findViewById(JugnooR.id.textViewFromValue)
        // The start time is read as a UTC string, converted to local time, and then formatted for
        // display; the end time below follows the same steps.
        tvFrom.text = DateOperations.formatDisplayDateTime(DateOperations.convertUtcToLocal(rentalList?.get(position)?.requestedStartTime.toString()))

        val tvTo: TextView = holder.mItemView.findViewById(JugnooR.id.textViewToValue)
        tvTo.text = DateOperations.formatDisplayDateTime(DateOperations.convertUtcToLocal(rentalList?.get(position)?.requestedEndTime.toString()))

        val tvAmount: TextView = holder.mItemView.findViewById(JugnooR.id.textViewAmount)
        // Builds the fare text from the currency symbol of the logged-in user's currency and the
        // item's calculated fare, placed into the fare_format string.
        tvAmount.text = holder.mItemView.context.resources.getString(
            R.string.fare_format,
            Utils.getCurrencySymbol(Data.userData.getCurrency()),
            rentalList?.get(position)?.calculatedFare.toString()
        )

        // A non-empty image URL is loaded with the default icon as its placeholder. Otherwise the
        // default icon itself is loaded, so a recycled row does not keep the previous booking's
        // picture.
        if (!rentalList?.get(position)?.image.isNullOrEmpty()) {
            Picasso.with(holder.mItemView.context!!)
                .load(rentalList?.get(position)?.image)
                .placeholder(R.drawable.ic_left_view)
                .into(holder.mItemView.findViewById<ImageView>(JugnooR.id.imageViewProductType))
        } else {
            Picasso.with(holder.mItemView.context!!)
                .load(R.drawable.ic_left_view)
                .placeholder(R.drawable.ic_left_view)
                .into(holder.mItemView.findViewById<ImageView>(JugnooR.id.imageViewProductType))
        }

        // The listener captures the position from this bind and reads the item again when tapped.
        holder.mItemView.setOnClickListener {
            val engagementStatus = rentalList?.get(position)!!.engagementStatus
            // Cancelled, rejected, expired and drop-phase bookings do not open the detail screen
            if (engagementStatus != P2PStatuses.EngagementStatus.REJECT.pEngagementStatus
                && engagementStatus != P2PStatuses.EngagementStatus.EXPIRED.pEngagementStatus
                && engagementStatus != P2PStatuses.EngagementStatus.OWNER_CANCEL_AFTER_CONFIRM.pEngagementStatus
                && engagementStatus != P2PStatuses.EngagementStatus.CUSTOMER_CANCEL_AFTER_CONFIRM.pEngagementStatus
                && engagementStatus != P2PStatuses.EngagementStatus.CUSTOMER_CANCEL_BEFORE_CONFIRM.pEngagementStatus
                && engagementStatus != P2PStatuses.EngagementStatus.ADMIN_CANCEL_AFTER_CONFIRM.pEngagementStatus
                && engagementStatus != P2PStatuses.EngagementStatus.DROP_PENDING.pEngagementStatus
                && engagementStatus != P2PStatuses.EngagementStatus.DROP_STARTED.pEngagementStatus
            )
                fragment.openBookDetail(holder.mItemView, rentalList?.get(position)!!)
        }

        // The icon's visibility is set in both branches because rows are recycled; without the
        // else branch a paid booking's icon could show on a later row.
        if (rentalList?.get(position)!!.engagementStatus == P2PStatuses.EngagementStatus.PAID.pEngagementStatus) {
            holder.mItemView.findViewById<ImageView>(JugnooR.id.iv_order_status_icon).visibility = View.VISIBLE
        } else {
            holder.mItemView.findViewById<ImageView>(JugnooR.id.iv_order_status_icon).visibility = View.GONE
        }
    }

    /**
     * Maps a status code to its label and a color: blue for booking and in-progress states, red
     * for expiry, rejection and cancellations, and green for ride ended and the drop phases. A
     * code outside these cases leaves the view's text and color unchanged.
     */
    private fun applyStatusText(pView: TextView, pStatus: Int) {
        when (pStatus) {
            P2PStatuses.EngagementStatus.READY_FOR_BOOKING.pEngagementStatus -> {
                pView.text = P2PStatuses.EngagementStatus.READY_FOR_BOOKING.valueName()
                pView.setTextColor(pView.resources.getColor(R.color.text_color_blue))
            }
            P2PStatuses.EngagementStatus.EXPIRED.pEngagementStatus -> {
                pView.text = P2PStatuses.EngagementStatus.EXPIRED.valueName()
                pView.setTextColor(pView.resources.getColor(R.color.text_color_red))
            }
            P2PStatuses.EngagementStatus.ACCEPTED_BY_RENTAL.pEngagementStatus -> {
                pView.text = P2PStatuses.EngagementStatus.ACCEPTED_BY_RENTAL.valueName()
                pView.setTextColor(pView.resources.getColor(R.color.text_color_blue))
            }
            P2PStatuses.EngagementStatus.REQUESTED.pEngagementStatus -> {
                pView.text = P2PStatuses.EngagementStatus.REQUESTED.valueName()
                pView.setTextColor(pView.resources.getColor(R.color.text_color_blue))
            }
            P2PStatuses.EngagementStatus.REJECT.pEngagementStatus -> {
                pView.text = P2PStatuses.EngagementStatus.REJECT.valueName()
                pView.setTextColor(pView.resources.getColor(R.color.text_color_red))
            }
            P2PStatuses.EngagementStatus.OWNER_CANCEL_AFTER_CONFIRM.pEngagementStatus -> {
                pView.text = P2PStatuses.EngagementStatus.OWNER_CANCEL_AFTER_CONFIRM.valueName()
                pView.setTextColor(pView.resources.getColor(R.color.text_color_red))
            }
            P2PStatuses.EngagementStatus.CUSTOMER_CANCEL_BEFORE_CONFIRM.pEngagementStatus -> {
                pView.text = P2PStatuses.EngagementStatus.CUSTOMER_CANCEL_BEFORE_CONFIRM.valueName()
                pView.setTextColor(pView.resources.getColor(R.color.text_color_red))
            }
            P2PStatuses.EngagementStatus.CUSTOMER_CANCEL_AFTER_CONFIRM.pEngagementStatus -> {
                pView.text = P2PStatuses.EngagementStatus.CUSTOMER_CANCEL_AFTER_CONFIRM.valueName()
                pView.setTextColor(pView.resources.getColor(R.color.text_color_red))
            }
            P2PStatuses.EngagementStatus.ADMIN_CANCEL_AFTER_CONFIRM.pEngagementStatus -> {
                pView.text = P2PStatuses.EngagementStatus.ADMIN_CANCEL_AFTER_CONFIRM.valueName()
                pView.setTextColor(pView.resources.getColor(R.color.text_color_red))
            }
            P2PStatuses.EngagementStatus.PAID.pEngagementStatus -> {
                pView.text = P2PStatuses.EngagementStatus.PAID.valueName()
                pView.setTextColor(pView.resources.getColor(R.color.text_color_blue))
            }
            P2PStatuses.EngagementStatus.PICKUP_STARTED.pEngagementStatus -> {
                pView.text = P2PStatuses.EngagementStatus.PICKUP_STARTED.valueName()
                pView.setTextColor(pView.resources.getColor(R.color.text_color_blue))
            }
            P2PStatuses.EngagementStatus.RIDE_STARTED.pEngagementStatus -> {
                pView.text = P2PStatuses.EngagementStatus.RIDE_STARTED.valueName()
                pView.setTextColor(pView.resources.getColor(R.color.text_color_blue))
            }
            P2PStatuses.EngagementStatus.RIDE_ENDED.pEngagementStatus -> {
                pView.text = P2PStatuses.EngagementStatus.RIDE_ENDED.valueName()
                pView.setTextColor(pView.resources.getColor(R.color.green))
            }
            P2PStatuses.EngagementStatus.DROP_PENDING.pEngagementStatus -> {
                pView.text = P2PStatuses.EngagementStatus.DROP_PENDING.valueName()
                pView.setTextColor(pView.resources.getColor(R.color.green))
            }
            P2PStatuses.EngagementStatus.DROP_STARTED.pEngagementStatus -> {
                pView.text = P2PStatuses.EngagementStatus.DROP_STARTED.valueName()
                pView.setTextColor(pView.resources.getColor(R.color.green))
            }
        }
        // Sets the selected state on every call, whatever the status.
        pView.isSelected = true
    }

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    companion object {
        const val LIST_RENTAL_ITEMS = 1
        const val LIST_FOOTER = 2
    }
}
