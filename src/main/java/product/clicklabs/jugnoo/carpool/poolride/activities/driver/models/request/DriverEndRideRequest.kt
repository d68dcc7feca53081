/*
 * Holds the body for a driver ending a ride session, keyed by session_id rather than an engagement
 * id, and carrying the driver location.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations
import product.clicklabs.jugnoo.home.HomeUtil

data class DriverEndRideRequest(
    @SerializedName("session_id")
    private val pSessionId: String,
    @SerializedName("driver_location")
    private val pCurrentLocation: UserLocations
) : HomeUtil.DefaultParams(), Serializable
