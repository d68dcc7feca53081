/*
 * Builds the navigation action from the document list to the single-document screen, carrying one
 * CarUploadImagesInformationFormListsModel. getArguments stores it under the key that
 * UploadTripDocumentFragmentArgs.fromBundle reads. It uses putParcelable if the class is
 * Parcelable, else putSerializable, and throws otherwise. getActionId supplies the nav graph
 * action resource.
 */
package product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.CarUploadImagesInformationFormListsModel
import product.customer.alfa.R

class UploadTripDocumentsListFragmentDirections {
  /**
   * Private, so callers get it only as NavDirections through the companion factory.
   */
  private data class ActionUploadTripFormListFragmentToUploadTripDocumentFragment(
    val CarUploadImagesInformationFormListsModel: CarUploadImagesInformationFormListsModel
  ) : NavDirections {
    override fun getArguments(): Bundle {
      val result = Bundle()
      // Parcelable is tested first, so a class that implements both interfaces is stored as
      // Parcelable.
      if (Parcelable::class.java.isAssignableFrom(CarUploadImagesInformationFormListsModel::class.java)) {
        result.putParcelable("CarUploadImagesInformationFormListsModel",
            this.CarUploadImagesInformationFormListsModel as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(CarUploadImagesInformationFormListsModel::class.java)) {
        result.putSerializable("CarUploadImagesInformationFormListsModel",
            this.CarUploadImagesInformationFormListsModel as Serializable)
      } else {
        throw UnsupportedOperationException(CarUploadImagesInformationFormListsModel::class.java.name
            + " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }

    /**
     * This id must name an action in the nav graph that leads from the list screen to the document
     * screen.
     */
    override fun getActionId(): Int =
        R.id.action_upload_trip_form_list_fragment_to_Upload_Trip_Document_Fragment
  }

  companion object {
    /**
     * Wraps the model without copying or checking it. The Parcelable/Serializable check only runs
     * when getArguments is called.
     */
    fun actionUploadTripFormListFragmentToUploadTripDocumentFragment(CarUploadImagesInformationFormListsModel:
        CarUploadImagesInformationFormListsModel): NavDirections =
        ActionUploadTripFormListFragmentToUploadTripDocumentFragment(CarUploadImagesInformationFormListsModel)
  }
}
