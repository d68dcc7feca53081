/*
 * The reply carrying the ongoing rides, where rides may be null when the server sends none.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.response

import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

class OnGoingRidesResponse(@SerializedName("rides") val onGoingRides: ArrayList<OnGoingRideCore>?) : FeedCommonResponse()
