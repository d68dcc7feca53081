/*
 * Binds confirmed rental requests to cards in a RecyclerView. Each card shows the renter, the
 * pickup address, a start–end time range, the vehicle and the rating. A cancel button appears only
 * for paid or rental-accepted requests, and its clicks go back to the owning fragment when that
 * fragment is a ConfirmRequestFragment. The adapter keeps a reference to the caller's ArrayList
 * rather than a copy, so the caller must notify the adapter after changing that list.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalrequest.adapters.recycleviewadapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.fragments.fragments.ConfirmRequestFragment
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.models.responses.RentalRequestItem
import product.clicklabs.jugnoo.p2prental.utiles.P2PStatuses
import product.clicklabs.jugnoo.utils.DateOperations
import product.customer.alfa.R

class ConfirmRequestRentalAdapter(pFragment: Fragment, pRequestRentalList: ArrayList<RentalRequestItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val fragment = pFragment

    private val requestList = pRequestRentalList

    /**
     * @param holder is of type ConfirmRequestRentalViewHolder
     * @param position is of type Int
     */
    private fun bindConfirmRequest(holder: ConfirmRequestRentalViewHolder, position: Int) {

        holder.view.findViewById<TextView>(id.tvCustomerName).text = requestList[position].getUserName()
        holder.view.findViewById<TextView>(id.tvGender).text = requestList[position].getGender().name
        holder.view.findViewById<TextView>(id.tvRequestedLocation).text = requestList[position].getPickupAddress()
        // Both times pass through DateOperations.convertUtcToLocal before display formatting.
        holder.view.findViewById<TextView>(id.tvPickupTimeValue).text = DateOperations.formatDisplayDateTime(DateOperations.convertUtcToLocal(requestList[position].getRequestedStartTime()))
        // The end time gets a leading " - " so the pickup and drop fields read as one range, for
        // example "<start>" followed by " - <end>".
        holder.view.findViewById<TextView>(id.tvDropTimeValue).text = " - ".plus(DateOperations.formatDisplayDateTime(DateOperations.convertUtcToLocal(requestList[position].getRequestedEndTime())))
        holder.view.findViewById<TextView>(id.tvMakeModel).text = requestList[position].makeModel
        // The vehicle number is wrapped in parentheses so it reads as a suffix to the make and
        // model text, for example "(<number>)".
        holder.view.findViewById<TextView>(id.tvVehicleNumber).text = "(" + requestList[position].getVehicleNo() + ")"
        holder.view.findViewById<TextView>(id.tvRating).text = requestList[position].getRating().toString()
        val engagementStatus = requestList.get(position).getEngagementStatus()
        // PAID and ACCEPTED_BY_RENTAL both show cancel. The explicit GONE branch matters because a
        // recycled view keeps the visibility that was set for an earlier row.
        if (engagementStatus.equals(P2PStatuses.EngagementStatus.PAID.pEngagementStatus)) {
            holder.view.findViewById<Button>(id.btCancelRide).visibility = View.VISIBLE
        } else if (engagementStatus.equals(P2PStatuses.EngagementStatus.ACCEPTED_BY_RENTAL.pEngagementStatus)) {
            holder.view.findViewById<Button>(id.btCancelRide).visibility = View.VISIBLE
        } else {
            holder.view.findViewById<Button>(id.btCancelRide).visibility = View.GONE
        }

        // The listener captures the bound position and looks up the item when the click happens,
        // and each new bind replaces the listener. A click does nothing when the fragment is not a
        // ConfirmRequestFragment.
        holder.view.findViewById<Button>(id.btCancelRide).setOnClickListener {
            if (fragment is ConfirmRequestFragment)
                fragment.onCancelClicked(position, requestList.get(position))
        }

    }

    /**
     * @param holder is of type RecyclerView.ViewHolder
     * @param position is of type Int
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // onCreateViewHolder only creates ConfirmRequestRentalViewHolder, so every holder takes
        // this branch.
        when (holder) {

            is ConfirmRequestRentalViewHolder -> {
                bindConfirmRequest(holder, position)
            }

        }

    }

    /**
     * return ConfirmRequestRentalViewHolder
     * @param parent :  ViewGroup
     * @param viewType
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // viewType is ignored because every row uses one layout. parent supplies the layout
        // params, but attachToRoot is false because the RecyclerView attaches the view itself.
        return ConfirmRequestRentalViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_view_confirm_rental_request, parent, false))

    }
    override fun getItemCount(): Int {
        return requestList.size
    }

}
