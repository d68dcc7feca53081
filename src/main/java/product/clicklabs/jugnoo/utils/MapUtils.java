/*
 * Geometry helpers for map points: the distance in metres, the initial compass bearing from one
 * point to another, and a list copy. LocationDirection names the four compass directions, plus
 * UNKNOWN for callers to use.
 */
package product.clicklabs.jugnoo.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * Distances on the map.
 */
public class MapUtils {

    /** Where one point lies from another, along one axis. */
    public enum LocationDirection {
        NORTH,
        SOUTH,
        EAST,
        WEST,
        UNKNOWN
    }

    /** The distance between two points, in metres; 0 when one is missing. */
    public static double distance(LatLng first, LatLng second) {
        if (first == null || second == null) {
            return 0;
        }
        // Location.distanceBetween writes the distance on the WGS84 ellipsoid into the first slot
        // of the array as a float, which is widened to double.
        float[] result = new float[1];
        Location.distanceBetween(first.latitude, first.longitude, second.latitude, second.longitude, result);
        return result[0];
    }

    public static double distanceBetween(LatLng first, LatLng second) {
        return distance(first, second);
    }

    /** The direction from start to end, in degrees clockwise from north (0 to 360). */
    public static double getBearing(LatLng start, LatLng end) {
        // start and end must not be null, unlike in distance. atan2 gives -180 to 180, and adding
        // 360 then taking % 360 moves the result into 0 up to 360; for example, -90 (due west)
        // becomes 270.
        double startLat = Math.toRadians(start.latitude), endLat = Math.toRadians(end.latitude);
        double dLng = Math.toRadians(end.longitude - start.longitude);
        double y = Math.sin(dLng) * Math.cos(endLat);
        double x = Math.cos(startLat) * Math.sin(endLat) - Math.sin(startLat) * Math.cos(endLat) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** The points, as a list of their own that the caller may change. */
    public static java.util.ArrayList<LatLng> toLatLngList(java.util.List<LatLng> points) {
        // A null list gives an empty one. The copy is shallow and shares the LatLng objects, which
        // cannot change.
        return points == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(points);
    }
}
