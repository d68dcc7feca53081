/*
 * One rental history entry as Gson reads it from JSON: vehicle image, model and brand, requested
 * start and end times, fare, rating, and engagement, session and vehicle ids. Every parameter has
 * a default, so Kotlin also emits a no-argument constructor. Missing keys then keep these
 * defaults. Equality and the hash compare every field, which lets lists of items be compared as a
 * whole.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalhistory.models.responses

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable lets the item pass through Java serialization. Only calculatedFare can be changed
 * after construction, and changing it also changes equals and hashCode.
 */
class RentalHistoryItem(
    @SerializedName("image") val image: String? = null,
    @SerializedName("model_name") val modelName: String? = null,
    @SerializedName("requested_start_time") val requestedStartTime: String? = null,
    @SerializedName("calculated_fare") var calculatedFare: Double? = null,
    @SerializedName("requested_end_time") val requestedEndTime: String? = null,
    @SerializedName("rating") val rating: Float = 0.0f,
    @SerializedName("engagement_id") val engagementId: String? = null,
    @SerializedName("session_id") val sessionId: String? = null,
    @SerializedName("engagement_status") val engagementStatus: Int = 0,
    @SerializedName("vehicle_id") val vehicleId: Int? = null,
    @SerializedName("brand") val brand: String? = null
) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RentalHistoryItem) return false

        if (image != other.image) return false
        if (modelName != other.modelName) return false
        if (requestedStartTime != other.requestedStartTime) return false
        if (calculatedFare != other.calculatedFare) return false
        if (requestedEndTime != other.requestedEndTime) return false
        // compareTo gives the same result as Float.hashCode. NaN equals NaN, and 0.0f differs from
        // -0.0f, which a plain float != would get the other way round.
        if (rating.compareTo(other.rating) != 0) return false
        if (engagementId != other.engagementId) return false
        if (sessionId != other.sessionId) return false
        if (engagementStatus != other.engagementStatus) return false
        if (vehicleId != other.vehicleId) return false
        if (brand != other.brand) return false

        return true
    }

    override fun hashCode(): Int {
        var result = image?.hashCode() ?: 0
        result = 31 * result + (modelName?.hashCode() ?: 0)
        result = 31 * result + (requestedStartTime?.hashCode() ?: 0)
        // The nullable Double is boxed, so its hash and equals already agree, including for NaN.
        result = 31 * result + (calculatedFare?.hashCode() ?: 0)
        result = 31 * result + (requestedEndTime?.hashCode() ?: 0)
        result = 31 * result + rating.hashCode()
        result = 31 * result + (engagementId?.hashCode() ?: 0)
        result = 31 * result + (sessionId?.hashCode() ?: 0)
        // An Int's hash is the Int itself, so it is added directly. For example, with result 7 and
        // engagementStatus 2, the result becomes 31*7+2 = 219.
        result = 31 * result + engagementStatus
        result = 31 * result + (vehicleId?.hashCode() ?: 0)
        result = 31 * result + (brand?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "RentalHistoryItem(image=$image, modelName=$modelName, requestedStartTime=$requestedStartTime, calculatedFare=$calculatedFare, requestedEndTime=$requestedEndTime, rating=$rating, engagementId=$engagementId, sessionId=$sessionId, engagementStatus=$engagementStatus, vehicleId=$vehicleId, brand=$brand)"
    }

}
