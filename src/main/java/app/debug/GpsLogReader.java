/*
 * Loads a CSV GPS log from a path under external storage into LocationFix objects. getLocations
 * checks that the file exists, clears the kept list and has readFile parse it, so each call on an
 * existing file rebuilds the list. readFile skips the first four lines, strips double quotes from
 * each comma-separated field and maps fixed column positions to latitude, longitude, altitude,
 * speed, bearing, accuracy and time. An empty field gives -1, or 0 for the time.
 */
package app.debug;

import app.direction.DirectionConditions;
import app.mapmatch.LocationFix;
import app.util.CommonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * GPSログリーダークラス<br>
 *
 */


public class GpsLogReader {

    //--------------------------------------------------------
    //フィールド
    /** GPSログPath */
    public String path = null;
    /** 座標リスト */
    public List<LocationFix> locations = null;

    //--------------------------------------------------------
    /**
     * コンストラクタ<br>
     * path: 外部ストレージからのGPSログファイルパス<br>
     */
    public GpsLogReader(String path) {
        this.path = CommonUtil.getExternalStoragePath() + path;

        locations = new ArrayList<LocationFix>();
    }

    //--------------------------------------------------------
    //パブリックメソッド

    /**
     * GPSファイルPathを取得する
     *
     */
    public String getPath() {
        return this.path;
    }
    /**
     * GPSログを取得する
     *
     * @return 座標リスト
     */
    public List<LocationFix> getLocations() {

        // GPSログから座標情報を取得する
        if(null != getPath()) {

            File f = new File(getPath());

            // ファイルチェック
            if(f.exists()) {
                // GPSログから取得
                locations.clear();
                this.readFile(f);
            }
        }
        // readFile appends, so the list is cleared before each read of an existing file. With no
        // file, the list is returned as it stands, empty on the first call.
        return locations;
    }
    //--------------------------------------------------------
    /**
     * GPSログを読み込みフィールドに格納する<br>
     *
     */
    public final void readFile(File file) {

        //カンマ区切りファイルからローカル
        String str;
        int count=0;
        // The array is reused across lines: slots the current line does not reach keep the
        // previous line's values.
        String[] value = new String[32];


        Reader f = null;
        try{
            f = new FileReader(file);
            BufferedReader b = new BufferedReader(f);

            // 先頭4行はヘッダとして読み飛ばす
            while((str = b.readLine()) != null){
                if(4 <= count){
                    // StringTokenizer treats consecutive commas as one delimiter, so an unquoted
                    // empty field shifts later columns left; a quoted empty field stays a token,
                    // becomes an empty string once its quotes are removed, and leaves that value
                    // at its default.
                    StringTokenizer st =  new StringTokenizer(str, ",");

                    int i = 0;
                    while (st.hasMoreTokens()){
                        // 1レコード分のトークンを配列に格納
                        value[i] = st.nextToken().toString();

                        // ""を削除する
                        value[i] = CommonUtil.removeRegex(value[i], "\"");
                        i++;
                    }

                    // ローカルに保持
                    double lat = -1;
                    // A malformed number throws out of the loop to the catch below, ending the
                    // read with the fixes added so far kept in the list.
                    if(0 < value[2].length()) {
                        lat = Double.parseDouble(value[2]);
                    }
                    double lng = -1;
                    if(0 < value[3].length()) {
                        lng = Double.parseDouble(value[3]);
                    }
                    double alt = -1;
                    if(0 < value[4].length()) {
                        alt = Double.parseDouble(value[4]);
                    }
                    float speed = -1;
                    if(0 < value[5].length()) {
                        speed = Float.parseFloat(value[5]);
                    }
                    float bearing = -1;
                    if(0 < value[6].length()) {
                        bearing = Float.parseFloat(value[6]);
                    }
                    float accuracy = -1;
                    if(0 < value[7].length()) {
                        accuracy = Float.parseFloat(value[7]);
                    }

                    // 時間
                    String ts = null;
                    if(0 < value[8].length()) {
                        ts = value[8];
                    }
                    // 次の列に時間があればそちらを優先する
                    if(0 < value[9].length()) {
                        ts = value[9];
                    }

                    long timestamp = 0;
                    if(null != ts) {
                        timestamp = CommonUtil.parseTimestamp(ts);
                    }

                    locations.add(new LocationFix(lat, lng, alt, speed, bearing, accuracy, timestamp, DirectionConditions.LocationType.LOC_TYPE_UNKNOWN));
                }
                count++;
            }
            // count includes the four skipped header lines.
            System.out.println(count+"a");
            f.close();

        }catch(Exception e){
            System.out.println("err");
        }finally{
            if(null != f) {
                try {
                    // Closing a Reader that is already closed has no effect, so the second close
                    // after the one in the try block is harmless.
                    f.close();
                } catch(Exception e) {
                }
            }
        }
    }

}
