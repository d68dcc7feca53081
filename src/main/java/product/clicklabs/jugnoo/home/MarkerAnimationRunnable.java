/*
 * Runs on the UI thread after RouteFetchRunnable finishes. If it can, it animates the driver
 * marker along the fetched path points. Otherwise it gathers route points into collectedPoints and
 * passes them to the ETA route update. collectedPoints is the same list RouteDrawRunnable fills,
 * and that runnable is queued first, so it may already hold the fetched route points.
 */
package product.clicklabs.jugnoo.home;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.LatLngInterpolator;
import product.clicklabs.jugnoo.utils.MarkerAnimation;
import product.clicklabs.jugnoo.utils.Prefs;
import product.customer.alfa.R;

class MarkerAnimationRunnable implements Runnable {
    final RouteFetchRunnable routeFetch; final List<LatLng> collectedPoints; final List<LatLng> routePoints;

    MarkerAnimationRunnable(RouteFetchRunnable routeFetch, List<LatLng> collectedPoints, List<LatLng> routePoints) {
        this.routeFetch = routeFetch;
        this.collectedPoints = collectedPoints;
        this.routePoints = routePoints;
    }

    @Override public void run() {
        try {
            // Animation needs a marker and at least two path points, because a single point gives
            // nothing to move along.
            if (routeFetch.homeActivity.driverMarker != null && routeFetch.pathPoints != null && routeFetch.pathPoints.size() > 1) {
                // The color passed to the animation stays 0 unless a drop location is set. In that
                // case it takes the path polyline color.
                int color = 0;
                if (Data.autoData.getDropLatLng() != null) {
                    color = routeFetch.homeActivity.getResources().getColor(R.color.google_path_polyline_color);
                }

                // Pending animations are cancelled first, so a new path does not start while an
                // earlier one is still moving the same marker.
                MarkerAnimation.cancelPendingAnimations();
                // Only a stored value of exactly 1 enables this flag. A missing key falls back to
                // 0 and leaves it off.
                boolean animUILocation = Prefs.with(routeFetch.homeActivity).getInt("show_ride_covered_path", 0) == 1;
                MarkerAnimation.animateMarkerOnList(routeFetch.homeActivity.driverMarker, routeFetch.pathPoints, new LatLngInterpolator.LinearFixed(), animUILocation
                        , routeFetch.homeActivity.googleMap, Color.RED, color, 5 * ASSL.scale(),
                        HomeActivity.getBottomBarView(routeFetch.homeActivity), false, HomeActivity.getCarImageView(routeFetch.homeActivity));
            } else {
                // Polylines left by an earlier animation are cleared before the fallback path.
                MarkerAnimation.clearPolylines();
                if (routeFetch.animate) {
                    // Points are gathered in this order: the driver path, then the fetched route,
                    // then the points of the visible route polyline. Any of the three is skipped
                    // when absent.
                    if (routeFetch.pathPoints != null) {
                        collectedPoints.addAll(routeFetch.pathPoints);
                    }
                    if (routePoints != null) {
                        collectedPoints.addAll(routePoints);
                    }
                    if (routeFetch.homeActivity.routePolyline != null && routeFetch.homeActivity.routePolyline.isVisible()) {
                        collectedPoints.addAll(routeFetch.homeActivity.routePolyline.getPoints());
                    }
                    // The ETA route starts from the assigned driver's location and runs through
                    // every collected point.
                    HomeActivity.runEtaRoute(routeFetch.homeActivity, Data.autoData.getAssignedDriverInfo().getLatLng(), collectedPoints, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
