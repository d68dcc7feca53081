package product.clicklabs.jugnoo.fixedRoute.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

/**
 * The stops of a shuttle route in their order, with the stops a booking boards and leaves at.
 */
class FetchFixedStopsDetailsModel : FeedCommonResponse() {

    @SerializedName("data")
    @Expose
    var data: Data = Data()

    class Data {
        @SerializedName("stop_details")
        @Expose
        var stopDetails: ArrayList<StopDetails> = ArrayList()

        @SerializedName("pickup_stop_id")
        @Expose
        var pickupStopId: Int? = null

        @SerializedName("drop_stop_id")
        @Expose
        var dropStopId: Int? = null
    }
}
