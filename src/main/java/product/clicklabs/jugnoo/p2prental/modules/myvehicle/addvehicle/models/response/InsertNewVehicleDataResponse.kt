/*
 * Holds the "vehicle_id" read from the insert response; it stays 0 when that key is missing.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class InsertNewVehicleDataResponse(
        @Expose @SerializedName("vehicle_id") val mVehicleId: Int = 0
): Serializable
