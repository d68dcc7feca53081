/*
 * Gson fills the nullable data from the JSON "data" key, alongside the inherited
 * FeedCommonResponse fields.
 */
package product.clicklabs.jugnoo.promotion.models

import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

class ReferralTxnResponse : FeedCommonResponse() {
    @SerializedName("data")
    val data: ReferralTxnData? = null
}
