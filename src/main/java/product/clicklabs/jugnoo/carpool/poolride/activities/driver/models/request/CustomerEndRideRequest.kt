/*
 * Holds the body for ending a customer's carpool ride: engagement id, driver location and an
 * online-payment switch, written by Gson under the snake_case keys.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations
import product.clicklabs.jugnoo.home.HomeUtil

/**
 * When no value is given for online_payment_enabled, defaultOnlinePaymentEnabled() supplies it at
 * construction time.
 */
data class CustomerEndRideRequest(

    @SerializedName("engagement_id")
    private val pEngagementId: String,
    @SerializedName("driver_location")
    private val pCurrentLocation: UserLocations,
    @SerializedName("online_payment_enabled")
    private val pOnlinePaymentEnabled: Boolean = defaultOnlinePaymentEnabled()
) : HomeUtil.DefaultParams(), Serializable
