/*
 * Pairs the vehicle list with its filter options from one reply, adding both to the common feed
 * response.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

/**
 * Missing keys leave an empty list and empty filters.
 */
data class OfferVehicleListingResponse(
    @SerializedName("vehicle_list")
    @Expose
    val vehicleList: List<VehicleListItem> = ArrayList(),

    @SerializedName("filter_details")
    @Expose
    val filterDetailsResponse: FilterDetailsResponse = FilterDetailsResponse()
) : FeedCommonResponse(), java.io.Serializable
