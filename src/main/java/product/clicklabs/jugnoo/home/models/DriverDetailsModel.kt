/*
 * Wraps a DriverData payload, read from the "data" key, in a response type that extends
 * FeedCommonResponse.
 */
package product.clicklabs.jugnoo.home.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

class DriverDetailsModel : FeedCommonResponse() {

    @SerializedName("data")
    @Expose
    var data: DriverData? = null
}
