// Stand-in for the Google Maps SDK (not served by Maven Central; a renderer, so a plain stand-in).
// It keeps the markers, the camera and the listeners, and calls the listeners the way the SDK does:
// a camera move tells the OnCameraChangeListener, a tap on a marker goes to the OnMarkerClickListener
// (or, without one or when it returns false, opens the marker's info window and centres on it), a tap
// on the open info window goes to the OnInfoWindowClickListener. The InfoWindowAdapter's view is drawn
// once into an image when the window opens. Camera moves happen at once, without animation.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    private static final float MAX_ZOOM = 21f;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapCanvasView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    Marker infoWindowMarker;
    Bitmap infoWindowImage;

    GoogleMap(MapCanvasView view) {
        this.view = view;
    }

    public void setMapType(int type) {
        // The type is only stored and nothing here reads it, so unlike the SDK no other map style
        // is ever shown.
        mapType = type;
    }

    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        infoWindowImage = null;
        view.invalidate();
    }

    /** Like the SDK, refuses without a location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = view.getContext();
        if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        // The flag is only stored and read nowhere, so unlike the SDK no my-location layer or
        // button appears.
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position != null ? update.position : fit(update.bounds, update.padding);
        view.invalidate();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    /** The camera that shows the whole box inside the map less the padding. */
    private CameraPosition fit(LatLngBounds bounds, int padding) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width == 0 || height == 0) {
            throw new IllegalStateException("Map size can't be 0. Layout has not yet happened for the map view.");
        }
        float density = view.getResources().getDisplayMetrics().density;
        double world = Projection.worldSize(density, 0);
        double spanX = Projection.worldX(bounds.northeast.longitude, world) - Projection.worldX(bounds.southwest.longitude, world);
        double spanY = Projection.worldY(bounds.southwest.latitude, world) - Projection.worldY(bounds.northeast.latitude, world);
        double zoom = Math.min(log2(Math.max(1, width - 2 * padding) / spanX), log2(Math.max(1, height - 2 * padding) / spanY));
        double centerY = (Projection.worldY(bounds.southwest.latitude, world) + Projection.worldY(bounds.northeast.latitude, world)) / 2;
        LatLng center = new LatLng(Projection.latitude(centerY, world), (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        return new CameraPosition(center, (float) Math.min(MAX_ZOOM, zoom));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density, camera);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::infoWindowChanged);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** One info window at a time: opening one closes the other. */
    private void infoWindowChanged(Marker marker) {
        if (marker.isInfoWindowShown()) {
            Marker previous = infoWindowMarker;
            infoWindowMarker = marker;
            infoWindowImage = drawInfoWindow(marker);
            if (previous != null && previous != marker) {
                previous.hideInfoWindow();
            }
        } else if (marker == infoWindowMarker) {
            infoWindowMarker = null;
            infoWindowImage = null;
        }
        view.invalidate();
    }

    /** The adapter's window, else its contents in a white frame, else title and snippet. */
    private Bitmap drawInfoWindow(Marker marker) {
        Context context = view.getContext();
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        FrameLayout frame = null;
        View contents = null;
        if (window == null) {
            contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null) {
                TextView text = new TextView(context);
                text.setText(marker.getSnippet() != null ? marker.getTitle() + "\n" + marker.getSnippet() : marker.getTitle());
                contents = text;
            }
            if (contents.getParent() instanceof ViewGroup) {
                ((ViewGroup) contents.getParent()).removeView(contents);
            }
            frame = new FrameLayout(context);
            frame.setBackgroundColor(Color.WHITE);
            int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
            frame.setPadding(pad, pad, pad, pad);
            frame.addView(contents);
            window = frame;
        }
        int maxWidth = view.getWidth() > 0 ? view.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        window.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        Bitmap image = Bitmap.createBitmap(Math.max(1, window.getMeasuredWidth()), Math.max(1, window.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(image));
        if (frame != null) {
            frame.removeView(contents);
        }
        return image;
    }

    /** A drag on the map view moves the camera by the dragged pixels. */
    void panBy(float dx, float dy) {
        LatLng target = getProjection().fromScreenLocation(view.getWidth() / 2.0 - dx, view.getHeight() / 2.0 - dy);
        moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(target, camera.zoom)));
    }

    /** A tap on the map view: the open info window first, then the topmost marker, else it closes the window. */
    void tap(int x, int y) {
        if (infoWindowMarker != null && view.infoWindowRect().contains(x, y)) {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
            }
            return;
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (view.markerRect(marker).contains(x, y)) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                    moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(marker.getPosition(), camera.zoom)));
                }
                return;
            }
        }
        if (infoWindowMarker != null) {
            infoWindowMarker.hideInfoWindow();
        }
    }
}
