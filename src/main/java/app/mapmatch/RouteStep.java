/*
 * Describes one step of a flattened route: its route-wide index, its leg and in-leg step numbers,
 * the range of links it owns, the summed length of those links and a bounding box.
 * Route.buildRoute creates these and reads the link range back through getLinkEnd.
 */
package app.mapmatch;

import com.google.android.gms.maps.model.LatLng;

public class RouteStep {
    /**
     * A route-wide running step number, unlike stepNo, which restarts at 0 in each leg.
     */
    public int stepIndex;

    public int legNo;

    public int stepNo;

    // リンク開始
    public int linkStart;

    // リンク数
    public int linkCount;

    // 距離
    public double distance;

    public LatLng northEast;

    public LatLng southWest;

    public int getLinkCount() {
        return this.linkCount;
    }

    public int getLinkStart() {
        return this.linkStart;
    }

    public LatLng getNorthEast() {
        return this.northEast;
    }

    public LatLng getSouthWest() {
        return this.southWest;
    }

    /**
     * Exclusive end: linkStart 3 with linkCount 2 gives 5, covering links 3 and 4.
     */
    public int getLinkEnd() {
        return getLinkStart() + getLinkCount();
    }

    public double getDistance() {
        return this.distance;
    }

    public void setLinkStart(int linkStart) {
        this.linkStart = linkStart;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public RouteStep(int stepIndex, int legNo, int stepNo, double distance, int linkStart, int countLink,
            LatLng northEast, LatLng southWest) {

        this.stepIndex = stepIndex;
        this.legNo = legNo;
        this.stepNo = stepNo;
        setLinkStart(linkStart);
        setDistance(distance);
        this.linkCount = countLink;
        this.northEast = northEast;
        this.southWest = southWest;
    }

    @Override
    public String toString() {

        // Null northEast or southWest bounds are printed as "null".
        String ret = "MmStepNo:" + Integer.toString(stepIndex) + ", LegNo:" + Integer.toString(legNo) + ", StepNo:"
                + Integer.toString(stepNo) + ", , StepDist:" + Double.toString(this.distance) + ", NEpos:("
                + (this.northEast == null ? "null" : Double.toString(this.northEast.latitude) + "," + Double.toString(this.northEast.longitude)) + ")" + ", SWpos:(" + (southWest == null ? "null" : Double.toString(southWest.latitude)
                + "," + Double.toString(southWest.longitude)) + ")";
        return ret;
    }
}
