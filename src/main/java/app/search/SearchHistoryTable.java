/*
 * Stores searched places as rows of a "searchHistory" SQLite table through the BaseTable helpers,
 * turning Waypoint objects into string maps and back. saveSearch refreshes last_access on a row
 * with the same name and address, or calls addSearch to insert a new row. getAllSearches reads
 * rows back newest first by that timestamp, and removeByLocation deletes by name, coordinates and
 * address. Coordinates are stored as Double.toString text, so a lookup matches only when it
 * produces the same text.
 */
package app.search;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import app.map.Waypoint;
import app.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * 履歴の管理機能を提供するクラス
 */
public class SearchHistoryTable extends BaseTable {
	/**
	 * The methods below address columns by index, so this order matters: for example, index 7 is
	 * last_access.
	 */
	public static final String[] columnNames = {
		 "name",	 "lat",		"lng",		"address",	"iconURL",	"rating", "placeId", "last_access"};
	
	public SearchHistoryTable(Context context) {
		super(context, "searchHistory", "id INTEGER, " +
				columnNames[0] + " TEXT," +
				columnNames[1] + " TEXT, " +
				columnNames[2] + " TEXT, " +
				columnNames[3] + " TEXT, " +
				columnNames[4] + " TEXT, " + 
				columnNames[5] + " TEXT, " + 
				columnNames[6] + " INTEGER, " + 
				columnNames[7] + " INTEGER",
				
                "id");
	}
	
	/**
	 * 検索履歴から指定の情報を削除する
	 * @param addr 削除する位置情報
	 * @return 実行結果
	 */
	public boolean removeByLocation(Waypoint addr) {
		
		String[] keyColumns = new String[4];	keyColumns[0] = columnNames[0];		keyColumns[1] = columnNames[1];		keyColumns[2] = columnNames[2];		keyColumns[3] = columnNames[3];
		// Latitude and longitude are rendered with Double.toString, the same form addSearch
		// writes, so a value saved as 35.0 is matched by the text "35.0".
		String[] key = new String[4];			key[0] = addr.name;					key[1] = Double.toString(addr.location.latitude);			key[2] = Double.toString(addr.location.longitude);	key[3] = addr.address;
		
		deleteWhereEquals(keyColumns, key);
		
		return true;
	}
	
	
	/**
	 * 検索履歴へ位置情報を保存します
	 * @param addr 名称・緯度経度・住所を持つ位置情報
	 */
	public void addSearch(Waypoint addr){
		HashMap<String, String> row = new HashMap<String, String>();
		row.put(columnNames[0], addr.name);
		row.put(columnNames[1], Double.toString(addr.location.latitude));
		row.put(columnNames[2], Double.toString(addr.location.longitude));
		row.put(columnNames[3], addr.address); 
		// Icon URL, rating and place id are all filled with "0".
		row.put(columnNames[4], "0");
		row.put(columnNames[5], "0");
		row.put(columnNames[6], "0");
		row.put(columnNames[7], Long.toString(CommonUtil.getCurrentTimeMillis()));
		insertRecord(row);
	}
	
	/**
	 * 検索履歴情報をすべて取得します
	 * @return 全ての検索情報
	 */
	public List<Waypoint> getAllSearches() {
        // Returns at most 1000 rows, newest last_access first. queryRows returns null on an empty
        // table, so this method then returns null rather than an empty list.
        List<HashMap<String, String>> rows = queryRows(columnNames, null, null, columnNames[7], "DESC", "1000");
        
        List<Waypoint> ret = null;
        if (rows != null) {
        	ret = new ArrayList<Waypoint>();
        	
            for (HashMap<String, String> row : rows) {
            	Waypoint w = new Waypoint();
            	w.name = row.get(columnNames[0]);
            	w.location = new LatLng((Double.parseDouble(row.get(columnNames[1]).toString())), Double.parseDouble(row.get(columnNames[2]).toString()));	
            	w.address = row.get(columnNames[3]);
            	
				ret.add(w);
            }
        }
        
        return ret;
	}

	// 名称と住所が一致する履歴の最終アクセス日時を更新し、なければ追加する
	public void saveSearch(Waypoint addr) {
		HashMap<String, String> row = new HashMap<String, String>();
		row.put(columnNames[7], Long.toString(CommonUtil.getCurrentTimeMillis()));
		
		boolean ret = updateRecord(row, "name=? AND address=?", new String[]{addr.name, addr.address});

		// updateRecord is false when no row has this name and address. A first save therefore
		// inserts a row, and later saves only move its timestamp.
		if (!ret) {
			addSearch(addr);
		}
	}

}
