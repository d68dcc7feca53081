/*
 * Holds a driver profile that Gson fills from JSON, including nested badge and feedback lists, and
 * derives two display strings from raw fields. The registration date goes through
 * DateOperations.formatDate and the rating through Utils.getDecimalFormat, and each has a fallback
 * when the raw value is null. Equality and hashing cover all nine stored fields. The lists compare
 * by content, so their element types' own equals decides the result.
 */
package product.clicklabs.jugnoo.home.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.Utils

class DriverData : Serializable {

    @SerializedName("date_registered")
    @Expose
    private var dateRegistered: String? = null
    @SerializedName("number_of_rides")
    @Expose
    var numberOfRides: Int = 0
    @SerializedName("badges_list")
    @Expose
    var badgesList: List<BadgesList>? = null
    @SerializedName("feedbacks_list")
    @Expose
    var feedbacksList: List<FeedbackList>? = null
    @SerializedName("driver_image")
    @Expose
    var driverImage: String? = null
    @SerializedName("driver_name")
    @Expose
    var driverName: String? = null
    @SerializedName("vehicle_name")
    @Expose
    var vehicleName: String? = null
    @SerializedName("vehicle_number")
    @Expose
    var vehicleNumber: String? = null

    @SerializedName("driver_rating")
    @Expose
    private var driverRating: Double? = null


    /**
     * Gives an empty string when no registration date was received; otherwise the raw text is
     * passed unchanged to DateOperations.formatDate.
     */
    val formattedDateRegistered: String
        get() = dateRegistered?.let { DateOperations.formatDate(it) } ?: ""

    // Falls back to a rating of 4 when none is set
    val formattedRating: String
        get() {
            return Utils.getDecimalFormat().format(driverRating ?: 4)
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DriverData) return false

        if (dateRegistered != other.dateRegistered) return false
        if (numberOfRides != other.numberOfRides) return false
        if (badgesList != other.badgesList) return false
        if (feedbacksList != other.feedbacksList) return false
        if (driverImage != other.driverImage) return false
        if (driverName != other.driverName) return false
        if (vehicleName != other.vehicleName) return false
        if (vehicleNumber != other.vehicleNumber) return false
        if (driverRating != other.driverRating) return false

        return true
    }

    override fun hashCode(): Int {
        // Each null field adds 0. For example, a record with every nullable field null and zero
        // rides hashes to exactly 0.
        var result = dateRegistered?.hashCode() ?: 0
        result = 31 * result + numberOfRides
        result = 31 * result + (badgesList?.hashCode() ?: 0)
        result = 31 * result + (feedbacksList?.hashCode() ?: 0)
        result = 31 * result + (driverImage?.hashCode() ?: 0)
        result = 31 * result + (driverName?.hashCode() ?: 0)
        result = 31 * result + (vehicleName?.hashCode() ?: 0)
        result = 31 * result + (vehicleNumber?.hashCode() ?: 0)
        result = 31 * result + (driverRating?.hashCode() ?: 0)
        return result
    }


    override fun toString(): String {
        // The labels here differ from the property names: numberOfRides prints as noOfRides and
        // badgesList as ongoingRideList. Searches in logs must use these labels.
        return "DriverData(dateRegistered=$dateRegistered, noOfRides=$numberOfRides, ongoingRideList=$badgesList, feedbackList=$feedbacksList, driverImage=$driverImage, driverName=$driverName, vehicleName=$vehicleName, vehicleNumber=$vehicleNumber, driverRating=$driverRating)"
    }
}
