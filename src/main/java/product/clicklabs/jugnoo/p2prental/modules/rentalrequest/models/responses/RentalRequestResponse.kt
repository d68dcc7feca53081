/*
 * Wraps the list under the server's "data" key, on top of FeedCommonResponse's shared error and
 * flag fields.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalrequest.models.responses

import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

data class RentalRequestResponse(
        @field:SerializedName("data")
        private val data: ArrayList<RentalRequestItem> = ArrayList()
) : FeedCommonResponse() {

    /**
     * Returns the empty default list when nothing was set.
     */
    fun getData(): ArrayList<RentalRequestItem> {
        return data
    }
}
