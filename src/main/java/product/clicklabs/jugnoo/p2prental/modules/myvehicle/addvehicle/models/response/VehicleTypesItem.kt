/*
 * Vehicle type record mapped by Gson and made Serializable; every numeric field defaults to null
 * when no value is given.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

import product.clicklabs.jugnoo.MyApplication
import product.customer.alfa.R

/**
 * The vehicleName default is read from the app's string resources each time the constructor runs
 * without it, so MyApplication must already be set up by then.
 */
data class VehicleTypesItem(
    @Expose @SerializedName("region_id") val regionId: Int? = null,
    @Expose @SerializedName("display_order") val displayOrder: Int? = null,
    @Expose @SerializedName("vehicle_type") val vehicleType: Int? = null,
    @Expose @SerializedName("city_id") val cityId: Int? = null,
    @Expose @SerializedName("vehicle_name") val vehicleName: String? = MyApplication.getInstance().applicationContext
        .getString(R.string.rental_screen_tv_default_vehicle_name),
    @Expose @SerializedName("applicable_gender") val applicableGender: Int? = null
) : Serializable
