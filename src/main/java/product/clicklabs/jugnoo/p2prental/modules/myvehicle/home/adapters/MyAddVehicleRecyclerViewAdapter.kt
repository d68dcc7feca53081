/*
 * Shows the owner's vehicles as rows with name, photo, verification state and a listing toggle
 * button. Each bind sets the title, loads the photo with Picasso, styles the button from the
 * verification and listing states, and attaches click listeners. Tapping a row opens the
 * add-vehicle form for vehicles that are not approved. Tapping the button either asks the hosting
 * MyVehiclesFragment to confirm disabling or opens the enable form. Views are looked up with
 * findViewById on every bind.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.adapters

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import java.util.ArrayList
import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.activities.AddVehiclesFormListActivity
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.activities.EnableVehiclesFormListActivity
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.fragments.MyVehiclesFragment
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.models.response.ListingItemResponse
import product.clicklabs.jugnoo.p2prental.utiles.P2PStatuses
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

/**
 * onCreateViewHolder creates only AddVehicleViewHolder, so the type check in onBindViewHolder
 * passes for every holder this adapter creates.
 */
class MyAddVehicleRecyclerViewAdapter(pListOfAddedVehicle: ArrayList<ListingItemResponse>, pFragment: Fragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AddVehicleViewHolder) {
            bindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_added_vehicle, parent, false)
        return AddVehicleViewHolder(view)
    }


    override fun getItemCount(): Int {
        // The count reads the same ArrayList passed in, so changes the caller makes to that list
        // show up after a notify call.
        return listOfAddedVehicles.size
    }

    private fun bindViewHolder(holder: AddVehicleViewHolder, position: Int) {
        holder.view.findViewById<TextView>(id.tvvehicleName).setTypeface(Fonts.defaultTypeface(holder.view.context), Typeface.BOLD)
        holder.view.findViewById<TextView>(id.tvvehicleName).text = listOfAddedVehicles[position].brand + " " + listOfAddedVehicles[position].modelName
        loadVehicleImage(position, holder)
        updateEnableButton(position, holder)
        setClickListeners(position, holder)
    }

    private fun updateEnableButton(position: Int, holder: AddVehicleViewHolder) {
        holder.view.findViewById<Button>(id.btEnableVehicle).setTypeface(Fonts.defaultTypeface(holder.view.context), Typeface.BOLD)
        // verificationStatus is compared with the enum's ordinal, so reordering the
        // VerificationStatus constants changes which vehicles count as approved.
        if (listOfAddedVehicles[position].verificationStatus != null &&
                listOfAddedVehicles[position].verificationStatus == P2PStatuses.VerificationStatus.APPROVED.ordinal) {

            holder.view.findViewById<Button>(id.btEnableVehicle).isEnabled = true
            holder.view.findViewById<Button>(id.btEnableVehicle).alpha = 1f
            holder.view.findViewById<TextView>(id.tvStatusValue).text = holder.view.context.getString(R.string.rental_screen_tv_verified)
            holder.view.findViewById<TextView>(id.tvStatusValue).setTextColor(Color.parseColor("#25cd51"))
        } else {
            // A disabled button gets no clicks, so unapproved vehicles can never reach
            // onEnableButtonClick from the button.
            holder.view.findViewById<Button>(id.btEnableVehicle).isEnabled = false
            holder.view.findViewById<Button>(id.btEnableVehicle).alpha = .5f
            holder.view.findViewById<TextView>(id.tvStatusValue).text = holder.view.context.getString(R.string.rental_screen_tv_approval_pending)
            holder.view.findViewById<TextView>(id.tvStatusValue).setTextColor(Color.parseColor("#fca108"))
        }
        // isSessionValid() returns an Int matched against LISTINGSTATUS ordinals. For any other
        // value the text and icon are left alone, so a recycled row keeps whatever it showed
        // before.
        if (listOfAddedVehicles[position].isSessionValid() == P2PStatuses.LISTINGSTATUS.LISTING_ENABLED.ordinal) {
            holder.view.findViewById<Button>(id.btEnableVehicle).text = holder.view.context.resources.getString(R.string.rental_screen_tv_disable_listing)
            holder.view.findViewById<Button>(id.btEnableVehicle).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_enable_listing, 0, 0, 0)
        } else if (listOfAddedVehicles[position].isSessionValid() == P2PStatuses.LISTINGSTATUS.LISTING_DISABLED.ordinal) {
            holder.view.findViewById<Button>(id.btEnableVehicle).text = holder.view.context.resources.getString(R.string.rental_screen_tv_enable_listing)
            holder.view.findViewById<Button>(id.btEnableVehicle).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_enable_listing, 0, 0, 0)
        }
    }

    private var listOfAddedVehicles: ArrayList<ListingItemResponse> = pListOfAddedVehicle
    /**
     * Used only to reach confirmDisableVehicle when the host is a MyVehiclesFragment.
     */
    private var fragment: Fragment = pFragment

    private fun setClickListeners(position: Int, holder: AddVehicleViewHolder) {
        // Listeners are replaced on every bind, so a recycled row acts on its new position rather
        // than its old one.
        holder.view.setOnClickListener {
            openAddVehicleForm(position, holder)
        }
        holder.view.findViewById<Button>(id.btEnableVehicle).setOnClickListener {
            onEnableButtonClick(position, holder)
        }
    }

    private fun loadVehicleImage(position: Int, holder: AddVehicleViewHolder) {
        // A null or empty image URL falls back to loading the bundled front-view drawable.
        if (!listOfAddedVehicles[position].vehicleImage.isNullOrEmpty()) {
            Picasso.with(holder.view.context).load(listOfAddedVehicles[position].vehicleImage)
                    .placeholder(R.drawable.ic_front_view)
                    .into(holder.view.findViewById<ImageView>(id.ivVehicle))
        } else {
            Picasso.with(holder.view.context).load(R.drawable.ic_front_view)
                    .placeholder(R.drawable.ic_front_view)
                    .into(holder.view.findViewById<ImageView>(id.ivVehicle))
        }
    }

    // Only vehicles that are not yet approved can be edited in the add form
    private fun openAddVehicleForm(position: Int, holder: AddVehicleViewHolder) {
        if (listOfAddedVehicles[position].verificationStatus == null ||
                listOfAddedVehicles[position].verificationStatus != P2PStatuses.VerificationStatus.APPROVED.ordinal) {
            val intent = Intent(holder.view.context, AddVehiclesFormListActivity::class.java)
            // The listing is stored under the target activity's simple class name, so the
            // receiving activity must read it with that same key.
            intent.putExtra(AddVehiclesFormListActivity::class.java.simpleName, listOfAddedVehicles[position])
            // The context is cast to Activity for the shared-element transition, with the whole
            // row as the shared view. A non-Activity context would throw ClassCastException.
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(holder.view.context as Activity, holder.view, holder.view.context.getString(R.string.transition_cancelled_too_many_rides))
            ContextCompat.startActivity(holder.view.context, intent, options.toBundle())
        }
    }

    private fun onEnableButtonClick(position: Int, holder: AddVehicleViewHolder) {
        // For an enabled listing, disabling goes through the fragment's confirmation. If the host
        // is not a MyVehiclesFragment, the tap does nothing.
        if (listOfAddedVehicles[position].isSessionValid() == P2PStatuses.LISTINGSTATUS.LISTING_ENABLED.ordinal) {
            if (fragment is MyVehiclesFragment) {
                (fragment as MyVehiclesFragment).confirmDisableVehicle(listOfAddedVehicles[position])
            }
        } else if (listOfAddedVehicles[position].isSessionValid() == P2PStatuses.LISTINGSTATUS.LISTING_DISABLED.ordinal) {
            val intent = Intent(holder.view.context, EnableVehiclesFormListActivity::class.java)
            intent.putExtra(EnableVehiclesFormListActivity::class.java.simpleName, listOfAddedVehicles[position])
            // Here the button, not the row, is the shared element of the transition into the
            // enable form.
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(holder.view.context as Activity, holder.view.findViewById<Button>(id.btEnableVehicle), holder.view.context.getString(R.string.transition_cancelled_too_many_rides))
            ContextCompat.startActivity(holder.view.context, intent, options.toBundle())
        }

    }
}
