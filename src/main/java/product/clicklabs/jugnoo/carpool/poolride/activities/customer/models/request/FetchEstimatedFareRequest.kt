/*
 * Request body for a fare estimate that does not extend HomeUtil.DefaultParams and carries
 * access_token itself. Pickup, drop and seats_booked are public vars that can change after
 * construction, and pickup and drop may be null.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations

data class FetchEstimatedFareRequest(
    @SerializedName("access_token")
    private var pAccessToken: String,
    @SerializedName("session_id")
    private var pSessionId: Int,
    @SerializedName("pickup")
    var pPickup: UserLocations?,
    @SerializedName("drop")
    var pDrop: UserLocations?,
    @SerializedName("seats_booked")
    var pSeatBooked: Int,

    ) : Serializable
