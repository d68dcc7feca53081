/*
 * Gson model for a response carrying a nullable data string and an optional payment_details
 * object, on top of the fields inherited from FeedCommonResponse. Only the payment details have a
 * getter, and equals, hashCode and toString use both fields declared here.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.response

import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

class CustomerEndRideResponse:FeedCommonResponse() {

    @SerializedName("data")
    private var data: String? = null

    /**
     * Stays null when the JSON has no payment_details key, so callers of getPaymentDetails must
     * handle null.
     */
    @SerializedName("payment_details")
    private var paymentDetails: PaymentDetails? = null

     fun getPaymentDetails(): PaymentDetails? {
        return paymentDetails
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomerEndRideResponse) return false

        if (data != other.data) return false
        if (paymentDetails != other.paymentDetails) return false

        return true
    }

    override fun hashCode(): Int {
        // A null data gives 0 through Kotlin's nullable hashCode extension; each further field is
        // folded in with the multiplier 31.
        var result = data.hashCode()
        result = 31 * result + (paymentDetails?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CustomerEndRideResponse(pAccessToken=$data, paymentDetails=$paymentDetails)"
    }
}
