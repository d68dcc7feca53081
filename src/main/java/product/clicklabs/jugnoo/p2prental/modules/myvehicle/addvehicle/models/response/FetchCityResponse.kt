/*
 * Response wrapper placing the city payload under "data"; data stays null when that key is absent.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

data class FetchCityResponse(
	@Expose @SerializedName("data") val data: CityDataResponse? = null
) : FeedCommonResponse()
