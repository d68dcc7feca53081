/*
 * Carries the filter options offered with a vehicle listing, one list of strings per filter:
 * seats, distance, rating, region, fuel type and transmission.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Each list defaults to empty, so a missing key leaves an empty list instead of null.
 */
data class FilterDetailsResponse(
    @Expose
    @SerializedName("seat") val seats: ArrayList<String> = ArrayList(),
    @Expose
    @SerializedName("distance") val distances: ArrayList<String> = ArrayList(),
    @Expose
    @SerializedName("rating") val ratings: ArrayList<String> = ArrayList(),
    @Expose
    @SerializedName("region_name") val regions: ArrayList<String> = ArrayList(),
    @Expose
    @SerializedName("fuel_type") val fuelTypes: ArrayList<String> = ArrayList(),
    @Expose
    @SerializedName("transmission_type") val transmissionTypes: ArrayList<String> = ArrayList()
) : Serializable
