/*
 * Wraps one vehicle's details; a missing data key yields an empty item, while JSON null yields
 * null.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.models.response

import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

data class VehicleDetailResponse(
        @SerializedName("data") val data: VehicleDetailItem? = VehicleDetailItem(),
) : FeedCommonResponse()
