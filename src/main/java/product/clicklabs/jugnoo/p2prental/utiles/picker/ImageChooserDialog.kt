/*
 * Opens an image picker, or the camera alone for restricted forms, compresses what the user picks
 * and hands each compressed file to the callback. showPicker stores the slot position and form
 * model in placeType and formModel before opening the picker. The picker's result lambda wraps
 * each URI in an ImageEntry and calls compressImages. Its asynchronous result reports every
 * non-null output with those stored values. Because they are read only when compression finishes,
 * a second showPicker call before then changes how earlier images are tagged.
 */
package product.clicklabs.jugnoo.p2prental.utiles.picker

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pelvenor.image.ImagePicker
import com.pelvenor.image.model.ImageEntry
import com.mimevo.utils.ImageCompression
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.CarUploadImagesInformationFormListsModel
import product.clicklabs.jugnoo.p2prental.utiles.P2PStatuses.GalleryRestricted

class ImageChooserDialog(private var activity: FragmentActivity?,
                         private var fragment: Fragment?, private var pCallBack: ImagePickerCallbacks) {

    private val imagePicker: ImagePicker = ImagePicker(activity, fragment) { uris ->
        val images = ArrayList<ImageEntry>()
        for (uri in uris) {
            val past = ImageEntry.Builder.from(uri).build()
            images.add(past)
        }
        compressImages(images)
    }
    /**
     * Stays -1 until showPicker sets it, and is passed back unchanged as the place type.
     */
    var placeType : Int=-1
    var formModel:CarUploadImagesInformationFormListsModel?=null
    var selectedIndex  =0
    /**
     * An empty list does nothing. onError is empty and exceptions are only printed, so a failed
     * compression produces no callback at all.
     */
    fun compressImages(imagesList: List<ImageEntry>) {
        if (imagesList.isNotEmpty()) {
            try {
                val firstImage = imagesList[0]
                val imageCompression = ImageCompression(object : ImageCompression.AsyncResponse {
                    override fun processFinish(output: Array<ImageCompression.CompressedImageModel?>) {
                        for (image in output) {
                            image?.let {
                                pCallBack.onPhotoSelected(it.file,placeType,formModel)
                            }
                        }
                    }

                    override fun onError() {

                    }
                }, MyApplication.getInstance())
                // Compression runs off the calling thread, and processFinish later receives one
                // slot per input, some of which may be null and are skipped.
                imageCompression.execute(*imagesList.toTypedArray())
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun showPicker(position: Int,
                   formModel: CarUploadImagesInformationFormListsModel?) {
        try {
            placeType=position
            this.formModel=formModel

            // A null form model counts as 0, GalleryRestricted.RESTRICTED, so it gets the camera.
            // Restricted forms can only use the camera.
            val isRestricted = (formModel?.getIsRestricted() ?: 0) == GalleryRestricted.RESTRICTED.ordinal

            when {
                isRestricted -> imagePicker.openCamera()
                !isRestricted -> imagePicker.showChooserDialog(1)
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
