/*
 * Shows a ride and order history list in a RecyclerView, with one row per HistoryResponse.Datum
 * and an optional trailing "show more" footer. getItemCount adds the footer only while totalRides
 * exceeds the loaded list. getItemViewType sorts each position into one of four row kinds: footer
 * (3), upcoming shuttle (4), plain history row (5) or scheduled upcoming ride (6).
 * onCreateViewHolder and onBindViewHolder switch on that same number. Taps are passed to the host
 * through Callback, and carpool rows open popup menus whose actions go to a shared
 * CarPoolPopUpMenuHandler.
 */
package product.clicklabs.jugnoo.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.mimevo.pros.ui.adapters.ProsCatalogueAdapter
import com.mimevo.retrofit.model.common.IciciPaymentRequestStatus
import com.squareup.picasso.CircleTransform
import com.squareup.picasso.Picasso
import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.Constants.Recurring
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations
import product.clicklabs.jugnoo.databinding.ItemScheduleRideBinding
import product.clicklabs.jugnoo.databinding.ItemShuttleUpcomingRidesBinding
import product.clicklabs.jugnoo.datastructure.ProductType
import product.clicklabs.jugnoo.fixedRoute.model.ShuttleEngagementStatus
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.home.models.RideTypeValue
import product.clicklabs.jugnoo.home.models.VehicleIconSet
import product.clicklabs.jugnoo.home.models.VehicleTypeValue
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRide
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRideMakeModelDialog
import product.clicklabs.jugnoo.retrofit.model.HistoryResponse
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue
import product.clicklabs.jugnoo.utils.ASSL
import product.clicklabs.jugnoo.utils.CarPoolingStatusUtils
import product.clicklabs.jugnoo.utils.CustomerCarPoolStatus
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.DriverCarPoolStatus
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Log
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R
import java.util.ArrayList

/**
 * historyData is kept as the list that was passed in, and rowLayout is the layout inflated for
 * plain history rows. totalRides is the server-side count that decides whether a footer is added.
 */
class RideTransactionsAdapter(
    historyData: ArrayList<HistoryResponse.Datum>?,
    activity: Activity,
    rowLayout: Int,
    callback: Callback,
    totalRides: Int
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Host listener that gets every row, footer and schedule action. The adapter itself never
     * changes historyData.
     */
    private val callback: Callback
    /**
     * Nullable list of loaded history entries. getItemCount returns 0 when it is null or empty, so
     * the later non-null assertions run only after a non-empty check.
     */
    private val historyData: ArrayList<HistoryResponse.Datum>?
    private val activity: Activity
    /**
     * Layout resource inflated for every view type other than 3, 4 and 6.
     */
    private val rowLayout: Int
    /**
     * Total number of rides the server reports. It is compared with historyData.size to decide
     * whether the footer row exists.
     */
    private var totalRides: Int = 0
    /**
     * One handler is shared by every carpool row. Each menu action first calls withRide(datum) on
     * it, so the ride it acts on is the one last chained in.
     */
    private val carPoolMenuHandler: CarPoolPopUpMenuHandler
    /**
     * Holds the make/model dialog that is currently shown, so showMakeModelDialog can dismiss it
     * before opening another.
     */
    private var makeModelDialog: UpcomingRideMakeModelDialog? = null

    init {
        this.historyData = historyData
        this.activity = activity
        this.rowLayout = rowLayout
        this.callback = callback
        this.totalRides = totalRides
        // The handler is built with two null arguments. The ride is supplied later through
        // withRide.
        carPoolMenuHandler = CarPoolPopUpMenuHandler(activity, null, null)
    }

    /**
     * Call this when a new page reports a changed total. A full refresh is needed because the
     * footer row can appear or disappear, which changes the item count.
     */
    fun updateTotalRides(totalRides: Int) {
        this.totalRides = totalRides
        notifyDataSetChanged()
    }

    /**
     * Counts one extra row for the footer while more rides exist than are loaded. Example: 10
     * loaded and totalRides 25 gives 11 rows, and position 10 is the footer. With 10 loaded and
     * totalRides 10, the count is 10 and there is no footer.
     */
    override fun getItemCount(): Int {
        if (historyData == null || historyData.size == 0) {
            return 0
        }
        return if (totalRides > historyData.size) historyData.size + 1 else historyData.size
    }

    /**
     * The footer always sits right after the last datum, so its position equals the list size.
     * Callers reach this only when getItemCount was non-zero, so historyData is non-null here.
     */
    private fun isFooterPosition(position: Int): Boolean {
        return position == historyData!!.size
    }

    /**
     * Folds raw ride types into the four on-demand service types. The raw codes 2 and 5 both map
     * to NORMAL, and any other unlisted code returns -1.
     */
    private fun normalizeServiceType(rideType: Int): Int {
        return if (rideType == ServiceTypeValue.NORMAL.type) {
            ServiceTypeValue.NORMAL.type
        } else if (rideType == 2) {
            ServiceTypeValue.NORMAL.type
        } else if (rideType == 5) {
            ServiceTypeValue.NORMAL.type
        } else if (rideType == ServiceTypeValue.RENTAL.type) {
            ServiceTypeValue.RENTAL.type
        } else if (rideType == ServiceTypeValue.OUTSTATION.type) {
            ServiceTypeValue.OUTSTATION.type
        } else if (rideType == ServiceTypeValue.AIRPORT.type) {
            ServiceTypeValue.AIRPORT.type
        } else {
            -1
        }
    }

    /**
     * Decides whether a row is a taxi-style ride or a food/delivery order. A non-null rideType is
     * first tested for being equal to its own normalized value. If it matches, the answer is
     * whether that value is NORMAL, OUTSTATION, RENTAL or AIRPORT. Otherwise the check falls
     * through to productType, where only MENUS and DELIVERY_CUSTOMER count. For example, a RENTAL
     * rideType maps to itself and returns true at once.
     */
    private fun isRideOrOrderItem(position: Int): Boolean {
        if (historyData!!.size > 0) {
            // The position must already be known not to be the footer, because indexing at
            // historyData.size would throw.
            if (historyData[position].rideType != null) {
                val rideType = historyData[position].rideType
                // A raw 2 or 5 passes this test only if it already equals NORMAL's type. Otherwise
                // the row is judged by productType below.
                if (rideType != null && rideType == normalizeServiceType(historyData[position].rideType!!)) {
                    return if (normalizeServiceType(historyData[position].rideType!!) == ServiceTypeValue.NORMAL.type
                        || normalizeServiceType(historyData[position].rideType!!) == ServiceTypeValue.OUTSTATION.type
                        || normalizeServiceType(historyData[position].rideType!!) == ServiceTypeValue.RENTAL.type
                        || normalizeServiceType(historyData[position].rideType!!) == ServiceTypeValue.AIRPORT.type
                    ) {
                        true
                    } else false
                }
            }

            // Only reached when rideType is null or failed the self-normalization test. Rows with
            // a MENUS or DELIVERY_CUSTOMER product still count as order rows.
            return if (historyData[position].productType != null && (historyData[position].productType != null && historyData[position].productType == ProductType.MENUS.getOrdinal()
                    || historyData[position].productType != null && historyData[position].productType == ProductType.DELIVERY_CUSTOMER.getOrdinal())
            ) {
                true
            } else false
        }
        return false
    }

    /**
     * The bound check keeps the footer position from being indexed.
     */
    private fun isFeedItem(position: Int): Boolean {
        return position < historyData!!.size && historyData[position].productType != null && historyData[position].productType == ProductType.FEED.getOrdinal()
    }

    private fun isShuttleItem(position: Int): Boolean {
        // Shuttle rows are recognized by rideType alone, compared with ServiceTypeValue.SHUTTLE.
        return position < historyData!!.size && historyData[position].rideType != null && historyData[position].rideType == ServiceTypeValue.SHUTTLE.type
    }

    /**
     * A row is upcoming only when upcomingRideFlag is exactly 1. A null flag or any other value
     * means a past entry.
     */
    private fun isUpcomingRide(datum: HistoryResponse.Datum): Boolean {
        return if (datum.upcomingRideFlag != null &&
            datum.upcomingRideFlag == 1
        ) {
            // Logs the flag under the tag "dataUpcoming" each time an upcoming row is classified.
            Log.i("dataUpcoming", datum.upcomingRideFlag.toString())
            true
        } else false
    }

    /**
     * The order of these checks matters: the footer test comes first so later checks never index
     * past the list, and ride/order rows are tested before feed and shuttle rows. Upcoming
     * ride/order rows become 6 and upcoming shuttles become 4. All other ride, order, feed and
     * shuttle rows share 5. An unmatched row gets -1, which onCreateViewHolder treats like any
     * plain row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isFooterPosition(position)) {
            3
        } else if (isRideOrOrderItem(position)) {
            if (isUpcomingRide(historyData!![position])) {
                6
            } else
                5
        } else if (isFeedItem(position)) {
            5
        } else if (isShuttleItem(position)) {
            if (isUpcomingRide(historyData!![position])) {
                4
            } else
                5
        } else
            -1
    }

    /**
     * Fills a recycled holder according to getItemViewType for the same position. Each branch sets
     * its own click listeners, because a recycled holder may still carry listeners from its last
     * row. The listeners capture the bind-time position i and look the datum up again when tapped.
     */
    override fun onBindViewHolder(viewholder: RecyclerView.ViewHolder, i: Int) {

        // This is null only for the footer position, which reaches the last branch.
        val rideDatum = getRideAt(i)

        val type = getItemViewType(i)
        // Upcoming shuttle row. Its actions convert the datum with toUpcomingRide(true).
        if (type == 4) {

            // The row is tagged with its booking id rather than its position, unlike plain rows.
            viewholder.itemView.tag = getRideAt(i)?.bookingId
            val rideInfo = getRideAt(i)
            (viewholder as ViewHolderFixed).bindFixed(rideDatum)
            // A tap on the row body does nothing. Only the two text buttons below act.
            viewholder.itemView.setOnClickListener { onEmptyRowClick() }
            // An in-progress shuttle cannot be modified, so the modify button is hidden and the
            // details button is relabelled as track ride. Both properties are set in each branch
            // so that a recycled row does not keep the other state.
            if (getRideAt(i)!!.isInProgress) {

                (viewholder.itemView.findViewById<TextView>(id.tvModifyRide)).visibility = View.GONE
                (viewholder.itemView.findViewById<TextView>(id.tvViewDetails)).text =
                    this.activity.getString(R.string.ride_transactions_screen_tv_track_ride_text)
            } else {
                (viewholder.itemView.findViewById<TextView>(id.tvModifyRide)).visibility = View.VISIBLE
                (viewholder.itemView.findViewById<TextView>(id.tvViewDetails)).text =
                    this.activity.getString(R.string.view_details)
            }

            (viewholder.itemView.findViewById<TextView>(id.tvModifyRide)).setOnClickListener { view ->
                onModifyRideClick(i, view)
            }

            (viewholder.itemView.findViewById<TextView>(id.tvViewDetails)).setOnClickListener { view ->
                onViewDetailsClick(i, view)
            }

        } else if (type == 6) {
            // Scheduled upcoming ride. The datum goes into the data-bound layout and its three
            // actions convert it with toUpcomingRide(false).
            val upcomingRide = rideDatum
            (viewholder as ViewHolderSchedule).itemView.tag = upcomingRide
            viewholder.bindSchedule(upcomingRide)
            (viewholder.itemView.findViewById<ImageView>(id.ivDeleteScheduleRide)).setOnClickListener {
                val rideInfo = getRideAt(i)
                if (rideInfo != null) {
                    callback.onDeleteSchedule(rideInfo.toUpcomingRide(false))
                }
            }

            (viewholder.itemView.findViewById<TextView>(id.tvModify)).setOnClickListener {
                val rideInfo = getRideAt(i)
                if (rideInfo != null) {
                    callback.onModifySchedule(rideInfo.toUpcomingRide(false))
                }
            }
            (viewholder.itemView.findViewById<TextView>(id.tvMakeModelInfo)).setOnClickListener {
                val rideInfo = getRideAt(i)
                if (rideInfo != null) {
                    showMakeModelDialog(rideInfo.toUpcomingRide(false))
                }
            }
        } else if (type == 5 && viewholder is ViewHolder && rideDatum != null) {

            val holder = viewholder
            // The position is stored as the tag, and onItemClick reads it back to find the datum.
            holder.mainLayout.tag = i
            // These two lines reset visibility left over from a recycled row. The carpool branch
            // turns the more button back on.
            holder.amountView.visibility = View.VISIBLE
            holder.moreImage.visibility = View.GONE

            // The default label is the region name. The shuttle and carpool branches replace it.
            holder.productTypeView.text = rideDatum.regionName

            // Shuttle history row. It shows stop names, the driver name as its label and a
            // theme-tinted shuttle icon.
            if (rideDatum.rideType != null && rideDatum.rideType == RideTypeValue.SHUTTLE.getOrdinal()) {
                holder.productTypeView.text = rideDatum.driverName
                holder.productTypeImage.setColorFilter(
                    ContextCompat.getColor(
                        this.activity,
                        R.color.theme_color
                    )
                )
                rideDatum.engagementId
                // An engagement id of 0 means no engagement was created, so the id badge is
                // hidden.
                if (rideDatum.engagementId != 0)
                    viewholder.itemView.findViewById<TextView>(id.tvEngID).text =
                        "#${rideDatum.engagementId}"
                else
                    viewholder.itemView.findViewById<TextView>(id.tvEngID).visibility = View.GONE

                holder.productTypeImage.setImageResource(R.drawable.ic_history_shuttle)
                holder.fromValueView.text = rideDatum.pickupStopName
                holder.toValueView.text = rideDatum.dropStopName
                holder.detailsValueView.text =
                    DateOperations.formatDisplayDate(DateOperations.utcToLocal(rideDatum.createdAt))
                // Any value other than 1 counts as not cancelled. The status label is chosen in
                // this order: started; request expired when both status and engagementId are 0;
                // otherwise completed.
                if (rideDatum.isCancelledRide != 1) {
                    holder.idLabelView.setText(R.string.ride_transactions_screen_tv_id_colon)
                    holder.idValueView.text = rideDatum.engagementId.toString()
                    // The amount stays hidden unless a non-zero fare is set a few lines below.
                    holder.amountView.visibility = View.GONE
                    when {
                        rideDatum.status == ShuttleEngagementStatus.STARTED.type -> {
                            holder.statusView.setText(R.string.ride_transactions_screen_tv_started)
                        }
                        rideDatum.status == 0 && rideDatum.engagementId == 0 -> {
                            holder.statusView.setText(R.string.ride_transactions_screen_tv_request_expired)
                        }
                        else -> {
                            holder.statusView.setText(R.string.ride_transactions_screen_tv_ride_compeleted)
                        }
                    }
                    // Expired requests always use red_status. Other rows use the server's colour
                    // string, and if parsing it throws, the colour resource orderStatusColorRes is
                    // used instead.
                    try {
                        if (rideDatum.status == 0 &&
                            rideDatum.engagementId == 0
                        ) {
                            viewholder.statusView.setTextColor(
                                ContextCompat.getColor(
                                    this.activity,
                                    R.color.red_status
                                )
                            )
                        } else {
                            viewholder.statusView.setTextColor(
                                Color.parseColor(
                                    rideDatum.orderStatusColor
                                )
                            )
                        }
                    } catch (e: Exception) {
                        holder.statusView.setTextColor(
                            ContextCompat.getColor(
                                this.activity,
                                rideDatum.orderStatusColorRes
                            )
                        )
                    }

                    // An amount of exactly 0.0 leaves the text empty and the view hidden.
                    if (rideDatum.amount != 0.0) {
                        holder.amountView.text = Utils.formatCurrencyAmount(
                            Data.autoData.currency,
                            rideDatum.amount.toString()
                        )
                        holder.amountView.visibility = View.VISIBLE
                    } else {
                        holder.amountView.text = ""
                    }

                    // A cancelled, driver-rejected or admin-cancelled status overrides the label
                    // with shuttleStatusText in red and writes a zero amount.
                    if (rideDatum.status == ShuttleEngagementStatus.CANCELLED_BY_USER.type ||
                        rideDatum.status == ShuttleEngagementStatus.REJECTED_BY_DRIVER.type
                        || rideDatum.status == ShuttleEngagementStatus.CANCELLED_BY_ADMIN.type
                    ) {
                        holder.statusView.text = rideDatum.shuttleStatusText
                        holder.statusView.setTextColor(
                            viewholder.itemView.context.resources.getColor(
                                R.color.red
                            )
                        )
                        viewholder.amountView.text = Utils.formatCurrencyAmount(
                            Data.autoData.currency,
                            (0).toString()
                        )
                    }
                } else {
                    // Cancelled shuttle rows show the booking id instead of the engagement id, and
                    // the refund amount always stays visible. A zero refund is shown as a
                    // formatted 0.
                    if (rideDatum.isCancelledRide == 1) {
                        holder.idLabelView.setText(R.string.ride_transactions_screen_tv_id_colon)
                        holder.idValueView.text = rideDatum.bookingId.toString()
                        holder.statusView.setText(R.string.ride_transactions_screen_tv_ride_cancelled)
                        holder.statusView.setTextColor(
                            viewholder.itemView.context.resources.getColor(
                                R.color.red
                            )
                        )
                        if (rideDatum.refundAmount != 0.0) {
                            viewholder.amountView.text = Utils.formatCurrencyAmount(
                                Data.autoData.currency,
                                rideDatum.refundAmount.toString()
                            )
                            viewholder.amountView.visibility = View.VISIBLE
                        } else {
                            viewholder.amountView.text = Utils.formatCurrencyAmount(
                                Data.autoData.currency,
                                (0).toString()
                            )
                            viewholder.amountView.visibility = View.VISIBLE
                        }
                    }
                }
            } else if (rideDatum.productType != null && rideDatum.productType == ProductType.AUTO.getOrdinal()) {

                viewholder.itemView.findViewById<TextView>(id.tvEngID).text =
                    "#${rideDatum.engagementId}"

                val holder = viewholder

                holder.idLabelView.setText(R.string.ride_transactions_screen_tv_id_colon)
                holder.idValueView.text = rideDatum.engagementId.toString()
                holder.fromValueView.text = rideDatum.pickupAddress
                holder.toValueView.text = rideDatum.dropAddress
                holder.amountView.text =
                    Utils.formatCurrencyValue(
                        rideDatum.currency,
                        rideDatum.amount
                    )
                // The fare is shown unless the "show_fare_in_ride_history" preference holds
                // something other than 1. The default of 1 shows it when the key is absent.
                holder.amountView.visibility =
                    if (Prefs.with(this.activity).getInt(
                            "show_fare_in_ride_history",
                            1
                        ) == 1
                    )
                        View.VISIBLE
                    else
                        View.GONE
                holder.detailsValueView.text =
                    DateOperations.formatDisplayDate(DateOperations.utcToLocal(rideDatum.createdAt))

                // The !! on vehicleType or rideType throws when either is null. The catch then
                // loads historyIcon directly with the autos icon as placeholder and error image.
                try {
                    val keyResId = resolveIconResource(
                        rideDatum.vehicleType!!, rideDatum.rideType!!, rideDatum.iconSet
                    )

                    // The locally resolved resource is passed along with the server icon URL.
                    // imageCallback strips the view's padding and background once a load succeeds.
                    HomeUtil.loadVehicleIcon(
                        this.activity,
                        viewholder.productTypeImage, rideDatum.historyIcon, keyResId,
                        false, viewholder.imageCallback
                    )

                } catch (e: Exception) {
                    Picasso.with(this.activity).load(rideDatum.historyIcon)
                        .placeholder(R.drawable.autos_ride_txn_icon).error(R.drawable.autos_ride_txn_icon).into(
                            holder.productTypeImage
                        )
                    e.printStackTrace()
                }

                // A value of 0 means completed. Any other value takes the cancelled branch, with
                // its red fallback colour and default text.
                if (rideDatum.isCancelledRide == 0) {

                    // A null autosStatusText falls back to the default label. The server colour is
                    // tried next, with blue as the fallback when parsing throws.
                    if (rideDatum.autosStatusText == null) {
                        holder.statusView.setText(R.string.ride_transactions_screen_tv_ride_compeleted)
                    } else {
                        holder.statusView.text = rideDatum.autosStatusText
                    }
                    try {
                        viewholder.statusView.setTextColor(
                            Color.parseColor(
                                rideDatum.autosStatusColor
                            )
                        )
                    } catch (e: Exception) {
                        holder.statusView.setTextColor(
                            ContextCompat.getColor(
                                this.activity,
                                R.color.text_color_blue
                            )
                        )
                    }

                    // These views are made visible again because a recycled holder may come from a
                    // self-pickup or pros row that hid them.
                    holder.toValueView.visibility = View.VISIBLE
                    holder.dottedImage.visibility = View.VISIBLE
                    holder.endImage.visibility = View.VISIBLE
                } else {

                    if (rideDatum.autosStatusText == null) {
                        holder.statusView.setText(R.string.ride_transactions_screen_tv_ride_cancelled)
                    } else {
                        holder.statusView.text = rideDatum.autosStatusText
                    }
                    try {
                        viewholder.statusView.setTextColor(
                            Color.parseColor(
                                rideDatum.autosStatusColor
                            )
                        )
                    } catch (e: Exception) {
                        holder.statusView.setTextColor(
                            ContextCompat.getColor(
                                this.activity,
                                R.color.text_color_red
                            )
                        )
                    }

                    holder.toValueView.visibility = View.VISIBLE
                    holder.dottedImage.visibility = View.VISIBLE
                    holder.endImage.visibility = View.VISIBLE
                }
            } else if (rideDatum.productType != null && rideDatum.productType == ProductType.CAR_POOL.getOrdinal()) {
                val holder = viewholder
                holder.fromValueView.text = rideDatum.pickupAddress
                holder.toValueView.text = rideDatum.dropAddress
                holder.moreImage.visibility = View.VISIBLE
                holder.amountView.text =
                    Utils.formatCurrencyValue(
                        rideDatum.currency,
                        rideDatum.amount
                    )
                holder.amountView.visibility =
                    if (Prefs.with(this.activity).getInt(
                            "show_fare_in_ride_history",
                            1
                        ) == 1
                    )
                        View.VISIBLE
                    else
                        View.GONE

                // A fully transparent filter colour, so the carpool icons show without the theme
                // tint that other branches put on a recycled view.
                holder.productTypeImage.setColorFilter(
                    ContextCompat.getColor(
                        this.activity,
                        R.color.transparent
                    )
                )
                if (rideDatum.isScheduled == 1) {
                    holder.productTypeImage.setImageResource(R.drawable.ic_car_pooling_driver)
                } else {
                    holder.productTypeImage.setImageResource(R.drawable.ic_car_pooling_customer)
                }
                if (rideDatum.isScheduled == 1) {
                    holder.idLabelView.setText(R.string.ride_transactions_screen_tv_id_colon)
                    holder.idValueView.text = rideDatum.sessionId.toString()
                    holder.statusView.text =
                        CarPoolingStatusUtils.getStatusTextOrScheduled(
                            rideDatum.status,
                            this.activity
                        )
                    // The driver status is red only for CANCELLED; every other status is blue.
                    holder.statusView.setTextColor(
                        ContextCompat.getColor(
                            this.activity,
                            if (rideDatum.status == DriverCarPoolStatus.CANCELLED.type) R.color.text_color_red else R.color.text_color_blue
                        )
                    )

                    // The menu is shown with the application context and anchored to this holder's
                    // more button.
                    holder.moreImage.setOnClickListener { view -> showDriverMenu(view.context.applicationContext, viewholder, rideDatum) }
                } else {
                    holder.idLabelView.setText(R.string.ride_transactions_screen_tv_id_colon)
                    holder.idValueView.text = rideDatum.sessionId.toString()
                    holder.statusView.text =
                        CarPoolingStatusUtils.getStatusText(
                            rideDatum.status,
                            this.activity
                        )
                    // Rejected, cancelled and unlinked bookings are shown in red and all others in
                    // blue.
                    holder.statusView.setTextColor(
                        ContextCompat.getColor(
                            this.activity,
                            if (rideDatum.status == CustomerCarPoolStatus.REJECTED.type
                                || rideDatum.status == CustomerCarPoolStatus.CANCELLED.type || rideDatum.status == CustomerCarPoolStatus.UNLINKED.type
                            )
                                R.color.text_color_red
                            else
                                R.color.text_color_blue
                        )
                    )
                    // A booking that is cancelled, started, ended, rejected or unlinked has no
                    // menu actions left, so the more button is hidden. These checks compare status
                    // with enum ordinals, while the colour check above uses type.
                    if (rideDatum.status == CustomerCarPoolStatus.CANCELLED.ordinal || rideDatum.status == CustomerCarPoolStatus.STARTED.ordinal || rideDatum.status == CustomerCarPoolStatus.ENDED.ordinal || rideDatum.status == CustomerCarPoolStatus.REJECTED.ordinal || rideDatum.status == CustomerCarPoolStatus.UNLINKED.ordinal) {
                        holder.moreImage.visibility = View.GONE
                    }

                    holder.moreImage.setOnClickListener { view -> showCustomerMenu(view.context.applicationContext, viewholder, rideDatum) }
                }
                // Carpool rows show the ride time, not the creation time, converted from UTC to
                // local.
                holder.detailsValueView.text =
                    DateOperations.formatDisplayDate(DateOperations.utcToLocal(rideDatum.rideTime))

                holder.productTypeView.text =
                    this.activity.resources.getString(R.string.ride_transactions_screen_tv_car_pool)
            } else if ((rideDatum.productType != null &&
                        (rideDatum.productType == ProductType.FRESH.getOrdinal()
                                || rideDatum.productType == ProductType.MEALS.getOrdinal()
                                || rideDatum.productType == ProductType.GROCERY.getOrdinal()
                                || rideDatum.productType == ProductType.MENUS.getOrdinal()
                                || rideDatum.productType == ProductType.DELIVERY_CUSTOMER.getOrdinal()
                                || rideDatum.productType == ProductType.PAY.getOrdinal()))
            ) {

                holder.statusView.text = rideDatum.orderStatus
                holder.engIdView.text = "#${rideDatum.orderId}"
                // The server's colour string is used when it parses. Otherwise the row falls back
                // to blue.
                try {
                    viewholder.statusView.setTextColor(
                        Color.parseColor(
                            rideDatum.orderStatusColor
                        )
                    )
                } catch (e: Exception) {
                    holder.statusView.setTextColor(
                        this.activity.resources.getColor(R.color.text_color_blue)
                    )
                }

                holder.idLabelView.setText(R.string.ride_transactions_screen_tv_id_colon)
                holder.idValueView.text = rideDatum.orderId.toString()
                // Menus and delivery orders show the order time. The other product types show a
                // delivery slot built as "<expected date>, <start time> - <end time>".
                if (rideDatum.productType == ProductType.MENUS.getOrdinal() || rideDatum.productType == ProductType.DELIVERY_CUSTOMER.getOrdinal())
                    holder.detailsValueView.text =
                        DateOperations.formatDisplayDate(DateOperations.utcToLocal(rideDatum.orderTime))
                else {
                    holder.detailsValueView.text = (rideDatum.getExpectedDeliveryDate().toString()) + ", " +
                            DateOperations.formatTime(
                                rideDatum.getStartTime(),
                                false
                            ) + " - " + DateOperations.formatTime(
                        rideDatum.getEndTime(),
                        false
                    )
                }
                // Order rows show the discounted amount, formatted with both the currency code and
                // the currency symbol fields.
                holder.amountView.text = com.mimevo.utils.Utils.formatAmountWithCurrency(
                    rideDatum.discountedAmount,
                    rideDatum.currencyCode,
                    rideDatum.currency
                )

                holder.productTypeImage.setColorFilter(
                    ContextCompat.getColor(
                        this.activity,
                        R.color.theme_color
                    )
                )
                if (rideDatum.productType != null && rideDatum.productType == ProductType.FRESH.getOrdinal()) {
                    holder.productTypeImage.setImageResource(R.drawable.ic_groceries_new_vector)
                } else if (rideDatum.productType != null && rideDatum.productType == ProductType.MEALS.getOrdinal()) {
                    holder.productTypeImage.setImageResource(R.drawable.ic_history_meal)
                } else if (rideDatum.productType != null && rideDatum.productType == ProductType.GROCERY.getOrdinal()) {
                    holder.productTypeImage.setImageResource(R.drawable.ic_groceries_new_vector)
                } else if (rideDatum.productType != null && rideDatum.productType == ProductType.MENUS.getOrdinal()) {
                    holder.productTypeImage.setImageResource(R.drawable.ic_history_menu)
                } else if (rideDatum.productType != null && rideDatum.productType == ProductType.DELIVERY_CUSTOMER.getOrdinal()) {
                    holder.productTypeImage.setImageResource(R.drawable.delivery_order_txn_icon)
                } else if (rideDatum.productType != null && rideDatum.productType == ProductType.PAY.getOrdinal()) {
                    holder.productTypeImage.setImageResource(R.drawable.ic_pay_grey)
                }

                // Self-pickup orders have no drop leg. They show the self-pickup text as the
                // origin and hide the drop address with its dotted line and end marker. Delivered
                // orders show both legs.
                if (!rideDatum.pickupInfo.isSelfPickup()) {
                    holder.toValueView.visibility = View.VISIBLE

                    holder.dottedImage.visibility = View.VISIBLE
                    holder.endImage.visibility = View.VISIBLE
                    // For menus and delivery orders the origin is the restaurant name and address.
                    // Other products use pickupAddress.
                    if (rideDatum.productType == ProductType.MENUS.getOrdinal() || rideDatum.productType == ProductType.DELIVERY_CUSTOMER.getOrdinal())
                        holder.fromValueView.text =
                            rideDatum.restaurantName.toString() + ", " + rideDatum.restaurantAddress
                    else
                        holder.fromValueView.text = rideDatum.pickupAddress
                    holder.toValueView.text = rideDatum.deliveryAddress
                } else {
                    holder.fromValueView.text = this.activity.resources.getString(R.string.ride_transactions_screen_tv_self_pickup)
                    holder.toValueView.visibility = View.GONE

                    holder.dottedImage.visibility = View.GONE
                    holder.endImage.visibility = View.GONE
                }

                // orderStatusInt must be non-null for order rows, because the !! throws otherwise.
                IciciPaymentRequestStatus.getPaymentStatus(
                    rideDatum.productType == ProductType.MENUS.getOrdinal(),
                    rideDatum.orderStatusInt!!,
                    false
                )
            } else if (rideDatum.productType != null && rideDatum.productType == ProductType.PROS.getOrdinal()) {
                val holder = viewholder

                // Only the second element of the returned pair is used: the status text. The
                // colour still comes from orderStatusColor, or from orderStatusColorRes when
                // parsing throws.
                holder.statusView.text = ProsCatalogueAdapter.getStatusTextAndColor(
                    activity,
                    rideDatum.orderStatus
                ).second
                try {
                    viewholder.statusView.setTextColor(
                        Color.parseColor(
                            rideDatum.orderStatusColor
                        )
                    )
                } catch (e: Exception) {
                    holder.statusView.setTextColor(
                        ContextCompat.getColor(
                            this.activity,
                            rideDatum.orderStatusColorRes
                        )
                    )
                }

                holder.idLabelView.setText(R.string.ride_transactions_screen_tv_id_colon)
                holder.idValueView.text = rideDatum.jobId.toString()

                holder.fromValueView.text = rideDatum.jobAddress
                val pair = rideDatum.productNameAndJobAmount


                // The details line reads "<formatted job time>, <product name>", taken from the
                // first element of productNameAndJobAmount.
                holder.detailsValueView.text = DateOperations.formatJobDate(rideDatum.jobTime)+", "+pair.first

                // An empty job amount is shown as "-" rather than a formatted zero.
                holder.amountView.text = if (!TextUtils.isEmpty(pair.second)) Utils.formatCurrencyAmount(
                        rideDatum.currency, pair.second
                    ) else "-"

                holder.productTypeImage.setColorFilter(
                    ContextCompat.getColor(
                        this.activity,
                        R.color.theme_color
                    )
                )
                holder.productTypeImage.setImageResource(R.drawable.ic_history_pros)
                // Pros rows have no drop leg, so it is hidden. The other branches make it visible
                // again when the holder is reused.
                holder.toValueView.visibility = View.GONE
                holder.dottedImage.visibility = View.GONE
                holder.endImage.visibility = View.GONE

            } else if (rideDatum.productType != null && rideDatum.productType == ProductType.FEED.getOrdinal()) {
                val holder = viewholder
                holder.engIdView.text = "#" + rideDatum.orderId
                holder.statusView.text = rideDatum.orderStatus
                try {
                    viewholder.statusView.setTextColor(
                        Color.parseColor(
                            rideDatum.orderStatusColor
                        )
                    )
                } catch (e: Exception) {
                    holder.statusView.setTextColor(
                        ContextCompat.getColor(
                            this.activity,
                            R.color.green_status
                        )
                    )
                }

                holder.idLabelView.setText(R.string.ride_transactions_screen_tv_id_colon)
                holder.idValueView.text = rideDatum.orderId.toString()
                holder.fromValueView.text = rideDatum.feedAddress
                holder.toValueView.text = rideDatum.dropDetails
                holder.detailsValueView.text = DateOperations.formatDisplayDate(DateOperations.utcToLocal(rideDatum.createdAt))
                holder.amountView.text = com.mimevo.utils.Utils.formatAmountWithCurrency(
                    rideDatum.amount,
                    rideDatum.currencyCode,
                    rideDatum.currency
                )

                holder.productTypeImage.setColorFilter(
                    ContextCompat.getColor(
                        this.activity,
                        R.color.theme_color
                    )
                )

                // The icon depends on whether delivery is enabled for the signed-in user in
                // Data.userData.
                holder.productTypeImage.setImageResource(if (!Data.userData.isDeliveryEnabled()) R.drawable.ic_anywhere_fab else R.drawable.delivery_order_txn_icon)
                holder.toValueView.visibility = View.VISIBLE
                holder.dottedImage.visibility = View.VISIBLE
                holder.endImage.visibility = View.VISIBLE
            }

            // This is set for every plain row whatever branch ran. Rows that matched no branch
            // above are still clickable, with whatever text the recycled views held.
            holder.mainLayout.setOnClickListener { v -> onItemClick(v) }
        } else if (viewholder is ViewFooterHolder) {
            // The footer only forwards taps. Loading the next page and calling updateTotalRides is
            // left to the host.
            viewholder.showMoreLayout.setOnClickListener { view -> onShowMoreClick(view) }
        }
    }

    /**
     * Popup for a carpool ride the user offered as driver. The shared menu resource is re-titled
     * from string resources, the weekly-repeat item is always removed, and cancel and reschedule
     * are removed once the ride has started, been cancelled or ended.
     */
    private fun showDriverMenu(pContext: Context, pViewHolder: ViewHolder, pHistoryResponse: HistoryResponse.Datum) {
        val menu = PopupMenu(pContext, pViewHolder.moreImage)
        menu.inflate(R.menu.carpool_summary_menu)
        menu.menu.findItem(R.id.menu_reschedule).setTitle(activity.resources.getString(R.string.ride_transactions_screen_tv_menu_reschedule))
        menu.menu.findItem(R.id.menu_schedule_return_ride).setTitle(activity.resources.getString(R.string.ride_transactions_screen_tv_menu_schedule_return_ride))
        menu.menu.findItem(R.id.menu_repeat_once).setTitle(activity.resources.getString(R.string.ride_transactions_screen_tv_menu_repeat_once))
        menu.menu.findItem(R.id.menu_cancel).setTitle(activity.resources.getString(R.string.ride_transactions_screen_tv_cancel))

        menu.menu.removeItem(R.id.menu_schedule_returning)
        // Status is compared against DriverCarPoolStatus ordinals, so those enums' declaration
        // order must match the server codes.
        if (pHistoryResponse.status == DriverCarPoolStatus.STARTED.ordinal || pHistoryResponse.status == DriverCarPoolStatus.CANCELLED.ordinal || pHistoryResponse.status == DriverCarPoolStatus.ENDED.ordinal) {
            menu.menu.removeItem(R.id.menu_cancel)
            menu.menu.removeItem(R.id.menu_reschedule)
        }
        menu.setOnMenuItemClickListener { item -> onDriverMenuItemClick(pHistoryResponse, item) }
        menu.show()
    }

    /**
     * Each action goes through the shared handler after setting the ride with withRide. A driver
     * cancel also passes the device's current Data.latitude/longitude. Returning false reports the
     * click as not consumed to PopupMenu.
     */
    private fun onDriverMenuItemClick(pHistoryResponse: HistoryResponse.Datum, item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_cancel -> carPoolMenuHandler.withRide(pHistoryResponse)
                .withUserLocation(UserLocations(Data.latitude, Data.longitude, "")).cancelAsDriver(true)
            R.id.menu_repeat_once -> carPoolMenuHandler.withRide(pHistoryResponse).repeatRide(Recurring.RECURRINGONCE)
            R.id.menu_reschedule -> carPoolMenuHandler.withRide(pHistoryResponse).rescheduleRide()
            R.id.menu_schedule_return_ride -> carPoolMenuHandler.withRide(pHistoryResponse).scheduleReturnRide()
            R.id.menu_schedule_returning -> carPoolMenuHandler.withRide(pHistoryResponse).repeatRide(Recurring.RECURRINGWEEK)
        }

        return false
    }

    /**
     * Popup for a carpool booking made as a customer. Only cancel is kept. In terminal statuses it
     * is removed too and the more button is hidden, which leaves the menu that is then shown with
     * no items.
     */
    private fun showCustomerMenu(pContext: Context, pViewHolder: ViewHolder, pHistoryResponse: HistoryResponse.Datum) {
        val menu = PopupMenu(pContext, pViewHolder.moreImage)
        menu.inflate(R.menu.carpool_summary_menu)
        menu.menu.findItem(R.id.menu_reschedule).setTitle(activity.resources.getString(R.string.ride_transactions_screen_tv_menu_reschedule))
        menu.menu.findItem(R.id.menu_schedule_return_ride).setTitle(activity.resources.getString(R.string.ride_transactions_screen_tv_menu_schedule_return_ride))
        menu.menu.findItem(R.id.menu_repeat_once).setTitle(activity.resources.getString(R.string.ride_transactions_screen_tv_menu_repeat_once))
        menu.menu.findItem(R.id.menu_cancel).setTitle(activity.resources.getString(R.string.ride_transactions_screen_tv_cancel))
        menu.menu.removeItem(R.id.menu_reschedule)
        menu.menu.removeItem(R.id.menu_schedule_return_ride)
        menu.menu.removeItem(R.id.menu_repeat_once)
        menu.menu.removeItem(R.id.menu_schedule_returning)
        if (pHistoryResponse.status == CustomerCarPoolStatus.CANCELLED.ordinal || pHistoryResponse.status == CustomerCarPoolStatus.STARTED.ordinal || pHistoryResponse.status == CustomerCarPoolStatus.ENDED.ordinal || pHistoryResponse.status == CustomerCarPoolStatus.REJECTED.ordinal || pHistoryResponse.status == CustomerCarPoolStatus.UNLINKED.ordinal) {
            menu.menu.removeItem(R.id.menu_cancel)
            pViewHolder.moreImage.visibility = View.GONE

        }
        menu.setOnMenuItemClickListener { item -> onCustomerMenuItemClick(pHistoryResponse, item) }
        menu.show()
    }

    /**
     * Only cancel is handled for customers. Any other id does nothing.
     */
    private fun onCustomerMenuItemClick(pHistoryResponse: HistoryResponse.Datum, item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_cancel -> carPoolMenuHandler.withRide(pHistoryResponse).cancelAsCustomer(true)
        }

        return false
    }

    /**
     * Inflates the layout for each view type returned by getItemViewType. Types 4 and 6 use
     * data-binding layouts, and the casts assume the generated binding class for each layout. Type
     * 3 is the footer, and every other value, including -1, gets rowLayout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            4 -> {
                val binding =
                    DataBindingUtil.inflate<ViewDataBinding>(
                        LayoutInflater.from(viewGroup.context),
                        R.layout.item_shuttle_upcoming_rides,
                        viewGroup,
                        false
                    ) as ItemShuttleUpcomingRidesBinding
                ViewHolderFixed(binding)
            }

            6 -> {
                val binding = DataBindingUtil.inflate<ViewDataBinding>(
                    LayoutInflater.from(viewGroup.context),
                    R.layout.item_schedule_ride,
                    viewGroup,
                    false
                ) as ItemScheduleRideBinding

                ViewHolderSchedule(
                    binding,
                    this.activity
                )

            }
            3 -> {
                ViewFooterHolder(
                    LayoutInflater.from(viewGroup.context).inflate(R.layout.list_item_show_more, viewGroup, false),
                    this.activity
                )
            }
            else -> {
                // The row is inflated against the parent without attaching. Its params are then
                // replaced so it fills the list width and wraps its height before ASSL.scaleView
                // runs on it.
                val upcomingRideView = LayoutInflater.from(viewGroup.context).inflate(this.rowLayout, viewGroup, false)
                upcomingRideView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                ASSL.scaleView(upcomingRideView)
                ViewHolder(upcomingRideView, this.activity)
            }
        }
    }

    /**
     * Returns null for the footer position and otherwise the datum at that index. It does not
     * check the upper bound of non-footer positions.
     */
    private fun getRideAt(position: Int): HistoryResponse.Datum? {
        return if (isFooterPosition(position)) null else historyData!![position]
    }

    /**
     * The tag was set to the position in onBindViewHolder. A missing or non-Int tag throws, and
     * the exception is printed and the click dropped.
     */
    private fun onItemClick(v: View) {
        try {
            val position = v.tag as Int
            callback.onItemClick(position, getRideAt(position))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun onShowMoreClick(v: View) {
        callback.onShowMore()
    }

    /**
     * Only wired to upcoming shuttle rows, so the position is never the footer and the datum is
     * non-null. It is converted with toUpcomingRide(true).
     */
    private fun onModifyRideClick(position: Int, view: View) {
        val rideInfo = getRideAt(position)
        callback.onModifyRide(rideInfo!!.toUpcomingRide(true))
    }

    /**
     * Same rule as onModifyRideClick: only reached from upcoming shuttle rows, and it converts
     * with toUpcomingRide(true).
     */
    private fun onViewDetailsClick(position: Int, view: View) {
        val rideInfo = getRideAt(position)
        callback.onViewDetails(rideInfo!!.toUpcomingRide(true))
    }

    /**
     * Chooses the local drawable for a ride icon. A non-empty iconSet wins through its invoice
     * icon; otherwise the vehicle type and pool flag decide. Example: vehicleType AUTOS with a
     * non-pool rideType and an empty iconSet matches no returning case and ends at
     * autos_ride_txn_icon.
     */
    private fun resolveIconResource(vehicleType: Int, rideType: Int, iconSet: String?): Int {
        if (!TextUtils.isEmpty(iconSet)) {
            return HomeUtil.getVehicleIconSet(iconSet).iconInvoice
        } else if (vehicleType == VehicleTypeValue.AUTOS.getOrdinal()) {
            if (rideType == RideTypeValue.POOL.getOrdinal()) {
                return R.drawable.ic_pool_white
            }
        } else if (vehicleType == VehicleTypeValue.BIKES.getOrdinal()) {
            return if (rideType == RideTypeValue.POOL.getOrdinal()) {
                R.drawable.ic_pool_white
            } else {
                R.drawable.ic_bike_white
            }
        } else if (vehicleType == VehicleTypeValue.TAXI.getOrdinal()) {
            return if (rideType == RideTypeValue.POOL.getOrdinal()) {
                R.drawable.ic_pool_white
            } else {
                R.drawable.ic_car_white
            }
        } else if (vehicleType == VehicleTypeValue.HELICOPTER.getOrdinal()) {
            return R.drawable.ic_copter_white
        } else if (vehicleType == VehicleTypeValue.ERICKSHAW.getOrdinal()) {
            return R.drawable.ic_erickshaw_white
        } else if (vehicleType == VehicleTypeValue.TRANSPORT.getOrdinal() || !TextUtils.isEmpty(iconSet) && iconSet!!.equals(VehicleIconSet.TRANSPORT.getName(), true)
        ) {
            return R.drawable.ic_transport_white
        }
        return R.drawable.autos_ride_txn_icon
    }

    private fun onEmptyRowClick() {}

    /**
     * Looks up every child view of the plain history row once and sets its typeface, so binding
     * only changes text, colours and visibility.
     */
    inner class ViewHolder(convertView: View, context: Activity) : RecyclerView.ViewHolder(convertView) {

        val engIdView: TextView
        val statusView: TextView
        val productTypeView: TextView
        val idLabelView: TextView
        val idValueView: TextView
        val fromValueView: TextView
        val toValueView: TextView
        val detailsValueView: TextView
        val amountView: TextView
        val productTypeImage: ImageView
        val endImage: ImageView
        val dottedImage: ImageView
        val moreImage: ImageView
        val mainLayout: LinearLayout
        /**
         * Created once per holder and tied to productTypeImage, so icon loads for any row bound to
         * this holder report to the same view.
         */
        val imageCallback: CustomCallback

        init {

            engIdView = convertView.findViewById(R.id.tvEngID)
            statusView = convertView.findViewById(R.id.textViewStatusValue)
            statusView.typeface = Fonts.headerFont(context)
            productTypeView = convertView.findViewById(R.id.tvProductType)
            productTypeView.typeface = Fonts.headerFont(context)
            idLabelView = convertView.findViewById(R.id.textViewId)
            idLabelView.typeface = Fonts.headerFont(context)
            idValueView = convertView.findViewById(R.id.textViewIdValue)
            idValueView.typeface = Fonts.valueFont(context)
            fromValueView = convertView.findViewById(R.id.textViewFromValue)
            fromValueView.typeface = Fonts.valueFont(context)
            toValueView = convertView.findViewById(R.id.textViewToValue)
            toValueView.typeface = Fonts.valueFont(context)
            detailsValueView = convertView.findViewById(R.id.textViewDetailsValue)
            detailsValueView.setTypeface(Fonts.headerFont(context), Typeface.BOLD)
            amountView = convertView.findViewById(R.id.textViewAmount)
            amountView.setTypeface(Fonts.headerFont(context), Typeface.BOLD)
            productTypeImage = convertView.findViewById(R.id.imageViewProductType)
            endImage = convertView.findViewById(R.id.ivEnd)
            dottedImage = convertView.findViewById(R.id.ivDotted)
            moreImage = convertView.findViewById(R.id.iv_more) as ImageView
            mainLayout = convertView.findViewById(R.id.linearLayoutMain)
            imageCallback = CustomCallback(this.productTypeImage)
        }
    }

    /**
     * Picasso callback that removes the image view's padding and background when a load succeeds.
     * A failed load leaves the view unchanged.
     */
    inner class CustomCallback(private val imageView: ImageView) : com.squareup.picasso.Callback {
        override fun onSuccess() {
            if (imageView != null) {
                imageView.setPaddingRelative(0, 0, 0, 0)
                imageView.background = null
            }
        }

        override                fun onError() {

        }
    }

    /**
     * Footer holder. Its text and font are fixed at creation, and the click listener is attached
     * in onBindViewHolder.
     */
    inner class ViewFooterHolder(convertView: View, context: Activity) : RecyclerView.ViewHolder(convertView) {
        val showMoreLayout: LinearLayout
        private val showMoreText: TextView

        init {
            showMoreLayout = convertView.findViewById(R.id.relativeLayoutShowMore)
            showMoreText = convertView.findViewById(R.id.textViewShowMore)
            showMoreText.setTypeface(Fonts.buttonFont(context))
            showMoreText.text = context.resources.getString(R.string.pagination_tv_show_more)
        }
    }

    /**
     * Implemented by the host screen. onItemClick gets the bound position and its datum. The
     * modify and details calls come from upcoming shuttle rows, and the schedule calls come from
     * scheduled rides.
     */
    interface Callback {
        fun onItemClick(position: Int, rideInfo: HistoryResponse.Datum?)
        fun onShowMore()
        fun onModifyRide(upcomingRideModel: UpcomingRide)
        fun onViewDetails(upcomingRideModel: UpcomingRide)
        fun onModifySchedule(upcomingRideModel: UpcomingRide)
        fun onDeleteSchedule(item: UpcomingRide)
    }

    /**
     * A nested class rather than inner, so it gets the activity passed in for its string lookups.
     */
    class ViewHolderSchedule(private val binding: ItemScheduleRideBinding, private val activity: Activity) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Binds the datum through the layout first, and executePendingBindings applies the layout
         * expressions at once, before the manual view changes below.
         */
        fun bindSchedule(upcomingRide: HistoryResponse.Datum?) {
            binding.setDatum(upcomingRide)
            binding.executePendingBindings()

            val followScheduleRideInfo = upcomingRide?.getScheduleRideInfo(activity) ?: ""
            if (!TextUtils.isEmpty(followScheduleRideInfo)) {
                binding.tvScheduleInfo.text = followScheduleRideInfo
                binding.tvScheduleInfo.visibility = View.VISIBLE
            } else {
                binding.tvScheduleInfo.visibility = View.GONE
            }


            // No catch here: statusBackgroundColor and statusColor must be parseable colour
            // strings, or Color.parseColor throws out of onBindViewHolder.
            binding.tvRideStatus.setBackgroundColor(Color.parseColor(upcomingRide?.statusBackgroundColor))
            binding.tvRideStatus.setTextColor(Color.parseColor(upcomingRide?.statusColor))
            val fareTxt = upcomingRide?.getFareText(upcomingRide.currency)
            binding.tvFare.text = fareTxt
            binding.groupFare.visibility = if (TextUtils.isEmpty(fareTxt)) View.GONE else View.VISIBLE

            val statusTxt = upcomingRide?.statusText
            binding.tvStatusText.text = statusTxt
            binding.groupStatus.visibility = if (TextUtils.isEmpty(statusTxt)) View.GONE else View.VISIBLE

            /**
             * Only showing row, if either fare or status text is visible only else No need to show row.
             */
            binding.groupFareStatus.visibility = if ((binding.groupFare.visibility == View.VISIBLE) || binding.groupStatus.visibility == View.VISIBLE) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // The call-driver icon appears only when a driver number is present.
            binding.ivCallDriver.visibility = if (!TextUtils.isEmpty(upcomingRide?.driverNumber)) View.VISIBLE else View.GONE


            // A positive schedulerAlarmTime is written into the tracking-info format string
            // through the shared decimal formatter. Zero or a null datum hides the line.
            if (upcomingRide != null && upcomingRide.schedulerAlarmTime > 0) {
                binding.tvTrackingInfo.visibility = View.VISIBLE
                binding.tvTrackingInfo.text = binding.tvTrackingInfo.context.getString(
                    R.string.upcoming_rides_screen_tv_schedule_ride_driver_tracking_info_format,
                    Utils.getDecimalFormat().format(upcomingRide.schedulerAlarmTime)
                )
            } else {
                binding.tvTrackingInfo.visibility = View.GONE
            }


        }

    }


    /**
     * An inner class, so it can use the adapter's activity for dp conversion and for placing
     * calls.
     */
    inner class ViewHolderFixed(private val binding: ItemShuttleUpcomingRidesBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bindFixed(upcomingRide: HistoryResponse.Datum?) {
            binding.setDatum(upcomingRide)
            binding.executePendingBindings()

            try {
                // An image value that is exactly "" (any case) skips loading. A null value still
                // reaches Picasso, which then shows only the contact placeholder. Loaded images
                // are resized to a 52dp square, centre-cropped and circle-clipped.
                if (!"".equals(upcomingRide?.driverImage, ignoreCase = true)) {
                    val resizePixels = com.mimevo.utils.Utils.dpToPx(activity, 52f)
                    Picasso.with(binding.imageViewDriver.context)
                        .load(if (upcomingRide?.driverImage != null) upcomingRide.driverImage else null)
                        .transform(CircleTransform()).placeholder(R.drawable.ic_contact_placeholder)
                        .resize(resizePixels, resizePixels)
                        .centerCrop()
                        .into(binding.imageViewDriver)
                }
                // The driver details group is hidden only when both the driver name and the
                // vehicle name are empty.
                if (TextUtils.isEmpty(upcomingRide?.driverName) && TextUtils.isEmpty(upcomingRide?.driverVehicleName)) {
                    binding.groupDriverDetails.visibility = View.GONE
                } else
                    binding.groupDriverDetails.visibility = View.VISIBLE
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Dials driverNumber with the shared utility. The !! throws if the row was bound with
            // a null datum.
            binding.imageViewCall.setOnClickListener {
                val activity = activity
                com.mimevo.utils.Utils.callNumber(activity, upcomingRide!!.driverNumber)
            }
        }
    }

    /**
     * Shows at most one make/model dialog: any open one is dismissed and cleared before a new one
     * is created. The activity must be a BaseAppCompatActivity, because the cast is needed for its
     * fragment manager.
     */
    private fun showMakeModelDialog(item: UpcomingRide) {


        // A null or empty vehicle name gives a long toast saying driver information is not
        // available, and no dialog is opened.
        if (item.driverVehicleName != null && item.driverVehicleName != "") {
            if (makeModelDialog != null) {
                makeModelDialog!!.dismiss()
                makeModelDialog = null
            }
            makeModelDialog = UpcomingRideMakeModelDialog.newInstance(item)
            makeModelDialog?.show(
                (activity as BaseAppCompatActivity).supportFragmentManager.beginTransaction(),
                UpcomingRideMakeModelDialog::class.java.simpleName
            )
        } else {
            Toast.makeText(
                activity,
                activity.resources.getString(R.string.upcoming_rides_screen_alert_driver_info_not_available),
                Toast.LENGTH_LONG
            ).show()
        }

    }

    companion object

}
