// Stand-in for the Google Maps SDK (not served by Maven Central): the view of SupportMapFragment.
// It draws a plain background, each marker's icon at its place and the open info window above its
// marker, and turns taps and drags into GoogleMap.tap and GoogleMap.panBy. No map tiles.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;

class MapCanvasView extends FrameLayout {
    final GoogleMap map = new GoogleMap(this);
    private final Map<Integer, Bitmap> icons = new HashMap<Integer, Bitmap>();
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    MapCanvasView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    private Bitmap icon(Marker marker) {
        int id = marker.getIcon() != null ? marker.getIcon().getResourceId() : 0;
        if (!icons.containsKey(id)) {
            icons.put(id, id != 0 ? BitmapFactory.decodeResource(getResources(), id) : null);
        }
        return icons.get(id);
    }

    /** Where the marker's icon lies: its bottom centre on the marker's point. */
    Rect markerRect(Marker marker) {
        Point p = map.getProjection().toScreenLocation(marker.getPosition());
        Bitmap icon = icon(marker);
        int size = Math.round(32 * getResources().getDisplayMetrics().density);
        int w = icon != null ? icon.getWidth() : size;
        int h = icon != null ? icon.getHeight() : size;
        return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
    }

    /** Where the open info window lies: centred above its marker's icon. */
    Rect infoWindowRect() {
        Rect r = markerRect(map.infoWindowMarker);
        Bitmap image = map.infoWindowImage;
        int left = r.centerX() - image.getWidth() / 2;
        return new Rect(left, r.top - image.getHeight(), left + image.getWidth(), r.top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFE8E6DF);
        for (Marker marker : map.markers) {
            Bitmap icon = icon(marker);
            if (icon != null) {
                Rect r = markerRect(marker);
                canvas.drawBitmap(icon, r.left, r.top, null);
            }
        }
        if (map.infoWindowMarker != null) {
            Rect r = infoWindowRect();
            canvas.drawBitmap(map.infoWindowImage, r.left, r.top, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                    dragging = true;
                }
                if (dragging) {
                    map.panBy(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    map.tap((int) event.getX(), (int) event.getY());
                }
                return true;
            default:
                return true;
        }
    }
}
