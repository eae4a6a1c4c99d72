/*
 * Checks DemoLocatorTask's speed steps: up by 20 km/h from 48, capped at 128, clamped at 0 going
 * down, and restarting at 20 from a stop.
 */
package app.mapmatch;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The demo drive's speed steps of 20 km/h between 0 and 140 km/h, starting at 48. */
@RunWith(RobolectricTestRunner.class)
public class DemoLocatorTaskTest {
    @Test
    public void speedStaysWithinItsBounds() {
        DemoLocatorTask task = new DemoLocatorTask(null, null, null);
        assertEquals(68, task.increaseSpeed());
        // Only three of these five calls change the speed (88, 108, 128); the next step of 148
        // would pass 140.
        for (int i = 0; i < 5; i++) task.increaseSpeed();
        assertEquals(128, task.speedKmh);
        assertFalse(task.canSpeedUp());
        for (int i = 0; i < 6; i++) task.decreaseSpeed();
        assertEquals(8, task.speedKmh);
        // 8 minus 20 would go below zero, so the speed stops at 0 and stays there.
        assertEquals(0, task.decreaseSpeed());
        assertEquals(0, task.decreaseSpeed());
        assertFalse(task.isMoving());
        assertEquals(0.0, task.speedMps, 1e-9);
        assertEquals(20, task.increaseSpeed());
    }
}
