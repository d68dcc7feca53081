package standin;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map directions service the app asks for routes, which can't be reached here:
 * a route is the straight way from origin to destination, as points about every 100 metres.
 */
public class DirectionsService {

    public static List<LatLng> route(LatLng origin, LatLng destination) {
        float[] metres = new float[1];
        android.location.Location.distanceBetween(origin.latitude, origin.longitude,
                destination.latitude, destination.longitude, metres);
        int steps = Math.max(1, Math.min(100, (int) (metres[0] / 100)));
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i <= steps; i++) {
            double f = (double) i / steps;
            points.add(new LatLng(origin.latitude + (destination.latitude - origin.latitude) * f,
                    origin.longitude + (destination.longitude - origin.longitude) * f));
        }
        return points;
    }
}
