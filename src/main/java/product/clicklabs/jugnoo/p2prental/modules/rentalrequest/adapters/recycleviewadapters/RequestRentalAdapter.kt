/*
 * Binds pending rental requests to cards showing the renter, pickup address, time range, vehicle
 * and rating. Each card has Accept and Decline buttons that pass its request to
 * RequestedRentalRequestFragment. The adapter keeps a reference to the caller's list, so the
 * fragment must notify the adapter after adding or removing requests for positions and listeners
 * to stay aligned.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalrequest.adapters.recycleviewadapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.fragments.fragments.RequestedRentalRequestFragment
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.models.responses.RentalRequestItem
import product.clicklabs.jugnoo.utils.DateOperations
import product.customer.alfa.R

class RequestRentalAdapter(pRequestRentalList: ArrayList<RentalRequestItem>, pRequestedRentalRequestFragment: RequestedRentalRequestFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val requests = pRequestRentalList

    private val fragment = pRequestedRentalRequestFragment

    /**
     * @param holder is of type PendingRequestRentalViewHolder
     * @param position is of type Int
     */
    private fun bindPendingRequest(holder: PendingRequestRentalViewHolder, position: Int) {

        holder.view.findViewById<TextView>(id.tvCustomerName).text = requests[position].getUserName()
        holder.view.findViewById<TextView>(id.tvGender).text = requests[position].getGender().name
        holder.view.findViewById<TextView>(id.tvRequestedLocation).text = requests[position].getPickupAddress()
        holder.view.findViewById<TextView>(id.tvPickupTimeValue).text = DateOperations.formatDisplayDateTime(DateOperations.convertUtcToLocal(requests[position].getRequestedStartTime()))
        // The end time is prefixed with " - " so the pickup and drop fields read as one range.
        holder.view.findViewById<TextView>(id.tvDropTimeValue).text = " - ".plus(DateOperations.formatDisplayDateTime(DateOperations.convertUtcToLocal(requests[position].getRequestedEndTime())))
        holder.view.findViewById<TextView>(id.tvMakeModel).text = requests[position].makeModel
        holder.view.findViewById<TextView>(id.tvVehicleNumber).text = "(" + requests[position].getVehicleNo() + ")"
        holder.view.findViewById<TextView>(id.tvRating).text = requests[position].getRating().toString()

        // requests[position] is read when the button is pressed, using the position captured at
        // this bind. If the list shifts without a rebind, the click acts on whichever item now
        // sits at that index.
        holder.view.findViewById<Button>(id.btAccept).setOnClickListener {
            fragment.acceptRequest(requests[position])
        }

        holder.view.findViewById<Button>(id.btDecline).setOnClickListener {
            fragment.declineRequest(requests[position])
        }

    }

    /**
     * @param holder is of type RecyclerView.ViewHolder
     * @param position is of type Int
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Only one holder type is ever created, so every holder is bound as a pending request.
        when (holder) {

            is PendingRequestRentalViewHolder -> {
                bindPendingRequest(holder, position)
            }

        }

    }

    /**
     * return PendingRequestRentalViewHolder
     * @param parent :  ViewGroup
     * @param viewType
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // attachToRoot is false because the RecyclerView adds the view itself. viewType is unused
        // because all rows share one layout.
        return PendingRequestRentalViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_view_pending_rental_request, parent, false))

    }

    /**
     * @return Int : list size
     */
    override fun getItemCount(): Int {
        return requests.size
    }

}
