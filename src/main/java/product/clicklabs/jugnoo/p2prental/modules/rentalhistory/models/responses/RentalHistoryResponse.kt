/*
 * Wraps a page of rental history items with the server's page_size value, on top of the error and
 * flag fields in FeedCommonResponse that the presenter checks.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalhistory.models.responses

import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

class RentalHistoryResponse : FeedCommonResponse() {
    /**
     * The JSON key page_size fills totalCounts, and it is 0 when absent.
     */
    @SerializedName("page_size")
    val totalCounts: Int = 0

    /**
     * Starts as an empty list when the key is absent. Equality compares it element by element
     * through RentalHistoryItem.equals.
     */
    @SerializedName("data")
    val data: ArrayList<RentalHistoryItem> = ArrayList()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RentalHistoryResponse) return false

        if (totalCounts != other.totalCounts) return false
        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        var result = totalCounts
        result = 31 * result + data.hashCode()
        return result
    }

    override fun toString(): String {
        return "RentalHistoryResponse(totalCounts=$totalCounts, data=$data)"
    }


}
