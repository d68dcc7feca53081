/*
 * RecyclerView adapter that always shows a single card for one document model. It fills in the
 * document name and shows HTML instructions and a rejection reason only when they apply. It also
 * nests a two-column grid, whose UploadVehicleDocumentFormListRecyclerViewAdapter draws the
 * document's image slots. The fragment passed in is only handed on to that inner adapter, which
 * uses it for slot taps.
 */
package product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvenor.image.ui.SpacesItemDecoration
import com.mimevo.utils.Utils

import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.CarUploadImagesInformationFormListsModel
import product.clicklabs.jugnoo.p2prental.utiles.P2PStatuses.DocumentStatus
import product.customer.alfa.R

class UploadTripVehicleDocumentAdapter(
    pListOfAddedVehicle: CarUploadImagesInformationFormListsModel,
    pFragment: Fragment?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private lateinit var mUploadVehicleDocumentFormListRecyclerViewAdapter: UploadVehicleDocumentFormListRecyclerViewAdapter
    private val vehicleModel: CarUploadImagesInformationFormListsModel = pListOfAddedVehicle
    private val fragment: Fragment? = pFragment

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_item_view_add_documents, parent, false)
        return AddVehicleDocumentsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AddVehicleDocumentsViewHolder) {
            bindItem(holder, position)
        }
    }

    override fun getItemCount(): Int {
        // There is exactly one item, since the whole model is one card, so the bind helpers always
        // get position 0 and ignore it.
        return 1
    }

    private fun bindItem(pHolder: AddVehicleDocumentsViewHolder, pPosition: Int) {
        pHolder.view.findViewById<TextView>(id.tvDocumentName).text =
            vehicleModel.documentName
        bindInstructions(pPosition, pHolder)
        bindRejectedReason(pPosition, pHolder)
        bindDocumentList(pPosition, pHolder)
        // The decoration is added only when none exists, because onBindViewHolder can run again on
        // the same holder and each run would stack another 5-unit spacing.
        if (pHolder.view.findViewById<RecyclerView>(id.rvUploadDocumentFormListing).itemDecorationCount == 0)
        pHolder.view.findViewById<RecyclerView>(id.rvUploadDocumentFormListing)
            .addItemDecoration(
                SpacesItemDecoration(
                    5
                )
            )
    }

    private fun bindInstructions(pPosition: Int, pHolder: AddVehicleDocumentsViewHolder) {
        // Null and empty instructions both count as absent and hide the whole instructions block;
        // otherwise the text is parsed as HTML.
        if (vehicleModel.instructions.isNullOrEmpty().not()) {
            pHolder.view.findViewById<LinearLayout>(id.mLyInstructions).visibility =
                View.VISIBLE
            pHolder.view.findViewById<TextView>(id.tvInstructions).text =
                Utils.fromHtml(vehicleModel.instructions)
        } else {
            pHolder.view.findViewById<LinearLayout>(id.mLyInstructions).visibility = View.GONE
        }
    }

    private fun bindDocumentList(pPosition: Int, pHolder: AddVehicleDocumentsViewHolder) {
        // A new inner adapter is built on every bind and replaces this field, so the field always
        // refers to the adapter from the latest bind.
        mUploadVehicleDocumentFormListRecyclerViewAdapter =
            UploadVehicleDocumentFormListRecyclerViewAdapter(this.vehicleModel, fragment)

        // This is a two-column grid for the image slots; the inner adapter decides how many slots
        // appear.
        pHolder.view.findViewById<RecyclerView>(id.rvUploadDocumentFormListing).layoutManager =
            GridLayoutManager(
                pHolder.view.context,
                2
            )

        pHolder.view.findViewById<RecyclerView>(id.rvUploadDocumentFormListing).adapter =
            mUploadVehicleDocumentFormListRecyclerViewAdapter
    }

    private fun bindRejectedReason(pPosition: Int, pHolder: AddVehicleDocumentsViewHolder) {
        // The reason is shown only when the status string equals the REJECTED entry's
        // pDocumentStatus, formatted through a string resource; any other status hides the view.
        if (vehicleModel.documentStatus == DocumentStatus.REJECTED.pDocumentStatus) {
            pHolder.view.findViewById<TextView>(id.tvRejectedReason).apply {
                text = pHolder.view.context.getString(R.string.rental_screen_tv_rejection_reason_format,vehicleModel.rejectionReason)
                this.visibility = View.VISIBLE
            }
        } else {
            pHolder.view.findViewById<TextView>(id.tvRejectedReason).visibility = View.GONE
        }
    }
}
