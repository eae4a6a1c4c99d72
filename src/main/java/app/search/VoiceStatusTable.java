/*
 * Keeps one row of usage counters per voice id in the "maplusVoiceStatus" table, keyed by voiceId.
 * saveStatus writes a full row through BaseTable.upsert, and findByVoiceId reads it back as a map
 * of column names to string values.
 */
package app.search;

import android.content.Context;

import java.util.HashMap;

public class VoiceStatusTable extends BaseTable {
    public static final String[] columnNames = {"voiceId", "lastUseDay", "loginCnt", "friendly", "useTimeAll", "odoMeter", "rTurnCnt", "lTrunCnt"};
    public static final String idColumn = columnNames[0];

	public VoiceStatusTable(Context context) {
		super(context, "maplusVoiceStatus", 
			columnNames[0] + " INTEGER, " +
			columnNames[1] + " String," +
			"\t\t " +
			columnNames[2] + " INTEGER, " +
			columnNames[3] + " INTEGER, " +
			columnNames[4] + " INTEGER, " +
			columnNames[5] + " INTEGER, " +
			columnNames[6] + " INTEGER, " +
			columnNames[7] + " INTEGER",
			idColumn);
	}


	/**
	 * Returns every column of the matching row as strings, or null if no row has this id.
	 */
	public HashMap<String, String> findByVoiceId(int voiceId) {
		return findByColumn(idColumn, Integer.toString(voiceId));
    }


	/**
	 * VPを保存する
	 * @param voiceId VoiceまたはVoicePack ID
	 * @param lastUseDay 更新日
	 * @param loginCnt ログイン回数
	 * @param friendly 友好度
	 * @param useTimeAll 累計時間
	 * @param odoMeter 累計距離
	 * @param rTurnCnt 累計右折回数
	 * @param lTrunCnt 累計左折回数
	 */
	public void saveStatus(int voiceId,
			String lastUseDay, int loginCnt, int friendly, long useTimeAll, int odoMeter, int rTurnCnt,
			int lTrunCnt) {
        HashMap<String, String> row = new HashMap<String, String>();
        row.put(columnNames[0], Integer.toString(voiceId));
        row.put(columnNames[1], lastUseDay);
        row.put(columnNames[2], Integer.toString(loginCnt));
        row.put(columnNames[3], Integer.toString(friendly));
        row.put(columnNames[4], Long.toString(useTimeAll));
        row.put(columnNames[5], Integer.toString(odoMeter));
        row.put(columnNames[6], Integer.toString(rTurnCnt));
        row.put(columnNames[7], Integer.toString(lTrunCnt));
        
        // upsert first updates rows where voiceId equals the escaped text, for example voiceId='3'
        // for id 3. It inserts the row only when that update changed no rows.
        upsert(row, idColumn, Integer.toString(voiceId));
	}
}
