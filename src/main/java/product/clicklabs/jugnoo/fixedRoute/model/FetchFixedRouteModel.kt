/*
 * Gson reads three independent optional keys, so any of data, otp and routes may be null; which
 * ones appear depends on the call that returned the response.
 */
package product.clicklabs.jugnoo.fixedRoute.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

/**
 * Shuttle routes: those found for a trip (data, with the booking's OTP), or a booking's own route
 * (routes).
 */
class FetchFixedRouteModel : FeedCommonResponse() {

    @SerializedName("data")
    @Expose
    var data: ArrayList<RouteData>? = null

    @SerializedName("otp")
    @Expose
    var otp: String? = null

    @SerializedName("routes")
    @Expose
    var routes: ArrayList<RouteData>? = null
}
