/*
 * Collects a list of points and an optimise flag through setWaypoints; fetchDirections then asks
 * for a route through them and wraps the first result's points in a Directions. Call setWaypoints
 * first: the list starts empty, so fetchDirections returns null until points are set.
 */
package product.clicklabs.jugnoo.apis

import com.google.android.gms.maps.model.LatLng
import product.clicklabs.jugnoo.directions.JungleApisImpl

/**
 * The driving route through a list of points (start, stops, end), from the app server's
 * directions call (JungleApisImpl). Blocking: call it off the main thread.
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

    /**
     * Null when there are too few points or the call returns no route.
     */
    fun fetchDirections(): Directions? = getDirectionsResult(waypoints)?.let { Directions(it.latLngs) }

    /** The first route from the first point to the last through the others, or null. */
    fun getDirectionsResult(waypoints: List<LatLng>): JungleApisImpl.DirectionsResult? {
        // Fewer than two points have no separate start and end.
        if (waypoints.size < 2) return null
        // For [a, b, c, d] the route runs from a to d through b and c. The optimise value comes
        // from setWaypoints, not from this method's parameter.
        return JungleApisImpl.getDirections(waypoints.first(), waypoints.last(), waypoints.subList(1, waypoints.size - 1),
                null, "carpool_route", false, false, optimise).firstOrNull()
    }
}
