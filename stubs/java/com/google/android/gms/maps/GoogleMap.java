// Stand-in for Google Maps SDK (play-services-maps) GoogleMap: a renderer is not rebuilt. The map
// keeps the markers, polylines and polygons added to it, its camera position, map type, colour
// scheme, traffic and buildings flags, padding, UI settings and the listeners it is given, so a test
// can read what the app drew and fire the listeners itself (getters marked "stand-in only").
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private int nextId = 0;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0.0, 0.0), 2.0f, 0.0f, 0.0f);
    private int mapType = MAP_TYPE_NORMAL;
    private int mapColorScheme = 0;
    private boolean trafficEnabled;
    private boolean buildingsEnabled = true;
    private final int[] padding = new int[4];
    private final UiSettings uiSettings = new UiSettings();
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;

    /** Stand-in only: the real map is made by its fragment; tests may make one directly. */
    public GoogleMap() {
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + (nextId++), options, markers);
        markers.add(marker);
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("pl" + (nextId++), options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public final Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon("pg" + (nextId++), options, polygons);
        polygons.add(polygon);
        return polygon;
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
    }

    /** There is no animation: the camera is at its end position at once, then the callback finishes. */
    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        if (durationMs <= 0) throw new IllegalArgumentException("durationMs must be positive");
        cameraPosition = update.applyTo(cameraPosition);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public final void stopAnimation() {
    }

    public final int getMapType() { return mapType; }

    public final void setMapType(int type) { this.mapType = type; }

    /** MapColorScheme.LIGHT (0), DARK (1) or FOLLOW_SYSTEM (2). */
    public final int getMapColorScheme() { return mapColorScheme; }

    public final void setMapColorScheme(int mapColorScheme) { this.mapColorScheme = mapColorScheme; }

    public final boolean isTrafficEnabled() { return trafficEnabled; }

    public final void setTrafficEnabled(boolean enabled) { this.trafficEnabled = enabled; }

    public final void setBuildingsEnabled(boolean enabled) { this.buildingsEnabled = enabled; }

    public final void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public final UiSettings getUiSettings() { return uiSettings; }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) { this.infoWindowAdapter = adapter; }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { this.onCameraMoveStartedListener = listener; }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) { this.onCameraIdleListener = listener; }

    public final void setOnMapClickListener(OnMapClickListener listener) { this.onMapClickListener = listener; }

    public final void setOnMapLongClickListener(OnMapLongClickListener listener) { this.onMapLongClickListener = listener; }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { this.onInfoWindowClickListener = listener; }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) { this.onMarkerClickListener = listener; }

    public final void setOnMarkerDragListener(OnMarkerDragListener listener) { this.onMarkerDragListener = listener; }

    /** Stand-in only (for tests): the markers on the map, in the order added. */
    public final List<Marker> getMarkers() { return new ArrayList<>(markers); }

    /** Stand-in only (for tests): the polylines on the map, in the order added. */
    public final List<Polyline> getPolylines() { return new ArrayList<>(polylines); }

    /** Stand-in only (for tests): left, top, right, bottom as last given to setPadding. */
    public final int[] getPadding() { return padding.clone(); }

    /** Stand-in only (for tests). */
    public final OnCameraIdleListener getOnCameraIdleListener() { return onCameraIdleListener; }

    /** Stand-in only (for tests). */
    public final OnMapLongClickListener getOnMapLongClickListener() { return onMapLongClickListener; }

    /** Stand-in only (for tests). */
    public final OnMarkerDragListener getOnMarkerDragListener() { return onMarkerDragListener; }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }
}
