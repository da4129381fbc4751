// Stand-in for the Google Maps SDK (not served by Maven Central): the map's control switches.
// This map draws no controls, so the switches are only kept.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean zoomControlsEnabled;
    boolean myLocationButtonEnabled;
    boolean compassEnabled;
    boolean rotateGesturesEnabled = true;
    boolean zoomGesturesEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
