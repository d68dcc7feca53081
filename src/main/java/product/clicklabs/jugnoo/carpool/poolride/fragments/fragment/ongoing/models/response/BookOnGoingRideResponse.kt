package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.response

import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

/** The answer to a booking: the message to show and the new request's engagement. */
class BookOnGoingRideResponse(@SerializedName("engagement_id") val engagementId: Int = 0) : FeedCommonResponse()
