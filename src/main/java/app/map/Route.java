/*
 * Holds one candidate route as an ordered list of RouteLeg objects, each made of RouteStep objects
 * that carry the map points. The totals and the paid flag are derived from those legs. The full
 * constructor stores the legs first, then sums distance and duration, and then scans step
 * descriptions for a toll phrase. getPoints flattens every step's points in leg order.
 * createMarker uses that flattened list to place a numbered balloon icon on the map.
 */
package app.map;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import app.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.cysaren.maplusPlus.application.Globals;

public class Route {
    public LatLng destination;
    public int distance;
    public String distanceText;
    public int duration;
    public String durationText;
    public String name;
    public LatLng origin;
    public boolean paid;
    public int routeIndex;
    public List<RouteLeg> sections;

    /**
     * The totals and paid are zeroed before resetFields runs, because paid is not among the fields
     * that resetFields sets.
     */
    public Route() {
        this.duration = 0;
        this.durationText = null;
        this.distance = 0;
        this.distanceText = null;
        this.paid = false;
        this.routeIndex = 0;
        resetFields();
    }

    public void setName(String value) {
        this.name = value;
    }

    // Marks the route as paid when any step passes a toll section
    public void detectPaidSection() {
        // This only ever sets paid to true and never back to false, so calling it again cannot
        // undo an earlier match. String.matches must cover the whole description, which is why the
        // pattern has a leading and a trailing ".*". The scan stops at the first matching step.
        if (getSections() != null && getSections().size() > 0) {
            for (RouteLeg leg : getSections()) {
                Iterator it = leg.getSections().iterator();
                while (it.hasNext()) {
                    String description = ((RouteStep) it.next()).getDescription();
                    if (description != null && description.matches(".*有料区間.*")) {
                        this.paid = true;
                        return;
                    }
                }
            }
        }
    }

    public RouteLeg addSection(RouteLeg value) {
        this.sections.add(value);
        return value;
    }

    public int getDuration() {
        return this.duration;
    }

    public String getSectionName(int index) {
        // This returns the leg's destination name, not its own name. Only the upper bound is
        // checked, so a negative index reaches List.get, which throws.
        return (getSections() == null || index >= getSections().size()) ? null : getSection(index).getDestinationName();
    }

    public List<RouteLeg> getSections() {
        return this.sections;
    }

    public RouteLeg getSection(int index) {
        // Returns null when there is no leg list or the index is at or past its end; a negative
        // index throws from List.get.
        return (getSections() == null || index >= getSections().size()) ? null : getSections().get(index);
    }

    // Numbered balloon marker placed at the middle point of the route
    public MarkerOptions createMarker(Globals mGlobals, int markerIndex, boolean isSelected, int zIndex) {
        // At least one point is also needed: with no legs or no points there is no marker.
        if (getSections() == null) {
            return null;
        }
        List<LatLng> points = getPoints();
        if (points.isEmpty()) {
            return null;
        }
        // The middle point is taken by integer division. With 5 points this is index 2, and with 4
        // points it is also index 2, the later of the two middle points.
        LatLng midPoint = points.get(points.size() / 2);
        String durationText = getDurationText();
        String routeName = getName();
        String ballonImageName = null;
        // Index 0 selects the "number1" image and index 1 the "number2" image. Every other value,
        // including negative ones, selects "number3". isSelected picks the on or off variant.
        switch (markerIndex) {
            case 0:
                ballonImageName = isSelected ? "btn_routeselect_number1_on.png" : "btn_routeselect_number1_off.png";
                break;
            case 1:
                ballonImageName = isSelected ? "btn_routeselect_number2_on.png" : "btn_routeselect_number2_off.png";
                break;
            default:
                ballonImageName = isSelected ? "btn_routeselect_number3_on.png" : "btn_routeselect_number3_off.png";
                break;
        }
        String ballonImagePath = CommonUtil.getSkinImagePath(ballonImageName);
        // Both sides are converted from 60 dp, so the icon is square, and its pixel size depends
        // on the device density.
        int dpToPx = CommonUtil.dpToPx(mGlobals.getApplicationContext(), 60.0f);
        int dpToPx2 = CommonUtil.dpToPx(mGlobals.getApplicationContext(), 60.0f);
        Bitmap ballonImage = CommonUtil.loadScaledBitmap(ballonImagePath, dpToPx, dpToPx2);

        return new MarkerOptions().position(midPoint).zIndex(zIndex).icon(BitmapDescriptorFactory.fromBitmap(ballonImage));
    }

    public int getRouteIndex() {
        return this.routeIndex;
    }

    public List<LatLng> getPoints() {
        // The result is always a new list, so changing it does not touch the steps. It is empty
        // when there are no legs, which makes createMarker return null.
        List<LatLng> result = new ArrayList();
        if (getSections() != null && getSections().size() > 0) {
            for (RouteLeg section : getSections()) {
                for (RouteStep step : section.getSections()) {
                    for (LatLng point : step.getPoints()) {
                        result.add(point);
                    }
                }
            }
        }
        return result;
    }

    public LatLng getOrigin() {
        return this.origin;
    }

    public LatLng getDestination() {
        return this.destination;
    }

    public String getFirstSectionName() {
        // Unlike getSectionName, this returns the first leg's own name, not its destination name.
        return (getSections() == null || getSections().size() <= 0) ? null : getSection(0).getName();
    }

    public String getDistanceText() {
        return this.distanceText;
    }

    public String getDurationText() {
        return this.durationText;
    }

    public String getName() {
        return this.name;
    }

    /**
     * paid is not reset here, so a route that was marked paid stays marked after a reset.
     */
    public void resetFields() {
        setName(null);
        setOrigin(null);
        setDestination(null);
        setDistance(0);
        setDistanceText(null);
        setDuration(0);
        setDurationText(null);
        clearSections();
        setRouteIndex(0);
    }

    public void clearSections() {
        // The old list is emptied before it is replaced, which also empties it for any other
        // holder, such as a list that was passed to setSections or to the constructor.
        if (this.sections != null) {
            this.sections.clear();
        }
        this.sections = new ArrayList();
    }

    public boolean isPaid() {
        return this.paid;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * The legs' own distance and duration values are summed and then formatted into text. For
     * example, legs of 1200 and 800 give a distance of 2000, which is passed to
     * CommonUtil.formatDistance. When the leg list is null, the previous totals and texts are left
     * unchanged.
     */
    public void computeTotals() {
        if (getSections() != null) {
            int dist = 0;
            int dur = 0;
            for (RouteLeg section : getSections()) {
                dist += section.getDistance();
                dur += section.getDuration();
            }
            setDistance(dist);
            setDistanceText(CommonUtil.formatDistance(dist));
            setDuration(dur);
            setDurationText(CommonUtil.formatDuration(dur));
        }
    }

    public void setSections(List<RouteLeg> sections) {
        this.sections = sections;
    }

    public void setRouteIndex(int routeIndex) {
        this.routeIndex = routeIndex;
    }

    public void setOrigin(LatLng origin) {
        this.origin = origin;
    }

    public void setDestination(LatLng destination) {
        this.destination = destination;
    }

    public void setDistanceText(String distanceText) {
        this.distanceText = distanceText;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public Route(String name, LatLng origin, LatLng destination, List<RouteLeg> sections) {
        this.duration = 0;
        this.durationText = null;
        this.distance = 0;
        this.distanceText = null;
        this.paid = false;
        this.routeIndex = 0;
        setName(name);
        setOrigin(origin);
        setDestination(destination);
        // The given list is stored as it is, not copied. It must be in place before computeTotals
        // and detectPaidSection run, since both read it.
        if (sections != null) {
            setSections(sections);
        } else {
            clearSections();
        }
        computeTotals();
        detectPaidSection();
        setRouteIndex(0);
    }
}
