/*
 * Holds a rental's deposit, total fare and pickup-delivery fee; a missing key keeps 0.0, while an
 * explicit JSON null yields null.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.models.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Fare(


    @SerializedName("fixed_deposit")
    val fixedDeposit: Double? = 0.0,


    @SerializedName("total_fare")
    val totalFare: Double? = 0.0,

    @SerializedName("pickup_delivery_fee")
    val pickupDeliveryFee: Double? = 0.0,
): Serializable
