package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations
import product.clicklabs.jugnoo.home.HomeUtil

/**
 * Asks for seats on a driver's ride. rideType names the ride (its session), which the fare
 * estimate sends as its session id too.
 */
class BookOnGoingRideRequest(@SerializedName("session_id") val rideType: Int,
                             @SerializedName("pickup") var pickup: UserLocations?,
                             @SerializedName("drop") var drop: UserLocations?,
                             @SerializedName("seats_booked") var seatsBooked: Int,
                             @SerializedName("gender") val gender: Int,
                             @SerializedName("payment_mode") var paymentMode: Int = 1,
                             @SerializedName("stripe_card_id") var stripeCardId: String = "") : HomeUtil.DefaultParams(), Serializable
