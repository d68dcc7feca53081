/*
 * Wraps a booking request reply; data is null when the key is absent, so check before use.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.models.response

import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

data class RequestBookingResponse(
    @SerializedName("data")
    val data: RequestBookingData? =null,
) : FeedCommonResponse()
