package app.guidance;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Guide voice cues by the distance left on a step: car (short table) and walk (long table). */
@RunWith(RobolectricTestRunner.class)
public class StepVoiceTest {
    @BeforeClass
    public static void tables() {
        GuideTable.initVoiceTables();
    }

    private static List<Integer> cue(double rowDistance, int maneuver) {
        List<Integer> ids = new ArrayList<>(GuideTable.getVoiceIdsByDistance(rowDistance));
        ids.addAll(GuideTable.guideTable.get(maneuver));
        return ids;
    }

    @Test
    public void cuesFollowTheDistanceTablesAndPlayOncePerRange() {
        StepVoice car = new StepVoice(0, new Maneuver("x", 4, 12, "x", null, 700, 0));
        assertEquals(cue(600.0, 12), car.getVoiceIdsForDistance(650));
        assertNull(car.getVoiceIdsForDistance(300));
        assertEquals(cue(200.0, 12), car.getVoiceIdsForDistance(240));
        car.markRangePlayed(240, true);
        assertNull(car.getVoiceIdsForDistance(230));
        assertEquals(cue(20.0, 12), car.getVoiceIdsForDistance(60));
        // a 700 m step has no 1000 m cue
        assertNull(car.getVoiceIdsForDistance(1100));

        // walking: the long table also cues at 300 m
        StepVoice walk = new StepVoice(1, new Maneuver("x", 4, 12, "x", null, 700, 0));
        assertEquals(cue(300.0, 12), walk.getVoiceIdsForDistance(340));

        // a short-range maneuver says only cue 6 near the turn
        StepVoice shortRange = new StepVoice(0, new Maneuver("x", 4, 3, "x", null, 700, 0));
        List<Integer> six = new ArrayList<>();
        six.add(6);
        assertEquals(six, shortRange.getVoiceIdsForDistance(50));
    }
}
