package product.clicklabs.jugnoo.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Map bounds that frame a set of points without zooming in closer than a given span.
 */
public class MapLatLngBoundsCreator {

    /**
     * The builder's bounds, widened around their centre where they span less than minSpanMetres,
     * so a single point or two close points still leave some map around them.
     */
    public static LatLngBounds createBounds(LatLngBounds.Builder builder, double minSpanMetres) {
        LatLngBounds bounds = builder.build();
        LatLng center = bounds.getCenter();
        double halfLat = Math.toDegrees(minSpanMetres / 2 / 6371000d);
        double halfLng = halfLat / Math.max(0.01, Math.cos(Math.toRadians(center.latitude)));
        builder.include(new LatLng(center.latitude - halfLat, center.longitude - halfLng));
        builder.include(new LatLng(center.latitude + halfLat, center.longitude + halfLng));
        return builder.build();
    }
}
