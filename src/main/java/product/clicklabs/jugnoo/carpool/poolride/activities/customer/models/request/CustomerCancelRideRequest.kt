/*
 * Request body naming the carpool ride to cancel by its integer engagement id, which Gson writes
 * under engagement_id.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import product.clicklabs.jugnoo.home.HomeUtil

data class CustomerCancelRideRequest(
    @SerializedName("engagement_id")
    private var pEngagmentId: Int
) : HomeUtil.DefaultParams(), Serializable
