package voice;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import jp.co.cysaren.maplusPlus.application.Globals;

/** The condition rules of the default skin's cond.dat, as VoiceInfoManager applies them. */
@RunWith(RobolectricTestRunner.class)
public class VoiceInfoManagerTest {
    private final TimeZone zone = TimeZone.getDefault();
    private Globals app;
    private VoiceInfoManager manager;
    private VoiceInfo state;

    @Before
    public void setUp() throws InterruptedException {
        app = (Globals) RuntimeEnvironment.getApplication();
        manager = new VoiceInfoManager(app, new Handler(Looper.getMainLooper()));
        // the info thread's passes would pick lines and count reroutes down: end it before its first pass
        manager.updater.stop();
        manager.updater.th.interrupt();
        manager.updater.th.join();
        manager.conditions.readConditionFile("src/main/skin/skin0000/sound/cond.dat");
        state = manager.getState();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private boolean holds(int id) {
        for (RouteState entry : manager.conditions.conditions) {
            if (entry.getLanePosition() == id) {
                return manager.conditions.isMatch(entry, state);
            }
        }
        throw new AssertionError("no condition " + id);
    }

    /** Sets the device's time zone so that its clock reads about hhmm now. */
    private void clockAt(int hhmm) {
        long utc = System.currentTimeMillis() / 60000 % 1440;
        long offset = (hhmm / 100 * 60 + hhmm % 100 - utc + 1440 * 2) % 1440;
        if (offset > 14 * 60) offset -= 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    @Test
    public void datesAndWeekday() {
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        LocalDate today = LocalDate.now(ZoneOffset.ofHours(14));
        int md = today.getMonthValue() * 100 + today.getDayOfMonth();
        assertEquals(md >= 1226 || md <= 105, holds(211));   // 12/26 .. 1/5, across the year end
        int ymd = today.getYear() * 10000 + md;
        assertEquals(ymd >= 20250401 && ymd <= 20250430, holds(212));
        assertEquals(today.getDayOfWeek() == DayOfWeek.SUNDAY, holds(221));
        // the next day (same instant, 24 hours west) gives the weekday after
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"));
        assertEquals(today.minusDays(1).getDayOfWeek() == DayOfWeek.SUNDAY, holds(221));
    }

    @Test
    public void countsAndFriendliness() {
        state.setLoginCount(2);
        assertFalse(holds(241));
        state.setLoginCount(3);
        assertTrue(holds(241));

        state.setFriendly(3);
        assertFalse(holds(251));
        state.setFriendly(4);
        assertTrue(holds(251));

        state.addReRouteCount(1);
        assertFalse(holds(261));
        state.addReRouteCount(1);
        assertTrue(holds(261));
        assertEquals(0, state.getReRouteCount());   // used up by the match
        assertFalse(holds(261));
    }

    @Test
    public void playLimits() {
        clockAt(800);
        assertTrue(holds(201) && holds(101));
        manager.recordUsage(201);   // cooldown of an hour
        assertFalse(holds(201));
        manager.recordUsage(101);   // once only
        assertFalse(holds(101));
        state.setLoginCount(3);
        assertTrue(holds(241));
        manager.recordUsage(241);
        assertFalse(holds(241));
    }

    @Test
    public void birthdayLine() {
        // the birthday from the settings (yyyyMMdd): today holds, another day doesn't
        LocalDate today = LocalDate.now();
        app.getPreferences().edit().putString("user_birthday", today.minusYears(30).format(DateTimeFormatter.BASIC_ISO_DATE)).commit();
        assertTrue(holds(271));
        state = new VoiceInfo(app);   // getAge keeps its first answer
        app.getPreferences().edit().putString("user_birthday", today.minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE)).commit();
        assertFalse(holds(271));
    }

    @Test
    public void firstUseLineOnlyInTheFirstMinutes() {
        assertTrue(holds(101));
        state.setUseTimeAll(2);   // two minutes of use in all
        assertFalse(holds(101));
    }
}
