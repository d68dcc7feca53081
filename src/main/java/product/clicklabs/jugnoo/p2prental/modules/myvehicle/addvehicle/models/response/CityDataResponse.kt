/*
 * Payload with the city list, the current city's name and id, and its details typed as Any, so
 * Gson fills them with generic maps, lists or primitives.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class CityDataResponse(
	@Expose @SerializedName("cities") val cities: ArrayList<CitiesItem>? = null,
	@Expose @SerializedName("current_city") val currentCity: String? = null,
	@Expose @SerializedName("current_city_details") val currentCityDetails: Any? = null,
	@Expose @SerializedName("city_id") val cityId: Int? = null
) : Serializable
