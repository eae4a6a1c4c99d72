package app.pathfinder;

import com.google.android.gms.maps.model.LatLng;

import app.util.MapMarkers;

/**
 * Geometry of the guide arrow's head: tip position and angle, and the half-width and length of
 * the head, which follow the map zoom (recalculate after setZoom).
 */
public class RoutePathFinder {
    public float zoom;
    public double step;
    public double width;
    public double length;
    public double angle;
    public LatLng position;

    public RoutePathFinder(float zoom) {
        this.zoom = zoom;
    }

    // Half-width is the longitude step of the zoom, length the latitude step (2.3 times as long)
    public void recalculate() {
        this.step = MapMarkers.getLngStepForZoom(zoom);
        this.width = this.step;
        this.length = MapMarkers.getLatStepForZoom(zoom);
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public double getStep() {
        return step;
    }

    public double getWidth() {
        return width;
    }

    public double getLength() {
        return length;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(double latitude, double longitude) {
        this.position = new LatLng(latitude, longitude);
    }
}
