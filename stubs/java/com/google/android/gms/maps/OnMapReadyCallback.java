// Stand-in for the Google Maps SDK (not served by Maven Central): told when SupportMapFragment's map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
