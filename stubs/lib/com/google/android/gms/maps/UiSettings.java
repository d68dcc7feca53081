package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps: the map's gestures and buttons, as the app set them.
 */
public final class UiSettings {

    private boolean myLocationButtonEnabled = true, zoomControlsEnabled, compassEnabled = true, rotateGesturesEnabled = true,
            tiltGesturesEnabled = true, mapToolbarEnabled = true, scrollGesturesEnabled = true, zoomGesturesEnabled = true;

    public boolean isMyLocationButtonEnabled() { return myLocationButtonEnabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }
    public boolean isZoomControlsEnabled() { return zoomControlsEnabled; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControlsEnabled = enabled; }
    public boolean isCompassEnabled() { return compassEnabled; }
    public void setCompassEnabled(boolean enabled) { compassEnabled = enabled; }
    public boolean isRotateGesturesEnabled() { return rotateGesturesEnabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGesturesEnabled = enabled; }
    public boolean isTiltGesturesEnabled() { return tiltGesturesEnabled; }
    public void setTiltGesturesEnabled(boolean enabled) { tiltGesturesEnabled = enabled; }
    public boolean isMapToolbarEnabled() { return mapToolbarEnabled; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbarEnabled = enabled; }
    public boolean isScrollGesturesEnabled() { return scrollGesturesEnabled; }
    public void setScrollGesturesEnabled(boolean enabled) { scrollGesturesEnabled = enabled; }
    public boolean isZoomGesturesEnabled() { return zoomGesturesEnabled; }
    public void setZoomGesturesEnabled(boolean enabled) { zoomGesturesEnabled = enabled; }
    public void setAllGesturesEnabled(boolean enabled) {
        // These flags are only stored. No gesture or button here reacts to them, while the
        // library's map obeys them.
        rotateGesturesEnabled = tiltGesturesEnabled = scrollGesturesEnabled = zoomGesturesEnabled = enabled;
    }
}
