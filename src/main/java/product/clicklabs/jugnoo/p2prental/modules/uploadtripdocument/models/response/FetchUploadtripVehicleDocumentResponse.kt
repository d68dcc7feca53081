/*
 * Gson fills data and imgPixel from the reply; documentList is only a second read-only name for
 * data and returns the same list.
 */
package product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.models.response

import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse
import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.CarUploadImagesInformationFormListsModel

/** A trip's forms, each with its image slots; img_pixel is the largest side an upload may have. */
class FetchUploadtripVehicleDocumentResponse : FeedCommonResponse() {
    /**
     * Null, not empty, when the reply has no data.
     */
    @SerializedName("data")
    var data: ArrayList<CarUploadImagesInformationFormListsModel>? = null

    /**
     * Stays 0 when img_pixel is absent.
     */
    @SerializedName("img_pixel")
    var imgPixel: Int = 0

    /** The forms, listed for the trip's check list. */
    val documentList: ArrayList<CarUploadImagesInformationFormListsModel>?
        get() = data
}
