/*
 * Extends FeedCommonResponse with a nullable data field carrying a DataResponse payment payload.
 */
package product.clicklabs.jugnoo.wallet.models

import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

data class TelrPaymentResponse(@SerializedName("data") val paymentObj: DataResponse? = null) :
    FeedCommonResponse()
