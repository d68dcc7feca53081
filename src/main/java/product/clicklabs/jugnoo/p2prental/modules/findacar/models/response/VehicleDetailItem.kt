package product.clicklabs.jugnoo.p2prental.modules.findacar.models.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable so it can be passed in a Bundle, and the nested Fare must stay Serializable too. A
 * missing key takes its default, such as -1 for engagementStatus. A JSON null still reaches the
 * nullable fields. pickupDeliverySelected is the only var, so it can change after parsing.
 */
data class VehicleDetailItem(

    @SerializedName("image")
    val image: String = "",

    @SerializedName("fare")
    val fare: Fare? = Fare(),

    @SerializedName("preferences")
    val preferences: String = "",

    @SerializedName("distance")
    val distance: Double = 0.0,

    @SerializedName("pickup_longitude")
    val pickupLongitude: Double = 0.0,

    @SerializedName("user_name")
    val userName: String = "",

    @SerializedName("rating")
    val rating: Float = 0f,

    @SerializedName("session_id")
    val sessionId: String = "",

    @SerializedName("engagement_status")
    val engagementStatus: Int = -1,

    @SerializedName("fare_per_hour")
    val farePerHour: Double = 0.0,
    @SerializedName("model_name")
    val modelName : String = "",

    @SerializedName("pickup_latitude")
    val pickupLatitude: Double = 0.0,

    @SerializedName("vehicle_id")
    val vehicleId: Int = 0,

    @SerializedName("engagement_id")
    val engagementId: String = "",

    @SerializedName("brand")
    val brand: String = "",

    @SerializedName("phone_no")
    val phoneNo: String = "",

    @SerializedName("requested_start_time")
    val requestedStartTime: String? = "",

    @SerializedName("requested_end_time")
    val requestedEndTime: String? = "",

    @SerializedName("pickup_address")
    val pickupAddress: String? = "",

    @SerializedName("vehicle_no")
    val vehicleNo: String? = "",

    @SerializedName("is_pickup_delivery_available")
    val pickupDeliveryAvailable: Int? = 0,

    @SerializedName("is_pickup_delivery_selected")
    var pickupDeliverySelected: Int? = 0
) : Serializable
