/*
 * Holds the session_id and driver location sent when cancelling a driver's tracking; it has the
 * same shape as DriverTrackingRequest.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations
import product.clicklabs.jugnoo.home.HomeUtil

data class DriverTrackingCancelRequest(
    @SerializedName("session_id")
    private val sessionId: String,
    @SerializedName("driver_location")
    private val pCurrentLocation: UserLocations
) : HomeUtil.DefaultParams(), Serializable
