/*
 * Models one drop stop of a multi-destination trip: its position, address text, address id and a
 * reach-status code. Position, address and id can be changed after construction, but the status is
 * fixed. Status checks compare that code with StopStatus values.
 */
package product.clicklabs.jugnoo.datastructure

import com.google.android.gms.maps.model.LatLng
import product.clicklabs.jugnoo.utils.MapUtils

class MultiDestDatum(
        private var latLng: LatLng,
        private var dropAddress: String,
        private var dropAddressId: Int,
        private val stopReachStatus: Int
) {
    /**
     * Two stops are equal when MapUtils.distance between their positions is below 10.0 and the ids match. The
     * address text is ignored.
     */
    override fun equals(other: Any?): Boolean {
        return if (other !is MultiDestDatum) {
            false
        } else {
            // Two stops with the same id but positions at least 10.0 apart by MapUtils.distance
            // are not equal.
            MapUtils.distance(latLng, other.latLng) < 10.0 && dropAddressId == other.dropAddressId
        }
    }

    fun setDropAddress(dropAddress: String) {
        this.dropAddress = dropAddress
    }

    fun setLatLng(latLng: LatLng) {
        this.latLng = latLng

    }

    fun getDropAddress(): String {
        return dropAddress
    }

    fun getDropAddressId(): Int {
        return dropAddressId
    }

    fun getLatLng(): LatLng {
        return latLng
    }

    fun isPending(): Boolean {
        // A status code that matches neither PENDING nor REACHED makes both this check and
        // isReached false.
        return stopReachStatus == StopStatus.PENDING.getType()
    }

    fun isReached(): Boolean {
        return stopReachStatus == StopStatus.REACHED.getType()
    }

    fun setDropAddressId(dropAddressId: Int) {
        this.dropAddressId = dropAddressId
    }
}
