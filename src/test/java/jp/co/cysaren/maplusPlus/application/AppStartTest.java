package jp.co.cysaren.maplusPlus.application;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.cysaren.maplusPlus.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensMainScreen() {
        AppHost host = AppHost.start();
        MainActivity main = host.main.get();
        assertTrue(host.unpacked);
        assertNotNull(main.getMainFragment());
        assertNotNull(main.getMapController());
    }
}
