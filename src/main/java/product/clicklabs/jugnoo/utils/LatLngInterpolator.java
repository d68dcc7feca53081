/*
 * Declares how a moving point's intermediate position is found and gives the straight-line
 * version, which blends latitude and longitude linearly by fraction.
 */
package product.clicklabs.jugnoo.utils;

import com.google.android.gms.maps.model.LatLng;

/**
 * The point a fraction of the way between two points.
 */
public interface LatLngInterpolator {

    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /** A straight line, with the longitude taken the short way round. */
    class LinearFixed implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;
            // Takes the short way across 180: a = 170 and b = -170 give a delta of -340, which
            // becomes 20, so fraction 0.5 lands at longitude 180 rather than 0.
            if (Math.abs(lngDelta) > 180) {
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            double lng = lngDelta * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }
}
