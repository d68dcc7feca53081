/*
 * Gson fills the four nullable coordinates from the tracking reply. The two LatLng getters turn
 * them into map points, or null when a coordinate is missing.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.models.response

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName

/** Where the vehicle being delivered is now, and where it is delivered to. */
class TrackingP2PDriverData(
    @SerializedName("driver_latitude") val driverLatitude: Double? = null,
    @SerializedName("driver_longitude") val driverLongitude: Double? = null,
    @SerializedName("pickup_latitude") val pickupLatitude: Double? = null,
    @SerializedName("pickup_longitude") val pickupLongitude: Double? = null
) {
    /**
     * A new LatLng is built on every read. It is null when either coordinate is missing, so a
     * position with only a latitude never becomes a point.
     */
    val driverLatLng: LatLng?
        get() = if (driverLatitude != null && driverLongitude != null) LatLng(driverLatitude, driverLongitude) else null

    /**
     * Same rule for the pickup point.
     */
    val pickupLatLng: LatLng?
        get() = if (pickupLatitude != null && pickupLongitude != null) LatLng(pickupLatitude, pickupLongitude) else null
}
