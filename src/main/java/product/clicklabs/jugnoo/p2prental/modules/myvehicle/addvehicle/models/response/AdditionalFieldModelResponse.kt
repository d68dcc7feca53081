/*
 * Response whose "data" maps each string key to a list of AdditionalFieldItemModel id-value pairs,
 * built on FeedCommonResponse.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response

import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

import java.util.ArrayList
import java.util.HashMap

data class AdditionalFieldModelResponse(
        @SerializedName("data") val pAdditionalFieldItemModel: HashMap<String, ArrayList<AdditionalFieldItemModel>>
) : FeedCommonResponse()
