/*
 * Serializable Gson model for a payment_details object: the cash amount, the online amount and a
 * numeric payment status. Only the cash amount has a getter, while equality and hash cover all
 * three values in declaration order.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Built with no arguments, paidCash starts at 0.0 and is never null, while paidOnline and
 * paymentStatus stay null until set.
 */
class PaymentDetails(

    @SerializedName("paid_cash")
    private var paidCash: Double = 0.toDouble(),

    @SerializedName("paid_online")
    private var paidOnline: Double? = null,

    @SerializedName("payment_status")
    private var paymentStatus: Int? = null

): Serializable {

    /**
     * Returns 0.0 rather than null when the cash amount was never set.
     */
    fun getPaidCash(): Double {
        return paidCash
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaymentDetails) return false

        if (paidCash != other.paidCash) return false
        if (paidOnline != other.paidOnline) return false
        if (paymentStatus != other.paymentStatus) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from paidCash and folds in the two nullable fields with multiplier 31, each
        // adding 0 when null.
        var result = paidCash.hashCode()
        result = 31 * result + (paidOnline?.hashCode() ?: 0)
        result = 31 * result + (paymentStatus?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PaymentDetails(paidCash=$paidCash, paidOnline=$paidOnline, paymentStatus=$paymentStatus)"
    }

}
