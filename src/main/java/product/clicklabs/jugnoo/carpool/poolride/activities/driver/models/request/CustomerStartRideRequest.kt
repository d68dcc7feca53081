/*
 * Holds the body for starting a customer's ride, made of an engagement id and the driver location,
 * with Gson names and DefaultParams inherited from HomeUtil.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations
import product.clicklabs.jugnoo.home.HomeUtil

data class CustomerStartRideRequest(
    @SerializedName("engagement_id")
    private val pEngagementId: String,
    @SerializedName("driver_location")
    private val pCurrentLocation: UserLocations
) : HomeUtil.DefaultParams(), Serializable
