/*
 * Binds each ride in the shared list to a row and chooses its button. A ride with engagement info
 * offers cancel, handing the engagement id to onCancelRequest. Other rides offer book, enabled
 * only when seats are left. Booking reads the ride request through the rideRequest supplier when
 * the button is clicked, then packs a booking request and the ride into a bundle and starts the
 * request activity for a result.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.adapters

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.CircleTransform
import com.squareup.picasso.Picasso
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.activities.CustomerCarPoolRequestActivity
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.fragment.OnGoingRidesFragment
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.request.BookOnGoingRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.request.OnGoingRidesRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.response.OnGoingRideCore
import product.clicklabs.jugnoo.utils.CarPoolingStatusUtils
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * One row per driver's ride: the driver, the route, the time, the seats left and the fare. "Book"
 * opens the seat request for the ride with the rider's current ride request; a ride the rider has
 * already asked on shows the request's status and "Cancel".
 */
class OnGoingRecycleViewAdapters(private val rides: ArrayList<OnGoingRideCore>,
                                 private val rideRequest: () -> OnGoingRidesRequest?,
                                 private val onCancelRequest: (Int) -> Unit) :
        RecyclerView.Adapter<OnGoingRecycleViewAdapters.RideViewHolder>() {

    class RideViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RideViewHolder =
            RideViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ongoing_ride, parent, false))

    override fun getItemCount(): Int = rides.size

    override fun onBindViewHolder(holder: RideViewHolder, position: Int) {
        val ride = rides[position]
        val row = holder.itemView
        val context = row.context
        row.findViewById<TextView>(R.id.tv_driver_name).text = ride.driverInfo.name
        row.findViewById<TextView>(R.id.tv_rating).text = ride.driverInfo.rating.toString()
        row.findViewById<TextView>(R.id.tv_pickup_location).text = ride.pickupLocation.address
        row.findViewById<TextView>(R.id.tv_destination).text = ride.dropLocation.address
        row.findViewById<TextView>(R.id.tv_date_time).text = ride.dateTime
        row.findViewById<TextView>(R.id.tv_no_seats).text = context.getString(R.string.carpool_screen_tv_seats_left_format, ride.seatsAvailable)
        row.findViewById<TextView>(R.id.tv_fare).text = Utils.formatCurrencyAmount(null, ride.fare)
        val image = row.findViewById<ImageView>(R.id.iv_driver)
        // An empty URL cancels any pending load into this recycled image before the placeholder is
        // set, so a late picture for an earlier row cannot replace it.
        if (ride.driverInfo.imageUrl.isNotEmpty())
            Picasso.with(context).load(ride.driverInfo.imageUrl).transform(CircleTransform()).into(image)
        else {
            Picasso.with(context).cancelRequest(image)
            image.setImageResource(R.drawable.placeholder_img)
        }

        val book = row.findViewById<Button>(R.id.bt_book)
        val status = row.findViewById<TextView>(R.id.tv_request_status)
        val engagement = ride.engagementInfo
        // Both branches set visibility, text, enabled state and listener, since a recycled row
        // keeps whatever the previous ride set.
        if (engagement != null) {
            status.visibility = View.VISIBLE
            status.text = CarPoolingStatusUtils.getStatusText(engagement.status, context)
            book.setText(R.string.dialog_cancel)
            book.isEnabled = true
            book.setOnClickListener { onCancelRequest(engagement.engagementId) }
        } else {
            status.visibility = View.GONE
            book.setText(R.string.carpool_screen_tv_book)
            // With zero seats left the button is disabled, so openSeatRequest is never reached for
            // a full ride.
            book.isEnabled = ride.seatsAvailable > 0
            book.setOnClickListener { openSeatRequest(context as Activity, ride) }
        }
    }

    /**
     * The seat request screen for this ride, for result 401 so the hub closes after a booking. It
     * needs the rider's pickup and drop, which "Find a ride" or the filters set.
     */
    private fun openSeatRequest(activity: Activity, ride: OnGoingRideCore) {
        // The request is read at click time, not at bind time, so a pickup or drop chosen after
        // the list loaded is used.
        val request = rideRequest()
        // Both locations are required. If either is null, the user is told to pick them and
        // nothing opens.
        if (request?.pickup == null || request.drop == null) {
            Toast.makeText(activity, activity.getString(R.string.carpool_screen_alert_warning_pick_drop), Toast.LENGTH_LONG).show()
            return
        }
        // Seats booked are the wanted seats capped by the seats left: wanting 3 on a ride with 2
        // free books 2. With no seat count the booking asks for 1 seat, and with no gender it
        // sends 0.
        val booking = BookOnGoingRideRequest(ride.sessionId, request?.pickup, request?.drop,
                minOf(request?.seats ?: 1, ride.seatsAvailable), request?.gender ?: 0)
        val bundle = Bundle()
        // The bundle keys are class names, the booking under the fragment's and the ride under
        // this adapter's, and the receiving screen must read them back with the same keys.
        bundle.putSerializable(OnGoingRidesFragment::class.java.name, booking)
        bundle.putSerializable(OnGoingRecycleViewAdapters::class.java.name, ride)
        activity.startActivityForResult(Intent(activity, CustomerCarPoolRequestActivity::class.java)
                .putExtra(CustomerCarPoolRequestActivity::class.java.name, bundle), 401)
    }
}
