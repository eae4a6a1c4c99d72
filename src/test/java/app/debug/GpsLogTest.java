/*
 * Writes one fix through GpsLogWriter, reads the file back with GpsLogReader, and checks that the
 * CSV round trip keeps position and accuracy, leaves bearing and speed missing, and yields the
 * write time rather than the fix's own time.
 */
package app.debug;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Paths;
import java.util.List;

import app.direction.DirectionConditions.LocationType;
import app.mapmatch.LocationFix;

/** The GPS log's CSV between GpsLogWriter and GpsLogReader. */
@RunWith(RobolectricTestRunner.class)
public class GpsLogTest {

    @Test
    public void missingBearingAndSpeedStayMissingAndTheWriteTimeIsRead() {
        // the storage the log directory lies on (fixed when the writer class is first used)
        String root = GpsLogWriter.LOG_DIR.substring(0, GpsLogWriter.LOG_DIR.length() - "/maplus-free/gps_log".length());
        // Storage is pointed at the root cut from LOG_DIR, so the writer's log directory lies on
        // the shadowed storage.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(root));
        new File(GpsLogWriter.LOG_DIR).mkdirs();

        GpsLogWriter writer = new GpsLogWriter();
        long written = System.currentTimeMillis();
        // The two -1 values are bearing and speed; the asserts expect them to come back as
        // missing.
        writer.writeRecord(new LocationFix(35.5, 139.5, 12.0, -1f, 8f, -1f, 1_000_000L, LocationType.LOC_TYPE_GPS));
        writer.close();

        // The reader takes a path below the storage root, so that prefix is stripped from the
        // writer's path.
        List<LocationFix> read = new GpsLogReader(writer.getFilePath().substring(root.length())).getLocations();
        assertEquals(1, read.size());
        LocationFix fix = read.get(0);
        assertEquals(35.5, fix.getLatitude(), 0);
        assertEquals(139.5, fix.getLongitude(), 0);
        assertEquals(12.0, fix.getAltitude(), 0);
        assertFalse(fix.hasBearing());
        assertEquals(8f, fix.getAccuracy(), 0);
        assertFalse(fix.hasSpeed());
        // The fix itself says 1,000,000 ms, which would fail here; the 5000 ms window allows for
        // the delay before the writer stamps the record.
        assertTrue(Math.abs(fix.getTime() - written) < 5000);
    }
}
