/*
 * Writes location fixes as a quoted CSV log, one file per instance, named from the time of
 * construction inside a fixed directory on external storage. The constructor creates the directory
 * if needed, opens the file for overwrite and writes four header lines. Each writeRecord call then
 * adds one row with a running point number, and close flushes and releases the file. If the
 * directory cannot be made or the file cannot be opened, writer stays null and nothing is written.
 */
package app.debug;

import app.mapmatch.LocationFix;
import app.util.CommonUtil;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * GPSログライタークラス<br>
 *
 */
public class GpsLogWriter {

    //--------------------------------------------------------
    // 定数

    /** ログ取得ディレクトリ */
    public final static String LOG_DIR = CommonUtil.getExternalStoragePath() + "/maplus-free/gps_log";

    //--------------------------------------------------------
    // フィールド
    /** GPSログライタ */
    public PrintWriter writer;

    /** GPSログファイルライタ */
    public FileWriter fileWriter;

    /** GPSログパス */
    public String filePath;

    /** 行番号 */
    public int lineNumber = 1;

    //--------------------------------------------------------
    /**
     * コンストラクタ<br>
     *
     */
    public GpsLogWriter() {

        // DIRチェック＆作成
        String logDir = LOG_DIR;
        boolean result = CommonUtil.ensureDirectory(logDir);

        if(result) {
            // ファイル
            this.filePath = logDir + "/" + CommonUtil.formatTime("yyyy-MM-dd_HH.mm.ss", -1) + ".csv";

            try {
                // false opens the file for overwrite rather than append.
                this.fileWriter = new FileWriter(this.filePath, false);

                //ファイルライターをPrintWriterに登録
                this.writer = new PrintWriter(new BufferedWriter(fileWriter));

                this.writeHeader();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //--------------------------------------------------------
    //パブリックメソッド

    /**
     * GPSログCSVレコードを書き込む
     *
     * @param location ログ対象位置情報
     */
    public void writeRecord(LocationFix location) {
        // 時間
        String ts1 = CommonUtil.formatTimestamp(location.getTime());

        // 高さ
        String alt = location.hasAltitude() ? Double.toString(location.getAltitude()) : "";
        // 速度
        String speed = location.hasSpeed() ? Float.toString(location.getSpeed()) : "";
        // 方位
        String bearing = location.hasBearing() ? Float.toString(location.getBearing()) : "";
        // 精度
        String accuracy = location.hasAccuracy() ? Float.toString(location.getAccuracy()) : "";

        // 記録時刻
        String ts2 = CommonUtil.formatTimestamp(CommonUtil.getCurrentTimeMillis());

        String netType;
        // Any location type other than GPS, FUSED and NETWORK is logged as UNKNOWN.
        switch(location.getLocType()) {
            case LOC_TYPE_GPS:
                netType = "GPS";
                break;
            case LOC_TYPE_FUSED:
                netType = "FUSED";
                break;
            case LOC_TYPE_NETWORK:
                netType = "NTW";
                break;
            default:
                netType ="UNKNOWN";
                break;
        }

        // Every field is quoted, so a missing altitude, bearing, accuracy or speed is written as
        // an empty quoted field and keeps its column; the order is segment 1, point number,
        // latitude, longitude, altitude, bearing, accuracy, speed, fix time, recording time and
        // network type, then the last field.
        StringBuilder record = new StringBuilder()
                .append(quote("1")).append(",")
                .append(quote(Integer.toString(lineNumber))).append(",")
                .append(quote(Double.toString(location.getLatitude()))).append(",")
                .append(quote(Double.toString(location.getLongitude()))).append(",")
                .append(quote(alt)).append(",")
                .append(quote(bearing)).append(",")
                .append(quote(accuracy)).append(",")
                .append(quote(speed)).append(",")
                .append(quote(ts1)).append(",")
                .append(quote(ts2)).append(",")
                .append(quote(netType)).append(",")
                .append(quote("")); // 心拍数

        if(null != this.writer) {
            this.writer.println(record.toString());
        }

        // Counted even when writer is null, so the number tracks calls rather than rows written.
        lineNumber++;
    }

    /**
     * ロガーをクローズする
     *
     */
    public void close() {
        if(null != this.writer) {
            this.writer.close();
        }
    }

    public String getFilePath() {
        return this.filePath;
    }

    /**
     * 二重引用符
     *
     * @param string 文字列
     *
     * @return 二重引用符付き文字列
     */
    public final String quote(String string) {
        // Example: 12.5 becomes "12.5", and an empty string becomes two quote characters.
        return "\"" + string + "\"";
    }

    /**
     * ヘッダを書き込む
     *
     */
    public void writeHeader() {

        if(null != this.writer) {

            // The path line, two blank lines and the column row make four header lines.
            this.writer.println(this.filePath);
            this.writer.println("");
            this.writer.println("");
            this.writer.println("\"セグメント\",\"地点\",\"緯度（度）\",\"経度（度）\",\"標高（m）\",\"ベアリング（度）\",\"精度（m）\",\"速度（m/秒）\",\"時間\",\"電力（W）\",\"ケイデンス（rpm）\",\"心拍数（bpm）\"");
        }
    }
}
