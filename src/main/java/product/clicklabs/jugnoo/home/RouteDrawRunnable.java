/*
 * Runs on the UI thread and shows the ETA from the first directions result in the engaged layout.
 * During a ride it also rebuilds the route polyline, starting from the last driver path point and
 * followed by the fetched route points. Each route point is also appended to the shared collected
 * list, which MarkerAnimationRunnable reads afterwards. When driver path visibility is on, path
 * points exist and there are no stops, the driver's travelled path is drawn as its own polyline
 * and the route is recoloured green at z-index 10.
 */
package product.clicklabs.jugnoo.home;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.directions.JungleApisImpl;
import product.clicklabs.jugnoo.home.fragments.EngagedLayoutFragment;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.customer.alfa.R;

class RouteDrawRunnable implements Runnable {
    final RouteFetchRunnable routeFetch; final ArrayList<JungleApisImpl.DirectionsResult> directionsResults; final List<LatLng> routePoints; final List<LatLng> collectedPoints;

    RouteDrawRunnable(RouteFetchRunnable routeFetch, ArrayList<JungleApisImpl.DirectionsResult> directionsResults,
                      List<LatLng> routePoints, List<LatLng> collectedPoints) {
        this.routeFetch = routeFetch;
        this.directionsResults = directionsResults;
        this.routePoints = routePoints;
        this.collectedPoints = collectedPoints;
    }

    @Override public void run() {
        try {
            EngagedLayoutFragment engagedLayoutFragment = routeFetch.homeActivity.findEngagedFragment();
            // RouteFetchRunnable posts this only for a non-empty result, so index 0 exists. A
            // missing duration skips the ETA text and nothing else.
            if (engagedLayoutFragment != null && directionsResults.get(0).getDuration() != null) {
                // duration converted to whole minutes
                String text = String.valueOf((int) (directionsResults.get(0).getDuration().getValue() / 60d));
                engagedLayoutFragment.updateEtaText(HomeActivity.passengerScreenMode, text);
                if (Data.autoData != null) {
                    Data.autoData.setStatusText(text);
                }
            }
            if (routeFetch.homeActivity.isInRide()) {
                // Fresh options are created on each run, so points from an earlier draw do not
                // pile up.
                routeFetch.homeActivity.routePolylineOptions = new PolylineOptions();
                if (Data.getDriverPathVisibility(routeFetch.homeActivity) > 0 && Data.autoData.getDriverPathPoints() != null && !Data.autoData.getDriverPathPoints().isEmpty()
                        && Data.autoData.getStops().size() <= 0) {
                    // The old driver polyline is removed before a new one is added, so at most one
                    // driver path polyline is held here.
                    if (HomeActivity.getDriverPolyline(routeFetch.homeActivity) != null) {
                        HomeActivity.getDriverPolyline(routeFetch.homeActivity).remove();
                    }
                    // The fetched route turns green at z-index 10, while the driver path below
                    // takes the usual path color at the activity's route z-index.
                    routeFetch.homeActivity.routePolylineOptions.width(8 * ASSL.scale()).color(ContextCompat.getColor(routeFetch.homeActivity, R.color.google_path_polyline_color_green))
                            .geodesic(true).zIndex(10);
                    PolylineOptions polylineOptions = new PolylineOptions();
                    polylineOptions.width(8 * ASSL.scale()).color(ContextCompat.getColor(routeFetch.homeActivity, R.color.google_path_polyline_color))
                            .geodesic(true).zIndex(HomeActivity.getRouteZIndex(routeFetch.homeActivity));
                    // The stored driver path points are converted to LatLng and drawn as a
                    // separate polyline, and the new polyline is kept on the activity.
                    ArrayList<LatLng> list = MapUtils.toLatLngList(Data.autoData.getDriverPathPoints());
                    polylineOptions.addAll(list);
                    HomeActivity.setDriverPolyline(routeFetch.homeActivity, routeFetch.homeActivity.googleMap.addPolyline(polylineOptions));
                } else {
                    // Without a separate driver path, the route keeps the usual path color and
                    // route z-index.
                    routeFetch.homeActivity.routePolylineOptions.width(8 * ASSL.scale()).color(ContextCompat.getColor(routeFetch.homeActivity, R.color.google_path_polyline_color))
                            .geodesic(true).zIndex(HomeActivity.getRouteZIndex(routeFetch.homeActivity));
                }
                // More than one point is needed here, the same condition the marker animation
                // uses. The route then begins where the driver path ends.
                if (routeFetch.pathPoints != null && routeFetch.pathPoints.size() > 1) {
                    // adding last point
                    routeFetch.homeActivity.routePolylineOptions.add((LatLng) routeFetch.pathPoints.get(routeFetch.pathPoints.size() - 1));
                }
                // Each route point goes both into the polyline and into the shared collected list.
                for (LatLng latLng : routePoints) {
                    routeFetch.homeActivity.routePolylineOptions.add(latLng);
                    collectedPoints.add(latLng);
                }

                // The previous route polyline is removed first, so only the newly built one
                // remains on the map.
                if (routeFetch.homeActivity.routePolyline != null)
                    routeFetch.homeActivity.routePolyline.remove();

                routeFetch.homeActivity.routePolyline = routeFetch.homeActivity.googleMap.addPolyline(routeFetch.homeActivity.routePolylineOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
