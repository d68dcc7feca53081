/*
 * Holds one bookable slot of a fixed route journey. Gson fills it from the JSON keys named in the
 * @SerializedName tags, and the object travels between Android components either as a Parcelable
 * or through Java serialization. The Parcel constructor must read the fields in exactly the order
 * writeToParcel writes them. Only selected has a setter, and equals, hashCode and toString cover
 * all nine fields.
 */
package product.clicklabs.jugnoo.fixedRoute.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor for creators that
 * build objects by reflection.
 */
class Slots(
    @field:Expose
    @field:SerializedName("journey_id")
    private var journeyId: Int? = 0,
    @field:Expose
    @field:SerializedName("time")
    private var time: String? = null,
    @field:Expose
    @field:SerializedName("available_seats_count")
    private var availableSeatsCount: Int? = 0,
    @field:Expose
    @field:SerializedName("available_seats_status")
    private var availableSeatsStatus: String? = "",
    @field:Expose
    @field:SerializedName("cancellation_policy_id")
    private var cancellationPolicyId: Int? = null,
    @field:Expose
    @field:SerializedName("vehicle_image")
    private var vehicleName: String? = "",
    @field:Expose
    @field:SerializedName("vehicle_brand")
    private var vehicleBrand: String? = "",
    @field:Expose
    @field:SerializedName("driver_vehicle_name")
    private var driverVehicleName: String? = "",
    @field:Expose
    @field:SerializedName("selected")
    private var selected: Int = 0,

    ): Serializable, Parcelable {
    /**
     * Zero tells the framework that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads values in the same order writeToParcel writes them. readValue returns a null that
     * writeValue stored, and the safe cast keeps it, so a null journeyId comes back as null rather
     * than 0.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
    )

    /**
     * writeValue stores a type tag with each nullable Int, so null stays distinct from a number.
     * selected is non-null, so it goes as a plain int to match readInt on the other side.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(journeyId)
        parcel.writeString(time)
        parcel.writeValue(availableSeatsCount)
        parcel.writeString(availableSeatsStatus)
        parcel.writeValue(cancellationPolicyId)
        parcel.writeString(vehicleName)
        parcel.writeString(vehicleBrand)
        parcel.writeString(driverVehicleName)
        parcel.writeInt(selected)
    }

    fun getAvailableSeatsStatus(): String? {
        return availableSeatsStatus
    }

    fun getCancellationPolicyId(): Int? {
        return cancellationPolicyId
    }

    fun getDriverVehicleName(): String? {
        return driverVehicleName
    }

    fun getJourneyId(): Int? {
        return journeyId
    }

    fun getSelected(): Int {
        return selected
    }

    fun getTime(): String? {
        return time
    }

    /**
     * Changing selected changes both equals and hashCode. A Slots used as a hash set member or map
     * key will no longer be found after this call.
     */
    fun setSelected(selected: Int) {
        this.selected = selected
    }

    /**
     * Compares all nine fields, including the mutable selected flag. Two slots that are otherwise
     * identical stop being equal once only one of them is marked selected.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Slots) return false

        if (journeyId != other.journeyId) return false
        if (time != other.time) return false
        if (availableSeatsCount != other.availableSeatsCount) return false
        if (availableSeatsStatus != other.availableSeatsStatus) return false
        if (cancellationPolicyId != other.cancellationPolicyId) return false
        if (vehicleName != other.vehicleName) return false
        if (vehicleBrand != other.vehicleBrand) return false
        if (driverVehicleName != other.driverVehicleName) return false
        if (selected != other.selected) return false

        return true
    }

    /**
     * Folds the fields together with the multiplier 31, and a null field adds 0. For example,
     * journeyId 5 with every other field null or zero gives 5 × 31^8, which wraps on Int overflow.
     */
    override fun hashCode(): Int {
        var result = journeyId?.hashCode() ?: 0
        result = 31 * result + (time?.hashCode() ?: 0)
        result = 31 * result + (availableSeatsCount?.hashCode() ?: 0)
        result = 31 * result + (availableSeatsStatus?.hashCode() ?: 0)
        result = 31 * result + (cancellationPolicyId?.hashCode() ?: 0)
        result = 31 * result + (vehicleName?.hashCode() ?: 0)
        result = 31 * result + (vehicleBrand?.hashCode() ?: 0)
        result = 31 * result + (driverVehicleName?.hashCode() ?: 0)
        result = 31 * result + selected
        return result
    }

    override fun toString(): String {
        return "Slots(journeyId=$journeyId, time=$time, availableSeatsCount=$availableSeatsCount, availableSeatsStatus=$availableSeatsStatus, cancellationPolicyId=$cancellationPolicyId, vehicleName=$vehicleName, vehicleBrand=$vehicleBrand, driverVehicleName=$driverVehicleName, selected=$selected)"
    }

    /**
     * The companion must be named CREATOR so the Parcelable framework finds it. newArray returns
     * an array of nulls for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<Slots> {
        override fun createFromParcel(parcel: Parcel): Slots {
            return Slots(parcel)
        }

        override fun newArray(size: Int): Array<Slots?> {
            return arrayOfNulls(size)
        }
    }
}
