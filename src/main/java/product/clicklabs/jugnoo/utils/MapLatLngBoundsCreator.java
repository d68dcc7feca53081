/*
 * Takes the points gathered in a LatLngBounds.Builder and checks how far apart their corners are.
 * When they span less than a minimum diagonal, it returns a square box of that diagonal around
 * their centre instead. A camera fitted to the result therefore never zooms in past that size.
 */
package product.clicklabs.jugnoo.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Map bounds that never zoom in closer than a given size.
 */
public class MapLatLngBoundsCreator {

    /**
     * The builder's bounds, widened about their centre until their diagonal is at least
     * minDiagonalMeters long.
     */
    public static LatLngBounds createBoundsWithMinDiagonal(LatLngBounds.Builder builder, double minDiagonalMeters) {
        // build() needs at least one point included; a single point gives a zero diagonal and
        // always takes the widening path when minDiagonalMeters is positive.
        LatLngBounds bounds = builder.build();
        double diagonal = MapUtils.distance(bounds.southwest, bounds.northeast);
        if (diagonal >= minDiagonalMeters) {
            return bounds;
        }
        LatLng center = bounds.getCenter();
        // A degree of latitude is about 111 km; half the diagonal goes each way.
        double offset = minDiagonalMeters / 2 / Math.sqrt(2) / 111_000d;
        // Longitude degrees shrink with cos(latitude), so the offset grows away from the equator,
        // and the 0.01 floor keeps it finite near the poles. For example, 1000 m gives 1000 / 2 /
        // √2 / 111000 ≈ 0.00318° of latitude, and at latitude 60 (cos 0.5) ≈ 0.00637° of
        // longitude.
        double lngOffset = offset / Math.max(Math.cos(Math.toRadians(center.latitude)), 0.01);
        return new LatLngBounds(new LatLng(center.latitude - offset, center.longitude - lngOffset),
                new LatLng(center.latitude + offset, center.longitude + lngOffset));
    }
}
