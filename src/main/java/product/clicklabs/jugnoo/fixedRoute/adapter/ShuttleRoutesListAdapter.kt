/*
 * Shows a list of shuttle route cards, each with route id, fare, pickup and drop stops with times,
 * walking minutes, stop count, duration and a horizontal list of bus timings. Routes go from the
 * adapter's list through onBindViewHolder into ViewHolder.bindRoute, which reads screen-wide
 * values (currency, addresses, coordinates, selected slot and date) from Callback on every bind.
 * Clicks on a card go back through Callback with the route at the holder's current position. An
 * Int payload triggers a partial rebind that only refreshes the nested timings list, and setRoutes
 * replaces the list and redraws every card.
 */
package product.clicklabs.jugnoo.fixedRoute.adapter

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.fixedRoute.model.RouteData
import product.clicklabs.jugnoo.fixedRoute.model.Slots
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.Utils
import product.clicklabs.jugnoo.utils.UtilsKt
import product.customer.alfa.R

/**
 * A null routes list is treated as empty everywhere: item count, binding and click handling.
 */
class ShuttleRoutesListAdapter(
    private var routes: List<RouteData>?,
    private val callback: Callback
): RecyclerView.Adapter<ShuttleRoutesListAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each holder keeps one timings adapter. It is created on the holder's first full bind and
         * reused when the holder is recycled for another route.
         */
        private var timingsAdapter: RouteTimingsAdapter? = null

        init {
            // Bolding reapplies each view's current typeface with the BOLD style, and runs only
            // once per holder because init runs at creation, not on every bind.
            itemView.findViewById<TextView>(id.tvRouteId).setTypeface(itemView.findViewById<TextView>(id.tvRouteId).typeface, Typeface.BOLD)
            itemView.findViewById<TextView>(id.tvRouteFare).setTypeface(itemView.findViewById<TextView>(id.tvRouteFare).typeface, Typeface.BOLD)
            itemView.findViewById<AppCompatTextView>(id.tvPickupStopAddress).setTypeface(itemView.findViewById<AppCompatTextView>(id.tvPickupStopAddress).typeface, Typeface.BOLD)
            itemView.findViewById<AppCompatTextView>(id.tvDropStopAddress).setTypeface(itemView.findViewById<AppCompatTextView>(id.tvDropStopAddress).typeface, Typeface.BOLD)
            itemView.findViewById<TextView>(id.tvPickupStopTime).setTypeface(itemView.findViewById<TextView>(id.tvPickupStopTime).typeface, Typeface.BOLD)
            itemView.findViewById<TextView>(id.tvDropStopTime).setTypeface(itemView.findViewById<TextView>(id.tvDropStopTime).typeface, Typeface.BOLD)
            itemView.findViewById<RecyclerView>(id.rvBusTimings).layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)

            itemView.findViewById<AppCompatTextView>(id.tvViewStops).setOnClickListener {
                // bindingAdapterPosition can be -1 while an update is pending, and can exceed a
                // list shortened by setRoutes, so both bounds are checked before calling back.
                val pos = bindingAdapterPosition
                routes?.let {
                    if (pos >= 0 && pos < it.size) {
                        callback.onViewStops(pos, it[pos])
                    }
                }
            }

            itemView.findViewById<AppCompatButton>(id.btnSelectSeats).setOnClickListener {
                val pos = bindingAdapterPosition
                routes?.let {
                    if (pos >= 0 && pos < it.size) {
                        callback.onSelectSeats(pos, it[pos])
                    }
                }
            }
        }

        /**
         * A null slotsItemChangeIndex means a full bind. Any non-null value only refreshes the
         * existing timings adapter, and the value itself is not otherwise used.
         */
        fun bindRoute(position: Int, routeData: RouteData, slotsItemChangeIndex: Int? = null) {
            itemView.findViewById<TextView>(id.tvRouteId).text = itemView.context.getString(R.string.shuttle_screen_tv_hash_format, routeData.routeId.toString())
            // The nearest tag depends only on list order: the route at index 0 gets it.
            itemView.findViewById<TextView>(id.tvNearestTag).visibility = if(position == 0) View.VISIBLE else View.GONE
            // A route with no fare or no amount shows 0.0 formatted in the callback's currency.
            itemView.findViewById<TextView>(id.tvRouteFare).text = Utils.formatCurrencyAmount(callback.getCurrency(), routeData.fare?.amount?: 0.0)
            itemView.findViewById<TextView>(id.tvSlotDate).text = callback.getSlotDate()

            setStopTimes(
                routeData,
                itemView.findViewById(id.tvPickupStopTime),
                itemView.findViewById(id.tvDropStopTime)
            )

            // Walking minutes default to 5 when the callback has no pickup coordinate. Otherwise
            // they are measured from the user's pickup to the route's pickup stop.
            var minPickupWalkingTime = 5
            callback.getPickupLatLng()?.let { pickupLatLng ->  minPickupWalkingTime = UtilsKt.walkingTimeMinutes(itemView.context, pickupLatLng, routeData.getPickupLatLng())}
            var minDropWalkingTime = 5
            // Drop walking is measured in the other direction, from the route's drop stop to the
            // user's drop point.
            callback.getDropLatLng()?.let { dropLatLng ->  minDropWalkingTime = UtilsKt.walkingTimeMinutes(itemView.context, routeData.getDropLatLng(), dropLatLng)}

            itemView.findViewById<AppCompatTextView>(id.tvPickupWalk).text = itemView.context.getString(R.string.shuttle_screen_tv_walk_min_from_address_format, minPickupWalkingTime.toString(), callback.getFromAddress())

            // The stop name is preferred, and the address is used when the name is null or empty.
            itemView.findViewById<AppCompatTextView>(id.tvPickupStopAddress).text = if(!TextUtils.isEmpty(routeData.pickupStopName)) routeData.pickupStopName else routeData.pickupStopAddress
            itemView.findViewById<AppCompatTextView>(id.tvDropStopAddress).text = if(!TextUtils.isEmpty(routeData.dropStopName)) routeData.dropStopName else routeData.dropStopAddress

            itemView.findViewById<AppCompatTextView>(id.tvDropWalk).text = itemView.context.getString(R.string.shuttle_screen_tv_walk_min_to_address_format, minDropWalkingTime.toString(), callback.getToAddress())

            // The label must be set before appendBoldText, because appending adds to the current
            // text. Setting the label after it would wipe the bold value.
            itemView.findViewById<AppCompatTextView>(id.tvNoOfStops).text = itemView.context.getString(R.string.shuttle_screen_tv_no_of_stops)
            itemView.findViewById<AppCompatTextView>(id.tvNoOfStops).appendBoldText(routeData.numberOfStops.toString())
            itemView.findViewById<AppCompatTextView>(id.tvDuration).text = itemView.context.getString(R.string.shuttle_screen_tv_duration_colon)
            itemView.findViewById<AppCompatTextView>(id.tvDuration).appendBoldText(routeData.duration.toString() + " " +  itemView.context.getString(R.string.mins))

            val slots = routeData.getSortedSlots()
            if (slotsItemChangeIndex == null) {
                val rv = itemView.findViewById<RecyclerView>(id.rvBusTimings)

                // A holder recycled for another route keeps its adapter and only has its data
                // swapped through updateData.
                if (rv.adapter == null || timingsAdapter == null) {
                    timingsAdapter = RouteTimingsAdapter(slots, routeData, position, callback.getTimingsCallback())
                    rv.adapter = timingsAdapter
                } else {
                    timingsAdapter!!.updateData(slots, routeData, position)
                }
            } else {
                // If this holder has never had a full bind, timingsAdapter is null and the partial
                // rebind does nothing.
                timingsAdapter?.notifyDataSetChanged()
            }

            // For example, 3 slots give "3 " followed by the bus-timings string, and an empty list
            // gives "No " followed by the same string.
            if(slots.size > 0){
                itemView.findViewById<AppCompatTextView>(id.tvNoOfBusTiming).text = slots.size.toString() + " " + itemView.context.getString(R.string.shuttle_screen_tv_bus_timings)
            } else{
                itemView.findViewById<AppCompatTextView>(id.tvNoOfBusTiming).text = "No " + itemView.context.getString(R.string.shuttle_screen_tv_bus_timings)
            }


        }

        /**
         * The selected slot comes from the callback. If its journey id is absent from this route's
         * sorted slots, the first sorted slot is used instead. If the route has no slots, the
         * unmatched selected slot is kept.
         */
        fun setStopTimes(routeData: RouteData, tvPickupStopTime: TextView, tvDropStopTime: TextView) {
            try {
                var selectedSlot = callback.getSelectedSlot(routeData)
                selectedSlot?.let { slot ->
                    val slots = routeData.getSortedSlots()

                    val matchingSlot = slots.firstOrNull { it.getJourneyId() == slot.getJourneyId() }

                    // Fall back to the first slot only when the selected one is no longer listed
                    if (matchingSlot == null && slots.size > 0) {
                        selectedSlot = slots[0]
                    }
                }

                // Only the first space-separated token of the selected date is kept, so any time
                // part it carries is dropped before the slot time is added.
                val newSelectedDate = callback.getSelectedDate().split(" ")[0]

                // Any failure from here on, including no selected slot or a date string without a
                // time part, is caught below and clears both time views.
                val timeStr = DateOperations.convertUtcToLocal(newSelectedDate + " " + selectedSlot!!.getTime() + ":00")
                // The converted string is expected to have a date, a space, then a time. Index 1
                // is the time part.
                val time: String = timeStr.split(" ")[1]

                // Seconds are dropped, so "09:30:00" becomes "09:30".
                val time24Str = time.split(":").let { it[0] + ":" + it[1] }
                // The drop time is the pickup time plus the route duration, or plus 30 minutes
                // when the duration is null.
                val dropTime24Str = DateOperations.addMinutesToTime(time24Str, routeData.duration?: 30)

                tvPickupStopTime.text = DateOperations.formatDisplayTime(time24Str)
                tvDropStopTime.text = DateOperations.formatDisplayTime(dropTime24Str)
            } catch (e: Exception) {
                e.printStackTrace()
                tvPickupStopTime.text = ""
                tvDropStopTime.text = ""
            }
        }
    }

    /**
     * Passing null clears the list. The full notifyDataSetChanged rebinds every visible card, and
     * each one gets a fresh full bind.
     */
    fun setRoutes(routeDataList: List<RouteData>?) {
        routes = routeDataList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return routes?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemLayoutView = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_shuttle_route, parent, false)
        return ViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The bounds check skips binding if a position outlives a shorter list.
        routes?.let { if (position < it.size) holder.bindRoute(position, it[position]) }
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Only the first payload is inspected. A non-empty payload list whose first item is not an
        // Int causes no rebind at all.
        if(payloads.isNotEmpty()) {
            if (payloads[0] is Int) {
                routes?.let { if (position < it.size) holder.bindRoute(position, it[position], payloads[0] as Int) }
            }
        } else {
            onBindViewHolder(holder, position)
        }
    }

    /**
     * The bold span covers all of the appended text and none of the text already in the view.
     */
    private fun TextView.appendBoldText(text: String) {
        val ssb = SpannableStringBuilder(text)
        ssb.setSpan(
            StyleSpan(Typeface.BOLD), // Span to add
            0, // Start of the span (inclusive)
            ssb.length, // End of the span (exclusive)
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        ) // Do not extend the span when text add later

        this.append(ssb)
    }

    /**
     * Supplies screen-level state that is read on every bind, and receives the card's click
     * events.
     */
    interface Callback {
        fun onViewStops(position: Int, routeData: RouteData)
        fun getPickupLatLng(): LatLng?
        fun getDropLatLng(): LatLng?
        fun onSelectSeats(position: Int, routeData: RouteData)
        /**
         * Read only when a holder creates its timings adapter, so a later change in the returned
         * callback does not reach adapters that already exist.
         */
        fun getTimingsCallback(): RouteTimingsAdapter.Callback
        /**
         * A null result makes setStopTimes fail on the non-null assertion and clear both time
         * views.
         */
        fun getSelectedSlot(routeData: RouteData): Slots?
        fun getSelectedDate(): String
        fun getCurrency(): String
        fun getFromAddress(): String
        fun getToAddress(): String
        fun getSlotDate(): String
    }

}
