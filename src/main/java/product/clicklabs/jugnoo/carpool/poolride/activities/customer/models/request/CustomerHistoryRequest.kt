/*
 * Asks for ride history by engagement id, sent as a String under engagement_id, unlike the Int the
 * cancel request uses.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import product.clicklabs.jugnoo.home.HomeUtil

data class CustomerHistoryRequest(
    @SerializedName("engagement_id")
    private var pEngagementId: String
) : HomeUtil.DefaultParams(), Serializable
