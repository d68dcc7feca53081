/*
 * Supplies DiffUtil's item checks for UpcomingRide lists. Two rows count as the same ride only
 * when both engagementId and bookingId match, whatever the ride kind, and their content counts as
 * unchanged only when equals holds.
 */
package product.clicklabs.jugnoo.home.schedulerides

import androidx.recyclerview.widget.DiffUtil

/**
 * Tells the upcoming rides list which rows stand for the same ride: a scheduled ride by its
 * pickup id, a shuttle ride by its booking.
 */
object UpcomingRideDiffCallback {
    /**
     * JvmField exposes this to Java as a static field of the object.
     */
    @JvmField
    val callback = object : DiffUtil.ItemCallback<UpcomingRide>() {
        override fun areItemsTheSame(oldItem: UpcomingRide, newItem: UpcomingRide): Boolean =
            oldItem.engagementId == newItem.engagementId && oldItem.bookingId == newItem.bookingId

        override fun areContentsTheSame(oldItem: UpcomingRide, newItem: UpcomingRide): Boolean = oldItem == newItem
    }
}
