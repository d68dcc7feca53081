/*
 * Gson model of one vehicle's details, delivered as VehicleDetailResponse.data.
 * @field:SerializedName places the key on the backing field, where Gson reads it. Every parameter
 * has a default, so Kotlin also generates a no-argument constructor; a key missing from the JSON
 * therefore keeps its default, while an explicit JSON null still overwrites it.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.models.response

import com.google.gson.annotations.SerializedName

data class DataItem(

    @field:SerializedName("image")
    val image: String? = "",

    @field:SerializedName("current_lat")
    val currentLat: Double = 0.0,

    @field:SerializedName("preferences")
    val preferences: String = "",

    @field:SerializedName("color")
    private val color: String? = "",

    @field:SerializedName("current_lng")
    val currentLng: Double = 0.0,

    @field:SerializedName("vehicle_no")
    val vehicleNo: String? = "",

    @field:SerializedName("rating")
    private val rating: Any? = null,

    @field:SerializedName("no_of_doors")
    private val noOfDoors: String? = "",

    @field:SerializedName("verification_status")
    val verificationStatus: Int? = 0,

    @field:SerializedName("transmission_type")
    private val transmissionType: String? = "",

    @field:SerializedName("current_address")
    val currentAddress: String = "",

    @field:SerializedName("required_document_uploaded")
    val requiredDocumentUploaded: Int? = 0,

    @field:SerializedName("required_information_filled")
    val requiredInformationFilled: Int? = 0,

    @field:SerializedName("model_name")
    val modelName: String? = "",

    @field:SerializedName("vehicle_year")
    private val vehicleYear: Int? = 0,

    @field:SerializedName("session_id")
    val sessionId: String? = "",

    @field:SerializedName("fuel_type")
    private val fuelType: String? = "",

    @field:SerializedName("vehicle_id")
    val vehicleId: Int = 0,

    @field:SerializedName("brand")
    private val brand: String? = "",

    @field:SerializedName("no_of_seat_belts")
    private val noOfSeatBelts: String? = "",

    @field:SerializedName("tags")
    val tags: ArrayList<String> = ArrayList()
)
