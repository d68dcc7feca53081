/*
 * Holds a latitude/longitude pair that Gson fills from the "latitude" and "longitude" keys. It can
 * travel through a Parcel or Java serialization and is converted to a Maps LatLng on demand.
 */
package product.clicklabs.jugnoo.datastructure

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LatLngCoordinates(
    @Expose @SerializedName("latitude") private val latitude: Double,
    @Expose @SerializedName("longitude") private val longitude: Double
) : Serializable, Parcelable {

    /**
     * The values are read back in the same order writeToParcel writes them, latitude then
     * longitude, so changing one order requires changing the other.
     */
    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readDouble()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion must be named CREATOR so the Parcelable framework can rebuild instances from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<LatLngCoordinates> {
        override fun createFromParcel(parcel: Parcel): LatLngCoordinates {
            return LatLngCoordinates(parcel)
        }

        override fun newArray(size: Int): Array<LatLngCoordinates?> {
            return arrayOfNulls(size)
        }
    }

    fun toLatLng(): LatLng {
        return LatLng(latitude, longitude)
    }
}
