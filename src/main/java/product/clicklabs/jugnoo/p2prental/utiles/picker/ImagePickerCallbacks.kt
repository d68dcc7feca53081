/*
 * Receives each compressed image file, together with the place type and form model that were
 * current when the picker was opened.
 */
package product.clicklabs.jugnoo.p2prental.utiles.picker

import java.io.File
import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.CarUploadImagesInformationFormListsModel

interface ImagePickerCallbacks {
    fun onPhotoSelected(pPhotoFile: File,
                        pPlaceType: Int,
                        pCarUploadImagesInformationFormListsModel: CarUploadImagesInformationFormListsModel?)
}
