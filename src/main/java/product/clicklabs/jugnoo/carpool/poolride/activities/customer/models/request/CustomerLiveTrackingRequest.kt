/*
 * Request body reporting the passenger's location in a carpool session. Gson writes session_id and
 * the UserLocations value under passenger_location, and neither may be null.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations
import product.clicklabs.jugnoo.home.HomeUtil

data class CustomerLiveTrackingRequest(
    @SerializedName("session_id")
    private var session_id: String,
    @SerializedName("passenger_location")
    private var pCurrentLocation: UserLocations
) : HomeUtil.DefaultParams(), Serializable
