/*
 * Holds the body for unlinking a customer from a ride by engagement id and driver location; the
 * fields are private, so Gson reads them by reflection.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations
import product.clicklabs.jugnoo.home.HomeUtil

data class CustomerUnlinkRideRequest(
    @SerializedName("engagement_id")
    private val pEngagementId: String,
    @SerializedName("driver_location")
    private val pCurrentLocation: UserLocations
) : HomeUtil.DefaultParams(), Serializable
