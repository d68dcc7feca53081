/*
 * Response listing upload form entries under "data", each a
 * CarUploadImagesInformationFormListsModel.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

import java.util.ArrayList

import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.CarUploadImagesInformationFormListsModel

data class FetchVehicleDocumentResponse(
        @Expose @SerializedName("data") val data: ArrayList<CarUploadImagesInformationFormListsModel>? = null,
        @Expose @SerializedName("img_pixel") val imgPixel: Int=0

) : FeedCommonResponse()
