/*
 * Builds skin folders under the skin data directory and checks the status SkinDownloader gives
 * each. A VALID marker file is required, and a missing or older version in skinInfo.xml reads as
 * lower. A pid in the downloading set reports downloading whatever is on the disk. A second case
 * checks that a download the system reports as successful, but which has no file, leaves that set.
 */
package app.skin.download;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.skin.download.SkinDownloader.ItemStatus;
import app.util.CommonUtil;

@RunWith(RobolectricTestRunner.class)
public class SkinDownloaderTest {

    /**
     * Creates the folder named by pid, writes skinInfo.xml only when versions is non-null, and
     * adds the VALID marker only when valid is true.
     */
    private static void skin(String pid, boolean valid, String versions) throws Exception {
        File dir = new File(CommonUtil.getSkinDataDirPath(), pid);
        dir.mkdirs();
        if (versions != null) {
            Files.write(new File(dir, "skinInfo.xml").toPath(), ("<skinInfo>" + versions + "</skinInfo>").getBytes());
        }
        if (valid) {
            new File(dir, "VALID").createNewFile();
        }
    }

    @Test
    public void itemStatusFollowsMarkerAndSkinVersion() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Sets up the root that getSkinDataDirPath uses, so it has to run before the helper is
        // called.
        CommonUtil.initSkinDataRoot(context);
        new File(CommonUtil.getSkinDataDirPath()).mkdirs();

        assertEquals(ItemStatus.ITEM_STATUS_INVALID, SkinDownloader.getItemStatus(context, "skin0101"));
        skin("skin0102", false, "<skinVersion>1</skinVersion><skinMinorVersion>0</skinMinorVersion>");
        assertEquals(ItemStatus.ITEM_STATUS_INVALID, SkinDownloader.getItemStatus(context, "skin0102"));
        skin("skin0103", true, "<skinVersion>1</skinVersion><skinMinorVersion>0</skinMinorVersion>");
        assertEquals(ItemStatus.ITEM_STATUS_VALID, SkinDownloader.getItemStatus(context, "skin0103"));
        skin("skin0104", true, "<skinVersion>0</skinVersion><skinMinorVersion>5</skinMinorVersion>");
        assertEquals(ItemStatus.ITEM_STATUS_SKINVERSION_LOWER, SkinDownloader.getItemStatus(context, "skin0104"));
        // Major version 2 with minor -1 still reads as lower, as does a folder with no
        // skinInfo.xml at all.
        skin("skin0105", true, "<skinVersion>2</skinVersion><skinMinorVersion>-1</skinMinorVersion>");
        assertEquals(ItemStatus.ITEM_STATUS_SKINVERSION_LOWER, SkinDownloader.getItemStatus(context, "skin0105"));
        skin("skin0106", true, null);
        assertEquals(ItemStatus.ITEM_STATUS_SKINVERSION_LOWER, SkinDownloader.getItemStatus(context, "skin0106"));
        // a download in progress wins over what is on the disk
        SkinDownloader.addDownloading("skin0103");
        assertEquals(ItemStatus.ITEM_STATUS_DOWNLOADING, SkinDownloader.getItemStatus(context, "skin0103"));
        // The downloading set is static, so the pid is taken out again to keep it from reaching
        // other tests.
        SkinDownloader.removeDownloading("skin0103");
    }

    @Test
    public void aFinishedDownloadWithoutItsFileNoLongerCountsAsDownloading() {
        Context context = RuntimeEnvironment.getApplication();
        CommonUtil.initSkinDataRoot(context);
        SkinDownloader downloader = new SkinDownloader(context);
        // Enqueueing alone puts the pid in the downloading set.
        long id = downloader.enqueueDownload("skin0109", 0, "http://127.0.0.1:1/dl/skin0109.zip", "t", "d", false);
        assertEquals(ItemStatus.ITEM_STATUS_DOWNLOADING, SkinDownloader.getItemStatus(context, "skin0109"));
        // the system reports success but has no file for the id
        assertFalse(downloader.finishDownload(id, true, new Handler(Looper.getMainLooper())));
        assertEquals(ItemStatus.ITEM_STATUS_INVALID, SkinDownloader.getItemStatus(context, "skin0109"));
    }
}
