/*
 * Request body with preferences, a start and end time, address, latitude and longitude, hourly
 * fare, status, session and vehicle id, each mapped by @SerializedName to its JSON key. @Expose
 * matters only to Gson instances built to serialise exposed fields alone. Serializable lets the
 * object be carried in Intents or Bundles. Defaults are empty strings and zeros.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.models.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.BaseApiRequest

data class ChangeEnableVehicleRequest(
    @Expose
    @SerializedName("preferences")
    var preferences: String? = "",

    @Expose
    @SerializedName("start_time")
    var startTime: String = "",

    @Expose
    @SerializedName("end_time")
    var endTime: String = "",

    @Expose
    @SerializedName("address")
    var currentAddress: String = "",

    @Expose
    @SerializedName("latitude")
    var currentLat: Double = 0.0,

    @Expose
    @SerializedName("longitude")
    var currentLng: Double? = 0.0,

    @Expose
    @SerializedName("fare_per_hour")
    var amount: Double = 0.0,

    @Expose
    @SerializedName("status")
    var currentStatus: Int = 0,

    @Expose
    @SerializedName("session_id")
    var sessionId: String? = "",

    @Expose
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0
) : BaseApiRequest(), Serializable
