/*
 * Lists upcoming rides in a RecyclerView using two row layouts. Shuttle rides get a shuttle card
 * with modify and view-details actions. Every other ride gets a detailed card with a modify pop-up
 * menu and a make-and-model dialog. getItemViewType and onBindViewHolder both compare the ride's
 * rideType with the shuttle service type, so each row's holder class matches the one
 * onCreateViewHolder built for it. Taps leave the adapter through two callback interfaces, and the
 * normal card's bound views also receive the presenter. The context is cast to Activity and, for
 * the dialog, to BaseAppCompatActivity. Lists arrive through setRides and are diffed by the
 * ListAdapter.
 */
package product.clicklabs.jugnoo.home.schedulerides

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.CircleTransform
import com.squareup.picasso.Picasso

import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.databinding.ListItemUpcomingRideBinding
import product.clicklabs.jugnoo.databinding.ListItemUpcomingRideShuttleBinding
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class UpcomingRidesAdapter(
    val context: Context,
    private val presenter: UpcomingRidesPresenter,
    private val currency: String,
    private val clickFixed: OnClickFixed,
    private val menuCallback: UpcomingRidesAdapterMenuCallback
) : ListAdapter<UpcomingRide,
        RecyclerView.ViewHolder>(
    UpcomingRideDiffCallback.callback
) {

    /**
     * View-type codes returned by getItemViewType. Only their being distinct matters, because
     * onCreateViewHolder checks for the shuttle value alone and builds the normal card for
     * anything else.
     */
    private val normalViewType = 2
    private val shuttleViewType = 8

    /**
     * The make-and-model dialog this adapter last opened. A new request dismisses the previous one
     * first, so this field tracks at most one open dialog.
     */
    private var makeModelDialog: UpcomingRideMakeModelDialog? = null

    /**
     * Item ids for the modify pop-up. showModifyMenu treats any id other than MENU_CHANGE_DROP as
     * delete.
     */
    private val MENU_CHANGE_DROP = 1
    private val MENU_DELETE = 2


    /**
     * Shuttle rows get a bare shuttle binding. Normal rows get the presenter bound and their
     * typefaces set once here, at creation, so rebinding a recycled row does not redo them.
     */
    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == shuttleViewType) {
            val binding: ListItemUpcomingRideShuttleBinding =
                DataBindingUtil.inflate(
                    LayoutInflater.from(parent.context),
                    R.layout.list_item_upcoming_ride_shuttle,
                    parent,
                    false
                )
            return ViewHolderFixed(binding)
        } else {
            val binding: ListItemUpcomingRideBinding =
                DataBindingUtil.inflate(
                    LayoutInflater.from(parent.context),
                    R.layout.list_item_upcoming_ride,
                    parent,
                    false
                )
            binding.setPresenter(presenter)
            binding.tvTitle.setTypeface(Fonts.primaryTypeface(context), Typeface.BOLD)
            binding.tvSubtitle.typeface = Fonts.primaryTypeface(context)
            binding.tvPickupHeading.setTypeface(Fonts.primaryTypeface(context), Typeface.BOLD)
            binding.tvPickupText.typeface = Fonts.primaryTypeface(context)
            binding.tvDropHeading.setTypeface(Fonts.primaryTypeface(context), Typeface.BOLD)
            binding.tvDropText.typeface = Fonts.primaryTypeface(context)
            binding.tvRideDate.typeface = Fonts.secondaryTypeface(context)
            binding.tvRideTime.typeface = Fonts.secondaryTypeface(context)
            binding.tvStatus.typeface = Fonts.secondaryTypeface(context)
            binding.tvRideNote.typeface = Fonts.primaryTypeface(context)
            binding.tvMultipleStops.typeface = Fonts.primaryTypeface(context)
            binding.tvVehicleText.typeface = Fonts.primaryTypeface(context)
            binding.tvVehicleHeading.setTypeface(Fonts.primaryTypeface(context), Typeface.BOLD)
            binding.tvFareEstimate.setTypeface(Fonts.primaryTypeface(context), Typeface.BOLD)
            binding.tvFareEstimateLabel.typeface = Fonts.primaryTypeface(context)
            binding.tvEstimatedDistance.setTypeface(Fonts.primaryTypeface(context), Typeface.BOLD)
            binding.tvEstimatedDistanceLabel.typeface = Fonts.primaryTypeface(context)
            binding.tvDriverTrackingInfo.typeface = Fonts.primaryTypeface(context)
            binding.tvMessage.typeface = Fonts.primaryTypeface(context)

            return ViewHolder(binding)
        }
    }

    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // compared against the shuttle view type constant
        val isShuttleRide = getItem(position).rideType?.let {
            it == ServiceTypeValue.SHUTTLE.type

        }?:false

        // The cast to ViewHolderFixed holds only because getItemViewType uses this same rideType
        // test. If the two tests ever differ, the cast throws ClassCastException.
        if (isShuttleRide) {
            holder.itemView.tag = getItem(position).bookingId
            val viewHolderFixed: ViewHolderFixed = holder as ViewHolderFixed
            getItem(position).let { viewHolderFixed.bindShuttleRide(it) }
            // An empty listener makes the whole row clickable while doing nothing on a tap.
            holder.itemView.setOnClickListener { }



            // Both branches set the visibility and the label, because a recycled holder may still
            // show the other state. An ongoing ride hides modify and relabels view-details as
            // track-ride.
            if(getItem(position).isOngoing()){
                holder.itemView.findViewById<TextView>(id.tvModifyRide).visibility=View.GONE
                holder.itemView.findViewById<TextView>(id.tvViewDetails).text = context.getString(R.string.upcoming_rides_screen_tv_track_ride_text)
            }else{
                holder.itemView.findViewById<TextView>(id.tvModifyRide).visibility=View.VISIBLE
                holder.itemView.findViewById<TextView>(id.tvViewDetails).text = context.getString(R.string.view_details)
            }



                // The click reads the item at the holder's current position when tapped.
                holder.itemView.findViewById<TextView>(id.tvModifyRide).setOnClickListener{

                    val pos = holder.adapterPosition
                    if (pos != RecyclerView.NO_POSITION) getItem(pos).let { clickFixed.onModifyRide(it) }

                }

            holder.itemView.findViewById<TextView>(id.tvViewDetails).setOnClickListener{

                val pos = holder.adapterPosition
                if (pos != RecyclerView.NO_POSITION) getItem(pos).let { clickFixed.onViewDetails(it) }

            }

        }
        else{

            // Normal rows tag the view with the ride itself, whereas shuttle rows tag it with the
            // booking id.
            val upcomingRide: UpcomingRide = getItem(position)
            val viewHolder: ViewHolder = holder as ViewHolder
            viewHolder.itemView.tag = upcomingRide
            viewHolder.bindRide(upcomingRide, currency)
            holder.itemView.findViewById<TextView>(id.tvModify).setOnClickListener {
                showModifyMenu(it, getItem(position))
            }
            holder.itemView.findViewById<TextView>(id.tvMakeModelInfo).setOnClickListener { showMakeModelDialog(getItem(position)) }


        }


    }

    override fun getItemCount(): Int {
        return currentList.size
    }

    /**
     * A ride whose rideType is null or any non-shuttle type gets 2, while one equal to the shuttle
     * service type gets 8.
     */
    override fun getItemViewType(position: Int): Int {
        val isShuttleRide = getItem(position).rideType?.let {
            it == ServiceTypeValue.SHUTTLE.type

        }?:false
        return if (isShuttleRide)shuttleViewType else normalViewType

    }

    /**
     * Nested rather than inner, so it has no adapter context and reads one from its own views.
     */
    class ViewHolder(private val binding: ListItemUpcomingRideBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bindRide(upcomingRide: UpcomingRide, currency: String) {
            binding.setUpcomingRide(upcomingRide)
            // Runs the layout's bindings now, before the manual view changes below, rather than at
            // the next frame.
            binding.executePendingBindings()

            val context = binding.tvMultipleStops.context
            val addresses = upcomingRide.getChosenAddressesText(context)
            if (!TextUtils.isEmpty(addresses)) {
                binding.tvMultipleStops.text = addresses
                binding.tvMultipleStops.visibility = View.VISIBLE
            } else {
                binding.tvMultipleStops.visibility = View.GONE
            }

            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // both status getters must return a colour string it accepts.
            binding.tvStatus.setBackgroundColor(Color.parseColor(upcomingRide.getStatusBackgroundColorAlpha()))
            binding.tvStatus.setTextColor(Color.parseColor(upcomingRide.getStatusColor()))
            val fareEstimateText: String = upcomingRide.getFareEstimateText(currency)
            binding.tvFareEstimate.text = fareEstimateText
            // Each half of the fare-distance row shows only when it has text, and the row hides
            // when both halves are gone. For example, an empty fare with a non-empty distance
            // leaves llFare gone and both llDistance and llFareDistance visible.
            binding.llFare.visibility =
                if (TextUtils.isEmpty(fareEstimateText)) View.GONE else View.VISIBLE
            val estimatedDistanceText = upcomingRide.getEstimatedDistanceText()
            binding.tvEstimatedDistance.text = estimatedDistanceText
            binding.llDistance.visibility =
                if (TextUtils.isEmpty(estimatedDistanceText)) View.GONE else View.VISIBLE
            binding.llFareDistance.visibility =
                if (binding.llFare.visibility == View.VISIBLE || binding.llDistance.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            // The call icon shows only when the driver number is non-null and non-empty.
            binding.ivCallDriver.visibility =
                if (TextUtils.isEmpty(upcomingRide.driverNumber)) View.GONE else View.VISIBLE

            val alarmTime = upcomingRide.schedulerAlarmTime
            // A null, zero or negative alarm time hides the tracking note, while a positive value
            // is formatted into it.
            if (alarmTime != null && alarmTime > 0.0) {
                binding.tvDriverTrackingInfo.visibility = View.VISIBLE
                binding.tvDriverTrackingInfo.text = binding.tvDriverTrackingInfo.context.getString(
                    R.string.upcoming_rides_screen_tv_schedule_ride_driver_tracking_info_format,
                    Utils.getDecimalFormat().format(alarmTime)
                )
            } else {
                binding.tvDriverTrackingInfo.visibility = View.GONE
            }
        }
    }

    /**
     * Inner so it can use the adapter's context for the dp conversion and the call.
     */
    inner class ViewHolderFixed(private val binding: ListItemUpcomingRideShuttleBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bindShuttleRide(upcomingRide: UpcomingRide) {
            binding.setUpcomingRide(upcomingRide)
            binding.executePendingBindings()

            try {
                // Skipped only when the image string is empty. Otherwise the image is resized to a
                // 52dp square in pixels, centre-cropped and made circular, with a placeholder
                // shown while it loads.
                if (!"".equals(upcomingRide.driverImage, ignoreCase = true)) {
                    val contactImageSize = Utils.dpToPx(context, 52.0f)
                    Picasso.with(binding.ivDriverImage.context)
                        .load(upcomingRide.driverImage)
                        .transform(CircleTransform())
                        .placeholder(R.drawable.ic_contact_placeholder)
                        .resize(contactImageSize, contactImageSize)
                        .centerCrop()
                        .into(binding.ivDriverImage)
                }
                // Driver info hides only when both the name and the vehicle name are null or
                // empty.
                if (upcomingRide.driverName.isNullOrEmpty() && upcomingRide.driverVehicleName.isNullOrEmpty()) {
                    binding.llDriverInfo.visibility = View.GONE
                } else {
                    binding.llDriverInfo.visibility = View.VISIBLE
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            // Set outside the try, so it is attached even when image loading or the visibility
            // check throws. It dials the number of the ride bound here and casts the context to
            // Activity.
            binding.ivCallDriver.setOnClickListener { Utils.callNumber(context as Activity, upcomingRide.driverNumber) }
        }
    }




    /**
     * Opens a dialog only when the ride has a non-null, non-empty driver number. Otherwise a long
     * toast says driver info is not available.
     */
    private fun showMakeModelDialog(item: UpcomingRide) {
        if (item.driverNumber != null && item.driverNumber != "") {
            if (makeModelDialog != null) {
                makeModelDialog!!.dismiss()
                makeModelDialog = null
            }
            // The dialog is shown through the activity's support fragment manager, tagged with its
            // class's simple name.
            makeModelDialog = UpcomingRideMakeModelDialog.newInstance(item)
            makeModelDialog?.show(
                (context as BaseAppCompatActivity).supportFragmentManager.beginTransaction(),
                UpcomingRideMakeModelDialog::class.java.simpleName
            )
        } else {
            Toast.makeText(
                context,
                context.resources.getString(R.string.upcoming_rides_screen_alert_driver_info_not_available),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /** The rides to list, in order; null empties the list. */
    fun setRides(rides: List<UpcomingRide>?) {
        submitList(rides)
    }

    /** What can be done to a scheduled ride: its drop changed, or the ride deleted. */
    private fun showModifyMenu(anchor: View, item: UpcomingRide) {
        val menu = PopupMenu(context, anchor)
        menu.menu.add(0, MENU_CHANGE_DROP, 0, R.string.upcoming_rides_screen_tv_change_drop)
        menu.menu.add(0, MENU_DELETE, 1, R.string.upcoming_rides_screen_tv_delete_ride)
        // Returning true marks the menu click as handled.
        menu.setOnMenuItemClickListener {
            if (it.itemId == MENU_CHANGE_DROP) menuCallback.onModifyLocation(item) else menuCallback.deleteScheduleRide(item)
            true
        }
        menu.show()
    }

    /**
     * Receives the modify-menu choice made on a normal ride row.
     */
    interface UpcomingRidesAdapterMenuCallback {
        fun onModifyLocation(upcomingRide: UpcomingRide)
        fun deleteScheduleRide(upcomingRide: UpcomingRide)
    }

    /**
     * Receives the shuttle row's modify and view-details taps, each with the ride at the holder's
     * position when tapped.
     */
    interface OnClickFixed {
        fun onViewDetails(item: UpcomingRide)
        fun onModifyRide(item: UpcomingRide)

    }
}
