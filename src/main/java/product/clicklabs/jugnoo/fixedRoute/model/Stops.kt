/*
 * Models a route stop with the same identity and coordinate fields as StopDetails, plus a status,
 * with Gson reading the fields from JSON. It moves between components as a Parcelable or a
 * Serializable. Parceling writes eleven values, and the Parcel constructor reads them back in the
 * same order. toLatLng turns the string coordinates into a map LatLng, and the getters expose only
 * the coordinates and the status.
 */
package product.clicklabs.jugnoo.fixedRoute.model

import android.os.Parcel
import android.os.Parcelable

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Stops(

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
    @field:SerializedName("stop_status")
    private var stopStatus: Int? = null,
    @field:Expose
    @field:SerializedName("operator_id")
    private var operatorId: Int? = null,
    @field:Expose
    @field:SerializedName("time_to_reach")
    private var timeToReach: Int? = null,
    @field:Expose
    @field:SerializedName("distance_from _start")
    private var distanceFromStart: Double? = null,
): Serializable, Parcelable {
    /**
     * Reads three ids and then four strings. Next come stopStatus, operatorId and timeToReach as
     * Ints, and distanceFromStart as a Double, matching the order in writeToParcel. A null written
     * by writeValue comes back as null.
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
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Double::class.java.classLoader) as? Double
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(routeId)
        parcel.writeValue(stopId)
        parcel.writeValue(stopOrderId)
        parcel.writeString(stopLatitude)
        parcel.writeString(stopLongitude)
        parcel.writeString(stopName)
        parcel.writeString(stopAddress)
        parcel.writeValue(stopStatus)
        parcel.writeValue(operatorId)
        parcel.writeValue(timeToReach)
        parcel.writeValue(distanceFromStart)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Both coordinates must be present and numeric: a null throws NullPointerException, and
     * non-numeric text throws NumberFormatException. For example, "30.7" and "76.8" give
     * LatLng(30.7, 76.8). LatLng clamps latitude to the range -90 to 90 and wraps longitude into
     * -180 to 180.
     */
    fun toLatLng(): LatLng {
        return LatLng(stopLatitude!!.toDouble(), stopLongitude!!.toDouble())
    }

    fun getStopLatitude(): String? {
        return stopLatitude
    }

    fun getStopLongitude(): String? {
        return stopLongitude
    }

    /**
     * stopStatus defaults to null and may stay null if the JSON omits it, so callers must handle a
     * missing status.
     */
    fun getStopStatus(): Int? {
        return stopStatus
    }

    /**
     * Named CREATOR so the Parcelable framework can find it and rebuild Stops from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<Stops> {
        override fun createFromParcel(parcel: Parcel): Stops {
            return Stops(parcel)
        }

        override fun newArray(size: Int): Array<Stops?> {
            return arrayOfNulls(size)
        }
    }
}
