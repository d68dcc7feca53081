/*
 * Wraps LocationManager. startLocationUpdates subscribes this object on every enabled provider and
 * seeds it with the newest last-known fix. onLocationChanged keeps the fix in memory, writes it to
 * Prefs and forwards it to the owner, and stopLocationUpdates unsubscribes. The getters prefer the
 * in-memory fix and otherwise read the saved one, which is 0 when nothing was ever saved.
 */
package product.clicklabs.jugnoo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import product.clicklabs.jugnoo.utils.Prefs;

/**
 * Follows the device's location through the platform LocationManager. The last fix is kept in
 * Prefs, so the position is known before the first fix of a new run.
 */
public class LocationFetcher implements LocationListener {

    private static final String KEY_LATITUDE = "location_fetcher_latitude";
    private static final String KEY_LONGITUDE = "location_fetcher_longitude";

    private final Context context;
    private LocationUpdate locationUpdate;
    private Location location;
    private boolean updating;

    public LocationFetcher(Context context) {
        // The application context is held so the fetcher doesn't keep an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Starts updates every intervalMs; the owner gets them when it is a LocationUpdate.
     */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates(Object owner, long intervalMs) {
        // Stopping first means a repeated start doesn't register this listener twice. The new
        // owner replaces the old one, and an owner that isn't a LocationUpdate gets no callbacks.
        stopLocationUpdates();
        locationUpdate = owner instanceof LocationUpdate ? (LocationUpdate) owner : null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                // A minimum distance of 0 means updates are driven by time alone; callbacks run on
                // the main looper.
                manager.requestLocationUpdates(provider, intervalMs, 0, this, Looper.getMainLooper());
                Location last = manager.getLastKnownLocation(provider);
                // Only a fix newer than the one held is delivered, so across providers the latest
                // last-known fix wins.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    onLocationChanged(last);
                }
            }
            // This is set only after every provider has registered. A SecurityException, thrown
            // without location permission, leaves it false.
            updating = true;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void connect(Object owner, long intervalMs) {
        startLocationUpdates(owner, intervalMs);
    }

    public void stopLocationUpdates() {
        if (updating) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
            updating = false;
        }
    }

    public Location getLocation() {
        return location;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : getSavedLatitude(context);
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : getSavedLongitude(context);
    }

    public static double getSavedLatitude(Context context) {
        // Coordinates are stored as strings and parsed back here; the result is 0 when nothing was
        // saved.
        return Double.parseDouble(Prefs.with(context).getString(KEY_LATITUDE, "0"));
    }

    public static double getSavedLongitude(Context context) {
        return Double.parseDouble(Prefs.with(context).getString(KEY_LONGITUDE, "0"));
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        location = newLocation;
        // Every fix is saved, the seeded last-known ones included.
        Prefs.with(context).save(KEY_LATITUDE, String.valueOf(newLocation.getLatitude()));
        Prefs.with(context).save(KEY_LONGITUDE, String.valueOf(newLocation.getLongitude()));
        if (locationUpdate != null) {
            locationUpdate.onLocationChanged(newLocation);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
