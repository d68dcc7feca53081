/*
 * Rebuilds the one required navigation argument, a CarUploadImagesInformationFormListsModel, from
 * a Bundle. fromBundle makes three checks in turn: the key is present, the model class is
 * Parcelable or Serializable, and the stored value is non-null. Each failed check throws its own
 * exception before the value is wrapped in the args class.
 */
package product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable
import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.CarUploadImagesInformationFormListsModel

data class UploadTripDocumentFragmentArgs(
  val CarUploadImagesInformationFormListsModel: CarUploadImagesInformationFormListsModel
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): UploadTripDocumentFragmentArgs {
      // Sets the bundle's class loader to this class's loader so the model's classes can be
      // resolved when the bundle unpacks the stored value.
      bundle.setClassLoader(UploadTripDocumentFragmentArgs::class.java.classLoader)
      val __CarUploadImagesInformationFormListsModel : CarUploadImagesInformationFormListsModel?
      if (bundle.containsKey("CarUploadImagesInformationFormListsModel")) {
        // This tests the declared model class, not the stored object. It decides whether the value
        // could have been put in a bundle at all.
        if (Parcelable::class.java.isAssignableFrom(CarUploadImagesInformationFormListsModel::class.java) ||
            Serializable::class.java.isAssignableFrom(CarUploadImagesInformationFormListsModel::class.java)) {
          __CarUploadImagesInformationFormListsModel =
              bundle.get("CarUploadImagesInformationFormListsModel") as
              CarUploadImagesInformationFormListsModel?
          if (__CarUploadImagesInformationFormListsModel == null) {
            // A key that is present but holds null still fails. It throws
            // IllegalArgumentException, as a missing key does, but with a different message.
            throw IllegalArgumentException("Argument \"CarUploadImagesInformationFormListsModel\" is marked as non-null but was passed a null value.")
          }
        } else {
          throw UnsupportedOperationException(CarUploadImagesInformationFormListsModel::class.java.name
              + " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"CarUploadImagesInformationFormListsModel\" is missing and does not have an android:defaultValue")
      }
      // Every other branch has thrown by here, so the value is known to be non-null.
      return UploadTripDocumentFragmentArgs(__CarUploadImagesInformationFormListsModel)
    }
  }
}
