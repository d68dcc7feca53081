/*
 * Wraps one DataItem under the data key and extends FeedCommonResponse; data stays null when the
 * key is absent.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.models.response

import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

data class VehicleDetailResponse(

	@field:SerializedName("data")
	var data: DataItem? = null

) : FeedCommonResponse()
