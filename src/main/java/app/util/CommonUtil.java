/*
 * Static helpers used across the app: time and date text on the default time zone, distance and
 * duration labels, dp/px conversion, distribution-code and version checks, file and XML reading,
 * skin image loading, and device queries. Storage paths live in static fields that must be filled
 * in order. getDataRootPath and initSkinDataRoot (both called by initDirectories) set the data and
 * skin roots. setSkinPaths then builds the image, display-parameter and sound paths from the skin
 * root, and the skin loaders read from those paths. getClientDisplaySize stores the measured
 * window size for each orientation, and getDisplaySizeForOrientation returns it later.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cysaren.maplusPlus.application.Globals;
import jp.co.cysaren.maplusPlus.conf.MpPlusParms;
import jp.co.cysaren.maplusPlus.conf.SkinInfo;

import org.simpleframework.xml.core.Persister;

import app.direction.DirectionConditions;
import app.geo.GeoCoordinate;
import app.intent.DirectionParser;
import app.map.Route;
import app.sun.SunTimesCalculator;

/**
 * 雑多なQUtilなので
 * commonじゃないな。。
 */
public class CommonUtil {
    /**
     * Cached data root, set once by the first getDataRootPath call and returned unchanged after
     * that; null until then.
     */
    public static String dataPath;
    public static String skinDataRoot;
    /**
     * skinImageDir, dispParamPath and skinSoundDir stay null until setSkinPaths builds them from
     * skinDataRoot.
     */
    public static String skinImageDir;
    public static String dispParamPath;
    public static String skinSoundDir;
    /**
     * Format pattern for one skin folder; the id is zero-padded to four digits, so id 7 gives
     * "skin0007".
     */
    public static String skinDirPattern = "skin%04d";
    /**
     * Per-orientation window sizes recorded by getClientDisplaySize; each stays null until that
     * orientation has been measured once.
     */
    public static Point portraitSize;
    public static Point landscapeSize;

	/* 共通 */
    public static long getCurrentTimeMillis() {
        // Goes through a Calendar on the default zone, but the epoch value is the same as the
        // system clock.
        return getCurrentCalendar().getTimeInMillis();
    }

    public static Calendar getCurrentCalendar() {
        return getCalendar(TimeZone.getDefault());
    }

    // 引数のタイムゾーンではなく、常にデフォルトのタイムゾーンを使う
    public static Calendar getCalendar(TimeZone timeZone) {
        return Calendar.getInstance(TimeZone.getDefault());
    }

	/**
	 * Gives 0 both for a null argument and for text that does not match the pattern, so callers
	 * cannot tell a failed parse from the epoch.
	 */
	public static long parseTimestamp(String timestampStr) {
        Calendar calendar = getCurrentCalendar();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        df.setTimeZone(calendar.getTimeZone());

        long ts = 0;
        if (timestampStr != null) {
            try {
                ts = df.parse(timestampStr).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return ts;
    }

    /**
     * Produces text in the same pattern that parseTimestamp reads.
     */
    public static String formatTimestamp(long tt) {
        return formatTime("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", tt);
    }

    /**
     * A tt of -1 means "now"; any other value is taken as epoch milliseconds. A null pattern falls
     * back to the underscore-separated date and time form.
     */
    public static String formatTime(String dateTimeFormat, long tt) {
        if (dateTimeFormat == null) {
            dateTimeFormat = "yyyy-MM-dd_HH:mm:ss";
        }
        SimpleDateFormat df = new SimpleDateFormat(dateTimeFormat);
        if (-1 == tt) {
            Calendar ac = getCurrentCalendar();
            return df.format(ac.getTime());
        } else {
            return df.format(new Date(tt));
        }
    }


    @Nullable
    public static Integer getTimeInteger(@NonNull Calendar calendar) {
        Integer time = null;
        try {
            time = calendar.get(calendar.HOUR_OF_DAY) * 100 + calendar.get(calendar.MINUTE);
        } catch (Exception e) {
            Logger2.error("mapColor", "Error! getTimeInteger() : " + e);
        }

        return time;
    }

    /**
     * 曜日取得
     *
     * @return
     */
    public static int getDayOfWeek() {
        // Calendar numbering applies: Sunday is 1 and Saturday is 7.
        return getCurrentCalendar().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * @param arrivalDuration 到着までのセカンド
     * @return
     */
    public static String formatArrivalTime(int arrivalDuration) {
        // The target is now, plus the duration in milliseconds, plus one extra minute. Example:
        // 600 seconds at 10:00 shows "10:11".
        return formatTime("HH:mm", getCurrentTimeMillis() + (arrivalDuration * 1000) + 60000);
    }

    /**
     * 時分数値取得
     * 例0900
     *
     * @return 時分
     */
    public static int getHourMinuteInt() {
        // Parsing drops the leading zero, so "0900" becomes 900; this matches the HHmm form of
        // getTimeInteger.
        return Integer.parseInt(getHourMinuteString());
    }

    /**
     * 時分取得
     * 例0900
     *
     * @return 時分
     */
    public static String getHourMinuteString() {
        // The "kk" field counts hours 1 to 24, so times just after midnight read as 24xx here,
        // unlike the HH field used elsewhere.
        return formatTime("kkmm", -1);
    }

    /**
     * 日付取得 int型
     * yyyyMMdd
     *
     * @return 日付
     */
    public static int getDateInt() {
        // The eight-digit yyyyMMdd value fits in an int, so the parse cannot overflow.
        return Integer.parseInt(getDateString());
    }

    /**
     * 日付取得
     * yyyyMMdd
     *
     * @return 日付
     */
    public static String getDateString() {
        return formatTime("yyyyMMdd", -1);
    }

    /**
     * 月日数値取得
     * 例0323
     *
     * @return 月日
     */
    public static int getMonthDayInt() {
        return Integer.parseInt(getMonthDayString());
    }

    /**
     * 月日取得
     * 例0323
     *
     * @return 月日
     */
    public static String getMonthDayString() {
        // As with the hour-minute form, the int version loses the leading zero: "0323" becomes
        // 323.
        return formatTime("MMdd", -1);
    }

    /* 乱数 */

    /**
     * 0以上100未満の乱数が指定値以下であるか判定する
     *
     * @param percent 判定値
     * @return true 指定値以下
     */
    public static boolean isRandomHit(int percent) {
        // randomInt(0, 100) returns 0 to 99. The test is "at most percent", so percent 30 hits on
        // the 31 values 0 through 30.
        return randomInt(0, 100) <= percent;
    }

    /**
     * 現在時刻をシードにした min以上max未満の乱数を取得する
     */
    public static int randomInt(int min, int max) {
        // nextInt(max - min) yields 0 to max-min-1, and adding min shifts that into [min, max).
        // max must be greater than min, or nextInt throws.
        return new Random(getCurrentTimeMillis()).nextInt(max - min) + min;
    }

    /**
     * UTF-8 must be supported by every Java platform, so the catch branch is not expected to run
     * and the result is the decoded text.
     */
    public static String bytesToString(byte[] bytes) {
        String ret = null;
        try {
            ret = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Decrypts the data through StringCipher with the fixed base64 key held here, then appends
     * suffix unchanged to the plain text.
     */
    public static String decryptWithSuffix(String data, String suffix) {
        String b64EncDataKey = "YOUR_DATA_KEY_BASE64";
        String decData = StringCipher.decrypt(data, b64EncDataKey);
        String decDataWithSuffix = decData + suffix;

        return decDataWithSuffix;
    }

    /**
     * createNewFile gives false when the file already exists, and the IOException path also gives
     * false. The parent directory must already exist.
     */
    public static boolean createFile(String dirPath) {
        boolean tRet = false;
        File file = new File(dirPath);
        try {
            tRet = file.createNewFile();
        } catch (IOException ex) {
            System.out.println(ex);
        }
        return tRet;
    }

    /**
     * Uses mkdir, not mkdirs, so only the last path element is created. A missing parent makes it
     * return false. A null path also gives false. An existing path counts as ready even if it is a
     * plain file.
     */
    public static boolean ensureDirectory(String dirPath) {
        boolean isDirectoryReady = false;
        if (dirPath != null) {
            File file = new File(dirPath);
            if (!file.exists()) {
                Logger2.debug("INIT_FILE", "file not exist!!!! path:" + dirPath);
                isDirectoryReady = file.mkdir();
            } else {
                Logger2.debug("INIT_FILE", "file exist. path:" + dirPath);
                isDirectoryReady = true;
            }
        }
        return isDirectoryReady;
    }

    /**
     * A null path is treated as absent instead of throwing.
     */
    public static boolean fileExists(String filePath) {
        boolean tRet = false;
        if (filePath != null) {
            File file = new File(filePath);
            tRet = file.exists();
        }
        return tRet;
    }

    /* 距離・時間変換 */
    public static double roundDouble(double value, int place) {
        // new BigDecimal(double) keeps the exact binary value, so half-up rounding applies to that
        // value. For example, 1.005 to two places is stored just below 1.005 and gives 1.0.
        BigDecimal bd = new BigDecimal(value);
        BigDecimal rbd = bd.setScale(place, BigDecimal.ROUND_HALF_UP);
        return rbd.doubleValue();
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel. Example:
     * density 2.0 and 10.3dp gives 20.6 + 0.5 = 21.1, which becomes 21.
     */
    public static int dpToPx(Context context, float dp) {
        // デバイスのdensityを取得
        float mDensity = context.getResources().getDisplayMetrics().density;

        // px値を算出
        float f = (dp * mDensity + 0.5f);

        return (int) f;
    }

    /**
     * Same rounding in the other direction: 100px at density 3.0 gives 33.33 + 0.5, which becomes
     * 33.
     */
    public static int pxToDp(Context context, float px) {
        // デバイスのdensityを取得
        float mDensity = context.getResources().getDisplayMetrics().density;

        // dp値を算出(丸め処理)
        int dp = (int) ((px / mDensity) + 0.5f);

        return dp;
    }

    /**
     * Below 1000 the text is whole meters, for example "999m". From 1000 to 99999 it is kilometers
     * with one decimal: 1234 gives 1.2, so "1.2km", and 99999 rounds to "100.0km". From 100000 up
     * it is whole kilometers by integer division: 150499 gives "150km".
     */
    public static String formatDistance(int distance) {
        String distanceText = distance + "m";
        if (1000 <= distance) {

            if (100000 <= distance) {
                distanceText = Integer.toString(distance / 1000) + "km";
            } else {
                double distanceD = roundDouble(distance / Double.valueOf(1000), 1);
                distanceText = Double.toString(distanceD) + "km";
            }
        }
        return distanceText;
    }

    /**
     * dispDuration holds whole hours. dispSec holds the leftover minutes plus one, so 3700 s gives
     * 1 hour and (100/60)+1 = 2, which reads "1時間2分". From 24 hours up, minutes are dropped and
     * the hours are taken modulo 24 plus one: 90000 s is 25 h, giving "1日2時間". Under an hour only
     * minutes show: 59 s gives "1分".
     */
    public static String formatDuration(int second) {
        int sec = 60;
        int min = 60;
        int hour = 24;

        int dispDuration = second / (sec * min);
        int dispSec = (second - (dispDuration * sec * min)) / sec + 1;
        String durationText = "";
        if (hour <= dispDuration) {
            int day = dispDuration / hour;
            dispDuration = dispDuration % hour + 1;
            durationText = Integer.toString(day) + "日" + Integer.toString(dispDuration) + "時間";
        } else {
            if (1 <= dispDuration) {
                durationText = Integer.toString(dispDuration) + "時間";
            }
            durationText = durationText + Integer.toString(dispSec) + "分";
        }
        return durationText;
    }

    /* バージョン判定 */

    /**
     * 社員版（完全版）バージョン判定
     *
     * @param globals
     * @return true 社員版（完全版）
     */
    public static boolean isLicensedVersion(Globals globals) {
        // Code 0, or any code from 9500 to 9999, counts as licensed. Codes 9500–9999 also pass
        // isDemoVersion, so such a build is both demo and licensed.
        boolean licensedVersion = false;
        if (0 == globals.getRouteSetting().getDistributionCode() || 9500 <= globals.getRouteSetting().getDistributionCode() && 9999 >= globals.getRouteSetting().getDistributionCode()) {
            licensedVersion = true;
        }

        return licensedVersion;
    }

    /**
     * デモ版バージョン判定
     *
     * @param globals
     * @return true デモ版
     */
    public static boolean isDemoVersion(Globals globals) {
        // Any code from 9000 to 9999 inclusive is a demo build.
        boolean demoVersion = false;
        if (9000 <= globals.getRouteSetting().getDistributionCode() && 9999 >= globals.getRouteSetting().getDistributionCode()) {
            demoVersion = true;
        }

        return demoVersion;
    }

    /**
     * アプリのバージョン名が比較対象より小さいか判定する
     *
     * @param context
     * @param compareTarget 比較対象のバージョン名
     * @return true アプリのバージョン名が小さい
     */
    public static boolean isCurrVersionNameLower(Context context, String compareTarget) {
        // A null target skips the comparison and gives false. Quote marks are stripped first, so a
        // quoted value like "\"2.1\"" compares as 2.1.
        boolean isLower = false;
        String appVer = null;
        if (compareTarget != null) {
            compareTarget = removeQuotes(compareTarget);
            appVer = getAppVersionName(context);
            // Dot-separated parts are compared numerically when both are digits, so "1.10" counts
            // as higher than "1.9". Other parts compare as text, ignoring case.
            if (compareVersionNames(appVer, compareTarget) < 0) {
                isLower = true;
            }
        }
        Logger2.debug("AppVer", "isCurrVersionNameLower() appVer:" + appVer + ", compareTgt:" + compareTarget + ", result:" + isLower);
        return isLower;
    }

    /**
     * Parts missing from the shorter name count as "0", so "1.2" equals "1.2.0". BigDecimal
     * compares digit runs of any length without int overflow. The first differing part decides the
     * result, and its sign follows compareTo.
     */
    private static int compareVersionNames(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int c = (sa.matches("\\d+") && sb.matches("\\d+"))
                    ? new BigDecimal(sa).compareTo(new BigDecimal(sb))
                    : sa.compareToIgnoreCase(sb);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /* Parse系 */
    public static int parseIntOrDefault(String value) {
        // A null input gives -1. Quote marks are removed before parsing, so "\"42\"" gives 42.
        // Text that is not a plain integer after that throws NumberFormatException.
        int retVal = -1;
        String removedQuoteValue = removeQuotes(value);
        if (removedQuoteValue != null) {
            retVal = Integer.parseInt(removedQuoteValue);
        }
        return retVal;
    }

    /**
     * Removes every double-quote character anywhere in the text, not only at the ends; null passes
     * through as null.
     */
    public static String removeQuotes(String val) {
        String retVal = null;
        if (val != null) {
            Pattern pattern = Pattern.compile("\"");
            Matcher matcher = pattern.matcher(val);
            retVal = matcher.replaceAll("");
        }
        return retVal;
    }

    /**
     * Order matters: "日本, " is removed before "日本,", so the comma and its space go together, and
     * the longer "Unnamed Road, " forms are removed before the bare phrase. Every call uses
     * removeRegex, so address must not be null. Each removal is case-sensitive, so " japan" and
     * "Japan" are separate steps.
     */
    public static String cleanAddress(String address) {
        address = removeRegex(address, "日本, ");
        address = removeRegex(address, "日本,");
        address = removeRegex(address, "日本 ");
        address = removeRegex(address, " japan");
        address = removeRegex(address, ",japan");
        address = removeRegex(address, "Japan");
        address = removeRegex(address, "〒[0-9-]* ");
        address = removeRegex(address, "Japan");

        // 最後か解析に影響の無い部分を消す
        address = removeRegex(address, "Unnamed Road, ");
        address = removeRegex(address, "Unnamed Road,");
        address = removeRegex(address, "Unnamed Road");
        return address;
    }

    // 正規表現パターンに該当する部分を削除する
    public static String removeRegex(String val, String regexPattern) {
        // The second argument is a regular expression, not literal text, and every match is
        // removed. A null val makes matcher throw NullPointerException.
        return Pattern.compile(regexPattern).matcher(val).
                replaceAll("");
    }

    /**
     * Returns null for a null input; otherwise the parser loads the JSON first and then supplies
     * the routes it found.
     */
    public static List<Route> parseItemList(String json) {
        List<Route> retList = null;
        if (json != null) {
            DirectionParser directionParser = new DirectionParser();
            directionParser.loadJson(json);
            retList = directionParser.getRoutes();
        }
        return retList;
    }

    public static int daysBetween(String from, String to) {
        // Both arguments must be in the yyyyMMdd form. The formatter uses the default time zone.
        DateFormat d = new SimpleDateFormat("yyyyMMdd");

        int ret = 0;
        try {
            Date dateFrom = d.parse(from);
            Date dateTo = d.parse(to);
            long diff = dateTo.getTime() - dateFrom.getTime();
            // The result is to minus from in whole days, and negative when to is
            // earlier. Any unparseable input gives 0, the same as equal dates.
            ret = (int) Math.round(diff / (1000.0 * 60 * 60 * 24));
        } catch (
                ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /* android端末情報 */
    public static int getSdkVersion() {
        // Android's SDK_INT, the API level of the running device.
        return Build.VERSION.SDK_INT;
    }

    /**
     * Android6.0以上：true
     * Android6.0未満：false
     *
     * @return
     */
    public static Boolean isAndroid6OrLater() {
        // True from API 23 (Marshmallow, M) upward; both branches only add logging.
        Boolean retBool = false;
        if (Build.VERSION_CODES.M <= getSdkVersion()) {
            retBool = true;
            Logger2.debug("SDK_VERSION", "Android6.0 Over!!!!!!!!!!!!!!!!!!!!!!!!!! : version[" + getSdkVersion() + "]");
        } else {
            Logger2.debug("SDK_VERSION", "Android6.0 Under!!!!!!!!!!!!!!!!!!!!!!!!!! : version[" + getSdkVersion() + "]");
        }
        return retBool;
    }

    /**
     * 縦表示かどうかを判定する
     *
     * @param context
     * @return true:縦表示         false：横表示
     */
    public static Boolean isPortrait(Context context) {
        // Only an explicit landscape setting counts as landscape. Undefined or any other
        // orientation value is reported as portrait.
        Boolean retIsPortrait = true;
        // 端末向きの取得 Portalit:1, Landscape:2
        if (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation) {
            retIsPortrait = false;
        }
        return retIsPortrait;
    }

    /* 非UI系のディレクトリPATH取得 */

    /**
     * ディレクトリ初期化
     *
     * @param context
     * @return 常にfalse
     */
    public static boolean initDirectories(Context context) {
        // The data root is created before the skin root because ensureDirectory uses mkdir and the
        // speech-enabled skin root sits inside the data root. The return value is false whether or
        // not the folders were created.
        ensureDirectory(getDataRootPath(context));
        ensureDirectory(initSkinDataRoot(context));
        return false;
    }

    /**
     * ルートディレクトリのPATH取得
     *
     * @param context
     * @return ルートディレクトリPATH
     */
    public static String getDataRootPath(Context context) {
        // The flag is checked on each call but only matters on the first, since dataPath is cached
        // after that. Later flag changes do not move the path.
        if (DirectionConditions.isSpeechEnabled) {
            if (dataPath == null) {
                dataPath = context.getFilesDir() + Environment.getDataDirectory().toString();
            }
        } else {
            if (dataPath == null) {
                dataPath = getExternalStoragePath() + "/maplus-free/data";
            }
        }
        return dataPath;
    }

    /**
     * Returns only the cached value. It stays null until getDataRootPath has run.
     */
    public static String getDataPath() {
        return dataPath;
    }

    /**
     * スキンデータのルートディレクトリのPATH取得
     *
     * @param context
     * @return スキンデータのルートディレクトリPATH
     */
    public static String initSkinDataRoot(Context context) {
        // With speech enabled the skin root is nested under the data root and ends with a slash.
        // That trailing slash lets setSkinPaths append the skin folder name directly.
        if (DirectionConditions.isSpeechEnabled) {
            if (skinDataRoot == null) {
                skinDataRoot = getDataRootPath(context) + "/skin/";
            }
        } else if (skinDataRoot == null) {
            skinDataRoot = getExternalStoragePath() + "/maplus-free/data/skin/";
        }
        return skinDataRoot;
    }

    /**
     * スキンデータを格段しているディレクトリを取得する
     *
     * @return
     */
    public static String getSkinDataDirPath() {
        // Logs an error but still returns null when initSkinDataRoot has not run yet.
        if (skinDataRoot == null) {
            Logger2.error("Error", "getSkinDataDirPath() PATH_SKIN_DATA_ROOT is Null !!");
        }
        return skinDataRoot;
    }

    /**
     * スキン情報をセット
     *
     * @param charaId
     */
    public static void setSkinPaths(int charaId) {
        // The whole concatenated string is passed to String.format, so the "%04d" in
        // skinDirPattern takes charaId. Id 3 under root R gives "Rskin0003/image/data/". If the
        // skin root is still null, each path starts with the text "null".
        Logger2.debug("INIT", "setSkinDataDirPath() charactorId:" + charaId);
        skinImageDir = String.format(getSkinDataDirPath() + skinDirPattern + "/image/data/", charaId);
        dispParamPath = String.format(getSkinDataDirPath() + skinDirPattern + "/image/dispParm.xml", charaId);
        skinSoundDir = String.format(getSkinDataDirPath() + skinDirPattern + "/sound", charaId);
    }


    // UI系ディレクトリPATH取得
    public static String getSkinImageDirPath() {
        return skinImageDir;
    }

    public static String getSkinImagePath(String key) {
        // Plain concatenation: the image directory ends with a slash, so key should be a bare file
        // name.
        return getSkinImageDirPath() + key;
    }

    public static String getDispParamPath() {
        return dispParamPath;
    }

    public static String getSkinSoundDirPath() {
        return skinSoundDir;
    }

    public static String getSoundPath(int characterId) {
        // Builds the same path that setSkinPaths stores in skinSoundDir, for any character id,
        // without changing the stored field.
        return String.format(getSkinDataDirPath() + skinDirPattern + "/sound", characterId);
    }

    /**
     * 非UI系の外部ストレージディレクトリのPATH取得
     *
     * @return ディレクトリPATH
     */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * スキンのバージョンを取得する
     *
     * @param context
     * @param skinDir スキンのディレクトリ
     * @return スキンのバージョン 取得できないときは0
     */
    public static int getSkinVersion(Context context, String skinDir) {
        // Returns 0 when skinInfo.xml is missing or cannot be read. The context argument is not
        // used in the lookup.
        int skinVersion = 0;
        if (fileExists(skinDir + "/skinInfo.xml")) {
            SkinInfo skinInfo = readSkinInfoXml(skinDir + "/skinInfo.xml");
            if (skinInfo != null) {
                skinVersion = skinInfo.skinVersion;
                Logger2.debug("SkinInfo", "getSkinVersion() skinInfo:" + skinInfo.toString());
            } else {
                Logger2.warn("SkinInfo", "getSkinVersion() Skin info is null....");
            }
        } else {
            Logger2.warn("SkinInfo", "getSkinVersion() Skin info file is not exist:" + skinDir + "/skinInfo.xml");
        }
        return skinVersion;
    }

    /**
     * スキンのマイナーバージョンを取得する
     *
     * @param context
     * @param skinDir スキンのディレクトリ
     * @return スキンのマイナーバージョン 取得できないときは0
     */
    public static int getMinorSkinVersion(Context context, String skinDir) {
        // Reads the same skinInfo.xml again rather than sharing a parse with getSkinVersion, and
        // returns 0 on the same failures.
        int minorVersion = 0;
        if (fileExists(skinDir + "/skinInfo.xml")) {
            SkinInfo skinInfo = readSkinInfoXml(skinDir + "/skinInfo.xml");
            if (skinInfo != null) {
                minorVersion = skinInfo.skinMinorVersion;
                Logger2.debug("SkinInfo", "getMinorSkinVersion() skinInfo:" + skinInfo.toString());
            } else {
                Logger2.warn("SkinInfo", "getMinorSkinVersion() Skin info is null....");
            }
        } else {
            Logger2.warn("SkinInfo", "getMinorSkinVersion() Skin info file is not exist:" + skinDir + "/skinInfo.xml");
        }
        return minorVersion;
    }

    /**
     * 表示パラメータのXMLを読み込む
     *
     * @param path XMLファイルのパス
     * @return 読み込めないときはnull
     */
    public static MpPlusParms readDispParamXml(String path) {
        // The try-with-resources closes the stream in every case. Any failure, such as a missing
        // file or XML that does not fit MpPlusParms, is printed and gives null.
        MpPlusParms parms = null;
        try (FileInputStream fs = new FileInputStream(path)) {
            Persister persister = new Persister();
            parms = persister.read(MpPlusParms.class, fs);
            if (parms == null) {
                Logger2.error("ERROR", "▶▶▶▶▶ readDispParamXml() return null..... Fatail Error !!!!!!!!!!!!!!  ◀◀◀◀◀");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parms;
    }

    /**
     * スキン情報のXMLを読み込む
     *
     * @param path XMLファイルのパス
     * @return 読み込めないときはnull
     */
    public static SkinInfo readSkinInfoXml(String path) {
        // Same pattern as readDispParamXml for the SkinInfo type, and it logs the same message
        // when the parse returns null.
        SkinInfo skinInfo = null;
        try (FileInputStream fs = new FileInputStream(path)) {
            Persister persister = new Persister();
            skinInfo = persister.read(SkinInfo.class, fs);
            if (skinInfo == null) {
                Logger2.error("ERROR", "▶▶▶▶▶ readDispParamXml() return null..... Fatail Error !!!!!!!!!!!!!!  ◀◀◀◀◀");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return skinInfo;
    }

    /**
     * バージョンコードの取得
     *
     * @param context
     * @return アプリバージョンコード
     */
    public static int getAppVersionCode(Context context) {
        // A missing own package is turned into an unchecked RuntimeException, so callers get no
        // checked exception to handle.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0 /* No flags */);
            return packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            throw new RuntimeException("パッケージ名が見つかりません : " + e);
        }
    }

    /**
     * バージョン名の取得
     *
     * @param context
     * @return アプリバージョン名
     */
    public static String getAppVersionName(Context context) {
        // Unlike getAppVersionCode, a lookup failure gives an empty string rather than throwing.
        PackageManager packageManager = context.getPackageManager();
        String ver = "";
        try {
            ver = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver;
    }

    public static String getStringResource(String tag, Activity act) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        int resourceId = act.getResources().getIdentifier(tag, "string", act.getPackageName());

        return act.getResources().getString(resourceId);
    }

    /**
     * 画像を指定サイズに拡大縮小して返す
     *
     * @param bmap
     * @param width  幅
     * @param height 高さ
     * @return 拡大縮小した画像 元画像がnullのときはnull
     */
    public static Bitmap scaleBitmap(Bitmap bmap, int width, int height) {
        // A null source gives null rather than an exception. The true flag turns on bilinear
        // filtering when resizing.
        Bitmap scaledBitmap = null;
        if (bmap != null) {
            scaledBitmap = Bitmap.createScaledBitmap(bmap, width, height, true);
        }
        return scaledBitmap;
    }

    /**
     * 画像ファイルを読み込み、指定サイズに拡大縮小する
     *
     * @param key       画像ファイルのパス
     * @param imgWidth  幅
     * @param imgHeight 高さ
     * @return 拡大縮小して返す
     */
    public static Bitmap loadScaledBitmap(String key, int imgWidth, int imgHeight) {
        // Returns null whenever loadBitmap yields null.
        Bitmap bitmap = loadBitmap(key);
        Bitmap scaledBitmap = null;
        if (bitmap != null) {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, imgWidth, imgHeight, true);
        }
        return scaledBitmap;
    }


    /**
     * 画像ファイルを読み込む
     *
     * @param key 画像ファイルのパス
     * @return
     */
    public static Bitmap loadBitmap(String key) {
        // key is used as a full file path, not relative to the skin directory. The IOException
        // catch also covers a missing file. A file that exists but cannot be decoded leaves bmap
        // null.
        String path = key;
        File f = new File(path);
        Bitmap bmap = null;

        FileInputStream fs = null;

        try {
            fs = new FileInputStream(f);

            bmap = BitmapFactory.decodeStream(fs);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (bmap == null) {
            Logger2.error("CommonUtil", String.format("▶▶▶▶▶ きせかえイメージが足りません！ file = %s ◀◀◀◀◀", key));
            if(DirectionConditions.isAutoStartEnabled){
                // クラッシュするようにしとく
                bmap.getHeight();
            }
        }

        return bmap;
    }

    /**
     * きせかえイメージ読み込み用メソッド
     *
     * @param key きせかえ時のパスから後ろ
     * @return
     */
    public static Drawable loadSkinDrawable(String key) {
        // key is appended to the image directory that setSkinPaths set, so that call must come
        // first. Both open and decode failures leave image null.
        String path = getSkinImageDirPath() + key;
        File f = new File(path);
        Drawable image = null;

        FileInputStream fs = null;

        try {
            fs = new FileInputStream(f);
            image = Drawable.createFromStream(fs, "");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException ee) {
                    ee.printStackTrace();
                }
            }
        }
        if (image == null) {
            Logger2.error("CommonUtil", String.format("▶▶▶▶▶ きせかえイメージが足りません！ file = %s ◀◀◀◀◀", key));
            if(DirectionConditions.isAutoStartEnabled){
                // クラッシュするようにしとく
                image.isVisible();
            }
        }

        return image;
    }

    /**
     * きせかえイメージ読み込み用メソッド
     *
     * @param key きせかえ時のパスから後ろ
     * @return
     */
    public static Bitmap loadSkinBitmap(String key) {
        // Unlike loadSkinDrawable, a missing or undecodable file just returns null here, with no
        // logging and no forced failure.
        String path = getSkinImageDirPath() + key;
        File f = new File(path);
        Bitmap img = null;

        FileInputStream fs = null;

        try {
            fs = new FileInputStream(f);
            img = BitmapFactory.decodeStream(fs);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return img;
    }

    /**
     * きせかえイメージを回転して読み込む
     *
     * @param key     きせかえ時のパスから後ろ
     * @param degrees 回転角度
     * @return 読み込めないときはnull
     */
    public static Drawable loadRotatedSkinDrawable(String key, float degrees) {
        // Rotating makes a larger bitmap that holds the whole turned image, and the center is then
        // cut back to the original size. Example: a 100x100 image at 45 degrees becomes about
        // 142x142, so the crop starts near (21, 21).
        Bitmap bitmap = loadSkinBitmap(key);
        BitmapDrawable drawable = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            // 回転後の画像の中央を切り出す
            Bitmap croppedBitmap = Bitmap.createBitmap(rotatedBitmap, (rotatedBitmap.getWidth() - width) / 2,
                    (rotatedBitmap.getHeight() - height) / 2, width, height);
            // Returns null when the skin bitmap could not be loaded.
            drawable = new BitmapDrawable(croppedBitmap);
        }
        return drawable;
    }

    /**
     * Null or absent files are ignored. The delete result is only written to the debug log.
     */
    public static void deleteFileIfExists(File targetFile) {
        if (targetFile != null && targetFile.exists()) {
            Logger2.debug("DEBUG", "file exist........ ret:" + targetFile.delete());
        }
    }

    /**
     * 指定位置で現在が日中かどうかを判定する
     *
     * @param position
     * @return true 日中 false 夜間 null 判定できない
     */
    @Nullable
    public static Boolean isDaytime(@NonNull LatLng position) {
        // Sunrise, sunset and the current time are all packed as HHmm integers, which keep clock
        // order within one day. Example: rise 530, set 1845 and now 1200 give true, while now 2000
        // gives false. If any of the three is null, the result is null.
        Boolean daytime = null;

        GeoCoordinate coord = new GeoCoordinate(position.latitude, position.longitude);
        TimeZone tz1 = TimeZone.getDefault(); // タイムゾーンをデフォルトから
        Calendar cal1 = Calendar.getInstance(tz1);
        SunTimesCalculator sunRise = new SunTimesCalculator(coord, tz1);

        Calendar riseTime = sunRise.getSunriseCalendar(cal1); // 日の出時間取得
        Calendar setTime = sunRise.getSunsetCalendar(cal1); // 日の入時間取得

        Integer riseInteger = getTimeInteger(riseTime);
        Integer setInteger = getTimeInteger(setTime);
        Logger2.debug("mapColor", "日の出: " + riseInteger + ", 日の入り: " + setInteger + ", 現在地: " + position.latitude + "," + position.longitude + ", TimeZone: " + tz1.getID());

        Integer currentTime = getTimeInteger(Calendar.getInstance());
        if (currentTime != null && riseInteger != null && setInteger != null) {
            if (riseInteger <= currentTime && currentTime < setInteger) {
                daytime = true;
                Logger2.debug("mapColor", "現在は日中です。 現在時刻: " + currentTime);
            } else {
                daytime = false;
                Logger2.debug("mapColor", "現在は夜間です。 現在時刻: " + currentTime);
            }
        } else {
            Logger2.error("mapColor", "Error! ");
        }
        return daytime;
    }

    /**
     * 画面向きに対応する画面サイズを取得する
     *
     * @param context
     * @return 縦表示のときは縦画面のサイズ
     *          横表示のときは横画面のサイズ
     */
    public static Point getDisplaySizeForOrientation(Context context) {
        // Returns the size stored by getClientDisplaySize for the current orientation, or null if
        // that orientation has not been measured yet.
        return isPortrait(context) ? getPortraitSize() : getLandscapeSize();
    }

    /**
     * Google Play Servicesが使用できるかチェックする
     *
     * @param activity
     * @return true 使用できる false 使用できない
     */
    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        return checkGooglePlayServices(activity, false);
    }

    /**
     * Google Play Servicesが使用できるかチェックする
     * エラーがあるときはエラーのポップアップを表示する
     *
     * @param activity
     * @return true 使用できる false 使用できない
     */
    public static boolean checkGooglePlayServices(Activity activity, boolean isShow) {
        // Status 0 is ConnectionResult.SUCCESS.
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int status = availability.isGooglePlayServicesAvailable(activity);

        //  Google Play Services が、使用できることを確認 (0: ConnectionResult.SUCCESS)
        if (0 != status) {
            Logger2.error("Error isGooglePlayServicesAvailable", "Playサービスがサポートされていない端末です");

            // The dialog is shown only when the caller asked for it and the error is one the user
            // can resolve. Either way the method returns false.
            if (availability.isUserResolvableError(status) && isShow) {
                //  エラーの場合、エラーの種類を表示します
                availability.showErrorDialogFragment(activity, status, 9000);
            }

            return false;
        }

        return true;
    }

    /**
     * デフォルトディスプレイのサイズを取得する
     *
     * @param context
     * @return
     */
    public static Point getDisplaySize(Context context) {
        // Reports the full default display size from WindowManager, regardless of how much of it
        // this app's window uses.
        Point size = new Point();

        // ディスプレイのインスタンス生成
        Display disp = ((WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // ディスプレイサイズを取得
        disp.getSize(size);
        Logger2.debug("getDisplaySize", "getDefaultDisplay() " + "width: " + size.x + ", height: " + size.y);

        return size;
    }

    /**
     * MultiWindowModeを考慮した画面サイズを取得する
     * @param activity
     * @return
     */
    public static Point getClientDisplaySize(Activity activity) {
        // The visible display frame of the decor view reflects this window's usable area, so a
        // split-screen window reports its own part.
        Window win = activity.getWindow();
        Rect rect = new Rect();
        win.getDecorView().getWindowVisibleDisplayFrame(rect);

        Point size = new Point(rect.width(), rect.height());
        Logger2.debug("getDisplaySizeClient", "width: " + size.x + ", height: " + size.y);

        // 画面向きごとに画面サイズを保持する
        if(CommonUtil.isPortrait(activity.getApplicationContext())){
            // 縦向き
            setPortraitSize(size);
        }else{
            // 横
            setLandscapeSize(size);
        }

        return size;
    }

    public static void setPortraitSize(Point size){
        portraitSize = size;
    }

    public static void setLandscapeSize(Point size){
        landscapeSize = size;
    }

    public static Point getPortraitSize(){
        return portraitSize;
    }

    public static Point getLandscapeSize() {
        return landscapeSize;
    }

    /**
     * アプリがフォアグラウンドで、・かつ画面がONであるか判定する
     * @param applicationContext
     * @return
     */
    public static boolean isAppForegroundScreenOn(Context applicationContext) {
        // Returns false when the process list is null or empty.
        boolean ret = false;
        ActivityManager manager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = manager.getRunningAppProcesses();
        if (appProcesses == null || appProcesses.isEmpty()) {
            return ret;
        }
        try {
            // Only a process named after this app's package at foreground importance counts. The
            // screen-on check follows, and the first match with the screen on ends the loop. Any
            // exception during the scan leaves the result false.
            for (ActivityManager.RunningAppProcessInfo ai : appProcesses) {
                if (ai.processName.equals(applicationContext.getApplicationContext().getPackageName())
                        && ai.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    PowerManager pm = (PowerManager) applicationContext.getSystemService(Context.POWER_SERVICE);
                    if (true == pm.isScreenOn()) {
                        ret = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger2.error("CommonUtil", String.format("isScreenActive Error!: %s", e));
        }

        return ret;
    }
}
