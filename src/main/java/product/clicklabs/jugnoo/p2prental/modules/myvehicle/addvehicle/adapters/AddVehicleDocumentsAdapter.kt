/*
 * Binds one card per vehicle document, showing its name, optional HTML instructions and a
 * rejection reason when the document is rejected. Each card also holds a nested two-column grid of
 * upload slots driven by UploadVehicleDocumentFormListRecyclerViewAdapter. The fragment passed in
 * goes unchanged to every nested adapter and may be null. Views are looked up by id on each bind,
 * and every optional field is set on both branches so no state is left over from a recycled
 * holder.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.adapters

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

class AddVehicleDocumentsAdapter(private val documents: ArrayList<CarUploadImagesInformationFormListsModel>, private val fragment: Fragment?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced on every bind, so it refers to the nested adapter of the row bound most recently.
     */
    private lateinit var uploadAdapter: UploadVehicleDocumentFormListRecyclerViewAdapter

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_view_add_documents, parent, false)
        return AddVehicleDocumentsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AddVehicleDocumentsViewHolder) {
            bindDocument(holder, position)
        }
    }

    override fun getItemCount(): Int {
        return documents.size
    }

    private fun bindDocument(pHolder: AddVehicleDocumentsViewHolder, pPosition: Int) {
        pHolder.containerView.findViewById<TextView>(id.tvDocumentName).text = documents[pPosition].documentName
        bindInstructions(pPosition, pHolder)
        bindRejectionReason(pPosition, pHolder)
        bindUploadList(pPosition, pHolder)
        // Holders are recycled, so without this check each rebind would add another spacing
        // decoration and the gaps would grow.
        if (pHolder.containerView.findViewById<RecyclerView>(id.rvUploadDocumentFormListing).itemDecorationCount == 0)
            pHolder.containerView.findViewById<RecyclerView>(id.rvUploadDocumentFormListing).addItemDecoration(SpacesItemDecoration(5))
    }

    private fun bindInstructions(pPosition: Int, pHolder: AddVehicleDocumentsViewHolder) {
        // A null or empty string hides the whole instructions block instead of showing an empty
        // one.
        if (documents[pPosition].instructions.isNullOrEmpty()) {
            pHolder.containerView.findViewById<LinearLayout>(id.mLyInstructions).visibility = View.GONE
        } else {
            pHolder.containerView.findViewById<LinearLayout>(id.mLyInstructions).visibility = View.VISIBLE
            pHolder.containerView.findViewById<TextView>(id.tvInstructions).text = Utils.fromHtml(documents[pPosition].instructions)
        }
    }

    private fun bindUploadList(pPosition: Int, pHolder: AddVehicleDocumentsViewHolder) {
        // A new nested adapter and grid layout manager are created on every bind for the document
        // at this position.
        uploadAdapter = UploadVehicleDocumentFormListRecyclerViewAdapter(documents[pPosition], fragment)
        pHolder.containerView.findViewById<RecyclerView>(id.rvUploadDocumentFormListing).run {
            layoutManager = GridLayoutManager(pHolder.containerView.context, 2)
            adapter = uploadAdapter
        }
    }

    private fun bindRejectionReason(pPosition: Int, pHolder: AddVehicleDocumentsViewHolder) {
        // Compares the raw status value with the rejected constant, and any other value hides the
        // reason.
        if (documents[pPosition].documentStatus == DocumentStatus.REJECTED.pDocumentStatus) {
            pHolder.containerView.findViewById<TextView>(id.tvRejectedReason).text = pHolder.containerView.context.getString(R.string.rental_screen_tv_rejection_reason_format, documents[pPosition].rejectionReason)
            pHolder.containerView.findViewById<TextView>(id.tvRejectedReason).visibility = View.VISIBLE
        } else {
            pHolder.containerView.findViewById<TextView>(id.tvRejectedReason).visibility = View.GONE
        }
    }
}
