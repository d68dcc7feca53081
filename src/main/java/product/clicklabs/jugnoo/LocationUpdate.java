/*
 * Callback a LocationFetcher calls with every fix, seeded ones included.
 */
package product.clicklabs.jugnoo;

import android.location.Location;

/**
 * Receives the locations a LocationFetcher reports.
 */
public interface LocationUpdate {
    void onLocationChanged(Location location);
}
