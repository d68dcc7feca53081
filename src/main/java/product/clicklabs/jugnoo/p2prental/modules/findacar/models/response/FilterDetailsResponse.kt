package product.clicklabs.jugnoo.p2prental.modules.findacar.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every filter list defaults to empty, so a missing key gives no options instead of null.
 */
data class FilterDetailsResponse(
    @Expose
    @SerializedName("seat") val seat: ArrayList<String> = ArrayList(),
    @Expose
    @SerializedName("distance") val distance: ArrayList<String> = ArrayList(),
    @Expose
    @SerializedName("rating") val rating: ArrayList<String> = ArrayList(),
    @Expose
    @SerializedName("region_name") val regionName: ArrayList<String> = ArrayList(),
    @Expose
    @SerializedName("fuel_type") val fuelType: ArrayList<String> = ArrayList(),
    @Expose
    @SerializedName("transmission_type") val transmissionType: ArrayList<String> = ArrayList()
) : Serializable
