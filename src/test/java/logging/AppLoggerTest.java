/*
 * Checks that an AppLogger writes to the Android log only at levels whose enabled flag is set.
 * Robolectric's ShadowLog reads back what reached the log under the logger's tag.
 */
package logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLoggerTest {

    @Test
    public void onlyEnabledLevelsReachTheLog() {
        AppLogger logger = new AppLogger("Tracer");
        logger.debug("hidden");
        logger.error("hidden");
        // Before any flag is set, neither the debug nor the error call leaves anything under the
        // tag.
        assertTrue(ShadowLog.getLogsForTag("Tracer").isEmpty());

        logger.debugEnabled = true;
        logger.warnEnabled = true;
        logger.debug("d");
        logger.warn("w");
        logger.info("hidden");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Tracer");
        // Only the two calls at enabled levels are logged, in call order; the info call stays out
        // because its flag was never set.
        assertEquals(2, logs.size());
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertEquals("d", logs.get(0).msg);
        assertEquals(Log.WARN, logs.get(1).type);
    }
}
