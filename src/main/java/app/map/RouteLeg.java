/*
 * Describes one leg of a route: its name, endpoints, destination name, distance and duration
 * values with their texts, and an ordered list of RouteStep objects. The distance and duration are
 * stored exactly as supplied and are never derived from the steps. Route.computeTotals sums these
 * per-leg values, and Route.detectPaidSection and Route.getPoints walk the steps list.
 */
package app.map;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteLeg {
    public LatLng destination;
    public String distanceText;
    public int distance;
    public int duration;
    public String durationText;
    public String name;
    public LatLng origin;
    public String destinationName;
    public List<RouteStep> sections;

    /**
     * The default constructor leaves every field empty or zero but always creates a step list, so
     * getSections is not null until setSections(null) is called.
     */
    public RouteLeg() {
        setName(null);
        setOrigin(null);
        setDestinationName(null);
        setDestination(null);
        setDistanceText(null);
        setDistance(0);
        setDurationText(null);
        setDuration(0);
        clearSections();
    }

    public RouteStep addSection(RouteStep section) {
        this.sections.add(section);
        return section;
    }

    public LatLng getDestination() {
        return this.destination;
    }

    public LatLng getOrigin() {
        return this.origin;
    }

    public List<RouteStep> getSections() {
        return this.sections;
    }

    public String getDestinationName() {
        return this.destinationName;
    }

    public String getName() {
        return this.name;
    }

    public int getDistance() {
        return this.distance;
    }

    public void clearSections() {
        // Emptying the old list first also empties it for any caller that still holds a reference,
        // for example a list that was passed to the constructor.
        if (this.sections != null) {
            this.sections.clear();
        }
        this.sections = new ArrayList();
    }

    public void setDestination(LatLng destination) {
        this.destination = destination;
    }

    public void setOrigin(LatLng origin) {
        this.origin = origin;
    }

    public void setSections(List<RouteStep> sections) {
        this.sections = sections;
    }

    public void setDistanceText(String distanceText) {
        this.distanceText = distanceText;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * The step list is kept by reference. A null list is replaced by a new empty one, so Route can
     * iterate the steps without a null check.
     */
    public RouteLeg(String name, LatLng origin, String destinationName, LatLng destination, String distanceText, int distance, String durationText, int duration, List<RouteStep> sections) {
        setName(name);
        setOrigin(origin);
        setDestinationName(destinationName);
        setDestination(destination);
        setDistanceText(distanceText);
        setDistance(distance);
        setDurationText(durationText);
        setDuration(duration);
        if (sections != null) {
            setSections(sections);
        } else {
            clearSections();
        }
    }
}
