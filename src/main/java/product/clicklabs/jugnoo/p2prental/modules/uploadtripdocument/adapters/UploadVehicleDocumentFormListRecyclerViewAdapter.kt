/*
 * Grid adapter that draws one slot per expected image of a document model and shows any image
 * already set for a slot. It lets taps on editable slots reach the hosting fragment. The slot
 * count comes from imageCount, while images holds what is already filled; each entry may be a
 * drawable resource id, a string that Picasso loads, or a File. Taps pass through onItemClicked,
 * which forwards only to an UploadTripDocumentFragment that is still added.
 */
package product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.adapters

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
import product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.fragment.UploadTripDocumentFragment
import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.CarUploadImagesInformationFormListsModel
import product.clicklabs.jugnoo.p2prental.utiles.P2PStatuses.EditMode
import product.customer.alfa.R

class UploadVehicleDocumentFormListRecyclerViewAdapter(
    pCarUploadImagesInformationFormListsModel: CarUploadImagesInformationFormListsModel,
    pFragment: Fragment?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val vehicleModel: CarUploadImagesInformationFormListsModel =
        pCarUploadImagesInformationFormListsModel
    private val fragment: Fragment? = pFragment

    private fun onItemClicked(pPosition: Int) {
         fragment?.let {
             if(it.isAdded){
                 if(it is UploadTripDocumentFragment){
                     // The same model is passed both as the first argument and as formModel,
                     // together with the tapped slot index.
                     it.onImageSlotClicked(vehicleModel,pPosition,formModel = this.vehicleModel)
                 }
             }
         }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_view_upload_document_vehicle, parent, false)
        return UploadDocumentVehicleViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UploadDocumentVehicleViewHolder) {
            bindItem(holder, position)
        }
    }

    override fun getItemCount(): Int {
        // The non-null assertion throws if imageCount is null; the count may exceed images.size,
        // which leaves the trailing slots without an image.
        return vehicleModel.imageCount!!
    }

    private fun bindItem(pHolder: UploadDocumentVehicleViewHolder, pPosition: Int) {
        // The label is cleared on every bind. An image is loaded only when the position lies
        // inside images and the entry's string form is not empty; for example, with 2 images,
        // position 2 loads nothing.
        pHolder.view.findViewById<TextView>(id.tvUploadDocumentName).text = ""
        if (vehicleModel.images.isNotEmpty() && vehicleModel.images.size - 1 >= pPosition && vehicleModel.images.get(
                pPosition
            ).toString().isNotEmpty()
        ) {
            loadImage(pHolder, pPosition)
        }

        // Slots up to the first empty one are enabled, later ones are blocked
        if (vehicleModel.images.size > pPosition - 1) {
            pHolder.view.findViewById<View>(id.vBlock).visibility = View.GONE
            pHolder.view.findViewById<ConstraintLayout>(id.clBackgroundMain).isEnabled = true
        } else {
            pHolder.view.findViewById<View>(id.vBlock).visibility = View.VISIBLE
            pHolder.view.findViewById<ConstraintLayout>(id.clBackgroundMain).isEnabled = false
        }

        pHolder.view.setOnClickListener {
            // The listener is set on every bind, but a tap does anything only while editMode is
            // EDITABLE, and that check happens at tap time.
            if (vehicleModel.editMode == EditMode.EDITABLE) {
                onItemClicked(pPosition)
            }
        }
    }

    private fun loadImage(pHolder: UploadDocumentVehicleViewHolder, pPosition: Int) {
        val imageObject: Any? = vehicleModel.images[pPosition]
        // A value of any type other than Int, String or File matches no branch, so the ImageView
        // is left as it was.
        when (imageObject) {
            is Int -> {
                pHolder.view.findViewById<ImageView>(id.ivVehicleLogo)
                    .setImageDrawable(
                        pHolder.view.context.resources.getDrawable(
                            imageObject
                        )
                    )
            }
            is String -> {
                // Picasso shows ic_left_view as a placeholder until the image arrives.
                Picasso.with(pHolder.view.context).load(imageObject)
                    .placeholder(R.drawable.ic_left_view)
                    .into(pHolder.view.findViewById<ImageView>(id.ivVehicleLogo))
            }
            is File -> {
                Picasso.with(pHolder.view.context).load(imageObject)
                    .placeholder(R.drawable.ic_left_view)
                    .into(pHolder.view.findViewById<ImageView>(id.ivVehicleLogo))
            }
        }
    }
}
