/*
 * Response to the driver tracking request, holding its data payload.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

class TrackingP2PDriverResponse : FeedCommonResponse(){
    /**
     * Null when the reply lacks data.
     */
    @SerializedName("data")
    @Expose
    var data: TrackingP2PDriverData ?= null
}
