package product.clicklabs.jugnoo.apis

import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.config.Config
import product.clicklabs.jugnoo.directions.JungleApisImpl

/**
 * The driving route through a list of points (start, stops, end), from the app server's
 * directions call. Blocking: call it off the main thread.
 */
class ApiGoogleDirectionWaypoints {

    private var waypoints: List<LatLng> = emptyList()
    private var optimise = false

    /** A fetched route: its line's points. */
    class Directions(val latLngs: List<LatLng>?)

    fun setWaypoints(waypoints: List<LatLng>, optimise: Boolean): ApiGoogleDirectionWaypoints {
        this.waypoints = waypoints
        this.optimise = optimise
        return this
    }

    fun fetchDirections(): Directions? = route(waypoints)?.let { Directions(it) }

    fun getDirectionsResult(waypoints: List<LatLng>): JungleApisImpl.DirectionsResult? =
            route(waypoints)?.let { JungleApisImpl.DirectionsResult(it) }

    private fun route(points: List<LatLng>): List<LatLng>? {
        if (points.size < 2) return null
        return try {
            val body = JsonObject()
            body.addProperty("access_token", Data.userData?.accessToken ?: "")
            body.addProperty("optimise", optimise)
            val array = JsonArray()
            points.forEach { point ->
                array.add(JsonObject().apply {
                    addProperty("latitude", point.latitude)
                    addProperty("longitude", point.longitude)
                })
            }
            body.add("waypoints", array)
            val request = Request.Builder().url(Config.getServerUrl().trimEnd('/') + "/directions/waypoints")
                    .post(body.toString().toRequestBody("application/json".toMediaType())).build()
            OkHttpClient().newCall(request).execute().use { response ->
                val answer = JsonParser.parseString(response.body!!.string()).asJsonObject
                answer.getAsJsonArray("points")?.map {
                    val point = it.asJsonObject
                    LatLng(point.get("latitude").asDouble, point.get("longitude").asDouble)
                }
            }
        } catch (e: Exception) {
            null
        }
    }
}
