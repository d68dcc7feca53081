/*
 * Runs off the UI thread. When online, in a ride, with an origin and a drop location, it requests
 * directions from the origin to the drop. It routes through the activity's destination points when
 * there are any. A non-empty route is handed to RouteDrawRunnable. MarkerAnimationRunnable is
 * posted whenever no exception is thrown, sharing the same collected list, and runs after any
 * RouteDrawRunnable because both go through the UI thread queue in posting order.
 */
package product.clicklabs.jugnoo.home;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.directions.JungleApisImpl;

class RouteFetchRunnable implements Runnable {
    /**
     * pathPoints is a raw List, and its consumers cast elements to LatLng.
     */
    final HomeActivity homeActivity; final LatLng origin; final List pathPoints; final boolean animate;

    RouteFetchRunnable(HomeActivity homeActivity, LatLng origin, List pathPoints, boolean animate) {
        this.homeActivity = homeActivity;
        this.origin = origin;
        this.pathPoints = pathPoints;
        this.animate = animate;
    }

    @Override public void run() {
        try {
            // The list starts empty and is filled only on the UI thread by the two posted
            // runnables.
            ArrayList<LatLng> collected = new ArrayList();
            // It stays null when no route is fetched, and MarkerAnimationRunnable checks for that
            // null.
            List<LatLng> routePoints = null;

            if (MyApplication.getInstance().isOnline() && Data.autoData.getDropLatLng() != null //checking for connectivity
                    && origin != null && (homeActivity.isInRide())) {

                ArrayList<LatLng> destLatLngList = new ArrayList<>();
                ArrayList<JungleApisImpl.DirectionsResult> result = null;
                // Destination points returned here choose between the waypoint request and the
                // plain origin-to-drop request.
                destLatLngList = homeActivity.getDestinationLatLngs(true);
                if (!destLatLngList.isEmpty()) {
                    result = JungleApisImpl.INSTANCE.getDirectionsWithWaypoints(origin, Data.autoData.getDropLatLng(),
                            destLatLngList, Data.autoData.getEngagementId(), "c_dr2d",
                            false, false, false);
                } else {
                    result = JungleApisImpl.INSTANCE.getDirections(origin, Data.autoData.getDropLatLng(),
                            null, Data.autoData.getEngagementId(), "c_dr2d", false,
                            false, false);
                }

                if (result != null && result.size() > 0) {
                    routePoints = result.get(0).getPath();
                    // The route is marked loaded as soon as a result exists, even if its path is
                    // empty and nothing is drawn.
                    HomeActivity.setRouteLoaded(homeActivity, true);

                    if (routePoints.size() > 0) {
                        homeActivity.runOnUiThread(new RouteDrawRunnable(this, result, routePoints, collected));
                    }
                }
            }

            // This is posted even when no directions were requested, so the marker animation or
            // ETA fallback still runs.
            homeActivity.runOnUiThread(new MarkerAnimationRunnable(this, collected, routePoints));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
