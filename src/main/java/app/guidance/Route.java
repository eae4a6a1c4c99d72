/*
 * Holds a whole guided route as ordered RouteLeg objects whose Maneuver steps are numbered from 0
 * without gaps across all legs. The route is built by load, which turns each response section into
 * a leg, then settles toll changes and turn codes, then attaches a StepVoice to each step, and
 * finally flattens every step into one list. That order matters, because StepVoice reads the turn
 * codes and the toll flags when it is constructed. Lookups by step number (getStepAt, getNextStep,
 * getPreviousStep) search the legs' number ranges, so moving from one step to the next crosses leg
 * boundaries. reset empties all lists and sets the totals to -1 so that a Route can be reused.
 */
package app.guidance;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.maps.model.LatLng;

import app.direction.DirectionConditions;
import app.direction.DirectionConditions.RelativeDirection;
import app.map.RouteSession;
import app.mapmatch.RouteLink;
import app.util.GeoUtils;
import app.util.Logger2;

import java.util.ArrayList;
import java.util.List;

import jp.co.cysaren.maplusPlus.R;
import jp.co.cysaren.maplusPlus.application.Globals;

public class Route {

    public final Context                    context;
    public final Globals                    app;
    /**
     * Supplies the user-chosen names for the origin, the destination and the waypoints; when it is
     * null, load builds nothing.
     */
    public final RouteSession               routeSettings;
    public Maneuver                         startStep;
    public Maneuver                         goalStep;
    public List<Maneuver>                   waypoints;
    public List<RouteLeg>                   legs;
    public List<Maneuver>                   steps;
    public List<LatLng>                     pathPoints;
    public int                              totalTime;
    public double                           totalDistance;
    /**
     * Holds the step number of the last location fix, or -1 after reset; GuideController updates
     * it.
     */
    public int                              currentStep;
    public String                           durationText;

    public Route(Context context) {
        this.context         = context;
        this.app             = (Globals)context;
        this.routeSettings   = app.getPointStore();

        // reset fills every list with an empty ArrayList, so the list getters do not return null
        // after construction.
        this.reset();
    }

    /**
     * Must run after all legs are added and before setupVoiceGuides, because it changes the turn
     * codes and the active and flagged flags that StepVoice reads.
     */
    public final void assignTurnDirections() {
        for (RouteLeg leg : getLegs()) {
            for (Maneuver maneuver : leg.getSteps()) {

                Maneuver prevStep       = this.getPreviousStep(maneuver);

                if (null != prevStep) {

                    // A leg's last step takes the toll state of the step before it, so an arrival
                    // marker does not look like a change of road type.
                    if (leg.getLastStep().equals(maneuver)) {
                        maneuver.setTollRoad(prevStep.isTollRoad());
                    }

                    // A change of toll state from the previous step marks this step as a toll
                    // entrance (active) or a toll exit (flagged) and sets the matching label;
                    // StepVoice later adds cues for these flags.
                    if (maneuver.isTollRoad() != prevStep.isTollRoad()) {

                        if (true == maneuver.isTollRoad()) {

                            maneuver.setActive(true);
                            maneuver.setHtml("※有料道路入口");

                        } else {

                            maneuver.setFlagged(true);
                            maneuver.setHtml("※有料道路出口");
                        }
                    }

                    // Codes 31 and 36 are turned into direction-specific codes from the angle
                    // between this step and the next one: 31 gives 32 to 35 and 36 gives 37 to 40,
                    // with STRAIGHT or no next step giving 32 or 37.
                    if (31 == maneuver.getBeforeManeuver() ||
                        36 == maneuver.getBeforeManeuver()) {

                        Maneuver nextSi = getNextStep(maneuver);

                        // ---------------------------------------
                        //  なんかおかしかった場合のフォロー
                        // ---------------------------------------
                        if (null == nextSi) {
                            if (31 == maneuver.getBeforeManeuver()) {
                                maneuver.setBeforeManeuver(32);
                            } else {
                                maneuver.setBeforeManeuver(37);
                            }
                            Logger2.debug("DEBUG","nextSi null.  Now stepNo:"+Integer.toString(maneuver.getIndex()));
                        } else {
                            // ---------------------------------------
                            //  直前の区間ステップに曲がり角を含める
                            // ---------------------------------------
                            switch (getTurnDirection(maneuver.getIndex(), nextSi.getIndex())) {
                                case RIGHT:
                                    if (31 == maneuver.getBeforeManeuver()) {
                                        maneuver.setBeforeManeuver(34);
                                    } else {
                                        maneuver.setBeforeManeuver(39);
                                    }
                                    break;
                                case LEFT:
                                    if (31 == maneuver.getBeforeManeuver()) {
                                        maneuver.setBeforeManeuver(33);
                                    } else {
                                        maneuver.setBeforeManeuver(38);
                                    }
                                    break;
                                case BACK:
                                    if (31 == maneuver.getBeforeManeuver()) {
                                        maneuver.setBeforeManeuver(35);
                                    } else {
                                        maneuver.setBeforeManeuver(40);
                                    }
                                    break;
                                default:
                                    if (31 == maneuver.getBeforeManeuver()) {
                                        maneuver.setBeforeManeuver(32);
                                    } else {
                                        maneuver.setBeforeManeuver(37);
                                    }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This clear pattern is shared by the four clear methods: the old list is emptied and replaced
     * by a new empty list, so callers can add to it without checking for null.
     */
    public final void clearLegs() {

        if (null != getLegs()) {
            getLegs().clear();

            setLegs(null);
        }

        setLegs(new ArrayList<RouteLeg>());
    }

    public final void clearPathPoints() {

        if (null != getPathPoints()) {
            getPathPoints().clear();

            setPathPoints(null);
        }

        setPathPoints(new ArrayList<LatLng>());
    }

    public final void clearSteps() {

        if (null != getSteps()) {
            getSteps().clear();

            setSteps(null);
        }

        setSteps(new ArrayList<Maneuver>());
    }

    public final void clearWaypoints() {

        if (null != getWaypoints()) {
            getWaypoints().clear();

            setWaypoints(null);
        }

        setWaypoints(new ArrayList<Maneuver>());
    }

    /**
     * Time scales with distance: with 10000 m and 1200 s in total, 2500 m remaining gives (2500 /
     * 10000) * 1200 = 300 s. A distance of zero or less gives 0.
     */
    public int estimateTime(double distance) {
        return 0.0 < distance ? (int)(((distance / getTotalDistance())) * getTotalTime()) : 0;
    }

    /**
     * Returns the leg number of the first leg whose step range holds the step, or -1 when there
     * are no legs or no leg holds it.
     */
    public int getLegIndexForStep(int stepNo) {

        if (this.hasLegs()) {

            for (RouteLeg leg : getLegs()) {

                if (leg.containsStep(stepNo)) {
                    return leg.getLegNo();
                }
            }
        }

        return -1;
    }

    /**
     * Step numbers run on across legs, so the next step after a leg's last step is the first step
     * of the following leg; after the very last step this gives null.
     */
    public Maneuver getNextStep(Maneuver currStep) {
        return this.getStepAt(currStep.getIndex() + 1);
    }

    /**
     * For step 0 this looks up -1, which no leg holds, so it gives null.
     */
    public Maneuver getPreviousStep(Maneuver currStep) {
        return null != currStep ? this.getStepAt(currStep.getIndex() - 1) : null;
    }

    /**
     * Without the reroute flag, or when either step has no links, this always answers STRAIGHT.
     */
    public final RelativeDirection getTurnDirection(int stepNo0, int stepNo1) {
        RelativeDirection relativeDir = RelativeDirection.STRAIGHT;
        double angleDiff;

        // The angle is taken between the last link of the first step and the first link of the
        // second step.
        if (true == app.isRerouteFlagSet()) {
            List<RouteLink> rteLinkArr0 = app.getRouteHolder().getRoute().linksOfStep(stepNo0);
            List<RouteLink> rteLinkArr1 = app.getRouteHolder().getRoute().linksOfStep(stepNo1);

            if (null != rteLinkArr0 && rteLinkArr0.size() > 0 && null != rteLinkArr1 && rteLinkArr1.size() > 0){
                angleDiff = GeoUtils.angleDiff(
                            rteLinkArr0.get(rteLinkArr0.size()-1).getAngle()
                        ,   rteLinkArr1.get(0).getAngle()
                );

                // The bands are checked in order, so a value on a border goes to the earlier band:
                // 45.0 is STRAIGHT and -45.0 is STRAIGHT. For example, 90 gives RIGHT, -100 gives
                // LEFT, and 170 or -170 gives BACK.
                if (   -45.0 <= angleDiff && 45.0 >= angleDiff) {
                    relativeDir = RelativeDirection.STRAIGHT;

                } else if (45.0 <= angleDiff && 135.0 >= angleDiff) {
                    relativeDir = RelativeDirection.RIGHT;

                } else if (-135.0 <= angleDiff && -45.0 >= angleDiff) {
                    relativeDir = RelativeDirection.LEFT;

                } else {
                    relativeDir = RelativeDirection.BACK;
                }
            }
        }

        return relativeDir;
    }

    public double getTotalDistance() {
        return this.totalDistance;
    }

    public int getTotalTime() {
        return this.totalTime;
    }

    public final void addPathPoint(LatLng point) {

        if (null != getPathPoints()) {
            getPathPoints().add(point);
        }
    }

    /**
     * After reset, isLoaded and hasLegs are false, both totals are -1, and every list is empty but
     * not null.
     */
    public void reset() {
        setCurrentStepNo(-1);

        setStartStep(null);
        setGoalStep(null);

        clearLegs();
        clearSteps();
        clearWaypoints();

        setTotalDistance(-1.0);
        setTotalTime(-1);
        setDurationText(null);

        clearPathPoints();
    }

    /**
     * Only the last step of the last leg counts; the last step of any earlier leg (a waypoint
     * arrival) gives false.
     */
    public boolean isLastStep(int stepNo) {

        if (this.hasLegs()) {
            return stepNo == getLegs().get((getLegs().size() - 1)).getLastStep().getIndex();
        }

        return false;
    }

    /**
     * Both the legs and the flattened steps must be non-empty, so a route whose legs exist but
     * whose steps have not yet been flattened does not count as loaded.
     */
    public boolean isLoaded() {
        return (getLegs() != null && getLegs().size() > 0) &&
               (getSteps() != null && getSteps().size() > 0);
    }

    public boolean hasLegs() {
        return !(getLegs() == null || getLegs().size() == 0);
    }

    /**
     * Returns true only when the settings and the response are both present and the legs were
     * built.
     */
    public boolean load(app.map.Route response) {
        boolean result = false;
        int stepNumber = 0;

        // -----------------------------------
        //  Build legs and steps from the response
        // -----------------------------------
        if (null != routeSettings && null != response) {

            Resources resources = context.getResources();

            // -----------------------------------
            //  Get section from overall route
            // -----------------------------------
            List<app.map.RouteLeg> responseLegs = response.getSections();

            int numLegs = responseLegs.size();

            RouteLeg            newLeg;
            Maneuver            newStep;
            Maneuver            lastSi;

            for (app.map.RouteLeg responseLeg : response.getSections()) {

                int legNumber   = response.getSections().indexOf(responseLeg);
                String message  = "";

                // Only the first section defines the start marker; the origin name from the
                // settings takes priority over the section's own name.
                if (responseLegs.indexOf(responseLeg) == 0) {

                    // -----------------------------------
                    //  Start point of the route
                    // -----------------------------------
                    String pointName = routeSettings.getOriginName();
                    if (null == pointName) {
                        pointName = responseLeg.getName();
                    }

                    setStartStep(new Maneuver(resources.getString(R.string.common_str_point_start), 1, 1, pointName, responseLeg.getOrigin(), -1, -1));
                }

                // -----------------------------------
                // The last leg ends at the goal, any
                // other leg ends at a waypoint
                // -----------------------------------
                if (numLegs - 1 == response.getSections().indexOf(responseLeg)) {

                    // -----------------------------------
                    // Goal point
                    // -----------------------------------
                    String pointName = routeSettings.getDestinationName();
                    if (null == pointName) {
                        pointName = responseLeg.getDestinationName();
                    }

                    message = resources.getString(R.string.common_str_point_end);
                    newStep = new Maneuver(message, 3, 2, pointName, responseLeg.getDestination(), -1, -1);

                } else {

                    // -----------------------------------
                    // If it is a waypoint, content will
                    // differ from the default
                    // -----------------------------------
                    String pointName = routeSettings.getViaPointName(legNumber);
                    if (null == pointName) {
                        pointName = responseLeg.getDestinationName();
                    }

                    message = resources.getString(R.string.common_str_point_waypoint) + Integer.toString(legNumber+1);

                    // The second argument, legNumber + 3, keeps the waypoint values apart from the
                    // 1 used by the start and the 2 used by the goal.
                    newStep = new Maneuver(message, 2, legNumber+3, pointName, responseLeg.getDestination(), -1, -1);
                }

                // -----------------------------------
                // Create route leg
                // -----------------------------------
                newLeg = new RouteLeg(app.getRouteHolder());

                // addSteps returns the next free step number, which becomes the first number of
                // the next leg. This keeps the numbering continuous, which getStepAt and
                // getNextStep depend on.
                stepNumber = newLeg.addSteps(responseLeg, legNumber, stepNumber, newStep);
                lastSi     = newLeg.getLastStep();

                // The leg's last step, built from the marker, is filed as a waypoint when the
                // marker has type 2, and as the goal otherwise.
                if (null != lastSi) {

                    if (2 == newStep.getType()) {
                        getWaypoints().add(lastSi);
                    } else {
                        setGoalStep(lastSi);
                    }
                }

                // -----------------------------------
                // Add current leg to the array storing
                // overall route legs
                // -----------------------------------
                getLegs().add(newLeg);
            }

            // This must come before setupVoiceGuides so that each StepVoice sees the final turn
            // codes and toll flags.
            assignTurnDirections();     // Toll road changes and section turn directions

            setupVoiceGuides();         // Voice guidance per step

            // -----------------------------------
            // Scan legs for overall route steps
            // -----------------------------------
            for (RouteLeg leg : getLegs()) {
                for (Maneuver significant : leg.getSteps()) {
                    getSteps().add(significant);

                    if (DirectionConditions.isTrackingOn) {
                        Logger2.debug("INFO","StepNo:"+Integer.toString(significant.getIndex())+": " + significant.toString());
                    }
                }
            }

            result = true;
        }

        // The total distance comes from the map-matched route only when the reroute flag is set;
        // otherwise it keeps the value it had before, which is -1 after a reset.
        if (app.isRerouteFlagSet()) {
            setTotalDistance(app.getRouteHolder().getRoute().getTotalDistance());
        }

        setTotalTime(response.getDuration());
        setDurationText(response.getDurationText());

        addPathPoint(response.getOrigin());
        addPathPoint(response.getDestination());
        
        return result;
    }

    /**
     * Builds the voice data in two passes: the first gives every step its StepVoice, and the
     * second can then read the callback of any next step.
     */
    public final void setupVoiceGuides() {

        for (RouteLeg leg : getLegs()) {
            for (Maneuver maneuver : leg.getSteps()) {
                maneuver.setCallback(new StepVoice(app.getGuideMode(), maneuver));
            }
        }

        for (RouteLeg leg : getLegs()) {
            for (Maneuver maneuver : leg.getSteps()) {

                Maneuver nextManeuver = getNextStep(maneuver);

                // A step is marked as an exit when the next step is shorter than 50 m, so that the
                // cue for the next maneuver is added to this step's own cue.
                if (null != nextManeuver && 50 > nextManeuver.getDistance()) {
                    maneuver.setExit(true);
                }

                if (maneuver.isExit() &&
                    maneuver.getCallback().hasRanges() &&
                    maneuver.getCallback().hasVoiceIds()) {

                    // The last step of a leg gets fixed extra IDs, 11 and 5 on the final leg and
                    // 11, 7 and 12 on every other leg, instead of copying the next step's IDs.
                    if (maneuver.getIndex() == leg.getLastStepNo()) {

                        if (getLegs().size() - 1 == getLegs().indexOf(leg)) {

                            maneuver.getCallback().getVoiceIdList().add(11);
                            maneuver.getCallback().getVoiceIdList().add(5);

                        } else {

                            maneuver.getCallback().getVoiceIdList().add(11);
                            maneuver.getCallback().getVoiceIdList().add(7);
                            maneuver.getCallback().getVoiceIdList().add(12);
                        }

                    } else {

                        Maneuver nextStep = getNextStep(maneuver);

                        // The IDs of the next step are copied before that step is visited in this
                        // loop, so anything added to it later is not copied here.
                        if (nextStep.getCallback().hasVoiceIds()) {

                            maneuver.getCallback().getVoiceIdList().add(11);
                            maneuver.getCallback().getVoiceIdList().addAll(nextStep.getCallback().getVoiceIdList());
                        }
                    }
                }
            }
        }
    }

    public void setCurrentStepNo(int currentStepNo) {
        this.currentStep = currentStepNo;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public void setGoalStep(Maneuver goalStep) {
        this.goalStep = goalStep;
    }

    public void setLegs(List<RouteLeg> legs) {
        this.legs = legs;
    }

    public final void setPathPoints(List<LatLng> pathPoints) {
        this.pathPoints = pathPoints;
    }

    public void setStartStep(Maneuver startStep) {
        this.startStep = startStep;
    }

    public void setSteps(List<Maneuver> steps) {
        this.steps = steps;
    }

    public void setTotalDistance(double distance) {
        this.totalDistance = distance;
    }

    public void setTotalTime(int time) {
        this.totalTime = time;
    }

    public void setWaypoints(List<Maneuver> waypoints) {
        this.waypoints = waypoints;
    }

    // ----------------------
    //  Setters and Getters
    // ----------------------
    public List<LatLng> getPathPoints() {
        return pathPoints;
    }

    public List<RouteLeg> getLegs() {
        return legs;
    }

    public List<Maneuver> getSteps() { return steps; }

    public int getCurrentLegIndex() { return getLegIndexForStep(getCurrentStep()); }

    public int getCurrentStep() {
        return currentStep;
    }

    /**
     * For each leg whose range holds the number, the step is read at the offset from the leg's
     * first number; for example, with a first step of 5, step 7 is at index 2. A number outside
     * every range gives null.
     */
    public Maneuver getStepAt(int stepNo) {
        Maneuver foundStep = null;

        if (hasLegs()) {

            for (RouteLeg leg : getLegs()) {

                if (stepNo >= leg.getFirstStepNo() && stepNo <= leg.getLastStepNo()) {

                    foundStep = leg.getSteps().get(stepNo - leg.getFirstStepNo());
                }
            }
        }

        return foundStep;
    }

    public List<Maneuver> getWaypoints() {
        return waypoints;
    }
}
