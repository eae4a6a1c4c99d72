package jp.co.cysaren.maplusPlus.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import app.search.VoiceStatusTable;
import app.util.CommonUtil;
import jp.co.cysaren.maplusPlus.AppHost;
import jp.co.cysaren.maplusPlus.R;
import voice.RouteState;

@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest {
    private final TimeZone zone = TimeZone.getDefault();
    private final List<Integer> sounds = new CopyOnWriteArrayList<>();
    private final List<String> shown = new CopyOnWriteArrayList<>();
    private AppHost host;

    /** Starts the app, recording the sounds the audio track is given and the texts the panel shows. */
    private View start() {
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> sounds.add(data.length));
        host = AppHost.start();
        View root = host.main.get().getMainFragment().getView();
        ((TextView) root.findViewById(R.id.fragment_main_layout_info_textView)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(Editable s) {
                ImageView chara = root.findViewById(R.id.fragment_main_layout_info_image);
                AnimationDrawable anim = (AnimationDrawable) chara.getBackground();
                // the text with the frame time of the animation playing with it
                shown.add(s + "@" + anim.getDuration(0));
            }
        });
        return root;
    }

    /**
     * The user leaves the app, not within the first second (the info thread's first pass posts
     * even when stopped during it): posted messages are handled, then the screen closes.
     */
    private void close() {
        AppHost.sleep(1100);
        AppHost.idle(100);
        if (!host.main.get().isDestroyed()) host.main.pause().stop().destroy();
    }

    @After
    public void tearDown() {
        if (host != null) close();
        AppHost.closeCurrent();
        TimeZone.setDefault(zone);
    }

    @Test
    public void tappingTheCharacterSpeaksALine() {
        View root = start();
        View chara = root.findViewById(R.id.fragment_main_layout_info_image);
        int before = sounds.size();
        // the tap line is 6 at friendliness 0, else 6 + rank (rank 0 at friendliness 4 .. 3 at 1)
        int friendly = host.main.get().globals.getRouteSetting().getVoice().getFriendly();
        List<String> lines = friendly == 0 || friendly == 4 ? Arrays.asList("こんにちは！", "呼んだ？", "どうしたの？")
                : Arrays.asList(new String[] {null, "久しぶりだね。", "今日はどこへ行く？", "いつもありがとう。"}[friendly]);
        // a tap speaks one time in ten: tap until it does; the text comes with its animation (3 frames of 90 ms)
        for (int i = 0; i < 300 && shown.stream().noneMatch(t -> lines.contains(t.replace("@90", ""))); i++) {
            chara.performClick();
            AppHost.sleep(5);
            AppHost.idle(10);
        }
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.endsWith("@90") && lines.contains(t.replace("@90", ""))));
        assertEquals(Integer.valueOf(22050 * 2 / 5), sounds.get(sounds.size() - 1));
        assertTrue(sounds.size() > before);
        // neither licensed nor demo: the ring stays off
        MainActivity main = host.main.get();
        assertFalse(CommonUtil.isLicensedVersion(main.globals) || CommonUtil.isDemoVersion(main.globals));
        assertEquals(View.INVISIBLE, root.findViewById(R.id.fragment_main_normal_chara_ring_animation).getVisibility());

        root.findViewById(R.id.fragment_main_layout_info_textView).performClick();
        assertEquals(View.INVISIBLE, root.findViewById(R.id.fragment_main_layout_info).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.fragment_main_btn_miniChara).getVisibility());
        root.findViewById(R.id.fragment_main_btn_miniChara).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.fragment_main_layout_info).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.fragment_main_btn_miniChara).getVisibility());
    }

    @Test
    public void theTextTapHidesTheCharacterWithItsText() {
        View root = start();
        root.findViewById(R.id.fragment_main_layout_info_textView).performClick();
        assertFalse(root.findViewById(R.id.fragment_main_layout_info_image).isShown());
    }

    private int plays(int id) {
        for (RouteState e : host.main.get().globals.getRouteSetting().infoPlayer.conditions.conditions) {
            if (e.getLanePosition() == id) return e.getSpeed();
        }
        throw new AssertionError("no condition " + id);
    }

    @Test
    public void infoLinesFollowTimeAndPlace() {
        // the device's zone puts its clock at about 08:00, well inside the morning window
        long offset = (480 - System.currentTimeMillis() / 60000 % 1440 + 2880) % 1440;
        if (offset > 14 * 60) offset -= 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        start();
        int greeting = 201;
        // the first pass of the info thread (a second after the start) picks the greeting of the hour
        AppHost.waitFor(() -> plays(greeting) > 0, 5000);
        assertEquals(1, plays(greeting));
        for (int id : new int[] {201, 202, 203, 204, 231}) {
            if (id != greeting) assertEquals(0, plays(id));
        }
        // at Tokyo Station the next pass picks the spot line and the panel shows it
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.6813);
        fix.setLongitude(139.7672);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        AppHost.waitFor(() -> shown.contains("東京駅の近くだよ。@90"), 15000);
        assertTrue(shown.toString(), shown.contains("東京駅の近くだよ。@90"));
        assertEquals(0, plays(232));
    }

    private int[] status() {
        HashMap<String, String> row = new VoiceStatusTable(RuntimeEnvironment.getApplication()).findByVoiceId(0);
        return new int[] {Integer.parseInt(row.get("lastUseDay")), Integer.parseInt(row.get("loginCnt")),
                Integer.parseInt(row.get("friendly"))};
    }

    @Test
    public void nextDayStartRaisesLoginCount() {
        // the device's clock: the same instant is a day later at UTC+14 than at UTC-10
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"));
        start();
        int[] first = status();
        assertEquals(CommonUtil.getDateInt(), first[0]);
        close();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertArrayEquals(new int[] {CommonUtil.getDateInt(), first[1] + 1, 4}, status());
        assertEquals(1, CommonUtil.daysBetween(String.valueOf(first[0]), CommonUtil.getDateString()));
    }
}
