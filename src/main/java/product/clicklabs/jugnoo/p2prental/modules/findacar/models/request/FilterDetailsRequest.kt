/*
 * Groups the optional search filters, each held as a String, that FetchVehicleRequest nests under
 * the filter_details key.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.models.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable lets Java serialization write the filter set. Its properties are vals, so changing
 * one filter means building a new instance or calling copy.
 */
data class FilterDetailsRequest(

    @Expose
    @SerializedName("seat") val seat: String? = null,
    @Expose
    @SerializedName("distance") val distance: String? = null,
    @Expose
    @SerializedName("rating") val rating: String? = null,
    @Expose
    @SerializedName("region_name") val regionName: String? = null,
    @Expose
    @SerializedName("fuel_type") val fuelType: String? = null,
    @Expose
    @SerializedName("transmission_type") val transmissionType: String? = null,

    ) :Serializable
