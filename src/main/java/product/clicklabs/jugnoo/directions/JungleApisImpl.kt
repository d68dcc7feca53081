/*
 * The blocking getDirections sends the origin, destination, optional waypoints, unit and a request
 * name to RestClient's directions call, reads the raw body as UTF-8 and hands it to parse, which
 * builds one DirectionsResult per entry of "routes". Any failure is logged and turned into an
 * empty list, so callers get no routes rather than an exception. The callback form runs the same
 * call on one background thread, one request at a time in the order they were sent, then posts the
 * outcome to the main looper; the other entry points forward to these two.
 */
package product.clicklabs.jugnoo.directions

import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import org.json.JSONObject
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.utils.Log
import retrofit.mime.TypedByteArray
import java.util.concurrent.Executors

/**
 * Routes between points, from the app server's directions call: the path to draw, and its distance
 * and time. The plain calls block and belong on a background thread; the ones with a Callback run
 * in the background and answer on the main thread.
 */
object JungleApisImpl {

    /**
     * One thread for the whole object, so queued direction requests run one after another and
     * never at once.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * onFailure comes whenever the route list is empty, which covers both errors and an answer
     * with no routes.
     */
    interface Callback {
        fun onSuccess(routes: ArrayList<DirectionsResult>)
        fun onFailure()
    }

    /** A value and how it reads ("12.4 km", "23 mins"). */
    class TextValue(@SerializedName("text") val text: String, @SerializedName("value") val value: Double)

    /**
     * The readable text and the raw value of a route's distance and time, kept together for
     * display.
     */
    class Directions(val distance: TextValue, val duration: TextValue)

    /** Distance in metres and time in seconds. */
    class RouteInfo(val distanceValue: Double, val timeValue: Double)

    /** A route: its points, distance and time. */
    class DirectionsResult(val latLngs: List<LatLng>, val routeInfo: RouteInfo, val encodedPolyline: String,
                           val directions: Directions) {
        fun getPath(): List<LatLng> = latLngs
        /**
         * A new mutable copy on each call, so callers can change it without altering the route;
         * getPath returns the stored list.
         */
        fun getPoints(): MutableList<LatLng> = ArrayList(latLngs)
        fun getDuration(): TextValue = directions.duration
        /** The region the route lies in, as the server names it. */
        var regionName: String? = null
    }

    @JvmStatic
    fun getDirections(origin: LatLng, destination: LatLng, wayPoints: List<LatLng>?, unitType: String?, requestName: String,
                      tollRoute: Boolean, refreshRoute: Boolean, alternatives: Boolean): ArrayList<DirectionsResult> {
        // Points go as "lat,lng" strings, and a null unit falls back to "km".
        val params = hashMapOf(
            "origin" to point(origin),
            "destination" to point(destination),
            "unit" to (unitType ?: "km"),
            "request_name" to requestName
        )
        // Waypoints are joined with "|", so two stops give "28.6,77.2|28.5,77.1"; a null or empty
        // list sends no waypoints key.
        if (!wayPoints.isNullOrEmpty()) params["waypoints"] = wayPoints.joinToString("|") { point(it) }
        return try {
            val response = RestClient.getApiService().getDirections(params)
            // The body is read as raw bytes; a body of another type fails the cast and lands in
            // the catch below, like any network or parse error.
            parse(String((response.body as TypedByteArray).bytes, Charsets.UTF_8))
        } catch (e: Exception) {
            // The error is only logged, and the empty list is how the caller learns of the
            // failure.
            Log.e("JungleApisImpl", "directions $requestName: $e")
            ArrayList()
        }
    }

    @JvmStatic
    fun getDirectionsWithWaypoints(origin: LatLng, destination: LatLng, wayPoints: List<LatLng>?, unitType: String?, requestName: String,
                                   tollRoute: Boolean, refreshRoute: Boolean, alternatives: Boolean): ArrayList<DirectionsResult> =
        getDirections(origin, destination, wayPoints, unitType, requestName, tollRoute, refreshRoute, alternatives)

    /**
     * Passes null for the waypoints whatever the caller gives.
     */
    @JvmStatic
    fun getDirectionsWithoutWaypoints(origin: LatLng, destination: LatLng, wayPoints: List<LatLng>?, unitType: String?, requestName: String,
                                      tollRoute: Boolean, refreshRoute: Boolean, alternatives: Boolean): ArrayList<DirectionsResult> =
        getDirections(origin, destination, null, unitType, requestName, tollRoute, refreshRoute, alternatives)

    @JvmStatic
    fun getDirections(origin: LatLng, destination: LatLng, wayPoints: List<LatLng>?, unitType: String?, requestName: String,
                      tollRoute: Boolean, refreshRoute: Boolean, callback: Callback, showToast: Boolean) {
        executor.execute {
            val routes = getDirections(origin, destination, wayPoints, unitType, requestName, tollRoute, refreshRoute, false)
            // A new Handler on the main looper each time, so the callback runs on the main thread
            // and can touch views, after the background work has ended.
            Handler(Looper.getMainLooper()).post {
                if (routes.isEmpty()) callback.onFailure() else callback.onSuccess(routes)
            }
        }
    }

    @JvmStatic
    fun getDirectionsPath(origin: LatLng, destination: LatLng, wayPoints: List<LatLng>?, unitType: String?, requestName: String,
                          tollRoute: Boolean, refreshRoute: Boolean, callback: Callback) =
        getDirections(origin, destination, wayPoints, unitType, requestName, tollRoute, refreshRoute, callback, false)

    /**
     * LatLng(28.6, 77.2) gives "28.6,77.2".
     */
    private fun point(latLng: LatLng) = "${latLng.latitude},${latLng.longitude}"

    private fun parse(body: String): ArrayList<DirectionsResult> {
        val results = ArrayList<DirectionsResult>()
        // No "routes" array gives an empty list; text that is not JSON throws, and getDirections
        // catches that.
        val routes = JSONObject(body).optJSONArray("routes") ?: return results
        for (i in 0 until routes.length()) {
            val route = routes.getJSONObject(i)
            val points = ArrayList<LatLng>()
            // Each route needs "points", a list of [lat, lng] pairs, and the four distance and
            // duration keys; a missing one throws, so one bad route loses every route in the
            // answer.
            val list = route.getJSONArray("points")
            for (j in 0 until list.length()) {
                val p = list.getJSONArray(j)
                points.add(LatLng(p.getDouble(0), p.getDouble(1)))
            }
            val distance = TextValue(route.getString("distance_text"), route.getDouble("distance_value"))
            val duration = TextValue(route.getString("duration_text"), route.getDouble("duration_value"))
            // An empty or missing region_name becomes null, so callers only need to check for
            // null.
            results.add(DirectionsResult(points, RouteInfo(distance.value, duration.value),
                route.optString("encoded_polyline"), Directions(distance, duration))
                .apply { regionName = route.optString("region_name").ifEmpty { null } })
        }
        return results
    }
}
