/*
 * Shows a list of form steps, each row giving the step name and an error or check icon picked from
 * the step's document status, and a tap on a row opens the document upload screen for that step.
 * onCreateViewHolder inflates the row layout and onBindViewHolder fills it through bindFormItem.
 * bindFormItem hides the error icon first, lets updateStatusIcons decide the icons, and then
 * attaches the click listener. A tap navigates only when the row's context is
 * UploadTripVehiclesDocumentListActivity, and it passes the list entry at that position as the
 * navigation argument.
 */
package product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.addvehicle.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.activities.UploadTripVehiclesDocumentListActivity
import product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.fragment.UploadTripDocumentsListFragmentDirections
import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.CarUploadImagesInformationFormListsModel
import product.clicklabs.jugnoo.p2prental.utiles.P2PStatuses
import product.customer.alfa.R

/**
 * Rows are bound straight from the list passed in, and getItemCount reads its size on each call.
 */
class AddVehicleFormListRecyclerViewAdapter(private val listOfAddedVehicles : ArrayList<CarUploadImagesInformationFormListsModel>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only AddVehicleViewHolder instances are filled; any other holder type is left as
        // inflated.
        if (holder is AddVehicleViewHolder){
            bindFormItem(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AddVehicleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_view_added_form_vehicle,parent,false))
    }

    private fun bindFormItem(addVehicleViewHolder: AddVehicleViewHolder, position: Int) {
        addVehicleViewHolder.containerView.findViewById<TextView>(id.tvFormStepName).text = listOfAddedVehicles[position].formStepName
        // Hiding the error icon first clears state left on a recycled row, because
        // updateStatusIcons only shows it again for REJECTED or NOT_UPLOADED.
        addVehicleViewHolder.containerView.findViewById<ImageView>(id.ivError).visibility = View.GONE

        updateStatusIcons(position, addVehicleViewHolder)
        bindPlaceholder(position, addVehicleViewHolder)
        setClickListener(addVehicleViewHolder, position)
    }

    private fun updateStatusIcons(position: Int, addVehicleViewHolder: AddVehicleViewHolder) {
        // Each branch changes only some icons, so the others keep their reset or earlier state:
        // REJECTED shows the error icon and leaves the vehicle image alone, and UPLOADED sets the
        // check background while the error icon stays hidden. A status that matches none of the
        // four changes nothing.
        val uploadingStatus = listOfAddedVehicles[position].documentStatus

        if (uploadingStatus == P2PStatuses.DocumentStatus.REJECTED.pDocumentStatus){
            addVehicleViewHolder.containerView.findViewById<ImageView>(id.ivError).visibility = View.VISIBLE
        }else if (uploadingStatus == P2PStatuses.DocumentStatus.APPROVED.pDocumentStatus){
            addVehicleViewHolder.containerView.findViewById<ImageView>(id.ivError).visibility = View.GONE
        }
        else if (uploadingStatus == P2PStatuses.DocumentStatus.UPLOADED.pDocumentStatus) {
            addVehicleViewHolder.containerView.findViewById<ImageView>(id.ivVehicle).setBackgroundResource(
                R.drawable.ic_check_ptp)
        }
        else if (uploadingStatus == P2PStatuses.DocumentStatus.NOT_UPLOADED.pDocumentStatus){
            addVehicleViewHolder.containerView.findViewById<ImageView>(id.ivError).visibility = View.VISIBLE
            addVehicleViewHolder.containerView.findViewById<ImageView>(id.ivVehicle).setBackgroundResource(R.drawable.circle_theme_size)
        }
    }

    private fun setClickListener(addVehicleViewHolder: AddVehicleViewHolder, position: Int) {
        // The lambda captures the position at bind time, so a tap passes on whatever entry sat at
        // that index when the row was last bound.
        addVehicleViewHolder.containerView.setOnClickListener {
            onItemClicked(position,addVehicleViewHolder)
        }
    }
    private fun bindPlaceholder(position: Int, addVehicleViewHolder: AddVehicleViewHolder) {
    }

    override fun getItemCount(): Int {
       return listOfAddedVehicles.size
    }

    private fun onItemClicked(position: Int,addVehicleViewHolder: AddVehicleViewHolder){
        navigateToDocuments(addVehicleViewHolder,position,R.id.action_upload_trip_form_list_fragment_to_Upload_Trip_Document_Fragment)
    }

    private fun navigateToDocuments(
        addVehicleViewHolder: RecyclerView.ViewHolder,
        position: Int,
        action_to_documents: Int
    ) {
        // The nav controller is looked up on the activity's container view, so from any other
        // context a tap does nothing.
        if (addVehicleViewHolder.itemView.context is UploadTripVehiclesDocumentListActivity){
            val controller = Navigation.findNavController((addVehicleViewHolder.itemView.context as UploadTripVehiclesDocumentListActivity), R.id.container)
            // The direction carries the tapped list entry as the argument that
            // UploadTripDocumentFragment reads through navArgs.
            val action =
                UploadTripDocumentsListFragmentDirections.actionUploadTripFormListFragmentToUploadTripDocumentFragment(listOfAddedVehicles[position])
            controller.navigate(action)
        }
    }
}
