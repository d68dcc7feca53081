package product.clicklabs.jugnoo.directions

import com.google.android.gms.maps.model.LatLng
import standin.DirectionsService

/**
 * Routes between points, as the app's directions service gives them.
 */
object JungleApisImpl {

    /** A route: the points of its line, in order. */
    class DirectionsResult(val routePoints: List<LatLng>?)

    /**
     * The routes from origin to destination, best first, fetched at once (so off the main
     * thread). directionsParam carries the app's extra parameters, source names the screen
     * asking; the flags (alternatives, tolls, cache) tune the service's answer.
     */
    @JvmStatic
    fun getDirections(
        origin: LatLng, destination: LatLng, directionsParam: String, waypoints: String, source: String,
        alternatives: Boolean, avoidTolls: Boolean, cached: Boolean
    ): ArrayList<DirectionsResult> {
        return arrayListOf(DirectionsResult(DirectionsService.route(origin, destination)))
    }
}
