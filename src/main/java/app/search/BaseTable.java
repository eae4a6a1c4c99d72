package app.search;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for the app's tables. All subclasses share one database file and one open connection.
 */
public class BaseTable extends ContextWrapper {

	/**
	 * Static and shared. The first BaseTable built opens the database, and later ones reuse it.
	 */
	static public DatabaseOpenHelper openHelper;
	static public SQLiteDatabase database;
	public String tableName;
	public String columns;
    public String primaryKey;
	
    
    public BaseTable(Context context, String tableName, String columns, String primaryKey){
    	super(context);
    	
    	this.tableName = tableName;
    	this.columns   = columns;
        this.primaryKey = primaryKey;
    	
		if (database == null) {
			openHelper = new DatabaseOpenHelper(context);
			database = openHelper.getWritableDatabase();
		}
		
		// Runs on every construction. "IF NOT EXISTS" makes the repeat calls harmless.
		openHelper.createTable(database, this.tableName, this.columns, this.primaryKey);
    }

    
    /**
     * テーブルに対しSQL文におけるDELETEに相当する処理を行う
     * @param whereClause WHERE句
     * @param args ？に代入したい値
     * @return 削除された件数(0は行がなかったことを表す)
     */
	public int deleteRows(String whereClause, String[] args) {
		return database.delete(tableName, whereClause, args);
	}
    
	
    /**
     * テーブル内の全データを削除する
     */
	public void clearTable() {
		// A null WHERE clause deletes every row.
		deleteRows(null, null);
	}
    
	
	/**レコードを削除する。
	 * @param keyColumns String[] 複数のキーカラムを入れることができる。
	 * @param key String[] キーカラムごとのキー
	 */
	public void deleteWhereEquals(String[] keyColumns, String[] key){

		// keyColumns must not be empty, or the substring below gets a negative end and throws.
		int len = keyColumns.length;
		String whereStr = "";
		for(int i = 0; i < len; i++){
			whereStr += keyColumns[i];
			whereStr += " = ? AND ";
		}

		// Cuts the trailing "AND " so that, for example, {"name","lat"} gives "name = ? AND lat =
		// ? ".
		whereStr = whereStr.substring(0,whereStr.length()-4);

		deleteRows(whereStr, key);
	}
    
    
	/**
	 * テーブルに対してSQL文におけるSELECT COUNT(*)に相当する処理を行う
	 */
	public int countRows() {
		// With no selection, the cursor spans every row, so its count is the table size.
		Cursor cursor = query(null, null, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	
	/**
	 * 引数の条件に合致するデータ件数を返す
	 * @param keyColumns List<String> 
	 * @param key List<String> 
	 */
	public int countWhere(List<String> keyColumns, List<String> key){
		/** レコード数 */
		int rowCount = 0;
		
		// Mismatched or null lists log an error and give 0.
		if(keyColumns != null && key != null && keyColumns.size() == key.size()){
			/** 注目カラムの配列 */
			String[] columns = {"*"};
			
			String whereStr = null;
			for(int i=0; i< keyColumns.size(); i++){
				// Values are quoted by sqlEscapeString, while column names go in as they are. For
				// example, name with "O'Hara" becomes name='O''Hara'.
				if(i == 0) whereStr = keyColumns.get(i) + "=" + DatabaseUtils.sqlEscapeString(key.get(i));
				else whereStr += " AND " + keyColumns.get(i) + "=" + DatabaseUtils.sqlEscapeString(key.get(i));
			}
			Logger2.debug("DB","whereStr:" + whereStr);
			
			
			Cursor cursor = query(columns, whereStr ,null,null,null,null);
			rowCount = cursor.getCount();
			cursor.close();
			
		}else{
			Logger2.error("DB", "isData() Fatail Error! : parameter Error!");
		}
		
		return rowCount;
	}
	
	
	/**
	 * 
	 * @return テーブルの行数
	 */
	public int getRowCount(){
		return countRows();
	}
	
	/**
	 * データを追加する。
	 * キーが重複している場合などは失敗する。
	 * 
	 * @param values ContentValues そのカラムにおける1行を表すHashMap
	 * @return _idの値（行データの識別番号)
	 */
	public int insertRow(ContentValues values) {
		// SQLiteDatabase.insert returns -1 on failure, such as a duplicate primary key, and the
		// row ID otherwise, cut to int here.
		return (int) database.insert(tableName, "", values);
	}
	
	
	/**
	 * データを追加する。
	 * キーが重複している場合などは失敗する。
	 * 
	 * @param row 1行を表すHashMap
	 * @return 追加に成功した場合true
	 */
	public boolean insertRecord(HashMap<String, String> row) {
		ContentValues inputValues = new ContentValues();
		for(Map.Entry<String, String> e : row.entrySet()) {
			inputValues.put(e.getKey(), e.getValue());
		}
		
		// A failed insert is reported as false rather than thrown.
		return (insertRow(inputValues) >= 0);
	}
	
	
	
	/**
	 * データの有無を返す関数
	 * @param keyColumns List<String> 
	 * @param key List<String> 
	 * @return boolean 
	 */
	public boolean exists(List<String> keyColumns, List<String> key){
		boolean ret = false;
		
		if(keyColumns != null && key != null && keyColumns.size() == key.size()){
			
			if(countWhere(keyColumns, key) > 0) ret = true; //データが存在する場合
			
		}else{
			Logger2.error("DB", "isData() Fatail Error! : parameter Error!");
		}
		
		return ret;
	}
	
	
    /**
     * テーブルに対しSQL文におけるSELECTに相当する処理を行う
     * @param distinct true：検索結果から同名のデータを排除する
     * @param columns 取得したいカラム名の配列
     * @param selection ？を含むWHERE句
     * @param selectionArgs ？に代入したい値の配列
     * @param groupBy SQL文のGROUP BY句に相当する指定
     * @param having SQL文のHAVING句に相当する指定
     * @param orderBy SQL文のORDERBY句に相当する指定
     * @param limit SQL文のLIMIT句に相当する指定
     * @return クエリ結果のCursor
     */
	public Cursor queryDistinct(boolean distinct, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		return database.query(distinct, tableName, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
	}
	
	
    /**
     * テーブルに対しSQL文におけるSELECTに相当する処理を行う
     * @param columns 取得したいカラム名の配列
     * @param selection ？を含むWHERE句
     * @param selectionArgs ？に代入したい値の配列
     * @param groupBy SQL文のGROUP BY句に相当する指定
     * @param having SQL文のHAVING句に相当する指定
     * @param orderBy SQL文のORDERBY句に相当する指定
     * @return クエリ結果のCursor
     */
	public Cursor query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		return database.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	
	/**
	 * 条件に合致する行をカラム名と値のHashMapのリストで返す
	 * @param columns 取得したいカラム名の配列
	 * @param column 条件のカラム名
	 * @param value 条件の値
	 * @param orderColumn 並び替えのカラム名
	 * @param orderType ASC または DESC
	 * @param limit 最大件数
	 * @return 行のリスト(該当なしの場合null)
	 */
	public List<HashMap<String, String>> queryRows(String[] columns, String column, String value, String orderColumn, String orderType, String limit) {
		String selection = null;
		String[] selectionArgs = null;
		
		// The filter needs both column and value; if either is null, all rows match.
		if (column != null && value != null) {
			selection = column + " = ?";
			selectionArgs = new String[]{value};
		}
		
		String orderBy = null;
		if (orderColumn != null && orderType != null) {
			orderBy = orderColumn + " " + orderType;
		}
		
		Cursor cursor = queryDistinct(false, columns, selection, selectionArgs, null, null, orderBy, limit);
		
		// No matching rows gives null, not an empty list, so callers must check for null.
		List<HashMap<String, String>> ret = null;
		if (cursor.moveToFirst()) {
			ret = new ArrayList<HashMap<String, String>>();
			// Each value is read with getString, so every column comes back as text, or null for a
			// NULL value.
			for (int r = 0; r < cursor.getCount(); r++) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int c = 0; c < cursor.getColumnCount(); c++) {
					row.put(cursor.getColumnName(c), cursor.getString(c));
				}
				ret.add(row);
				
				cursor.moveToNext();
			}
		}
		cursor.close();
		
		return ret;
	}


	/**
	 * 指定カラムが指定値の行を1件返す
	 * @param column 条件のカラム名
	 * @param value 条件の値
	 * @return 行(該当なしの場合null)
	 */
	public HashMap<String, String> findByColumn(String column, String value) {
		return findOne(null, column, value, null, null);
	}


	/**
	 * 条件に合致する最初の行を返す
	 * @param columns 取得したいカラム名の配列
	 * @param column 条件のカラム名
	 * @param value 条件の値
	 * @param orderColumn 並び替えのカラム名
	 * @param orderType ASC または DESC
	 * @return 行(該当なしの場合null)
	 */
	public HashMap<String, String> findOne(String[] columns, String column, String value, String orderColumn, String orderType) {
		// The limit "1" keeps at most one row, so get(0) below is the first in the requested
		// order.
		List<HashMap<String, String>> rows = queryRows(columns, column, value, orderColumn, orderType, "1");
		
        HashMap<String, String> row = null;
        if (rows != null) {
        	row = rows.get(0);
        }
		
        return row;
	}
	
	
    /**
     * テーブルに対しSQL文におけるUPDATEに相当する処理を行う
     * @param values ContentValues 更新後のデータ値
     * @param whereClause WHERE句
     * @param args ？に代入したい値
     * @return 更新された件数(0は行がなかったことを表す)
     */
	public int updateRows(ContentValues values, String whereClause,
			String[] args) {
		return database.update(tableName, values, whereClause, args);
	}
	
	
	/**
	 * データを更新する。
	 * 
	 * @param row 更新後の値を表すHashMap
	 * @param whereClause WHERE句
	 * @param args ？に代入したい値
	 * @return 1件以上更新された場合true
	 */
	public boolean updateRecord(HashMap<String, String> row, String whereClause, String[] args) {
		ContentValues values = new ContentValues();
		for(Map.Entry<String, String> e : row.entrySet()) {
			values.put(e.getKey(), e.getValue());
		}
		
		return (updateRows(values, whereClause, args) != 0);
	}
	

	/**
	 * 指定カラムが指定値の行を更新し、該当行がなければ追加する
	 * @param row 1行を表すHashMap
	 * @param column 条件のカラム名
	 * @param value 条件の値
	 */
	public void upsert(HashMap<String, String> row, String column, String value){
		ContentValues values = new ContentValues();
		for(Map.Entry<String, String> e : row.entrySet()) {
			values.put(e.getKey(), e.getValue());
		}
		
		// The value is quoted with sqlEscapeString instead of being bound as an argument.
		String whereClause = column + "=" + DatabaseUtils.sqlEscapeString(value);
		// Updates first and inserts only when no row matched, so a row whose column equals value
		// is never duplicated.
		if(updateRows(values, whereClause, null) == 0){
			insertRow(values);
		}
	}
	
	
	
    /**
     * Inner class, so it holds the BaseTable that first opened the database.
     */
    public class DatabaseOpenHelper extends SQLiteOpenHelper {
		
		private static final int DATABASE_VERSION = 1;
        private static final String DB_NAME = "jp.co.cysaren.maplusfree.db";
       

        public DatabaseOpenHelper(Context context) {
            super(context, DB_NAME, null, DATABASE_VERSION);
        }
		
        /**
         * Tables are made by the BaseTable constructors, so there is nothing to do here.
         */
        @Override
		public void onCreate(SQLiteDatabase db) {
        }

        @Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
        
        /**
         * For example, table "t" with columns "a INTEGER" and key "a" runs CREATE TABLE IF NOT
         * EXISTS t (a INTEGER, primary key(a)).
         */
        public void createTable(SQLiteDatabase db, String tableName, String columns, String primaryKey) {
        	// CREATE TABLE 文を実行し、テーブルを作成します。
            String sql ="CREATE TABLE IF NOT EXISTS " + tableName + " (" 
            		+ columns + ", primary key(" + primaryKey + "))"; 
        	
            db.execSQL(sql);
        }
    }
}
