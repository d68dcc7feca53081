/*
 * Draws the add-vehicle steps as a vertical timeline and opens a step's screen through the
 * navigation graph. Each row's look and clickability come from its own workingStatus and the
 * previous row's, compared with the ordinals of DocumentStatus. Only positions 0 and 1 have a
 * destination, so a click on any later row does nothing. Navigation works only when the row's
 * context is AddVehiclesFormListActivity, whose nav host has the id container.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.activities.AddVehiclesFormListActivity
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.views.FormListsModel
import product.clicklabs.jugnoo.p2prental.utiles.P2PStatuses.DocumentStatus
import product.customer.alfa.R

class AddVehicleFormListRecyclerViewAdapter(private val formLists: ArrayList<FormListsModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_added_form_vehicle, parent, false)
        return AddVehicleViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AddVehicleViewHolder) {
            bindItem(holder, position)
        }
    }

    override fun getItemCount(): Int {
        return formLists.size
    }

    private fun bindItem(pHolder: AddVehicleViewHolder, pPosition: Int) {
        pHolder.containerView.findViewById<TextView>(id.tvFormStepName).text = formLists[pPosition].name
        // Reset on every bind, and nothing here makes the error icon visible.
        pHolder.containerView.findViewById<ImageView>(id.ivError).visibility = View.INVISIBLE
        bindStatusIcons(pPosition, pHolder)
        updateItemEnabled(pPosition, pHolder)
        setItemClickListener(pHolder, pPosition)
    }

    private fun updateItemEnabled(pPosition: Int, pHolder: AddVehicleViewHolder) {
        // A row is active when it is next in line, meaning the previous row is uploaded and this
        // one is not. For statuses [UPLOADED, NOT_UPLOADED], row 1 gets alpha 1.0 and row 0,
        // already done, is dimmed to 0.5.
        if (pPosition > 0 && formLists[pPosition - 1].workingStatus == DocumentStatus.UPLOADED.ordinal && formLists[pPosition].workingStatus == DocumentStatus.NOT_UPLOADED.ordinal) {
            pHolder.containerView.isEnabled = true
            pHolder.containerView.alpha = 1.0f
        } else {
            pHolder.containerView.isEnabled = false
            pHolder.containerView.alpha = 0.5F
            // The first row has no previous step, so it is re-enabled here whenever it is still
            // not uploaded.
            if (pPosition == 0 && formLists[pPosition].workingStatus == DocumentStatus.NOT_UPLOADED.ordinal) {
                pHolder.containerView.isEnabled = true
                pHolder.containerView.alpha = 1.0f
            }
        }
    }

    private fun bindStatusIcons(pPosition: Int, pHolder: AddVehicleViewHolder) {
        // Connector lines are hidden at both ends so the timeline starts at the first row and
        // stops at the last.
        if (pPosition == 0) {
            pHolder.containerView.findViewById<ImageView>(id.ivLineTop).visibility = View.GONE
        } else {
            pHolder.containerView.findViewById<ImageView>(id.ivLineTop).visibility = View.VISIBLE
        }
        if (pPosition == formLists.size - 1) {
            pHolder.containerView.findViewById<ImageView>(id.ivLineBottom).visibility = View.GONE
        } else {
            pHolder.containerView.findViewById<ImageView>(id.ivLineBottom).visibility = View.VISIBLE
        }
        if (formLists[pPosition].workingStatus == DocumentStatus.UPLOADED.ordinal) {
            pHolder.containerView.findViewById<ImageView>(id.ivVehicle).setBackgroundResource(R.drawable.ic_check_ptp_radio)
        } else {
            pHolder.containerView.findViewById<ImageView>(id.ivVehicle).setBackgroundResource(R.drawable.ic_uncheck_ptp_radio)
        }
        // The last row shows as checked once the row before it is uploaded, even if its own status
        // is not. With [UPLOADED, NOT_UPLOADED], both rows show the check icon.
        if (pPosition > 0 && pPosition == formLists.size - 1 && formLists[pPosition - 1].workingStatus == DocumentStatus.UPLOADED.ordinal) {
            pHolder.containerView.findViewById<ImageView>(id.ivVehicle).setBackgroundResource(R.drawable.ic_check_ptp_radio)
        }
    }

    private fun setItemClickListener(pHolder: AddVehicleViewHolder, pPosition: Int) {
        // A step opens only when it is the first one or the previous step is uploaded
        pHolder.containerView.setOnClickListener {
            // This test reads neither the row's own status nor the enabled flag set in
            // updateItemEnabled.
            if (pPosition == 0) {
                handleItemSelected(pPosition, pHolder)
            } else if (pPosition > 0 && formLists[pPosition - 1].workingStatus == DocumentStatus.UPLOADED.ordinal) {
                handleItemSelected(pPosition, pHolder)
            }
        }
    }

    fun handleItemSelected(pPosition: Int, pHolder: AddVehicleViewHolder) {
        // The position alone picks the destination action, so the order of steps in formLists must
        // match these actions.
        when (pPosition) {

            0 -> {
                navigateToStep(pHolder, pPosition, R.id.action_add_vehicle_form_list_fragment_to_add_vehicle_information_form_list_fragment)
            }
            1 -> {
                navigateToStep(pHolder, pPosition, R.id.action_add_vehicle_form_list_fragment_to_upload_document_form_list_fragment)
            }
        }
    }

    private fun navigateToStep(pHolder: AddVehicleViewHolder, pPosition: Int, pNextLayout: Int) {
        // When the context is any other type, the click is ignored.
        if (pHolder.itemView.context is AddVehiclesFormListActivity) {
            Navigation.findNavController(pHolder.itemView.context as AddVehiclesFormListActivity, R.id.container).navigate(pNextLayout)
        }
    }
}
