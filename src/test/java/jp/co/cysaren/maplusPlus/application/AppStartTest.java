/*
 * Starts the app under Robolectric through AppHost and checks two start-up behaviours. The first
 * start unpacks skin data onto storage, and later starts leave that data alone. A rotation to
 * landscape keeps the same activity and fragment instances. Each test leaves an app open, and the
 * @After hook closes it so the next test begins from a fresh start.
 */
package jp.co.cysaren.maplusPlus.application;

import static org.junit.Assert.*;

import android.content.res.Configuration;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.util.CommonUtil;
import jp.co.cysaren.maplusPlus.AppHost;
import jp.co.cysaren.maplusPlus.R;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void closeApp() {
        AppHost.closeCurrent();
    }

    @Test
    public void firstStartUnpacksDataAndSecondStartSkipsIt() throws Exception {
        AppHost first = AppHost.start();
        // The unpacked skin info file is the evidence that the first start wrote the skin data
        // directory.
        File info = new File(CommonUtil.getSkinDataDirPath(), "skin0000/skinInfo.xml");
        assertTrue(info.isFile());
        MainActivity main = first.main.get();
        assertNotNull(main.getMainFragment().getView());
        assertNotNull(main.getMapController());
        assertNotNull(main.findViewById(R.id.fragment_main_btn_searchBar));
        // the guide panel waits hidden until a guide starts
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fragment_guide_root_layout).getVisibility());
        // The activity goes through its full pause, stop and destroy, so the second start is a new
        // launch over the same storage.
        first.main.pause().stop().destroy();

        // a marker the unpacking would overwrite
        String kept = new String(Files.readAllBytes(info.toPath())) + "<!-- kept -->";
        Files.write(info.toPath(), kept.getBytes());
        AppHost second = AppHost.start();
        // The file still ends with the marker, so the second start did not unpack over it.
        assertEquals(kept, new String(Files.readAllBytes(info.toPath())));
        assertNotNull(second.main.get().getMainFragment().getView());
    }

    @Test
    public void rotationKeepsTheScreens() {
        AppHost host = AppHost.start();
        MainActivity main = host.main.get();
        FragmentMain fragmentMain = main.getMainFragment();
        FragmentMenu menu = main.getMenuFragment();

        RuntimeEnvironment.setQualifiers("+land");
        Configuration land = new Configuration(main.getResources().getConfiguration());
        // The configuration change goes to the running activity; the assertSame checks below hold
        // only if the activity is not recreated.
        host.main.configurationChange(land);
        AppHost.idle(500);

        assertSame(main, host.main.get());
        assertSame(fragmentMain, host.main.get().getMainFragment());
        assertSame(menu, host.main.get().getMenuFragment());
        assertNotNull(main.findViewById(R.id.fragment_main_btn_searchBar));
        assertNotNull(main.getMapController());
    }
}
