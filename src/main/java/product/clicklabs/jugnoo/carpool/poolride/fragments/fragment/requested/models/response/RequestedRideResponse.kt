package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.response

import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

/** The driver's upcoming rides, each with the passengers' requests on it. */
class RequestedRideResponse(@SerializedName("rides") val rides: ArrayList<RequestedRideCore>?) : FeedCommonResponse()
