/*
 * Plain holder for one pickup or drop row's display fields; image, sessionEngId (default -1) and
 * coPassengerRating have defaults.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.common.models

class PickupDropInfo(
    val name: String, val address: String, val dateTime: String, private val phoneNo: String,
    val isPickup: Boolean, val isStart: Int, val status: Int, val image: String = "",
    val sessionEngId: Int = -1, val coPassengerRating: Double = 0.0)
