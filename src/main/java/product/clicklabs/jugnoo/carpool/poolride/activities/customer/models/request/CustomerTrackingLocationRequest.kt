/*
 * Names the ride whose tracking location is wanted by its integer engagement_id, and the tracking
 * view model stores and resends it.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import product.clicklabs.jugnoo.home.HomeUtil

data class CustomerTrackingLocationRequest(
    @SerializedName("engagement_id")
    private var pEngagmentId: Int
) : HomeUtil.DefaultParams(), Serializable
