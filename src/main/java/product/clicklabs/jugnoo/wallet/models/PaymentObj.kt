/*
 * Gson-mapped Serializable payment details: amount, authorization order id, link and currency,
 * each nullable and defaulting to null.
 */
package product.clicklabs.jugnoo.wallet.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PaymentObj(
    @SerializedName("amount") val amount: Double? = null,
    @SerializedName("auth_order_id") val authOrderId: Int? = null,
    @SerializedName("link") val link: String? = null,
    @SerializedName("currency") val currency: String? = null
) : Serializable
