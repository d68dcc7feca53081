/*
 * Renders a fixed number of document slots from a CarUploadImagesInformationFormListsModel and
 * fills each slot that has an entry in images with that image. Slots are enabled only up to one
 * past the last image, so they open one at a time as images are added. When the model is editable,
 * a tap on an enabled slot goes to the hosting UploadDocumentFormListFragment with the model and
 * the slot position.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import java.io.File
import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.fragment.UploadDocumentFormListFragment
import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.CarUploadImagesInformationFormListsModel
import product.clicklabs.jugnoo.p2prental.utiles.P2PStatuses.EditMode
import product.customer.alfa.R

/**
 * One slot per document, counted by imageCount. Images come from images, which may hold fewer entries than
 * imageCount, so positions past its end get no image.
 */
class UploadVehicleDocumentFormListRecyclerViewAdapter(

    pCarUploadImagesInformationFormListsModel: CarUploadImagesInformationFormListsModel,
    pFragment: Fragment?,

    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Held by reference, and every bind reads images, imageCount and editMode from it again.
     */
    private var formListsModel: CarUploadImagesInformationFormListsModel = pCarUploadImagesInformationFormListsModel
    private var fragment: Fragment? = pFragment


    /**
     * Does nothing unless the fragment is non-null, attached and an
     * UploadDocumentFormListFragment; the model is passed as both the first and the third
     * argument.
     */
    private fun notifyItemClicked(pPosition: Int) {

        if (fragment != null) {
            if (fragment!!.isAdded) {
                if (fragment!! is UploadDocumentFormListFragment) {
                    (fragment as UploadDocumentFormListFragment)
                        .onItemImageSelected(
                            formListsModel,
                            pPosition,
                            formListsModel
                        )
                }
            }
        }
    }

    private fun bindViewHolder(pHolder: UploadDocumentVehicleViewHolder, pPosition: Int) {

        // Cleared on every bind, so a recycled row never keeps an old name.
        pHolder.mItemView.findViewById<TextView>(id.tvUploadDocumentName).text = ""

        if (formListsModel.images.isNotEmpty()) {
            // Keeps the index inside images, since the slot count imageCount can be larger.
            if (formListsModel.images.size -1 >= pPosition) {
                // An entry whose toString is empty counts as missing, and the image view is left
                // as it is.
                if (formListsModel.images[pPosition].toString().isNotEmpty()) {
                    loadDocumentImage(pHolder, pPosition)
                }
            }

        }

        // Enables positions up to and including images.size: with 2 images and imageCount 5, slots
        // 0 and 1 show images, slot 2 is enabled but empty, and slots 3 and 4 are covered by
        // vBlock and disabled.
        if (formListsModel.images.size > pPosition - 1) {
            pHolder.mItemView.findViewById<View>(id.vBlock).visibility = View.GONE
            pHolder.mItemView.findViewById<ConstraintLayout>(id.clBackgroundMain).isEnabled = true
        } else {
            pHolder.mItemView.findViewById<View>(id.vBlock).visibility = View.VISIBLE

            // A disabled clBackgroundMain does not run the click listener set below.
            pHolder.mItemView.findViewById<ConstraintLayout>(id.clBackgroundMain).isEnabled = false
        }

        pHolder.mItemView.findViewById<ConstraintLayout>(id.clBackgroundMain).setOnClickListener {

            // Taps act only when the model's editMode is EditMode.EDITABLE.
            if (formListsModel.editMode == EditMode.EDITABLE) {
                notifyItemClicked(pPosition)
            }
        }

    }

    private fun loadDocumentImage(pHolder: UploadDocumentVehicleViewHolder, pPosition: Int) {

        // Each entry is handled by its runtime type: an Int as a drawable resource id, a String as
        // a Picasso load path, and a File as a local file; any other type leaves the view
        // unchanged.
        when (formListsModel.images[pPosition]) {
            is Int -> {
                pHolder.mItemView.findViewById<ImageView>(id.ivVehicleLogo)
                    .setImageDrawable(pHolder.mItemView.context.resources.getDrawable(formListsModel.images[pPosition] as Int))
            }
            is String -> {

                // Picasso shows ic_left_view until the load finishes.
                Picasso.with(pHolder.mItemView.context)
                    .load(formListsModel.images[pPosition] as String)
                    .placeholder(R.drawable.ic_left_view)
                    .into(pHolder.mItemView.findViewById<ImageView>(id.ivVehicleLogo))
            }
            is File -> {

                Picasso.with(pHolder.mItemView.context)
                    .load(formListsModel.images[pPosition] as File)
                    .placeholder(R.drawable.ic_left_view)
                    .into(pHolder.mItemView.findViewById<ImageView>(id.ivVehicleLogo))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (holder) {
            is UploadDocumentVehicleViewHolder -> {
                bindViewHolder(holder, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return UploadDocumentVehicleViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_view_upload_document_vehicle, parent, false)
        )
    }

    /**
     * Throws NullPointerException when imageCount is null.
     */
    override fun getItemCount() = formListsModel.imageCount!!
}
