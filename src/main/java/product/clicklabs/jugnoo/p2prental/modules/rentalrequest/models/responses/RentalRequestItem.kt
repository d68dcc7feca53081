/*
 * Holds one rental request row as Gson reads it from the server's JSON. The fields are private and
 * are read only through the getters. Because it implements Serializable, a whole item can be
 * written with Java serialization.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalrequest.models.responses

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import product.clicklabs.jugnoo.retrofit.model.GenderValues

/**
 * Every field has a constructor default, so an item can be built from any subset of keys.
 * engagementStatus defaults to -1, and gender and rating default to 0.
 */
data class RentalRequestItem(

        @field:SerializedName("gender")
        private val gender: Int = 0,
        @field:SerializedName("model_name")
        private val modelName: String? = null,
        @field:SerializedName("requested_start_time")
        private val requestedStartTime: String? = null,
        @field:SerializedName("user_name")
        private val userName: String? = null,
        @field:SerializedName("vehicle_no")
        private val vehicleNo: String? = null,
        @field:SerializedName("requested_end_time")
        private val requestedEndTime: String? = null,
        @field:SerializedName("pickup_address")
        private val pickupAddress: String? = null,
        @field:SerializedName("engagement_id")
        private val engagementId: String? = null,
        @field:SerializedName("engagement_status")
        private val engagementStatus: Int = -1,
        @field:SerializedName("brand")
        private val brand: String? = null,
        @field:SerializedName("rating")
        private val rating: Int = 0
) : Serializable {
    fun getBrand(): String? {
        return brand
    }

    fun getEngagementId(): String? {
        return engagementId
    }

    /**
     * Returns -1 when the constructor default for engagementStatus was kept.
     */
    fun getEngagementStatus(): Int {
        return engagementStatus
    }

    /**
     * Maps the raw gender number to the enum by declaration position, so 0 gives the first
     * GenderValues constant. A number below 0, or not less than the number of constants, throws
     * ArrayIndexOutOfBoundsException.
     */
    fun getGender(): GenderValues {
        return GenderValues.values()[gender]
    }

    fun getPickupAddress(): String? {
        return pickupAddress
    }

    fun getRating(): Int {
        return rating
    }

    fun getRequestedEndTime(): String? {
        return requestedEndTime
    }

    fun getRequestedStartTime(): String? {
        return requestedStartTime
    }

    fun getUserName(): String? {
        return userName
    }

    fun getVehicleNo(): String? {
        return vehicleNo
    }

    /** The vehicle's make and model, as the request lists show it. */
    val makeModel: String
        get() = listOfNotNull(brand, modelName).joinToString(" ")
}
