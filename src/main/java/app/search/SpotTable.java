/*
 * Keeps favourite places in a "mySpot" SQLite table using the BaseTable helpers, converting
 * Waypoint objects to string maps and back. appendSpot inserts a row with the next order number
 * and the current time, exists looks a place up, deleteSpot removes matching rows, and getAllSpots
 * rebuilds Waypoint objects. Coordinates are stored as Double.toString text, so every match
 * depends on that same text form.
 */
package app.search;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import app.map.Waypoint;
import app.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpotTable extends BaseTable {
	public static final String[] columnNames = {"name", "lat", "lng", "address", "order_id", "last_access"};
	
	public SpotTable(Context context) {
		super(context, "mySpot", "id INTEGER, " +
				columnNames[0] + " TEXT," +
				columnNames[1] + " TEXT, " +
				columnNames[2] + " TEXT, " +
				columnNames[3] + " TEXT, " +
				columnNames[4] + " INTEGER default 0, " + 
				columnNames[5] + " INTEGER",
				
                "id");
	}
	
	/**
	 * 名称・緯度・経度・住所が一致するお気に入りを削除します
	 * @param speakItem 対象のWaypoint
	 * @return 実行結果
	 */
	public boolean deleteSpot(Waypoint speakItem){
		
		//既存の同一データを削除する。
		
		String[] keyColumns = new String[4];	keyColumns[0] = columnNames[0];		keyColumns[1] = columnNames[1];		keyColumns[2] = columnNames[2];		keyColumns[3] = columnNames[3];
		// Matches on name, both coordinates and address, whereas exists checks only the first
		// three.
		String[] key = new String[4];			key[0] = speakItem.name;			key[1] = Double.toString(speakItem.location.latitude);	key[2] = Double.toString(speakItem.location.longitude);	key[3] = speakItem.address;
		
		// Removes every row that matches all four fields. The result is always true.
		deleteWhereEquals(keyColumns,key);
		
		
		return true;
	}
	
	/**
	 * Waypointをお気に入りに追加します
	 * @param speakItem 追加するWaypoint
	 * @return 実行結果
	 */
	public boolean appendSpot(Waypoint speakItem){
		boolean ret = false;
		
		if(speakItem != null) {
			/** 最後のレコード */
			HashMap<String, String> row = findOne(null, null, null, columnNames[4], "DESC");
			int lastId = 1;
			// Stored order numbers 1, 2 and 5 give 6; an empty table leaves 1.
			if(row != null) lastId = Integer.parseInt(row.get(columnNames[4])) + 1;
			
			
			row = new HashMap<String, String>();
			row.put(columnNames[0], speakItem.name);
			row.put(columnNames[1], Double.toString(speakItem.location.latitude));
			row.put(columnNames[2], Double.toString(speakItem.location.longitude));
			row.put(columnNames[3], speakItem.address); 
			row.put(columnNames[4], Integer.toString(lastId));
			row.put(columnNames[5], Long.toString(CommonUtil.getCurrentTimeMillis()));
			
			// insertRecord is true unless the insert returns -1, which SQLite returns for a failed
			// insert.
			ret = insertRecord(row);
		}
		
		return ret;
	}
	
	/**
	 * 名称・緯度・経度が一致するお気に入りの有無を返します
	 * @param speakItem 確認するWaypoint
	 * @return 存在する場合true
	 */
	public boolean exists(Waypoint speakItem){
		/** データ確認用のキーカラムのリスト */
		List<String> keyColumns = new ArrayList<String>();
		/** データ確認用のキーのリスト */
		List<String> key 		= new ArrayList<String>();
		
		keyColumns.add(columnNames[0]);
		keyColumns.add(columnNames[1]);
		keyColumns.add(columnNames[2]);

		key.add(speakItem.name);
		key.add(Double.toString(speakItem.location.latitude));
		key.add(Double.toString(speakItem.location.longitude));
		
		
		// Address is not part of this check, so two spots with the same name and coordinates but
		// different addresses count as one.
		boolean ret = exists(keyColumns, key);
		
		return ret;
	}
	
	
	/**
	 * お気に入りの情報をすべて取得します
	 * @return 全てのお気に入り情報
	 */
	public List<Waypoint> getAllSpots() {
        // Sorted by last_access, newest first, not by order_id. The result holds at most 1000 rows
        // and is null when the table is empty.
        List<HashMap<String, String>> rows = queryRows(columnNames, null, null, columnNames[5], "DESC", "1000");
        
        List<Waypoint> ret = null;
        if (rows != null) {
        	ret = new ArrayList<Waypoint>();
        	
            for (HashMap<String, String> row : rows) {
            	Waypoint w = new Waypoint();
            	w.name = row.get(columnNames[0]);
            	w.location = new LatLng(Double.parseDouble(row.get(columnNames[1]).toString()),Double.parseDouble(row.get(columnNames[2]).toString()));
            	w.address = row.get(columnNames[3]);
            	
				ret.add(w);
            }
        }
        
        return ret;
	}
}
