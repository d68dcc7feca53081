/*
 * A RecyclerView adapter that shows one row per entry of the list it is given and inflates
 * item_view_gift_ride_contact for every row. Rows are bound through bindContactItem only when the
 * holder is a GiftRideContactListViewHolder.
 */
package product.clicklabs.jugnoo.giftride.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import product.customer.alfa.R

class GiftRideContactListAdapter(pAdditionalFields: ArrayList<Any>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the list passed to the constructor by reference, so getItemCount reflects later
     * changes to that list once the adapter is notified.
     */
    private val additionalFields: ArrayList<Any>

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound, though onCreateViewHolder ignores viewType
        // and always creates a GiftRideContactListViewHolder.
        when (holder) {
            is GiftRideContactListViewHolder -> bindContactItem(holder, position)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_view_gift_ride_contact, parent, false
        )
        return GiftRideContactListViewHolder(view)

    }

    override fun getItemCount(): Int {
        return additionalFields.size
    }

    /**
     * used to add additional fields
     * */
    init {
        this.additionalFields = pAdditionalFields
    }

    private fun bindContactItem(
        pHolder: GiftRideContactListViewHolder,
        pPosition: Int
    ) {

    }
}
