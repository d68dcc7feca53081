/*
 * One city entry holding its id, its name and the vehicle types listed for it, each nullable.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

import product.clicklabs.jugnoo.MyApplication
import product.customer.alfa.R

data class CitiesItem(
        @Expose @SerializedName("vehicle_types") val vehicleTypes: ArrayList<VehicleTypesItem>? = null,
        @Expose @SerializedName("city_name") val cityName: String? = MyApplication.getInstance().applicationContext.getString(R.string.rental_screen_tv_default_select_city),
        @Expose @SerializedName("city_id") val cityId: Int? = null
) : Serializable
