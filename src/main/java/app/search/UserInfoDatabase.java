/*
 * Maps UserInfo onto a single table named "userInfomation" through the BaseTable helpers, with
 * userId as the key column. load() copies one returned row into a UserInfo and parses the six
 * integer columns. save() turns the same eight fields into strings and upserts them keyed by
 * userId. The constructor, load and save all address columns by index into columnNames, so its
 * order must stay fixed.
 */
package app.search;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

public class UserInfoDatabase extends BaseTable {
	/**
	 * Index 0 doubles as keyColumn; entries 1 and 2 are TEXT and the rest INTEGER, matching which
	 * values load() parses with Integer.parseInt.
	 */
	static public final String[] columnNames={
		"userId",
		"takeOverCode",
		"lastLogin",
		"loginCount",
		"useCount",
		"isReview",
		"milage",
		"changeMilage"
	};
	static public final String keyColumn=columnNames[0];
	
	public UserInfoDatabase(Context context) {
		// The schema string is built from columnNames, so renaming an entry also renames the
		// column in the table definition.
		super(context,"userInfomation",
			columnNames[0]+" INTEGER, "+
			columnNames[1]+" TEXT, "+
			columnNames[2]+" TEXT, "+
			columnNames[3]+" INTEGER, "+
			columnNames[4]+" INTEGER, "+
			columnNames[5]+" INTEGER, "+
			columnNames[6]+" INTEGER, "+
			columnNames[7]+" INTEGER"
			,keyColumn
		);
	}
	
	public boolean load(UserInfo info) {
		List<HashMap<String,String>> list=queryRows(columnNames,null,null,keyColumn,"DESC","1");
		// Returns false without touching info, leaving its defaults in place.
		if (list==null) return false;
		
		HashMap<String,String> map=list.get(0);
		info.setUserId( 		Integer.parseInt(map.get(columnNames[0])));
		info.setTakeOverCode(	map.get(columnNames[1]));
		info.setLastLogin( 		map.get(columnNames[2]));
		info.setLoginCount( 	Integer.parseInt(map.get(columnNames[3])));
		info.setUseCount( 	Integer.parseInt(map.get(columnNames[4])));
		info.setReview( 	Integer.parseInt(map.get(columnNames[5])));
		info.setMilage( 	Integer.parseInt(map.get(columnNames[6])));
		info.setChangeMilage( 	Integer.parseInt(map.get(columnNames[7])));
		return true;
	}
	
	/**
	 * Calls clearTable() and reports true every time; UserInfo.isOpen passes this result on.
	 */
	public boolean open() {
		clearTable();
		return true;
	}
	
	public void save(UserInfo info) {
		HashMap<String,String> map=new HashMap<String,String>();
		
		String userId=Integer.toString(info.getUserId());
		map.put(columnNames[0],userId);
		
		map.put(columnNames[1],info.getTakeOverCode());
		String lastLogin = info.getLastLogin();
		// A null lastLogin is stored as a single space, which UserInfo.getLastLoginDay turns back
		// into null.
		if(lastLogin == null){
			lastLogin = " ";
		}
		map.put(columnNames[2],lastLogin);
		map.put(columnNames[3],Integer.toString(info.getLoginCount()));
		map.put(columnNames[4],Integer.toString(info.getUseCount()));
		map.put(columnNames[5],Integer.toString(info.isReview()));
		map.put(columnNames[6],Integer.toString(info.getMilage()));
		map.put(columnNames[7],Integer.toString(info.getChangeMilage()));
		// The userId text selects the row the upsert targets, so saving with a different id
		// addresses a different row.
		upsert(map,columnNames[0],userId);
	}
}
