// Stand-in for the Google Maps SDK (not served by Maven Central): a pin placed by GoogleMap.addMarker.
// Showing or hiding its info window is handed to the map that placed it.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final MarkerOptions options;
    private final Consumer<Marker> onInfoWindowChange;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, Consumer<Marker> onInfoWindowChange) {
        this.options = options;
        this.onInfoWindowChange = onInfoWindowChange;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        onInfoWindowChange.accept(this);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        onInfoWindowChange.accept(this);
    }
}
