/*
 * Adapts a list of RequestInfo entries to ride-request rows, each with accept and cancel buttons.
 * Each bind sets the text fields and the shuffle badge, formats the fare with the globally held
 * currency, and enables accept only when seats remain. It also loads a circular rider photo with
 * Picasso. The button listeners reach the hosting PoolRides activity, look for a RequestedRides
 * fragment among child fragments, and call its viewModel. Each call carries the user's access
 * token and the row's engagement id.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.CircleTransform
import com.squareup.picasso.Picasso

import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.carpool.poolride.activities.common.activities.PoolRides
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.fragment.RequestedRides
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.request.AcceptRequestedRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.request.CancelRequestedRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.response.RequestInfo
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * The adapter keeps the caller's list by reference, so changes to that list appear only after the
 * caller notifies the adapter.
 */
class RequestedRecycleViewAdapters(private val requestInfos : ArrayList<RequestInfo>): RecyclerView.Adapter<ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view= LayoutInflater.from(parent.context).inflate(R.layout.foreground_requested_itemview,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return requestInfos.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // userInfo.rating is forced non-null, so a request with no rating throws during binding
        // rather than showing blank text.
        holder.itemView.findViewById<TextView>(id.tv_driver_name)?.text=requestInfos[position]?.userInfo?.name
        holder.itemView.findViewById<TextView>(id.tv_rating)?.text=requestInfos[position].userInfo?.rating!!.toString()
        holder.itemView.findViewById<TextView>(id.tv_destination)?.text=requestInfos[position].dropLocation.address
        holder.itemView.findViewById<TextView>(id.tv_pickup_location)?.text=requestInfos[position].pickupLocation.address
        holder.itemView.findViewById<TextView>(id.tv_no_seats)?.text=requestInfos[position].noOfSeats.toString()
        var isEligibleForSurge: Int?
        isEligibleForSurge = requestInfos[position].shuffleRide
        // The value 0 hides the badge and 1 shows it. Any other value, null included, leaves
        // whatever visibility the recycled view already had.
        when (isEligibleForSurge) {
            0 -> holder.itemView.findViewById<View>(id.tvShuffleRide)?.visibility =
                View.GONE
            1 -> holder.itemView.findViewById<View>(id.tvShuffleRide)?.visibility =
                View.VISIBLE
        }
        // When there is no global data or currency, the fare text is left untouched, so a recycled
        // row can show an earlier row's fare.
        if (Data.autoData != null
            && Data.autoData!!.currency != null
        ) {
            holder.itemView.findViewById<TextView>(id.tv_fare)?.text=Utils.formatCurrencyAmount(Data.autoData!!.currency,
                                                                                requestInfos[position].fare
            )
        }
        // The button is enabled only for a positive count. For example, 2 enables it, while 0 or
        // the -1 value disables it and greys it out. A null count passes the first test, and the
        // forced unwrap then throws.
        if (requestInfos[position].availableSeats != -1 && requestInfos[position].availableSeats!!>0){
            holder.itemView.findViewById<Button>(id.bt_accept)?.isEnabled=true
            holder.itemView.findViewById<Button>(id.bt_accept)?.setBackgroundResource(R.drawable.button_theme_selector)
        }
        else{
            holder.itemView.findViewById<Button>(id.bt_accept)?.isEnabled=false
            holder.itemView.findViewById<Button>(id.bt_accept)?.setBackgroundResource(R.drawable.button_grey)
        }
        // An empty image URL falls back to the bundled placeholder, which gets the same circular
        // crop.
        if (requestInfos[position].userInfo.imageUrl.length>0)
            Picasso.with(holder.itemView.context).load(requestInfos[position].userInfo.imageUrl).transform(CircleTransform()).into(holder.itemView.findViewById<ImageView>(id.iv_rider))
        else
            Picasso.with(holder.itemView.context).load(R.drawable.placeholder_img).transform(CircleTransform()).into(holder.itemView.findViewById<ImageView>(id.iv_rider))

        holder.itemView.findViewById<Button>(id.bt_accept)?.setOnClickListener {
            try {
                // Accept expects the context to be a PoolRides activity and RequestedRides to be a
                // child of the first top-level fragment. A failed cast or a null access token or
                // engagementId throws, and the empty catch turns the tap into a no-op.
                if (!(holder.itemView.context as PoolRides).isFinishing && ((holder.itemView.context as PoolRides)).supportFragmentManager?.fragments?.isNotEmpty()==true && ((holder.itemView.context as PoolRides)).supportFragmentManager?.fragments?.firstOrNull()?.childFragmentManager?.fragments?.isNotEmpty()==true) {
                (((holder.itemView.context as PoolRides)).supportFragmentManager?.fragments?.firstOrNull()?.childFragmentManager?.fragments?.filterIsInstance<RequestedRides>()!!.first()).viewModel.acceptRequestedRide(AcceptRequestedRideRequest(
                    pAccessToken = Data.userData?.accessToken!!, pEngagementId = requestInfos[position].engagementInfo?.engagementId!!.toString()), true)
                }
            }
            catch (e:Exception){

            }
        }

        // The cancel listener searches the children of the last top-level fragment, while accept
        // uses the first. If there is no RequestedRides, first() throws, and the empty catch
        // swallows it.
        holder.itemView.findViewById<Button>(id.bt_cancel)?.setOnClickListener {
            try {
                if (!(holder.itemView.context as PoolRides).isFinishing && ((holder.itemView.context as PoolRides)).supportFragmentManager?.fragments?.isNotEmpty()==true && ((holder.itemView.context as PoolRides)).supportFragmentManager?.fragments?.lastOrNull()?.childFragmentManager?.fragments?.isNotEmpty()==true) {
                    val fragment = (((holder.itemView.context as PoolRides)).supportFragmentManager?.fragments?.lastOrNull()?.childFragmentManager?.fragments?.filterIsInstance<RequestedRides>()!!.first())
                    // The isAdded check stops the cancel call from reaching a fragment that has
                    // been detached from its activity.
                    if (fragment!=null&&fragment.isAdded)
                    fragment.viewModel.cancelRequestedRide(CancelRequestedRideRequest(
                    pAccessToken = Data.userData?.accessToken!!, pEngagementId = requestInfos[position].engagementInfo?.engagementId!!.toString()), true)
                }
            }
            catch (e:Exception){

            }
        }
    }
}
