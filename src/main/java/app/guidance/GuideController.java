/*
 * Turns each map-matched location fix into a Bundle of guidance data for the loaded Route: step
 * changes, remaining distances, time estimates, an auto-end flag and any voice cue due at the
 * current distance. The controller owns one Route, created once in initRoute and reset before
 * every load, and reads the voice player's state and the turn counters from the Globals
 * application object. Voice cues come from each step's StepVoice, whose per-range played flags
 * stop a cue from repeating until resetVoiceFlags clears them.
 */
package app.guidance;

import android.content.Context;
import android.os.Bundle;

import app.direction.DirectionConditions;
import app.mapmatch.LocationFix;
import app.util.CommonUtil;
import app.util.Logger2;
import voice.VoiceController;
import voice.VoiceInfo;
import voice.Bearing;

import java.util.ArrayList;
import java.util.List;

import jp.co.cysaren.maplusPlus.application.Globals;

public class GuideController {

    public Context             context;
    public final Globals       globals;
    public Route               route;

    public GuideController(Context context) {
        this.context = context;
        // The context must be the Globals application object, or this cast throws a
        // ClassCastException at construction.
        this.globals = (Globals)context;

        // Creating the Route here means getRoute() is not null afterwards, which
        // buildLocationBundle and isFinalStep rely on because they do not check it.
        initRoute();
    }

    public int getCurrentLegIndex() {
        // Gives -1 when no route is loaded, the same value Route.getLegIndexForStep gives for a
        // step that is in no leg.
        return isRouteLoaded() ? getRoute().getCurrentLegIndex() : -1;
    }

    public Route getRoute() {
        return route;
    }

    /**
     * Clears every played flag on every step, so all cue ranges can sound again, for example when
     * guidance restarts on the same route.
     */
    public void resetVoiceFlags() {
        if (isRouteLoaded()) {
            for (RouteLeg leg : getRoute().getLegs()) {
                for (Maneuver maneuver : leg.getSteps()) {
                    maneuver.getCallback().resetRanges();
                }
            }
        }
    }

    /**
     * The Route and the GuideTable voice tables are built only on the first call; each later call
     * only empties the existing Route.
     */
    public void initRoute() {
        if (null == route) {
            route = new Route(context);
            GuideTable.initVoiceTables();
        }

        route.reset();
    }

    public boolean isFinalStep(int stepNo) {
        return getRoute().isLastStep(stepNo);
    }

    public boolean isRouteLoaded() {
        // False when there is no Route or when it has no legs or no steps.
        return null == getRoute() || !getRoute().isLoaded() ? false : true;
    }

    /**
     * Returns null when the fix carries the invalid marker pair (link -1 and distance -1.0) on a
     * loaded route; otherwise it returns a Bundle, even when no cue is due.
     */
    public Bundle buildLocationBundle(LocationFix fix) {
        Bundle params = null;
        boolean isGuideEnd = false;
        int stepNo = fix.getLinkNo();
        double restStepDist = fix.getDistanceToRoute();

        // Both values must be exactly -1 to count as invalid; a fix with only one of them at -1
        // goes on to the else branch.
        if (getRoute().isLoaded() && -1 == stepNo && -1.0 == restStepDist) {
            //---------------------------------------
            //	Invalid location parameters: only logged
            //---------------------------------------
            if (DirectionConditions.isTrackingOn) {
                Logger2.debug("DEBUG", "GuideCtrl.locationUpdate()  param Invalid...  stepNo:"+Integer.toString(stepNo)+", restStepDist:"+Double.toString(restStepDist));
            }

        } else {

            // getStepAt gives null for -1 or any number outside every leg, and the cue and
            // turn-count steps below are then skipped.
            Maneuver maneuver = getRoute().getStepAt(stepNo);

            // ------------------------------------
            // Log the remaining distance to the goal
            // in debug mode
            // ------------------------------------
            if (DirectionConditions.isDebugMode && 500.0 >= fix.getDistanceAlongRoute()) {
                Logger2.debug("RerouteJudge", "GuideCtrl Rest distance to goal : " + fix.getDistanceAlongRoute() + "m");
            }

            // ------------------------------------------------
            // See if the goal is close enough to end
            // guidance automatically
            // ------------------------------------------------
            if (DirectionConditions.mmDistGuidGoalEnd >= fix.getDistanceAlongRoute()) {
                Logger2.debug("RerouteJudge", "GuideCtrl ---> Guide End ! : under " + DirectionConditions.mmDistGuidGoalEnd + "m");
                Logger2.debug("isGuideStopAutoApproaching", "GuideCtrl ---> Guide Auto End ! : under " + DirectionConditions.mmDistGuidGoalEnd + "m");
                isGuideEnd = true;
            }

            List<Integer> ids = null;

            // ------------------------------------------------
            // Pick the voice cue for the current distance
            // while guidance goes on
            // ------------------------------------------------
            if (null != maneuver && !isGuideEnd) {
                // A non-null result means the fix lies in one of the step's distance ranges and
                // that range has not yet been played.
                List<Integer> voiceIds = maneuver.getCallback().getVoiceIdsForDistance(restStepDist);

                if (null != voiceIds && voiceIds.size() > 0) {

                    //noinspection ConstantConditions
                    VoiceController setting = globals.getRouteSetting();

                    // A cue is taken only while the player is stopped. If it is busy, the range
                    // stays unplayed, so a later fix that is still inside the same range can pick
                    // it up.
                    if (Bearing.PlayStatus.STATUS_STOP == setting.getStatus()) {
                        ids = voiceIds;
                        // Marking the range as played keeps the next fixes in the same range from
                        // queuing the same cue again.
                        maneuver.getCallback().markRangePlayed(restStepDist, true);
                    }
                }
            }

            // This has to run before setCurrentStepNo below: playTurnVoice counts only when the
            // step index differs from the current step, so each new step is counted once, on its
            // first fix.
            if (null != maneuver) { playTurnVoice(maneuver); }    // Count turns and record the road kind of the previous step

            params = new Bundle();

            if (isGuideEnd) {
                params.putBoolean("IS_GUIDE_END", true);
            }

            if (isGuideEnd) {
                params.putBoolean("IS_AUTO_END_APPROACHING", true);
            }

            // STEP_CHANGE is present only on the fix where the link number first differs from the
            // stored step; the stored value is then updated so later fixes on that step leave it
            // out.
            if (stepNo != getRoute().getCurrentStep()) {
                params.putInt("STEP_CHANGE", stepNo);

                getRoute().setCurrentStepNo(stepNo);
            }

            // The cast truncates the distance, so 123.9 m is formatted as 123.
            int stepDist = (int) restStepDist;
            params.putString("STEP_DIST", CommonUtil.formatDistance(stepDist));

            double linkRestDist = fix.getDistanceAlongRoute();
            params.putString("ALL_DIST", CommonUtil.formatDistance((int) linkRestDist));

            // -----------------------------------------
            // Display estimated arrival time and
            // duration of remaining route
            // -----------------------------------------
            int linkRestTime = getRoute().estimateTime(linkRestDist);
            params.putString("ALL_TIME", CommonUtil.formatDuration(linkRestTime));
            params.putString("ARRIVAL_TIME", CommonUtil.formatArrivalTime(linkRestTime));

            params.putStringArrayList("GUIDE_VOICE_CODE", (ArrayList) ids);
        }

        return params;
    }

    /**
     * Runs only when a route setting exists, and only if auto-start is on or both the map overlay
     * and the route guide info are null.
     */
    public final void playTurnVoice(Maneuver maneuver) {

        if (null != globals && null != globals.getRouteSetting()) {

            if (true == DirectionConditions.isAutoStartEnabled || (null == globals.getMapOverlay() && null == globals.getRouteGuideInfo())) {

                VoiceInfo voiceEnv = globals.getRouteSetting().getVoice();

                Maneuver prevStep = getRoute().getPreviousStep(maneuver);

                // Nothing is counted for the step the route already treats as current, when there
                // is no voice environment, or for the first step, which has no previous step.
                if (null != voiceEnv && maneuver.getIndex() != getRoute().getCurrentStep() && (null != prevStep)) {
                    // These codes are the turn codes produced by Route.assignTurnDirections: 33
                    // and 38 for left, 34 and 39 for right, together with 12 and 15.
                    switch (prevStep.getBeforeManeuver()) {
                        case 12:
                        case 33:
                        case 38:
                            voiceEnv.addLeftTurnCount(1);
                            break;

                        case 15:
                        case 34:
                        case 39:
                            voiceEnv.addRightTurnCount(1);
                            break;

                        default:
                            break;
                    }

                    // The road kind follows the previous step: 1 if it was on a toll road, 0
                    // otherwise.
                    voiceEnv.setRoadKind(prevStep.isTollRoad() ? 1 : 0);
                }
            }
        }
    }

    /**
     * initRoute empties the Route first, so the legs, steps and waypoints of an earlier route are
     * not mixed into the new one.
     */
    public boolean loadRoute(app.map.Route response) {
        initRoute();

        return route.load(response);
    }
}
