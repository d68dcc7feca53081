package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import product.clicklabs.jugnoo.home.HomeUtil

/**
 * Withdraws the rider's request for seats on a ride of the ongoing list.
 */
class CancelOnGoingRideRequest(@SerializedName("engagement_id") val engagementId: Int) : HomeUtil.DefaultParams(), Serializable
