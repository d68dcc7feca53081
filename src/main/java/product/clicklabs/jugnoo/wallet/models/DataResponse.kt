/*
 * Gson-mapped Serializable holder for a payment object and an engagement id, both nullable.
 */
package product.clicklabs.jugnoo.wallet.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DataResponse(
    @SerializedName("payment_object") val paymentObj: PaymentObj? = null,
    @SerializedName("engagement_id") val pEngagmentID: String? = ""
) : Serializable
