/*
 * Draws the driving route on the activity's map. It starts at origin, passes each linked
 * customer's pickup and then drop, and ends at destination. It then swaps the new polyline for the
 * old one and zooms the camera to fit it.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.activities

import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

private suspend fun DriverCarPoolRideActivity.drawPathOnMap3(
    origin: LatLng,
    destination: LatLng
) {
    // Waypoint order is origin, then pickup followed by drop for each customer in adapter order,
    // then destination; linkedCustomers must be non-null here.
    val builder = mutableListOf<LatLng>()
    builder.add(origin)
    for (active in linkedCustomersAdapter.linkedCustomers!!) {
        builder.add(active.pickup.latLng)
        builder.add(active.drop.latLng)
    }
    builder.add(destination)
    // The directions lookup runs on the IO dispatcher, and the rest resumes on the caller's
    // context.
    val asyncResult = withContext(Dispatchers.IO) { directionWaypoints.getDirectionsResult(builder) }
    // Drawing is skipped if the activity started finishing while the lookup ran.
    if (!isFinishing) {
        val polylineOptions = PolylineOptions()
        polylineOptions.color(ContextCompat.getColor(this@drawPathOnMap3, R.color.theme_color))
        polylineOptions.width(Utils.dpToPx(this@drawPathOnMap3, 4).toFloat())
        asyncResult?.latLngs?.let { list ->
            polylineOptions.addAll(list)
        }
        // Only one route is kept on the map: the previous polyline is removed before the new one
        // is stored.
        polyline?.remove()
        polyline = map.addPolyline(polylineOptions)
        val builder2 = LatLngBounds.builder()
        for (point in polyline!!.points) {
            builder2.include(point)
        }
        // Building bounds with no points throws, so the camera moves only when the route has
        // points; a null lookup result leaves it empty.
        if (polyline!!.points.isNotEmpty()) {
            map.animateCamera(
                CameraUpdateFactory.newLatLngBounds(
                    builder2.build(),
                    Utils.dpToPx(this@drawPathOnMap3, 40)
                ), 500, null
            )
        }
    }
}
