/*
 * Shows one row per document with its name, plus a status text and icon picked from the document's
 * status. The host replaces the list through updateList and hears taps through OnDocumentClicked
 * as positions into that list.
 */
package product.clicklabs.jugnoo.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.Constants.DocStatuses
import product.clicklabs.jugnoo.retrofit.model.DocumentData
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

/**
 * The user's verification documents, each with its status; a tap reports the row's position.
 */
class DocumentStatusAdapter(
    private val context: Context?,
    private var documents: List<DocumentData>?,
    private val onDocumentClicked: OnDocumentClicked
) : RecyclerView.Adapter<DocumentStatusAdapter.DocumentHolder>() {

    /**
     * Positions passed here are never NO_POSITION, and they index the list last given to the
     * adapter.
     */
    interface OnDocumentClicked {
        fun onDocumentClis(position: Int)
    }

    class DocumentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.tvDocumentName)
        val status: TextView = itemView.findViewById(R.id.tvDocumentStatus)
    }

    fun updateList(documents: List<DocumentData>?) {
        this.documents = documents
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentHolder =
        DocumentHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_document_status, parent, false))

    override fun onBindViewHolder(holder: DocumentHolder, position: Int) {
        val document = documents!![position]
        holder.name.typeface = Fonts.regularTypeface(context)
        holder.name.text = document.docName
        // A status that matches none of the four DocStatuses values, null included, shows the
        // upload prompt with the grey icon.
        val (text, icon) = when (document.docStatus) {
            DocStatuses.UPLOADED.status -> R.string.upload_document_screen_tv_uploaded to R.drawable.ic_tick_yellow
            DocStatuses.VERIFIED.status -> R.string.upload_document_screen_tv_verified to R.drawable.ic_tick_green
            DocStatuses.REJECTED.status -> R.string.upload_document_screen_tv_rejected to R.drawable.ic_cross_red
            DocStatuses.APPROVAL_PENDING.status -> R.string.upload_document_screen_tv_approval_pending to R.drawable.ic_doc_waiting
            else -> R.string.upload_document_screen_tv_upload to R.drawable.ic_upload_grey
        }
        holder.status.setText(text)
        // The icon goes on the start side, so it sits left of the text in left-to-right layouts.
        holder.status.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
        holder.itemView.setOnClickListener {
            // The position is read at click time because rows may have moved since binding.
            // NO_POSITION means the row is leaving, so the tap is dropped.
            val index = holder.adapterPosition
            if (index != RecyclerView.NO_POSITION) onDocumentClicked.onDocumentClis(index)
        }
    }

    /**
     * A null list counts as empty, so no row is bound until a list arrives.
     */
    override fun getItemCount(): Int = documents?.size ?: 0
}
