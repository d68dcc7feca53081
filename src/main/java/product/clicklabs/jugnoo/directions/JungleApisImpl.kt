package product.clicklabs.jugnoo.directions

import com.google.android.gms.maps.model.LatLng

/**
 * Routes between points, as the app's directions service gives them.
 */
object JungleApisImpl {

    /** A route: the points of its line, in order. */
    class DirectionsResult(val routePoints: List<LatLng>?)
}
