/*
 * Decides which voice cues a Maneuver plays and at which remaining distances. On construction it
 * builds a list of distance ranges from a GuideTable distance table, keeping only the ranges that
 * fit within the step's length, and builds the step's own voice ID list from its turn code and
 * flags. At run time, GuideController asks for the IDs that match the current distance, then marks
 * that range as played so it does not sound again until resetRanges. Route.setupVoiceGuides may
 * also append IDs to the list returned by getVoiceIdList after construction.
 */
package app.guidance;

import app.direction.DirectionConditions;
import app.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class StepVoice {

    public boolean             shortRange;     // set for maneuvers 3 to 10; at the 20 m range only voice 6 is used
    public List<Integer>       voiceIds;       // list of voice cue IDs used to identify appropriate voice track to play
    public List<VoiceRange>    ranges;         // list of distance ranges used to time voice cues along the step

    public StepVoice(int mode, Maneuver points) {

        clearRanges();

        // Turn codes 3 to 10 set shortRange, which changes what getVoiceIdsForDistance returns for
        // the 20 m range.
        switch (points.getBeforeManeuver()) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                setShortRange(true);
                break;

            default:
                setShortRange(false);
        }

        // The ranges must exist before any lookup, and buildVoiceIds must run for findRange to
        // find anything, because findRange needs a non-empty voice ID list.
        addRanges(mode, points.getDistance());
        buildVoiceIds(points);
    }

    public void resetRanges() {
        if (null != ranges && ranges.size() > 0) {
            for (VoiceRange range : ranges) {
                range.setPlayed(false);
            }
        }
    }

    public List<VoiceRange> getRanges() {
        return ranges;
    }

    /**
     * Returns null when the distance falls in no range, when that range has already played, or
     * when the step has no voice IDs.
     */
    public List<Integer> getVoiceIdsForDistance(double distance) {
        List<Integer> voiceIds = null;

        VoiceRange range = findRange(distance);

        if (null != range && !range.isPlayed()) {
            voiceIds = new ArrayList<>();

            // The 20 m range of a short-range step plays only ID 6, in place of both the range's
            // IDs and the step's IDs.
            if (isShortRange() && 20.0 == range.getThreshold()) {
                voiceIds.add(6);
            } else {
                voiceIds.addAll(range.getVoiceIds());

                // The 6000 range plays only its own IDs; every other range adds the step's
                // maneuver IDs after them.
                if (6000.0 != range.getThreshold()) {
                    voiceIds.addAll(getVoiceIdList());
                }
            }
        }

        return voiceIds;
    }

    public final VoiceRange findRange(double distance) {
        VoiceRange foundRange = null;

        // A step with no voice IDs never matches a range, so it stays silent even though it has
        // ranges.
        if (null != getRanges() &&
            getRanges().size() > 0 &&
            null != getVoiceIdList() &&
            getVoiceIdList().size() > 0) {

            for (VoiceRange range : getRanges()) {
                // The bounds are inclusive, and the last range in the list that matches is
                // returned, so where two ranges overlap the later one wins.
                if (distance <= range.getMaxDistance() && distance >= range.getMinDistance()) {
                    foundRange = range;
                }
            }
        }

        return foundRange;
    }

    public List<Integer> getVoiceIdList() {
        return voiceIds;
    }

    public void clearRanges() {
        if (null != getRanges()) {
            getRanges().clear();

            setRanges(null);
        }

        setRanges(new ArrayList<VoiceRange>());
    }

    public boolean hasRanges() {
        return null != getRanges() && getRanges().size() > 0;
    }

    public boolean hasVoiceIds() {
        return null != getVoiceIdList() && getVoiceIdList().size() > 0;
    }

    public boolean isShortRange() {
        return shortRange;
    }

    public final void addRanges(int mode, int legDistance) {

        // Mode 0 selects the short table and any other mode the long one; each row holds a
        // threshold, a minimum distance and a maximum distance.
        double [][] table = (mode == 0 ? GuideTable.distanceTableShort : GuideTable.distanceTableLong);
        List<Integer> voiceIds;

        for (int index = 0; index < table.length; ++index) {
            voiceIds = GuideTable.getVoiceIdsByDistance(table[index][0]);

            // A row is kept only when the step is at least as long as the threshold, so an 800 m
            // step drops any row whose threshold is over 800.
            if (legDistance >= table[index][0]) {
                getRanges().add(new VoiceRange(table[index][0], table[index][1], table[index][2], voiceIds, false));
            }
        }
    }

    /**
     * When the table has no IDs for the turn code, voiceIds is not set and stays null, so
     * hasVoiceIds is false and findRange finds nothing for this step.
     */
    public final void buildVoiceIds(Maneuver maneuver) {

        List<Integer> voiceIdArr = new ArrayList<>();
        List<Integer> tableList  = GuideTable.guideTable.get(maneuver.getBeforeManeuver());

        // The extra IDs below go into this new list and not into the list kept in GuideTable.
        voiceIdArr.addAll(tableList);

        if (voiceIdArr.size() > 0) {

            // The crossing ID 73 is placed first; the regulation, toll-entrance (active) and
            // toll-exit (flagged) IDs are added after the maneuver's IDs.
            if (maneuver.isCrossing()) {
                voiceIdArr.add(0, 73);
            }

            if (maneuver.isRegulation()) {
                voiceIdArr.add(98);
                voiceIdArr.add(71);
            }

            if (maneuver.isActive()) {
                voiceIdArr.add(48);
                voiceIdArr.add(49);
            }

            if (maneuver.isFlagged()) {

                voiceIdArr.add(48);
                voiceIdArr.add(50);
            }

            setVoiceIds(voiceIdArr);

            if (DirectionConditions.isTrackingOn) {
                Logger2.debug("DEBUG","makeVoiceIdArr() stepNo:"+Integer.toString(maneuver.getIndex())+", voiceId:"+voiceIdArr.toString());
            }

        } else if (DirectionConditions.isTrackingOn) {
            Logger2.debug("DEBUG","Guidance Voice is nothing..  StepNo:"+Integer.toString(maneuver.getIndex())+", maneuver:"+Integer.toString(maneuver.getBeforeManeuver()));
        }
    }

    // ----------------------
    //  Setters and Getters
    // ----------------------
    public void setRanges(List<VoiceRange> ranges) {
        this.ranges = ranges;
    }

    /**
     * Looks up the range for the distance and sets its flag; a distance that matches no range
     * changes nothing.
     */
    public void markRangePlayed(double distance, boolean played) {
        if (null != findRange(distance)) {
            findRange(distance).setPlayed(played);
        }
    }

    public void setVoiceIds(List<Integer> voiceIds) {
        this.voiceIds = voiceIds;
    }

    public void setShortRange(boolean shortRange) {
        this.shortRange = shortRange;
    }

    public class VoiceRange {

        public double minDistance;
        public double maxDistance;
        public List<Integer> voiceIds;
        public boolean played;
        public double threshold;

        public VoiceRange(double threshold, double minDistance, double maxDistance, List<Integer> voiceIds, boolean played) {
            this.threshold = threshold;
            this.minDistance = minDistance;
            this.maxDistance = maxDistance;
            this.voiceIds = voiceIds;
            this.played = played;
        }

        public List<Integer> getVoiceIds() {
            return voiceIds;
        }

        public double getThreshold() {
            return threshold;
        }

        public double getMaxDistance() {
            return maxDistance;
        }

        public double getMinDistance() {
            return minDistance;
        }

        public boolean isPlayed() {
            return played;
        }

        public void setPlayed(boolean played) {
            this.played = played;
        }
    }
}
