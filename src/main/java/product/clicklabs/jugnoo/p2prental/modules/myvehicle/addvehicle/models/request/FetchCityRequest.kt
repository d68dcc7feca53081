/*
 * Request body carrying a coordinate pair, serialized by Gson as "latitude" and "longitude"; both
 * values are nullable and default to null.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.BaseApiRequest

data class FetchCityRequest(@Expose @SerializedName("latitude") var pLatitute: Double? = null,
                            @Expose @SerializedName("longitude") var pLongitude: Double? = null) : BaseApiRequest()
