/*
 * Fetches a trip's route on a background thread, reports it on the main thread, then asks the
 * server for a fare using the first route's distance and time. onFareLoadStarted is paired with
 * onFareLoadFinished: the route step starts the load, and either a no-fare branch or the fare
 * request's finish ends it. The fare result goes either to showFareRange or to showEditFareDialog,
 * and a failure or a missing point goes to onFareEstimateHidden. getFareEstimate can also be
 * called on its own, for example with an engagement id.
 */
package product.clicklabs.jugnoo.apis

import android.app.Activity
import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.datastructure.PromoCoupon
import product.clicklabs.jugnoo.directions.JungleApisImpl
import product.clicklabs.jugnoo.home.models.Region
import product.clicklabs.jugnoo.retrofit.model.FareEstimateResponse
import product.clicklabs.jugnoo.retrofit.model.Package

/**
 * The fare of a trip: the route from the pickup to the drop (through any stops), then the
 * server's estimate for that distance and time in the chosen region. The callback hears the route,
 * then one fare or a range.
 */
class ApiFareEstimate(private val context: Context, private val callback: Callback) {

    interface Callback {
        fun onDirectionsReceived(list: ArrayList<JungleApisImpl.DirectionsResult>?, distanceText: String?, timeText: String?,
                                 distanceValue: Double, timeValue: Double, promoCoupon: PromoCoupon?, callFareEstimate: Boolean)

        fun showEditFareDialog(currency: String?, fare: Double, rideDistance: Double, rideDistanceUnit: String?,
                               rideTime: Double, rideTimeUnit: String?, poolFareId: Int, convenienceCharge: Double,
                               text: String?, tollCharge: Double)

        fun onFareLoadStarted()
        fun onFareLoadFinished()
        fun showFareRange(currency: String?, minFare: String?, maxFare: String?, convenienceCharge: Double, tollCharge: Double)
        fun onFareEstimateHidden()
    }

    /** The route and then, when callFareEstimate is set, the fare. */
    fun fetchFareEstimate(pickupLatLng: LatLng?, dropLatLng: LatLng?, wayPoints: ArrayList<LatLng>, isPooled: Int,
                          callFareEstimate: Boolean, region: Region, promoCoupon: PromoCoupon?, selectedPackage: Package?,
                          requestName: String, scheduled: Boolean, roundTrip: Boolean, outstation: Boolean,
                          showLoader: Boolean) {
        // Without both ends there is nothing to estimate. onFareLoadStarted has not been called
        // yet, so no matching finish is owed.
        if (dropLatLng == null || pickupLatLng == null) {
            callback.onFareEstimateHidden()
            return
        }
        callback.onFareLoadStarted()
        // The coroutine is launched on the main dispatcher so the callbacks run on the UI thread;
        // only the directions call moves to IO.
        GlobalScope.launch(Dispatchers.Main) {
            val routes = withContext(Dispatchers.IO) {
                JungleApisImpl.getDirections(pickupLatLng, dropLatLng, wayPoints, getDistanceUnit(), requestName, false, false, false)
            }
            // With no route there is no distance to price, so loading ends and the estimate is
            // hidden.
            if (routes.isEmpty()) {
                callback.onFareLoadFinished()
                callback.onFareEstimateHidden()
                return@launch
            }
            // Only the first route is priced, but the full list still goes to the callback.
            val route = routes[0]
            callback.onDirectionsReceived(routes, route.directions.distance.text, route.directions.duration.text,
                route.routeInfo.distanceValue, route.routeInfo.timeValue, promoCoupon, callFareEstimate)
            // The fare call needs an Activity, so a plain Context gets the route but never a fare,
            // even when callFareEstimate is set.
            if (callFareEstimate && context is Activity) {
                // The route's distance and time values are divided by 1000 and 60 to give the
                // kilometres and minutes the request takes. For example, 12500 and 900 become 12.5
                // and 15.0.
                getFareEstimate(context, pickupLatLng, dropLatLng, route.routeInfo.distanceValue / 1000.0,
                    route.routeInfo.timeValue / 60.0, isPooled, region, promoCoupon, route.latLngs, selectedPackage, null, roundTrip)
            } else {
                callback.onFareLoadFinished()
            }
        }
    }

    /** The server's estimate for this distance (km) and time (min) in the region, there and back for a round trip. */
    fun getFareEstimate(activity: Activity, pickupLatLng: LatLng?, dropLatLng: LatLng?, distanceKm: Double, timeMinutes: Double,
                        isPooled: Int, region: Region?, promoCoupon: PromoCoupon?, path: List<LatLng>?, selectedPackage: Package?,
                        engagementId: String?, roundTrip: Boolean = false) {
        // A missing pickup or drop is sent as 0.0 coordinates, and numbers go as their toString
        // text.
        val params = hashMapOf(
            "start_latitude" to (pickupLatLng?.latitude ?: 0.0).toString(),
            "start_longitude" to (pickupLatLng?.longitude ?: 0.0).toString(),
            "end_latitude" to (dropLatLng?.latitude ?: 0.0).toString(),
            "end_longitude" to (dropLatLng?.longitude ?: 0.0).toString(),
            "ride_distance" to distanceKm.toString(),
            "ride_time" to timeMinutes.toString(),
            "is_pooled" to isPooled.toString()
        )
        region?.regionId?.let { params["region_id"] = it.toString() }
        region?.rideType?.let { params["ride_type"] = it.toString() }
        selectedPackage?.packageId?.let { params["package_id"] = it.toString() }
        // A coupon is sent only when its id is positive, so a coupon with id 0 is left out.
        promoCoupon?.takeIf { it.getId() > 0 }?.let { params["coupon_id"] = it.getId().toString() }
        engagementId?.let { params["engagement_id"] = it }
        // Round trip is sent only when set; otherwise the key is absent rather than 0.
        if (roundTrip) params["round_trip"] = "1"
        ApiCommon<FareEstimateResponse>(activity).showLoader(false)
            .execute(params, ApiName.FETCH_FAIR_ESTIMATE, object : APICommonCallback<FareEstimateResponse>() {
                override fun onSuccess(estimate: FareEstimateResponse, message: String?, flag: Int) {
                    // A range needs a positive minimum that is strictly below the maximum. For
                    // example, 120 and 150 give a range, while 0 and 150, or 150 and 150, go to
                    // the single-fare dialog.
                    if (estimate.minFare > 0 && estimate.maxFare > estimate.minFare) {
                        callback.showFareRange(estimate.currency, estimate.minFare.toString(), estimate.maxFare.toString(),
                            estimate.convenienceCharge, estimate.tollCharge)
                    } else {
                        callback.showEditFareDialog(estimate.currency, estimate.fare, estimate.distance, estimate.distanceUnit,
                            estimate.rideTime, estimate.rideTimeUnit, estimate.poolFareId, estimate.convenienceCharge,
                            estimate.text, estimate.tollCharge)
                    }
                }

                override fun onError(estimate: FareEstimateResponse?, message: String?, flag: Int): Boolean {
                    callback.onFareEstimateHidden()
                    return false
                }

                // This closes the onFareLoadStarted called from fetchFareEstimate.
                override fun onFinish() {
                    callback.onFareLoadFinished()
                }
            })
    }

    companion object {
        /** The distance unit of the user's area. */
        @JvmStatic
        fun getDistanceUnit(): String = Data.autoData?.getDistanceUnit() ?: Data.appConfig.distanceUnit ?: "km"
    }
}
