/*
 * Holds one step of a route leg: its name, an integer mode, a line name, a distance, start and end
 * points, departure and arrival texts, a description, and the polyline points. Route.getPoints
 * reads the points, and Route.detectPaidSection checks the description. Both constructors leave
 * points as a non-null list.
 */
package app.map;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteStep {
    public String arrival;
    public String departure;
    public int distance;
    public String description;
    public LatLng endPoint;
    public String lineName;
    public int mode;
    public String name;
    public List<LatLng> points;
    public LatLng startPoint;

    /**
     * Every field starts empty or zero, and points starts as a new empty list rather than null.
     */
    public RouteStep() {
        setName(null);
        setMode(0);
        setLineName(null);
        setDistance(0);
        setStartPoint(null);
        setEndPoint(null);
        setDeparture(null);
        setArrival(null);
        setDescription(null);
        this.points = new ArrayList();
    }

    public LatLng getEndPoint() {
        return this.endPoint;
    }

    public LatLng getStartPoint() {
        return this.startPoint;
    }

    public String getArrival() {
        return this.arrival;
    }

    public String getDescription() {
        return this.description;
    }

    public List<LatLng> getPoints() {
        return this.points;
    }

    public int getMode() {
        return this.mode;
    }

    public int getDistance() {
        return this.distance;
    }

    public void clearPoints() {
        // The previous points list is emptied before being replaced, so any other holder of it
        // sees it as empty.
        if (this.points != null) {
            this.points.clear();
        }
        this.points = new ArrayList();
    }

    public void setEndPoint(LatLng endPoint) {
        this.endPoint = endPoint;
    }

    public void setStartPoint(LatLng startPoint) {
        this.startPoint = startPoint;
    }

    public void setArrival(String arrival) {
        this.arrival = arrival;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeparture(String departure) {
        this.departure = departure;
    }

    public void setPoints(List<LatLng> points) {
        this.points = points;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public RouteStep(String name, int mode, String lineName, int distance, LatLng startPoint, LatLng endPoint, String departure, String arrival, String description, List<LatLng> points) {
        setName(name);
        setMode(mode);
        setLineName(lineName);
        setDistance(distance);
        setStartPoint(startPoint);
        setEndPoint(endPoint);
        setDeparture(departure);
        setArrival(arrival);
        setDescription(description);
        // A supplied list is stored by reference. A null list is replaced by an empty one, so
        // Route.getPoints can iterate without a null check.
        if (points != null) {
            setPoints(points);
        } else {
            clearPoints();
        }
    }
}
