package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.EngagementInfo
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserInfo
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations

/**
 * A driver's ride a rider can ask seats on: the driver, the route, the time, the seats left and
 * the fare per seat. engagementInfo is set when the rider has already asked for seats on it.
 */
class OnGoingRideCore(@SerializedName("session_id") val sessionId: Int,
                      @SerializedName("driver_info") val driverInfo: UserInfo,
                      @SerializedName("start") val pickupLocation: UserLocations,
                      @SerializedName("end") val dropLocation: UserLocations,
                      @SerializedName("date_time") val dateTime: String = "",
                      @SerializedName("fare") val fare: Double = 0.0,
                      @SerializedName("seats_available") val seatsAvailable: Int = 0,
                      @SerializedName("shuffle_type") val shuffleType: Int = 0,
                      @SerializedName("engagement_info") val engagementInfo: EngagementInfo? = null) : Serializable
