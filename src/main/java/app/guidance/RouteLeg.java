/*
 * Builds one guided leg from one response section: each response step becomes a Maneuver with a
 * route-wide step number, and the leg records the first and last of those numbers. Step and leg
 * distances come from the map matcher when it has them, and from the response otherwise. The last
 * step of a leg is built from a marker Maneuver for the waypoint or the goal, passed in by
 * Route.load, and takes over that marker's type, label, instruction and turn code.
 */
package app.guidance;

import com.google.android.gms.maps.model.LatLng;

import app.direction.DirectionConditions;
import app.map.RouteStep;
import app.mapmatch.MapMatcher;
import app.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class RouteLeg {

    /**
     * The map matcher that gives the matched distance for each step and each leg.
     */
    public MapMatcher          routeSource;
    public List<Maneuver>      steps;
    public String              exitName;
    public String              roadName;
    public int                 sectionType;
    public int                 stepCount;
    public int                 legNo;
    public int                 legDistance;
    public int                 firstStepNo;
    public int                 lastStepNo;
    public LatLng              startPoint;
    public LatLng              endPoint;

    public RouteLeg(MapMatcher routeSource) {
        this.routeSource = routeSource;

        initSteps();
    }

    public List<Maneuver> getSteps() { return steps; }

    public Maneuver getLastStep() { return this.hasSteps() ? getSteps().get(getSteps().size() - 1) : null; }

    public int getLegNo() { return legNo; }

    public int getLastStepNo() { return lastStepNo; }

    public int getFirstStepNo() { return firstStepNo; }

    public void initSteps() {

        if (null != getSteps()) {
            steps.clear();
            steps = null;
        }

        steps = new ArrayList<>();
    }

    public boolean hasSteps() {
        return null != getSteps() && getSteps().size() > 0;
    }

    public boolean containsStep(int stepNo) {
        return stepNo >= getFirstStepNo() && stepNo <= getLastStepNo();
    }


    /**
     * Numbers the steps from startStepNo upward and returns the first number after them. For
     * example, a start of 5 with three response steps gives steps 5, 6 and 7, first 5, last 7, and
     * returns 8.
     */
    public int addSteps(app.map.RouteLeg leg, int legNo, int startStepNo, Maneuver maneuver) {

        Maneuver currentManeuver;
        RouteStep nextStep;

        String exitName;
        String roadName;

        double mmDist;

        int stepNo = startStepNo;
        int stepIndex = 0;

        for (RouteStep step : leg.getSections()) {
            mmDist = -1.0;

            // Without matcher sections, the distance stays -1.0 and is stored as -1.
            if (null != routeSource.getSections()) {

                mmDist = routeSource.getRoute().getStepDistance(stepNo);

                // Fall back to the distance of the response step
                if (-1.0 == mmDist) {
                    mmDist    = step.getMode();
                }
            }

            stepIndex++;

            // Every step except the last one takes its road name and exit name from the following
            // response step, so the names describe where the step leads.
            if (leg.getSections().size() > stepIndex) {
                // -----------------------------------
                // Names are taken from the next step
                // -----------------------------------
                nextStep   = leg.getSections().get(stepIndex);

                roadName   = nextStep.getDescription();
                exitName   = nextStep.getArrival();

                // Type 4 is used for an ordinary step in the middle of a leg; the end point is
                // where the maneuver happens.
                currentManeuver = new Maneuver(legNo, stepNo, 4, exitName, roadName, step.getEndPoint(), (int) mmDist, step.getDistance());

                getSteps().add(currentManeuver);

            } else {

                // -----------------------------------
                //  最終ステップ
                // -----------------------------------
                currentManeuver = new Maneuver(legNo, stepNo, maneuver.getType(), null, maneuver.getHtml(), step.getEndPoint(), (int) mmDist, step.getDistance());

                currentManeuver.setInstruction(maneuver.getInstruction());
                currentManeuver.setBeforeManeuver(maneuver.getBeforeManeuver());

                getSteps().add(currentManeuver);
            }

            stepNo++;

            if (DirectionConditions.isTrackingOn) {
                Logger2.debug("DEBUG","Step Dist ["+Integer.toString(stepNo)+"] --> API:"+Integer.toString(step.getMode())+", Mm:"+Integer.toString((int)mmDist));
            }
        }

        setLegNo(legNo);
        setStepCount(getSteps().size());
        // firstStepNo and lastStepNo define the range used by containsStep and Route.getStepAt. An
        // empty section would give a last number one below the first, a range that holds no step.
        setFirstStepNo(startStepNo);
        setLastStepNo(stepNo - 1);
        setStartPoint(leg.getOrigin());
        setRoadName(leg.getName());
        setEndPoint(leg.getDestination());
        setExitName(leg.getDestinationName());
        setSectionType(leg.getDuration());

        // The leg distance also falls back to the response value when the matcher reports -1.0.
        double mmRealDist = routeSource.getRoute().getLegDistance(legNo);
        int hoge = (int)(-1.0 == mmRealDist ? leg.getDistance() : mmRealDist);

        setLegDistance(hoge);

        if (DirectionConditions.isTrackingOn) {
            Logger2.debug("DEBUG","Leg Dist ["+Integer.toString(legNo)+"] --> API:"+Integer.toString(leg.getDistance())+", Mm:"+Integer.toString(hoge));
        }

        return stepNo;

    }

    public void setLegDistance(int legDistance) { this.legDistance = legDistance; }

    public void setSectionType(int sectionType) {
        this.sectionType = sectionType;
    }

    public void setExitName(String exitName) {
        this.exitName = exitName;
    }

    public void setEndPoint(LatLng endPoint) { this.endPoint = endPoint; }

    public void setLegNo(int legNo) {
        this.legNo = legNo;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }

    public void setStartPoint(LatLng startPoint) {
        this.startPoint = startPoint;
    }

    public void setLastStepNo(int lastStepNo) {
        this.lastStepNo = lastStepNo;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public void setFirstStepNo(int firstStepNo) {
        this.firstStepNo = firstStepNo;
    }
}
