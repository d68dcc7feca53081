/*
 * Holds the body for a driver starting a ride session, keyed by session_id and carrying the
 * driver's current location.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations
import product.clicklabs.jugnoo.home.HomeUtil

data class DriverStartRideRequest(
    @SerializedName("session_id")
    private val pSessionId: String,
    @SerializedName("driver_location")
    private val pCurrentLocation: UserLocations
) : HomeUtil.DefaultParams(), Serializable
