/*
 * Holds the session_id used to ask for a driver's ride history, with the common parameters
 * inherited from DefaultParams.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import product.clicklabs.jugnoo.home.HomeUtil

data class DriverHistoryRequest(
    @SerializedName("session_id")
    private val pSessionId: String
) : HomeUtil.DefaultParams(), Serializable
