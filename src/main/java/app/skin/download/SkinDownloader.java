/*
 * Manages skin package downloads through the Android DownloadManager, from queuing an archive to
 * extracting it into the skin data directory and reporting an item's state. enqueueDownload queues
 * the request, marks the pid as downloading in the static downloadingIds list and records a
 * TaskInfo in the TaskRegistry under the returned task id. finishDownload is then called with that
 * id; it takes the task out of the registry, locates the downloaded file and hands it to
 * unzipAsync. unzipAsync extracts on a worker thread, writes a VALID marker on success, clears the
 * downloading mark and posts message 7000 or 7001 to the caller's Handler. getItemStatus combines
 * the shared list, the marker and the skin versions to classify an item.
 */
package app.skin.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import app.util.CommonUtil;
import app.util.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class SkinDownloader {
    /**
     * Static, so it is shared by every SkinDownloader instance; each method here that touches it
     * locks on the list itself.
     */
    public static List<String> downloadingIds = new ArrayList<>();
    public Context context = null;
    /**
     * Created in the constructor; the methods here lock on this object around each registry
     * access, because its HashMap has no locking of its own.
     */
    public TaskRegistry taskRegistry = null;

    /**
     * Appended to the skin data path plus pid to name the marker file whose presence means
     * extraction finished successfully.
     */
    public static String VALID_MARKER = "/VALID";

    /**
     * Describes one queued download: the DownloadManager task id, the item pid, its title and an
     * itemType that finishDownload accepts only in the range 0 to 3.
     */
    public class TaskInfo {
        public long taskId = 0;
        public int itemType = 0;
        public String pid = "";
        public String title = "";

        public TaskInfo(long taskId, String pid, String title, int itemType) {
            super();
            this.taskId = taskId;
            this.pid = pid;
            this.title = title;
            this.itemType = itemType;
        }

        /**
         * Field-by-field copy, used by finishDownload to keep a snapshot after the registry entry
         * is removed.
         */
        public TaskInfo(TaskInfo in) {
            this(in.taskId, in.pid, in.title, in.itemType);
        }

        public static String pidOf(TaskInfo info) {
            return info.pid;
        }

        public String getTitle() {
            return title;
        }

        public long getTaskId() {
            return taskId;
        }

        public int getItemType() {
            return itemType;
        }

        public String getPid() {
            return pid;
        }

        @Override
        public String toString() {
            return ("taskId:" + taskId + ", pid:" + pid + ", title:" + title + ", itemType:" + itemType);
        }
    }

    /**
     * Maps DownloadManager task ids to their TaskInfo for the time between enqueueDownload and
     * finishDownload.
     */
    public class TaskRegistry {
        public TaskRegistry() {
            tasks = new HashMap<Long, TaskInfo>();
        }

        public HashMap<Long, TaskInfo> tasks = null;

        /**
         * A second task with the same id replaces the first, since the id is the map key.
         */
        public final void putTask(TaskInfo task) {
            tasks.put(task.getTaskId(), task);
        }

        /**
         * Returns null both when the map is empty and when the id has no entry.
         */
        public final TaskInfo findTask(long taskId) {
            TaskInfo ret = null;
            if ((tasks.size() > 0)) {
                ret = tasks.get(taskId);
            }
            return ret;
        }

        public final void deleteTask(long taskId) {
            if ((tasks.size() > 0) && (tasks.containsKey(taskId))) {
                tasks.remove(taskId);
            }
        }

        public static void addTask(TaskRegistry taskRegistry, TaskInfo info) {
            taskRegistry.putTask(info);
        }

        public static TaskInfo getTask(TaskRegistry taskRegistry, long taskId) {
            return taskRegistry.findTask(taskId);
        }

        public static void removeTask(TaskRegistry taskRegistry, long taskId) {
            taskRegistry.deleteTask(taskId);
        }
    }

    /**
     * Results of getItemStatus, checked in the order downloading, invalid, then skin version too
     * low.
     */
    public enum ItemStatus {
        ITEM_STATUS_VALID,
        ITEM_STATUS_INVALID,
        ITEM_STATUS_SKINVERSION_LOWER,
        ITEM_STATUS_DOWNLOADING,
        ;
    }

    public SkinDownloader(Context context) {
        this.context = context;
        this.taskRegistry = new TaskRegistry();
    }

    /**
     * Returns true only when extraction has been started; the extraction outcome itself arrives
     * later as a Handler message. False means the task was unknown, the file could not be located
     * or the itemType was outside 0 to 3.
     */
    public boolean finishDownload(long taskId, boolean isSuccess, Handler handler) {
        boolean result = isSuccess;
        TaskInfo itemInfo = null;
        String filePath = null;
        String dataPath = null;
        if (isSuccess) {
            synchronized (taskRegistry) {
                itemInfo  = TaskRegistry.getTask(taskRegistry, taskId);
                if (itemInfo == null) {
                    Logger2.debug("DOWNLOAD", "finishDownloadData() itemInfo not Exist.. taskId:" + taskId);
                    result = false;
                } else {
                    // The copy is what the worker thread later carries in msg.obj, so it stays
                    // usable after the registry entry is removed on the next line.
                    TaskInfo workInfo = new TaskInfo(itemInfo);
                    itemInfo = workInfo;
                    TaskRegistry.removeTask(taskRegistry, taskId);
                    Logger2.debug("Download", "finishDownloadData() itemInfo Exist. info:" + itemInfo.toString());
                    result = true;
                }
            }

            if (result && itemInfo != null) {
                filePath = getDownloadedFilePath(taskId);
                if (filePath == null) {
                    result = false;
                    Logger2.debug("DOWNLOAD", "Error!!! finishDownloadData() downloaded file path is null!!! taskId:" + taskId);
                } else {
                    // Types 0 to 3 all extract into the same skin data directory; any other type
                    // sets result to false so the cleanup below drops the pid from the downloading
                    // list.
                    if ((itemInfo.getItemType() == 0)
                            || (itemInfo.getItemType() == 1)
                            || (itemInfo.getItemType() == 2)
                            || (itemInfo.getItemType() == 3)
                            ) {
                        dataPath = CommonUtil.getSkinDataDirPath();
                    } else {
                        Logger2.debug("DOWNLOAD", "Error!!! illeagal itemType  taskId:" + taskId + ", itemType:" + itemInfo.getItemType());
                        result = false;
                    }

                    if (result && dataPath != null) {
                        CommonUtil.ensureDirectory(dataPath);
                        unzipAsync(filePath, dataPath, handler, itemInfo);
                        // result is true here because the branch requires it; success or failure
                        // of the unzip is only known once the worker sends its message.
                        Logger2.debug("DOWNLOAD", "Unzip result:" + result);
                    }
                }
            }
        }

        // When isSuccess is false the task is still registered, so its pid leaves the downloading
        // list and the entry is removed. A task already taken from the registry for a failed
        // check leaves the downloading list through the copy held here.
        if (!result) {
            if (itemInfo != null) {
                removeDownloadingId(itemInfo.getPid());
            } else if ((taskRegistry != null) && (TaskRegistry.getTask(taskRegistry, taskId) != null)) {
                removeDownloadingId(TaskRegistry.getTask(taskRegistry, taskId).getPid());
                synchronized (taskRegistry) {
                    TaskRegistry.removeTask(taskRegistry, taskId);
                }
            }
        }
        // On true the pid is still in downloadingIds; unzipAsync removes it when extraction ends.
        return result;
    }

    public void unzipAsync(final String zipFile, final String dataPath, final Handler handler, final TaskInfo itemInfo) {
        // A new single-thread executor per call; shutdown right after submit lets the queued task
        // run to completion and then releases the thread.
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.submit(new Runnable() {
            @Override
            public void run() {
                Logger2.debug("unzip", "zipExtractWithPass().run() start.........");
                // The password comes from the package name and the pid. It is applied only when
                // the archive is encrypted.
                String password = CommonUtil.decryptWithSuffix(SkinDownloader.getContext(SkinDownloader.this).getPackageName(), TaskInfo.pidOf(itemInfo));
                boolean result = true;
                // Removing the marker first makes isItemValid report the item as invalid while
                // extraction runs and after a failed one. dataPath is joined to the pid with no
                // separator added, the same way isItemValid builds the path.
                new File(dataPath + itemInfo.getPid() + VALID_MARKER).delete();
                try {
                    ZipFile zipArchive = new ZipFile(zipFile);
                    if (zipArchive.isEncrypted()) {
                        Logger2.debug("unzip", "zipExtractWithPass(). route need password.........");
                        zipArchive.setPassword(password.toCharArray());
                    } else {
                        Logger2.debug("unzip", "zipExtractWithOutPass(). no password");
                    }
                    Logger2.debug("unzip", "zip file: src: " + zipFile);
                    zipArchive.extractAll(dataPath);
                } catch (ZipException e) {
                    result = false;
                    e.printStackTrace();
                    Logger2.error("unzip", "zipExtractWithPass(). unzip fail.... cause: " + e);
                }

                Logger2.debug("unzip", "zipExtract().run() End.........");
                // The downloaded archive is deleted whatever the extraction result, so a failed
                // item must be downloaded again.
                File f = new File(zipFile);
                f.delete();

                if (result) {
                    // 解凍作業が正常終了した場合、有効マーカーを付ける。
                    CommonUtil.createFile(dataPath + itemInfo.getPid() + VALID_MARKER);
                }
                // The pid leaves the downloading list after either outcome, so a later
                // getItemStatus falls through to the marker and version checks.
                SkinDownloader.removeDownloading(TaskInfo.pidOf(itemInfo));

                // what is 7000 on success and 7001 on failure; obj carries the TaskInfo so the
                // receiver can tell which item finished.
                Message msg = Message.obtain();
                if (result) {
                    msg.what = 7000;
                    Logger2.debug("unzip", "zipExtractWithPass(). unzip success");
                } else {
                    msg.what = 7001;
                    Logger2.debug("unzip", "zipExtractWithPass(). unzip fail....");
                }
                msg.obj = itemInfo;
                handler.sendMessage(msg);
            }
        });
        service.shutdown();
    }

    public static Context getContext(SkinDownloader skinDownloader) {
        return skinDownloader.context;
    }

    /**
     * Returns a readable path to the finished download, or null when DownloadManager is
     * unavailable, the copy throws IOException or no Uri exists.
     */
    public String getDownloadedFilePath(long taskId) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        String extractedFilePath = null;
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) {
            // On Android 6 and later the file is copied from DownloadManager's descriptor into the
            // app data path under the task id, so task 42 becomes getDataPath() + "/42".
            if (CommonUtil.isAndroid6OrLater()) {
                try {
                    extractedFilePath = CommonUtil.getDataPath() + '/' + String.valueOf(taskId);
                    inChannel = new ParcelFileDescriptor.AutoCloseInputStream(downloadManager.openDownloadedFile(taskId)).getChannel();
                    outChannel = new FileOutputStream(extractedFilePath).getChannel();
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                    return (extractedFilePath);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Both channels are closed on every path, including after the return in the
                    // try block; close failures are ignored.
                    if (inChannel != null) {
                        try {
                            inChannel.close();
                        } catch (IOException e) {
                        }
                    }

                    if (outChannel != null) {
                        try {
                            outChannel.close();
                        } catch (IOException e) {
                        }
                    }
                }

            } else {
                // Before Android 6 the downloaded file's Uri path is returned directly with no
                // copy.
                Uri uri = downloadManager.getUriForDownloadedFile(taskId);
                if (uri != null) {
                    return (uri.getPath());
                }
            }
        }
        return (null);
    }

    /**
     * Queues the archive at apkUrl and returns the DownloadManager task id that finishDownload
     * later expects.
     */
    public long enqueueDownload(String pid, int itemType, String apkUrl, String title, String desc, boolean wifiOnly) {
        // DownloadManagerの取得
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // DownroadRequestの発行
        Uri url = Uri.parse(apkUrl);

        // ダウンロード情報を登録
        DownloadManager.Request request = new DownloadManager.Request(url);
        if (title != null && title.length() > 0) {
            request.setTitle(title);
        } else {
            request.setTitle("Download");
        }

        if (desc != null && desc.length() > 0) {
            request.setDescription(desc);
        }

        // The archive lands at <external files>/Download/<pid>.zip, so a pid has a single download
        // file name.
        request.setDestinationInExternalFilesDir(
                context,
                Environment.DIRECTORY_DOWNLOADS,
            pid + ".zip");
        // external/files/dirディレクトリの作成
        context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).mkdir();
        // external/files/dirディレクトリ内の<pid>.zipを削除
        CommonUtil.deleteFileIfExists(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + "/" + pid + ".zip"));

        // wifiOnly limits the transfer to Wi-Fi; otherwise mobile data is also allowed.
        if (wifiOnly) {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        } else {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        }

        long taskId = downloadManager.enqueue(request);
        // The pid is marked as downloading from here until unzipAsync finishes or finishDownload
        // fails, making getItemStatus report ITEM_STATUS_DOWNLOADING meanwhile.
        SkinDownloader.addDownloading(pid);
        // The task is registered only after enqueue returns, because the id comes from
        // DownloadManager.
        synchronized (taskRegistry) {
            TaskInfo info = new TaskInfo(taskId, pid, title, itemType);
            TaskRegistry.addTask(taskRegistry, info);
            Logger2.debug("Download", "pushDownloadTask()  addInfo() taskId:" + taskId + ", pid:" + pid + ", title:" + title + ", itemType:" + itemType);
        }
        return (taskId);
    }

    /**
     * Removes the id first, so adding through this method never leaves the same id twice in the
     * list.
     */
    public static void addDownloading(String id) {
        SkinDownloader.removeDownloadingId(id);
        synchronized (downloadingIds) {
            downloadingIds.add(id);
        }
    }

    /**
     * indexOf matches by equals and only the first match is removed; an absent id leaves the list
     * unchanged.
     */
    public static void removeDownloadingId(String id) {
        synchronized (downloadingIds) {
            int index = -1;
            if (downloadingIds.size() > 0) {
                index = downloadingIds.indexOf(id);
                if (-1 != index) {
                    downloadingIds.remove(index);
                }
            }
        }
    }

    public static void removeDownloading(String id) {
        removeDownloadingId(id);
    }

    /**
     * A downloading id returns ITEM_STATUS_DOWNLOADING before any file check; otherwise the file
     * and marker checks, then the major and minor version checks run, and the first failure
     * decides the status.
     */
    public static ItemStatus getItemStatus(Context context, String id) {
        ItemStatus result = ItemStatus.ITEM_STATUS_VALID;

        synchronized (downloadingIds) {
            if (downloadingIds.size() > 0) {
                for (String itemId : downloadingIds) {
                    if (id.equals(itemId)) {
                        result = ItemStatus.ITEM_STATUS_DOWNLOADING;
                        break;
                    }
                }
            }
        }

        if ((ItemStatus.ITEM_STATUS_VALID == result)) {
            if (!isItemValid(id)) {
                result = ItemStatus.ITEM_STATUS_INVALID;
            }
        }


        // スキンバージョンチェック（メジャー）
        if (ItemStatus.ITEM_STATUS_VALID == result) {
            // A major version below 1, such as 0 or the -1 error value, gives
            // ITEM_STATUS_SKINVERSION_LOWER.
            int tgtSkinVer = CommonUtil.getSkinVersion(context, CommonUtil.getSkinDataDirPath() + id);
            if ((-1 == tgtSkinVer) || (1 > tgtSkinVer)) {
                Logger2.info("ItemDownload", "getItemStatus() SkinMajorVersion check NG... tgtSkinVer:" + tgtSkinVer + ", SKIN_LOWER_MAJOR_VERSION:1");
                result = ItemStatus.ITEM_STATUS_SKINVERSION_LOWER;
            }
        }

        // スキンバージョンチェック（マイナー）
        if (ItemStatus.ITEM_STATUS_VALID == result) {
            // The minor version only has to be 0 or more, so minor 0 passes and -1 fails.
            int tgtSkinVer = CommonUtil.getMinorSkinVersion(context, CommonUtil.getSkinDataDirPath() + id);
            if ((-1 == tgtSkinVer) || (0 > tgtSkinVer)) {
                Logger2.info("ItemDownload", "getItemStatus() SkinMinorVersion check NG... tgtSkinVer:" + tgtSkinVer + ", SKIN_LOWER_MINOR_VERSION:0");
                result = ItemStatus.ITEM_STATUS_SKINVERSION_LOWER;
            }
        }

        Logger2.debug("ItemDownload", "pid:" + id + ", ITEM_STATUS:" + result);
        return (result);
    }

    /**
     * True only when both the item path and its VALID marker exist, which unzipAsync ensures only
     * after a successful extraction.
     */
    public static boolean isItemValid(String id) {
        return ((CommonUtil.fileExists(CommonUtil.getSkinDataDirPath() + id))
                && (CommonUtil.fileExists(CommonUtil.getSkinDataDirPath() + id + VALID_MARKER)));
    }
}
