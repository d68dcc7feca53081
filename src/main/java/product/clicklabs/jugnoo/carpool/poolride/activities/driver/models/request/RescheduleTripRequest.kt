/*
 * Holds a session_id and its new time for rescheduling a trip; updated_timestamp is sent as a
 * String, not a number.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import product.clicklabs.jugnoo.home.HomeUtil

data class RescheduleTripRequest(
    @SerializedName("session_id")
    private val pSessionId: String,
    @SerializedName("updated_timestamp")
    private val pUpdatedTimeStamp: String
) : HomeUtil.DefaultParams(), Serializable
