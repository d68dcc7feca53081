/*
 * Shows a ride's stops as a vertical timeline in a RecyclerView. Each PickupDropInfo is bound with
 * one of five row layouts, chosen from its isStart code and isPickup flag. Dotted connectors above
 * and below each row depend on its position. Taps on a row's profile picture or feedback text go
 * from the view holder's listeners through onClickItem, which resolves the adapter position and
 * forwards the matching item to the Callback. isScheduled changes which rows show pictures and
 * feedback.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.mimevo.adapters.ItemListener
import com.squareup.picasso.CircleTransform
import com.squareup.picasso.Picasso
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.PickupDropInfo
import product.clicklabs.jugnoo.utils.CarPoolingStatusUtils
import product.clicklabs.jugnoo.utils.CustomerCarPoolStatus
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

/**
 * pickupDropInfos is read by index both when binding and when handling clicks, so both see the
 * same order; recyclerView turns a clicked row into its position.
 */
class CarPoolingStopsAdapter(
    private val context: Context,
    private val recyclerView: RecyclerView,
    private val callback: Callback,
    private val pickupDropInfos: List<PickupDropInfo>,
    private val isScheduled: Boolean
) : RecyclerView.Adapter<CarPoolingStopsAdapter.MyViewHolder>(),
    ItemListener {

    /**
     * Built once from the constructor context and reused for every row.
     */
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Fellow passenger row shows only the name with a users icon, and the feedback control is
     * always visible. A coPassengerRating above 0.0 counts as already rated: 4.5 gives a disabled
     * control reading the you-rated text plus 4.5. A rating of 0.0 leaves it enabled as an
     * add-feedback prompt.
     */
    private fun bindFellowPassenger(holder: MyViewHolder, position: Int) {
        // Every bind sets the visibility of each view it uses, because holders are recycled across
        // different row kinds.
        holder.dateTimeView.setGone()
        holder.nameView.setVisible()
        holder.addressView.setGone()
        holder.groupUserImage.setGone()
        holder.nameView.text = context.getString(R.string.carpool_screen_tv_fellow_passenger)+": "+pickupDropInfos[position].name
        holder.nameView.setTypeface(Fonts.defaultTypeface(context))
        holder.startEndView.setImageResource(R.drawable.ic_users)
        holder.addFeedbackView.setVisible()

        if (pickupDropInfos[position].coPassengerRating > 0.0) {
            holder.addFeedbackView.isEnabled = false
            holder.addFeedbackView.text =
                context.getString(R.string.carpool_screen_tv_you_rated) + " " + pickupDropInfos[position].coPassengerRating
        } else {
            holder.addFeedbackView.isEnabled = true
            holder.addFeedbackView.text =
                context.getString(R.string.carpool_ride_summary_screen_tv_add_a_feedback)
        }

    }

    /**
     * Drop row shows the drop label with the name and the address. Feedback appears only once this
     * passenger's status equals ENDED, using the same rated or unrated rule as fellow passengers.
     */
    private fun bindDrop(holder: MyViewHolder, position: Int) {
        holder.dateTimeView.setGone()
        holder.nameView.setVisible()
        holder.addressView.setVisible()
        holder.groupUserImage.setGone()
        holder.nameView.text = context.getString(R.string.carpool_screen_tv_drop) + " " + pickupDropInfos[position].name
        holder.nameView.setTypeface(Fonts.dropNameTypeface(context))
        holder.addressView.text = pickupDropInfos[position].address
        holder.startEndView.setImageResource(R.drawable.ic_car_pooling_drop_location)

        if (pickupDropInfos[position].status == CustomerCarPoolStatus.ENDED.type) {
            holder.addFeedbackView.setVisible()
            if (pickupDropInfos[position].coPassengerRating > 0.0) {
                holder.addFeedbackView.isEnabled = false
                holder.addFeedbackView.text =
                    context.getString(R.string.carpool_screen_tv_you_rated) + " " + pickupDropInfos[position].coPassengerRating
            } else {
                holder.addFeedbackView.isEnabled = true
                holder.addFeedbackView.text =
                    context.getString(R.string.carpool_ride_summary_screen_tv_add_a_feedback)
            }
        } else {
            holder.addFeedbackView.setGone()
        }
    }

    /**
     * Ride end row shows only the address and the end icon, with no name or date.
     */
    private fun bindRideEnd(holder: MyViewHolder, position: Int) {
        holder.nameView.setGone()
        holder.dateTimeView.setGone()
        holder.addressView.setVisible()
        holder.groupUserImage.setGone()
        holder.addressView.text = pickupDropInfos[position].address
        holder.startEndView.setImageResource(R.drawable.ic_car_pooling_end)

        // Scheduled rides never offer feedback on this row; otherwise the row follows the ENDED
        // status and rating rule.
        if (isScheduled) {
            holder.addFeedbackView.setGone()
        } else {
            if (pickupDropInfos[position].status == CustomerCarPoolStatus.ENDED.type) {
                holder.addFeedbackView.setVisible()
                if (pickupDropInfos[position].coPassengerRating > 0.0) {
                    holder.addFeedbackView.isEnabled = false
                    holder.addFeedbackView.text =
                        context.getString(R.string.carpool_screen_tv_you_rated) + " " + pickupDropInfos[position].coPassengerRating
                } else {
                    holder.addFeedbackView.isEnabled = true
                    holder.addFeedbackView.text =
                        context.getString(R.string.carpool_ride_summary_screen_tv_add_a_feedback)
                }
            } else {
                holder.addFeedbackView.setGone()
            }
        }
    }

    /**
     * Pickup row shows the pickup label, the name and the localized status in parentheses, plus
     * the address; feedback is always hidden.
     */
    private fun bindPickup(holder: MyViewHolder, position: Int) {
        holder.dateTimeView.setGone()
        holder.nameView.setVisible()
        holder.addressView.setVisible()
        // The user image group shows only for scheduled rides whose status is ACCEPTED, REQUESTED
        // or STARTED.
        if (isScheduled
            && (pickupDropInfos[position].status == CustomerCarPoolStatus.ACCEPTED.type
                    || pickupDropInfos[position].status == CustomerCarPoolStatus.REQUESTED.type
                    || pickupDropInfos[position].status == CustomerCarPoolStatus.STARTED.type
                    )
        ) {
            holder.groupUserImage.setVisible()
        } else {
            holder.groupUserImage.setGone()
        }
        holder.nameView.text =
            context.getString(R.string.carpool_screen_tv_pickup) + " " + pickupDropInfos[position].name + " (" + CarPoolingStatusUtils.getStatusText(
                pickupDropInfos[position].status, context
            ) + ")"
        holder.nameView.setTypeface(Fonts.defaultTypeface(context))
        holder.addressView.text = pickupDropInfos[position].address
        holder.startEndView.setImageResource(R.drawable.ic_car_pooling_pickup_location)
        // An empty image URL falls back to the bundled user icon; otherwise Picasso loads the
        // image cropped to a circle.
        if (pickupDropInfos[position].image.isNotEmpty()) {
            Picasso.with(holder.itemView.context).load(pickupDropInfos[position].image)
                .transform(CircleTransform()).into(
                    holder.profilePicView
            )
        } else {
            holder.profilePicView.setImageResource(R.drawable.icon_user)
        }
        holder.addFeedbackView.setGone()
    }

    /**
     * Start row shows a formatted date-time and the address, with no name.
     */
    private fun bindStart(holder: MyViewHolder, position: Int) {
        holder.nameView.setGone()
        holder.dateTimeView.setVisible()
        holder.addressView.setVisible()
        // Opposite of the pickup rule: the picture group shows only for unscheduled rides whose
        // raw status is 0, 1 or 4.
        if (!isScheduled && (pickupDropInfos[position].status == 0
                    || pickupDropInfos[position].status == 1
                    || pickupDropInfos[position].status == 4
                    )
        ) {
            holder.groupUserImage.setVisible()
        } else {
            holder.groupUserImage.setGone()
        }
        holder.addressView.text = pickupDropInfos[position].address
        // The stored dateTime string is parsed and then reformatted for display.
        holder.dateTimeView.text = DateOperations.formatDateTime(
            DateOperations.parseDateTime(pickupDropInfos[position].dateTime)
        )
        holder.startEndView.setImageResource(R.drawable.ic_car_pooling_start)
        if (pickupDropInfos[position].image.isNotEmpty()) {
            Picasso.with(holder.itemView.context).load(pickupDropInfos[position].image)
                .transform(CircleTransform()).into(holder.profilePicView)
        } else {
            holder.profilePicView.setImageResource(R.drawable.icon_user)
        }
        holder.addFeedbackView.setGone()
    }

    /**
     * parentView is the row's itemView, passed in by MyViewHolder's listeners.
     */
    override fun onClickItem(viewClicked: View?, parentView: View?) {
        val position = recyclerView.getChildAdapterPosition(parentView!!)
        // A row being removed or not yet laid out has no adapter position, so taps on it are
        // dropped.
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        // Clicks are routed by view id and any other id is ignored; feedback taps also pass
        // isScheduled to the callback.
        when (viewClicked?.id) {
            R.id.ivUserProfilePic -> callback.onProfileClick(pickupDropInfos[position])
            R.id.tvAddFeedback -> callback.onAddFeedback(pickupDropInfos[position], isScheduled)
        }
    }

    /**
     * isStart picks the layout: 1 is start, 2 is ride end and 3 is fellow passenger. Any other
     * value falls through to isPickup, which chooses pickup or drop.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (pickupDropInfos[position].isStart == 1) {
            bindStart(holder, position)
        } else if (pickupDropInfos[position].isStart == 2) {
            bindRideEnd(holder, position)
        } else if (pickupDropInfos[position].isStart == 3) {
            bindFellowPassenger(holder, position)
        } else if (pickupDropInfos[position].isPickup) {
            bindPickup(holder, position)
        } else {
            bindDrop(holder, position)
        }

        // With 3 rows, positions 0, 1 and 2 get the lower line only, both lines, and the upper
        // line only. A single row matches 0 first, so it shows only the lower line.
        when (position) {
            0 -> {
                holder.dottedLineBottomView.setVisible()
                holder.dottedLineUpperView.setGone()
            }
            pickupDropInfos.size - 1 -> {
                holder.dottedLineBottomView.setGone()
                holder.dottedLineUpperView.setVisible()
            }
            else -> {
                holder.dottedLineBottomView.setVisible()
                holder.dottedLineUpperView.setVisible()
            }
        }
    }

    /**
     * Every row inflates the same layout and viewType is ignored, because the bind step switches
     * per item.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = layoutInflater.inflate(
            R.layout.item_view_car_pooling_ride_summary,
            parent,
            false
        )
        return MyViewHolder(view, this)
    }

    override fun getItemCount(): Int {
        return pickupDropInfos.size
    }

    /**
     * Looks up the row's views once. Taps on the picture or the feedback text pass both the tapped
     * view and the whole row to the adapter's ItemListener.
     */
    class MyViewHolder(itemView: View, itemListener: ItemListener) :
        RecyclerView.ViewHolder(itemView) {
        val nameView: AppCompatTextView = itemView.findViewById(R.id.tvName)
         val addressView: AppCompatTextView = itemView.findViewById(R.id.tvAddress)
        val dateTimeView: AppCompatTextView = itemView.findViewById(R.id.tvDateTime)
         val callView: AppCompatImageView = itemView.findViewById(R.id.ivCall)
        val startEndView: AppCompatImageView = itemView.findViewById(R.id.ivStartEnd)
         val dottedLineUpperView: AppCompatImageView = itemView.findViewById(R.id.ivDottedLineUpper)
         val dottedLineBottomView: AppCompatImageView =
            itemView.findViewById(R.id.ivDottedLineBottom)
        val profilePicView: AppCompatImageView = itemView.findViewById(R.id.ivUserProfilePic)
        val groupUserImage: Group = itemView.findViewById(R.id.groupUserImage)
        val addFeedbackView: TextView = itemView.findViewById(R.id.tvAddFeedback)

        init {
            profilePicView.setOnClickListener { v ->
                itemListener.onClickItem(
                    profilePicView,
                    itemView
                )
            }
            addFeedbackView.setOnClickListener { v -> itemListener.onClickItem(addFeedbackView, itemView) }
        }
    }

    /**
     * Implemented by the host screen to handle profile and feedback taps for the tapped stop.
     */
    interface Callback {
        fun onProfileClick(activeRequest: PickupDropInfo)
        fun onAddFeedback(activeRequest: PickupDropInfo, isScheduled: Boolean)
    }
}
