// Stand-in for Google Play services (not the real library): which map controls and gestures are on (kept, not drawn).
package com.google.android.gms.maps;

/**
 * Stores the switches as flags only; zoom controls start off here, unlike the real library, which
 * starts them on.
 */
public final class UiSettings {
    private boolean zoomControls, myLocationButton = true, compass = true, rotateGestures = true, zoomGestures = true;

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }

    public void setCompassEnabled(boolean enabled) { compass = enabled; }

    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }

    public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }

    public boolean isZoomControlsEnabled() { return zoomControls; }

    public boolean isMyLocationButtonEnabled() { return myLocationButton; }

    public boolean isCompassEnabled() { return compass; }

    public boolean isRotateGesturesEnabled() { return rotateGestures; }

    public boolean isZoomGesturesEnabled() { return zoomGestures; }
}
