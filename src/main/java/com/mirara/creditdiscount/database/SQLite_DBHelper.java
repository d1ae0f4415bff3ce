/*
 * Keeps a local SQLite database of discount activities in twelve tables that share one column
 * layout, one table per app section such as recommended, favourites, banks, food or cities.
 * SQLiteOpenHelper runs onCreate on first open to build the tables. The other methods take the
 * table name as an argument, open a database handle, read or write, and close it before returning,
 * except select, which hands its Cursor back open for the caller to close. Single-row lookups,
 * inserts, deletes and updates key on activity_id, and insert calls select first so that it
 * refuses a key already present.
 */
package com.mirara.creditdiscount.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirara.creditdiscount.entity.DiscountActivityItem;
import com.mirara.creditdiscount.entity.ShopStoreItem;

import java.util.ArrayList;

/**
 * 数据库帮助类，创建并操作各活动信息表
 */
public class SQLite_DBHelper extends SQLiteOpenHelper{
	
	/**
	 * Passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on devices that
	 * already have the database file.
	 */
	private static final int VERSION = 1;
	/*数据库名Tiantianzhe*/
	public  static final String DATABASE_NAME = "Tiantianzhe.db";
	
	public SQLite_DBHelper(Context context) {
		// The null factory gives default cursors; the file is only opened by the first
		// getReadableDatabase or getWritableDatabase call.
		super(context, DATABASE_NAME, null, VERSION);
	}
	//功能：活动列表的表结构数据库表创建语句
	//字段：id，标题，描述，规则，收藏人数，目标，有效期，开始时间，结束时间，
	//周期，门店，图片，星级，关注人数，模式，银行名称，银行ID，银行icon
	private static final String ACTIVITY_INFO_TABLE_CREATE =
			"CREATE TABLE IF NOT EXISTS Recom_Acitivity_info_table (activity_id INTEGER PRIMARY KEY,activity_title TEXT,activity_desc TEXT,activity_rule TEXT,activity_collected INTEGER,activity_target TEXT,activity_expiretime TEXT,activity_starttime TEXT,activity_endtime TEXT,activity_period TEXT,activity_location TEXT,activity_img_url TEXT,activity_star INTEGER,activity_focuser INTEGER,activity_model TEXT,bank_name TEXT,bank_id INTEGER,bank_icon_url TEXT )";
	/*
	 * SQL常量，板块发现
	 */
	private static final String FIND_ACTIVITY_INFO_TABLE_CREATE ="CREATE TABLE IF NOT EXISTS Finder_Acitivity_info_table (activity_id INTEGER PRIMARY KEY,activity_title TEXT,activity_desc TEXT,activity_rule TEXT,activity_collected INTEGER,activity_target TEXT,activity_expiretime TEXT,activity_starttime TEXT,activity_endtime TEXT,activity_period TEXT,activity_location TEXT,activity_img_url TEXT,activity_star INTEGER,activity_focuser INTEGER,activity_model TEXT,bank_name TEXT,bank_id INTEGER,bank_icon_url TEXT )";
	//收藏
	private static final String FAVOUR_ACTIVITY_INFO_TABLE_CREATE ="CREATE TABLE IF NOT EXISTS Favorite_Acitivity_info_table (activity_id INTEGER PRIMARY KEY,activity_title TEXT,activity_desc TEXT,activity_rule TEXT,activity_collected INTEGER,activity_target TEXT,activity_expiretime TEXT,activity_starttime TEXT,activity_endtime TEXT,activity_period TEXT,activity_location TEXT,activity_img_url TEXT,activity_star INTEGER,activity_focuser INTEGER,activity_model TEXT,bank_name TEXT,bank_id INTEGER,bank_icon_url TEXT )";
	//银行大厅
	private static final String BANK_INFO_TABLE_CREATE ="CREATE TABLE IF NOT EXISTS Bank_Acitivity_info_table (activity_id INTEGER PRIMARY KEY,activity_title TEXT,activity_desc TEXT,activity_rule TEXT,activity_collected INTEGER,activity_target TEXT,activity_expiretime TEXT,activity_starttime TEXT,activity_endtime TEXT,activity_period TEXT,activity_location TEXT,activity_img_url TEXT,activity_star INTEGER,activity_focuser INTEGER,activity_model TEXT,bank_name TEXT,bank_id INTEGER,bank_icon_url TEXT )";
	//餐饮
	private static final String FOOD_ACTIVITY_INFO_TABLE_CREATE ="CREATE TABLE IF NOT EXISTS Food_Acitivity_info_table (activity_id INTEGER PRIMARY KEY,activity_title TEXT,activity_desc TEXT,activity_rule TEXT,activity_collected INTEGER,activity_target TEXT,activity_expiretime TEXT,activity_starttime TEXT,activity_endtime TEXT,activity_period TEXT,activity_location TEXT,activity_img_url TEXT,activity_star INTEGER,activity_focuser INTEGER,activity_model TEXT,bank_name TEXT,bank_id INTEGER,bank_icon_url TEXT )";
	//旅游
	private static final String TRAVEL_ACTIVITY_INFO_TABLE_CREATE ="CREATE TABLE IF NOT EXISTS Travel_Acitivity_info_table (activity_id INTEGER PRIMARY KEY,activity_title TEXT,activity_desc TEXT,activity_rule TEXT,activity_collected INTEGER,activity_target TEXT,activity_expiretime TEXT,activity_starttime TEXT,activity_endtime TEXT,activity_period TEXT,activity_location TEXT,activity_img_url TEXT,activity_star INTEGER,activity_focuser INTEGER,activity_model TEXT,bank_name TEXT,bank_id INTEGER,bank_icon_url TEXT )";
	//电影
	private static final String MOVIE_ACTIVITY_INFO_TABLE_CREATE ="CREATE TABLE IF NOT EXISTS Movie_Acitivity_info_table (activity_id INTEGER PRIMARY KEY,activity_title TEXT,activity_desc TEXT,activity_rule TEXT,activity_collected INTEGER,activity_target TEXT,activity_expiretime TEXT,activity_starttime TEXT,activity_endtime TEXT,activity_period TEXT,activity_location TEXT,activity_img_url TEXT,activity_star INTEGER,activity_focuser INTEGER,activity_model TEXT,bank_name TEXT,bank_id INTEGER,bank_icon_url TEXT )";
	//购物
	private static final String SHOPPING_ACTIVITY_INFO_TABLE_CREATE ="CREATE TABLE IF NOT EXISTS Shopping_Acitivity_info_table (activity_id INTEGER PRIMARY KEY,activity_title TEXT,activity_desc TEXT,activity_rule TEXT,activity_collected INTEGER,activity_target TEXT,activity_expiretime TEXT,activity_starttime TEXT,activity_endtime TEXT,activity_period TEXT,activity_location TEXT,activity_img_url TEXT,activity_star INTEGER,activity_focuser INTEGER,activity_model TEXT,bank_name TEXT,bank_id INTEGER,bank_icon_url TEXT )";
	//分期
	private static final String INSTALMENT_ACTIVITY_INFO_TABLE_CREATE ="CREATE TABLE IF NOT EXISTS InstalMent_Acitivity_info_table (activity_id INTEGER PRIMARY KEY,activity_title TEXT,activity_desc TEXT,activity_rule TEXT,activity_collected INTEGER,activity_target TEXT,activity_expiretime TEXT,activity_starttime TEXT,activity_endtime TEXT,activity_period TEXT,activity_location TEXT,activity_img_url TEXT,activity_star INTEGER,activity_focuser INTEGER,activity_model TEXT,bank_name TEXT,bank_id INTEGER,bank_icon_url TEXT )";
	//网购
	private static final String ONLINE_ACTIVITY_INFO_TABLE_CREATE ="CREATE TABLE IF NOT EXISTS Online_Acitivity_info_table (activity_id INTEGER PRIMARY KEY,activity_title TEXT,activity_desc TEXT,activity_rule TEXT,activity_collected INTEGER,activity_target TEXT,activity_expiretime TEXT,activity_starttime TEXT,activity_endtime TEXT,activity_period TEXT,activity_location TEXT,activity_img_url TEXT,activity_star INTEGER,activity_focuser INTEGER,activity_model TEXT,bank_name TEXT,bank_id INTEGER,bank_icon_url TEXT )";
	//账单
	private static final String BILL_ACTIVITY_INFO_TABLE_CREATE ="CREATE TABLE IF NOT EXISTS Bill_Acitivity_info_table (activity_id INTEGER PRIMARY KEY,activity_title TEXT,activity_desc TEXT,activity_rule TEXT,activity_collected INTEGER,activity_target TEXT,activity_expiretime TEXT,activity_starttime TEXT,activity_endtime TEXT,activity_period TEXT,activity_location TEXT,activity_img_url TEXT,activity_star INTEGER,activity_focuser INTEGER,activity_model TEXT,bank_name TEXT,bank_id INTEGER,bank_icon_url TEXT )";
	//城市
	private static final String CITY_ACTIVITY_INFO_TABLE_CREATE ="CREATE TABLE IF NOT EXISTS City_Acitivity_info_table (activity_id INTEGER PRIMARY KEY,activity_title TEXT,activity_desc TEXT,activity_rule TEXT,activity_collected INTEGER,activity_target TEXT,activity_expiretime TEXT,activity_starttime TEXT,activity_endtime TEXT,activity_period TEXT,activity_location TEXT,activity_img_url TEXT,activity_star INTEGER,activity_focuser INTEGER,activity_model TEXT,bank_name TEXT,bank_id INTEGER,bank_icon_url TEXT )";
	/**
	 * Called by the framework only when the database file does not exist yet; IF NOT EXISTS lets
	 * each statement run again harmlessly, as it does when onUpgrade calls back here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ACTIVITY_INFO_TABLE_CREATE);
		db.execSQL(FIND_ACTIVITY_INFO_TABLE_CREATE);
		db.execSQL(FAVOUR_ACTIVITY_INFO_TABLE_CREATE);
		db.execSQL(BANK_INFO_TABLE_CREATE);
		db.execSQL(FOOD_ACTIVITY_INFO_TABLE_CREATE);
		db.execSQL(TRAVEL_ACTIVITY_INFO_TABLE_CREATE);
		db.execSQL(MOVIE_ACTIVITY_INFO_TABLE_CREATE);
		db.execSQL(SHOPPING_ACTIVITY_INFO_TABLE_CREATE);
		db.execSQL(INSTALMENT_ACTIVITY_INFO_TABLE_CREATE);
		db.execSQL(ONLINE_ACTIVITY_INFO_TABLE_CREATE);
		db.execSQL(BILL_ACTIVITY_INFO_TABLE_CREATE);
		db.execSQL(CITY_ACTIVITY_INFO_TABLE_CREATE);
		System.out.println("succeed to create ACTIVITY_INFO_TABLE_CREATE table");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + SQLite_DBHelper.DATABASE_NAME);
		// Every CREATE statement uses IF NOT EXISTS, so tables that are already present keep their
		// rows when this runs.
		onCreate(db);
	}
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	   /**
	    * Expects the named table to have store_id, store_address, store_stars, store_icon,
	    * store_title and store_consume columns, and reads every row.
	    */
	   public ArrayList<ShopStoreItem> getAllItems(String mTableName){
		   ArrayList<ShopStoreItem> shopStoreItems = new ArrayList<ShopStoreItem>();
	        SQLiteDatabase db = getReadableDatabase();	
	        Cursor cursor = db.query(mTableName, null/*all columns*/, null, null, null, null, null);
	        while(cursor.moveToNext()){
	        	ShopStoreItem storeItem = new ShopStoreItem();	        	
	        	storeItem.id = (cursor.getInt(cursor.getColumnIndex("store_id")));
	        	storeItem.address =(cursor.getString(cursor.getColumnIndex("store_address")));
	        	storeItem.star =(cursor.getInt(cursor.getColumnIndex("store_stars")));
	        	storeItem.storeIcon =(cursor.getString(cursor.getColumnIndex("store_icon")));
	        	storeItem.title =(cursor.getString(cursor.getColumnIndex("store_title")));
	        	storeItem.consume =(cursor.getInt(cursor.getColumnIndex("store_consume")));
	        	// Inserting at index 0 prepends each row, so the list is in reverse cursor order:
	        	// rows A, B, C give [C, B, A].
	        	shopStoreItems.add(0, storeItem);
	        }
	        cursor.close();
	        // Closing here means the next call to any method reopens the database through
	        // getReadableDatabase or getWritableDatabase.
	        db.close();
	        return shopStoreItems;
	    }
	   
	   /**
	    * Maps each row of an activity table to a DiscountActivityItem, filling nine of the
	    * eighteen columns; the other nine, such as description, dates, location and bank_id, stay
	    * unset on the item.
	    */
	   public ArrayList<DiscountActivityItem> query(String mTableName){
		   ArrayList<DiscountActivityItem> discountActitivities = new ArrayList<DiscountActivityItem>();
		   	SQLiteDatabase db = getReadableDatabase();
	        /**
	         * 参数一：表名
	         * 参数二：要查询的列名
	         * 参数三：WHERE子句
	         * 参数四：參數
	         * 参数五：分组语句(Group By)
	         * 参数六：筛选条件(Having)
	         * 参数七：排序方式
	         */
	        Cursor cursor = db.query(mTableName, null/*all columns*/, null, null, null, null, null);
	        while(cursor.moveToNext()){
	        	DiscountActivityItem discountActitivity = new DiscountActivityItem();	        	
	        	discountActitivity.id = (cursor.getInt(cursor.getColumnIndex("activity_id")));
	        	discountActitivity.model =(cursor.getString(cursor.getColumnIndex("activity_model")));
	        	discountActitivity.bankName =(cursor.getString(cursor.getColumnIndex("bank_name")));
	        	discountActitivity.bankIconUrl =(cursor.getString(cursor.getColumnIndex("bank_icon_url")));
	        	discountActitivity.title =(cursor.getString(cursor.getColumnIndex("activity_title")));
	        	discountActitivity.imgUrl =(cursor.getString(cursor.getColumnIndex("activity_img_url")));
	        	discountActitivity.expireTime =(cursor.getString(cursor.getColumnIndex("activity_expiretime")));
	        	discountActitivity.star =(cursor.getInt(cursor.getColumnIndex("activity_star")));
	        	discountActitivity.rule =(cursor.getString(cursor.getColumnIndex("activity_rule")));
	        	// Same prepend as in getAllItems, so the newest cursor row ends up first in the
	        	// list.
	        	discountActitivities.add(0, discountActitivity);
	        }
	        cursor.close();
	        db.close();
	        return discountActitivities;
	    }
	   //mTableName:数据库中的表名,
	   
		public Cursor select(String mTableName,String mPrimeryID) {
			// Returns an open Cursor over all rows when mPrimeryID is null, otherwise over at most
			// one row, because activity_id is the primary key. The key goes in as a bound ?
			// argument, not into the SQL text. The caller must close the cursor, as insert and
			// deleteAll do.
			SQLiteDatabase db = getReadableDatabase();
	        Cursor cursor;
	        if(mPrimeryID == null){
	        	cursor = db.query(mTableName, null/*all columns*/, null, null, null, null, null);
	        }else{
		        //查询唯一主键
		        String mwhere = "activity_id = ?";        
		        //数据库执行查询
		         cursor = db.query(mTableName, null, mwhere, new String[]{mPrimeryID}, null, null,null);
	        }
	        return cursor;
		}
		
		
		
	/**
	 * Returns one of three values. It gives the new rowid, which equals activity_id when that is
	 * set, because INTEGER PRIMARY KEY aliases the rowid. It gives -1 when SQLiteDatabase.insert
	 * fails. It gives the marker RECORD_EXISTS when the key is already present, and callers compare
	 * against that exact value.
	 */
	public long insert(String mTableName,ContentValues cv) {
		SQLiteDatabase db = getWritableDatabase();
		// getAsString turns an Integer value into its decimal text, for example 42 into "42", to
		// match the ? argument; without an activity_id entry it yields null, and select then
		// returns every row, so mCount counts the whole table.
		String mPrimeryID = cv.getAsString("activity_id");
		Cursor mCursor = select(mTableName,mPrimeryID);
		int mCount = mCursor.getCount();
		mCursor.close();
		long mLong;
		// A matching row means no write happens, so insert never overwrites an existing activity.
		if (mCount > 0){
			//插入原数据库存在的数据，返回记录已存在的标记值
			db.close();
			mLong = SQLiteContant.RECORD_EXISTS;
		}else{
			 //插入一条新的数据库
			mLong = db.insert(mTableName, null, cv);
			db.close();
		}
		return mLong;
	}
	
	/**
	 * Removes the row whose activity_id equals whereValue from one table; a key that is not
	 * present deletes nothing and raises no error, and a null whereValue becomes the text "null",
	 * which matches no integer key.
	 */
	public void delete(String mTableName,String whereValue) {
		//activity_id为唯一主键
		SQLiteDatabase db = getWritableDatabase();
		     String where = "activity_id = ?";
		     db.delete(mTableName, where, new String[]{String.valueOf(whereValue)});
        	 db.close();
	}

	/**
	 * Returns the number of rows removed, which is 0 for an empty table because the count check
	 * then skips the delete; a null where clause makes SQLiteDatabase.delete remove every row and
	 * return how many.
	 */
	public int deleteAll(String mTableName) {
		int deletedNumber = 0;
		SQLiteDatabase db = getWritableDatabase();
		Cursor mCursor = select(mTableName,null);
		int mCount = mCursor.getCount();
		mCursor.close();
		if (mCount > 0){
			//查找原数据库存在的data,则删除所有数据库条目
			deletedNumber = db.delete(mTableName, null, null);
		}
        	db.close();
        return deletedNumber;
	}
	//更新数据库，若mTableName为null，则更新所有数据表，若不为null则更新唯一物理表
	public void update(String mTableName, String whereValue, ContentValues cv){
		// Writes the same cv into the row whose activity_id equals whereValue; a table without
		// that row is left untouched.
		SQLiteDatabase db = getWritableDatabase();
		String where = "activity_id = ?";
		String[] whereArgs = new String[]{String.valueOf(whereValue)};
		// These twelve names must match the CREATE constants exactly; a table added to onCreate
		// also needs its own update line here to receive these changes.
		if (mTableName==null){
			db.update("Recom_Acitivity_info_table", cv, where, whereArgs);
			db.update("Favorite_Acitivity_info_table", cv, where, whereArgs);
			db.update("Finder_Acitivity_info_table", cv, where, whereArgs);
			db.update("Bank_Acitivity_info_table", cv, where, whereArgs);
			db.update("Movie_Acitivity_info_table", cv, where, whereArgs);
			db.update("Food_Acitivity_info_table", cv, where, whereArgs);
			db.update("Travel_Acitivity_info_table", cv, where, whereArgs);
			db.update("InstalMent_Acitivity_info_table", cv, where, whereArgs);
			db.update("Bill_Acitivity_info_table", cv, where, whereArgs);
			db.update("Shopping_Acitivity_info_table", cv, where, whereArgs);
			db.update("Online_Acitivity_info_table", cv, where, whereArgs);
			db.update("City_Acitivity_info_table", cv, where, whereArgs);			
		}else{
			db.update(mTableName, cv, where, whereArgs);
		}		
		db.close();	
	}}
