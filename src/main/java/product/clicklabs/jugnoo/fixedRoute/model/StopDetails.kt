/*
 * Describes one stop on a route. Gson fills it from the listed JSON keys, and it is passed between
 * Android components as a Parcelable or by Java serialization. The Parcel constructor reads the
 * eleven values back in the order writeToParcel writes them. Getters expose only the stop's id,
 * name, address, image and coordinates; route, order, operator, time and distance have no getter
 * here.
 */
package product.clicklabs.jugnoo.fixedRoute.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StopDetails(
    @field:Expose
    @field:SerializedName("route_id")
    private var routeId: Int? = 0,
    @field:Expose
    @field:SerializedName("stop_id")
    private var stopId: Int? = 0,
    @field:Expose
    @field:SerializedName("stop_order_id")
    private var stopOrderId: Int? = 0,
    @field:Expose
    @field:SerializedName("stop_latitude")
    private var stopLatitude: String? = null,
    @field:Expose
    @field:SerializedName("stop_longitude")
    private var stopLongitude: String? = null,
    @field:Expose
    @field:SerializedName("stop_name")
    private var stopName: String? = null,
    @field:Expose
    @field:SerializedName("stop_address")
    private var stopAddress: String? = null,
    @field:Expose
    @field:SerializedName("operator_id")
    private var operatorId: Int? = 0,
    @field:Expose
    @field:SerializedName("time_to_reach")
    private var timeToReach: Int? = 0,
    @field:Expose
    @field:SerializedName("distance_from_start")
    private var distanceFromStart: Double? = 0.0,
    @field:Expose
    @field:SerializedName("stop_image")
    private var stopImage: String? = "",
): Parcelable, java.io.Serializable {
    /**
     * Each read mirrors one write in writeToParcel, so moving a field in one without the other
     * shifts every later value. Nullable numbers keep null through writeValue's type tag. The
     * class loader matters only for custom types, so the Int loader also serves the Double.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Double,
        parcel.readString()
    )

    /**
     * Uses writeValue for nullable numbers and writeString for nullable text, both of which carry
     * null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(routeId)
        parcel.writeValue(stopId)
        parcel.writeValue(stopOrderId)
        parcel.writeString(stopLatitude)
        parcel.writeString(stopLongitude)
        parcel.writeString(stopName)
        parcel.writeString(stopAddress)
        parcel.writeValue(operatorId)
        parcel.writeValue(timeToReach)
        parcel.writeValue(distanceFromStart)
        parcel.writeString(stopImage)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun getStopAddress(): String?{
        return stopAddress
    }

    fun getStopId(): Int?{
        return stopId
    }

    fun getStopImage(): String?{
        return stopImage
    }

    /**
     * Coordinates are kept as the strings received, so callers must parse them before use.
     */
    fun getStopLatitude(): String?{
        return stopLatitude
    }

    fun getStopLongitude(): String?{
        return stopLongitude
    }

    fun getStopName(): String?{
        return stopName
    }

    /**
     * Named CREATOR so the Parcelable framework can find it and rebuild StopDetails from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<StopDetails> {
        override fun createFromParcel(parcel: Parcel): StopDetails {
            return StopDetails(parcel)
        }

        override fun newArray(size: Int): Array<StopDetails?> {
            return arrayOfNulls(size)
        }
    }
}
