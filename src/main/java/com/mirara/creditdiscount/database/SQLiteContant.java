/*
 * Names and schemas for the app's local SQLite database: the file name, schema version, a sentinel
 * long, thirteen table names, shared column names, and one CREATE TABLE statement for each table.
 * Twelve activity tables share one eighteen-column layout keyed by activity_id. The shop store
 * table has its own six-column layout keyed by store_id. Every statement uses IF NOT EXISTS, so
 * running it against an existing table leaves that table and its rows untouched, and schema edits
 * here only reach databases where the table is absent.
 */
package com.mirara.creditdiscount.database;

public class SQLiteContant {
	/**
	 * The on-device file name; changing it makes the app open a fresh, empty database instead of
	 * the existing one.
	 */
	public static final String DATABASE_NAME = "Tiantianzhe.db";
	/**
	 * Schema changes in the strings below do not touch existing tables by themselves, because the
	 * CREATE statements skip tables that already exist.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final long RECORD_EXISTS = 1048560L;
	/**
	 * The string values, spellings included, are the real SQL table names stored on the device.
	 * Renaming one points the code at a new, empty table.
	 */
	public static final String FAVORITE_ACTIVITY_INFO_TABLE = "Favorite_Acitivity_info_table";
	
	public static final String CITY_ACTIVITY_INFO_TABLE = "City_Acitivity_info_table";
	public static final String FINDER_ACTIVITY_INFO_TABLE = "Finder_Acitivity_info_table";
	
	/**
	 * The constant says RECOMM, but the stored name begins with Recom, so use the string value
	 * when querying outside this class.
	 */
	public static final String RECOMM_ACTIVITY_INFO_TABLE = "Recom_Acitivity_info_table";
	public static final String BILL_ACTIVITY_INFO_TABLE = "Bill_Acitivity_info_table";
	public static final String INSTALMENT_ACTIVITY_INFO_TABLE = "InstalMent_Acitivity_info_table";
	public static final String TRAVEL_ACTIVITY_INFO_TABLE = "Travel_Acitivity_info_table";
	public static final String ONLINE_ACTIVITY_INFO_TABLE = "Online_Acitivity_info_table";
	public static final String SHOPPING_ACTIVITY_INFO_TABLE = "Shopping_Acitivity_info_table";
	public static final String FOOD_ACTIVITY_INFO_TABLE = "Food_Acitivity_info_table";
	public static final String MOVIE_ACTIVITY_INFO_TABLE = "Movie_Acitivity_info_table";
	public static final String BANK_ACTIVITY_INFO_TABLE = "Bank_Acitivity_info_table";
	/**
	 * The only table whose rows describe stores rather than activities; it uses the STORE_ columns
	 * below.
	 */
	public static final String SHOP_STORE_INFO_TABLE = "Shop_Store_info_table";

	/**
	 * The STORE_ columns appear only in the shop store table.
	 */
	public static final String STORE_ID = "store_id";
	public static final String STORE_TITLE = "store_title";
	public static final String STORE_ICON = "store_icon";
	public static final String STORE_CONSUME = "store_consume";
	public static final String STORE_STARS = "store_stars";
	public static final String STORE_ADDRESS = "store_address";
	/**
	 * The ACTIVITY_ and BANK_ columns are shared by all twelve activity tables, so renaming one
	 * here changes every one of those schemas at once.
	 */
	public static final String ACTIVITY_ID = "activity_id";
	public static final String ACTIVITY_TITLE = "activity_title";
	public static final String ACTIVITY_DESC = "activity_desc";
	public static final String ACTIVITY_RULE = "activity_rule";
	/**
	 * Declared INTEGER in the schemas, so callers store a number here rather than text.
	 */
	public static final String ACTIVITY_COLLECTED = "activity_collected";
	public static final String ACTIVITY_TARGET = "activity_target";
	/**
	 * The three time columns are TEXT, so any ordering or comparison on them is by string, not by
	 * date value.
	 */
	public static final String ACTIVITY_EXPIRETIME = "activity_expiretime";
	public static final String ACTIVITY_STARTTIME = "activity_starttime";
	public static final String ACTIVITY_ENDTIME = "activity_endtime";
	public static final String ACTIVITY_PERIOD = "activity_period";
	public static final String ACTIVITY_LOCATION = "activity_location";
	public static final String ACTIVITY_IMGURL = "activity_img_url";
	public static final String ACTIVITY_STAR = "activity_star";
	public static final String ACTIVITY_FOCUSER = "activity_focuser";
	/**
	 * The constant name and the column string differ in spelling, so raw SQL must use
	 * activity_model.
	 */
	public static final String ACTIVITY_MODLE = "activity_model";
	public static final String BANK_NAME = "bank_name";
	public static final String BANK_ID = "bank_id";
	/**
	 * The last activity column; no schema puts a comma after it.
	 */
	public static final String BANK_ICON_URL = "bank_icon_url";
	
	/**
	 * Builds, for example, "CREATE TABLE IF NOT EXISTS Recom_Acitivity_info_table (activity_id
	 * INTEGER PRIMARY KEY,activity_title TEXT,...,bank_icon_url TEXT )". INTEGER PRIMARY KEY makes
	 * activity_id SQLite's rowid alias, so a second plain insert with the same id fails on the
	 * uniqueness constraint.
	 */
	public static final String RECOMM_ACTIVITY_INFO_TABLE_CREATE = 
			"CREATE TABLE IF NOT EXISTS "+ RECOMM_ACTIVITY_INFO_TABLE
			+" ("
			+ACTIVITY_ID +" INTEGER PRIMARY KEY,"
			+ACTIVITY_TITLE +" TEXT,"
			+ACTIVITY_DESC +" TEXT,"
			+ACTIVITY_RULE +" TEXT,"
			+ACTIVITY_COLLECTED +" INTEGER,"
			+ACTIVITY_TARGET +" TEXT,"
			+ACTIVITY_EXPIRETIME +" TEXT,"
			+ACTIVITY_STARTTIME +" TEXT,"
			+ACTIVITY_ENDTIME +" TEXT,"
			+ACTIVITY_PERIOD +" TEXT,"
			+ACTIVITY_LOCATION +" TEXT,"
			+ACTIVITY_IMGURL +" TEXT,"
			+ACTIVITY_STAR +" INTEGER," 
			+ACTIVITY_FOCUSER +" INTEGER,"
			+ACTIVITY_MODLE +" TEXT,"
			+BANK_NAME +" TEXT,"
			+BANK_ID +" INTEGER,"
			+BANK_ICON_URL +" TEXT"
			+" )";
	
	/**
	 * Same eighteen columns and key as the recommendation table; only the table name differs.
	 */
	public static final String BILL_ACTIVITY_INFO_TABLE_CREATE = 
			"CREATE TABLE IF NOT EXISTS "+ BILL_ACTIVITY_INFO_TABLE
			+" ("
			+ACTIVITY_ID +" INTEGER PRIMARY KEY,"
			+ACTIVITY_TITLE +" TEXT,"
			+ACTIVITY_DESC +" TEXT,"
			+ACTIVITY_RULE +" TEXT,"
			+ACTIVITY_COLLECTED +" INTEGER,"
			+ACTIVITY_TARGET +" TEXT,"
			+ACTIVITY_EXPIRETIME +" TEXT,"
			+ACTIVITY_STARTTIME +" TEXT,"
			+ACTIVITY_ENDTIME +" TEXT,"
			+ACTIVITY_PERIOD +" TEXT,"
			+ACTIVITY_LOCATION +" TEXT,"
			+ACTIVITY_IMGURL +" TEXT,"
			+ACTIVITY_STAR +" INTEGER," 
			+ACTIVITY_FOCUSER +" INTEGER,"
			+ACTIVITY_MODLE +" TEXT,"
			+BANK_NAME +" TEXT,"
			+BANK_ID +" INTEGER,"
			+BANK_ICON_URL +" TEXT"
			+" )";
	
	/**
	 * Same layout again; a column added to one activity schema must be added to each of them if
	 * shared insert or read code is used.
	 */
	public static final String INSTALMENT_ACTIVITY_INFO_TABLE_CREATE = 
			"CREATE TABLE IF NOT EXISTS "+ INSTALMENT_ACTIVITY_INFO_TABLE
			+" ("
			+ACTIVITY_ID +" INTEGER PRIMARY KEY,"
			+ACTIVITY_TITLE +" TEXT,"
			+ACTIVITY_DESC +" TEXT,"
			+ACTIVITY_RULE +" TEXT,"
			+ACTIVITY_COLLECTED +" INTEGER,"
			+ACTIVITY_TARGET +" TEXT,"
			+ACTIVITY_EXPIRETIME +" TEXT,"
			+ACTIVITY_STARTTIME +" TEXT,"
			+ACTIVITY_ENDTIME +" TEXT,"
			+ACTIVITY_PERIOD +" TEXT,"
			+ACTIVITY_LOCATION +" TEXT,"
			+ACTIVITY_IMGURL +" TEXT,"
			+ACTIVITY_STAR +" INTEGER," 
			+ACTIVITY_FOCUSER +" INTEGER,"
			+ACTIVITY_MODLE +" TEXT,"
			+BANK_NAME +" TEXT,"
			+BANK_ID +" INTEGER,"
			+BANK_ICON_URL +" TEXT"
			+" )";
	
	/**
	 * Same eighteen-column layout, keyed by activity_id.
	 */
	public static final String TRAVEL_ACTIVITY_INFO_TABLE_CREATE = 
			"CREATE TABLE IF NOT EXISTS "+ TRAVEL_ACTIVITY_INFO_TABLE
			+" ("
			+ACTIVITY_ID +" INTEGER PRIMARY KEY,"
			+ACTIVITY_TITLE +" TEXT,"
			+ACTIVITY_DESC +" TEXT,"
			+ACTIVITY_RULE +" TEXT,"
			+ACTIVITY_COLLECTED +" INTEGER,"
			+ACTIVITY_TARGET +" TEXT,"
			+ACTIVITY_EXPIRETIME +" TEXT,"
			+ACTIVITY_STARTTIME +" TEXT,"
			+ACTIVITY_ENDTIME +" TEXT,"
			+ACTIVITY_PERIOD +" TEXT,"
			+ACTIVITY_LOCATION +" TEXT,"
			+ACTIVITY_IMGURL +" TEXT,"
			+ACTIVITY_STAR +" INTEGER," 
			+ACTIVITY_FOCUSER +" INTEGER,"
			+ACTIVITY_MODLE +" TEXT,"
			+BANK_NAME +" TEXT,"
			+BANK_ID +" INTEGER,"
			+BANK_ICON_URL +" TEXT"
			+" )";
	
	/**
	 * Same eighteen-column layout, keyed by activity_id.
	 */
	public static final String ONLINE_ACTIVITY_INFO_TABLE_CREATE = 
			"CREATE TABLE IF NOT EXISTS "+ ONLINE_ACTIVITY_INFO_TABLE
			+" ("
			+ACTIVITY_ID +" INTEGER PRIMARY KEY,"
			+ACTIVITY_TITLE +" TEXT,"
			+ACTIVITY_DESC +" TEXT,"
			+ACTIVITY_RULE +" TEXT,"
			+ACTIVITY_COLLECTED +" INTEGER,"
			+ACTIVITY_TARGET +" TEXT,"
			+ACTIVITY_EXPIRETIME +" TEXT,"
			+ACTIVITY_STARTTIME +" TEXT,"
			+ACTIVITY_ENDTIME +" TEXT,"
			+ACTIVITY_PERIOD +" TEXT,"
			+ACTIVITY_LOCATION +" TEXT,"
			+ACTIVITY_IMGURL +" TEXT,"
			+ACTIVITY_STAR +" INTEGER," 
			+ACTIVITY_FOCUSER +" INTEGER,"
			+ACTIVITY_MODLE +" TEXT,"
			+BANK_NAME +" TEXT,"
			+BANK_ID +" INTEGER,"
			+BANK_ICON_URL +" TEXT"
			+" )";
	
	/**
	 * Same eighteen-column layout, keyed by activity_id.
	 */
	public static final String SHOPPING_ACTIVITY_INFO_TABLE_CREATE = 
			"CREATE TABLE IF NOT EXISTS "+ SHOPPING_ACTIVITY_INFO_TABLE
			+" ("
			+ACTIVITY_ID +" INTEGER PRIMARY KEY,"
			+ACTIVITY_TITLE +" TEXT,"
			+ACTIVITY_DESC +" TEXT,"
			+ACTIVITY_RULE +" TEXT,"
			+ACTIVITY_COLLECTED +" INTEGER,"
			+ACTIVITY_TARGET +" TEXT,"
			+ACTIVITY_EXPIRETIME +" TEXT,"
			+ACTIVITY_STARTTIME +" TEXT,"
			+ACTIVITY_ENDTIME +" TEXT,"
			+ACTIVITY_PERIOD +" TEXT,"
			+ACTIVITY_LOCATION +" TEXT,"
			+ACTIVITY_IMGURL +" TEXT,"
			+ACTIVITY_STAR +" INTEGER," 
			+ACTIVITY_FOCUSER +" INTEGER,"
			+ACTIVITY_MODLE +" TEXT,"
			+BANK_NAME +" TEXT,"
			+BANK_ID +" INTEGER,"
			+BANK_ICON_URL +" TEXT"
			+" )";

	/**
	 * Same eighteen-column layout, keyed by activity_id.
	 */
	public static final String FOOD_ACTIVITY_INFO_TABLE_CREATE = 
			"CREATE TABLE IF NOT EXISTS "+ FOOD_ACTIVITY_INFO_TABLE
			+" ("
			+ACTIVITY_ID +" INTEGER PRIMARY KEY,"
			+ACTIVITY_TITLE +" TEXT,"
			+ACTIVITY_DESC +" TEXT,"
			+ACTIVITY_RULE +" TEXT,"
			+ACTIVITY_COLLECTED +" INTEGER,"
			+ACTIVITY_TARGET +" TEXT,"
			+ACTIVITY_EXPIRETIME +" TEXT,"
			+ACTIVITY_STARTTIME +" TEXT,"
			+ACTIVITY_ENDTIME +" TEXT,"
			+ACTIVITY_PERIOD +" TEXT,"
			+ACTIVITY_LOCATION +" TEXT,"
			+ACTIVITY_IMGURL +" TEXT,"
			+ACTIVITY_STAR +" INTEGER," 
			+ACTIVITY_FOCUSER +" INTEGER,"
			+ACTIVITY_MODLE +" TEXT,"
			+BANK_NAME +" TEXT,"
			+BANK_ID +" INTEGER,"
			+BANK_ICON_URL +" TEXT"
			+" )";

	/**
	 * Same eighteen-column layout, keyed by activity_id.
	 */
	public static final String MOVIE_ACTIVITY_INFO_TABLE_CREATE = 
			"CREATE TABLE IF NOT EXISTS "+ MOVIE_ACTIVITY_INFO_TABLE
			+" ("
			+ACTIVITY_ID +" INTEGER PRIMARY KEY,"
			+ACTIVITY_TITLE +" TEXT,"
			+ACTIVITY_DESC +" TEXT,"
			+ACTIVITY_RULE +" TEXT,"
			+ACTIVITY_COLLECTED +" INTEGER,"
			+ACTIVITY_TARGET +" TEXT,"
			+ACTIVITY_EXPIRETIME +" TEXT,"
			+ACTIVITY_STARTTIME +" TEXT,"
			+ACTIVITY_ENDTIME +" TEXT,"
			+ACTIVITY_PERIOD +" TEXT,"
			+ACTIVITY_LOCATION +" TEXT,"
			+ACTIVITY_IMGURL +" TEXT,"
			+ACTIVITY_STAR +" INTEGER," 
			+ACTIVITY_FOCUSER +" INTEGER,"
			+ACTIVITY_MODLE +" TEXT,"
			+BANK_NAME +" TEXT,"
			+BANK_ID +" INTEGER,"
			+BANK_ICON_URL +" TEXT"
			+" )";

	/**
	 * Same eighteen-column layout, keyed by activity_id.
	 */
	public static final String BANK_ACTIVITY_INFO_TABLE_CREATE = 
			"CREATE TABLE IF NOT EXISTS "+ BANK_ACTIVITY_INFO_TABLE
			+" ("
			+ACTIVITY_ID +" INTEGER PRIMARY KEY,"
			+ACTIVITY_TITLE +" TEXT,"
			+ACTIVITY_DESC +" TEXT,"
			+ACTIVITY_RULE +" TEXT,"
			+ACTIVITY_COLLECTED +" INTEGER,"
			+ACTIVITY_TARGET +" TEXT,"
			+ACTIVITY_EXPIRETIME +" TEXT,"
			+ACTIVITY_STARTTIME +" TEXT,"
			+ACTIVITY_ENDTIME +" TEXT,"
			+ACTIVITY_PERIOD +" TEXT,"
			+ACTIVITY_LOCATION +" TEXT,"
			+ACTIVITY_IMGURL +" TEXT,"
			+ACTIVITY_STAR +" INTEGER," 
			+ACTIVITY_FOCUSER +" INTEGER,"
			+ACTIVITY_MODLE +" TEXT,"
			+BANK_NAME +" TEXT,"
			+BANK_ID +" INTEGER,"
			+BANK_ICON_URL +" TEXT"
			+" )";
	
	/**
	 * Six columns: store_id is the rowid alias, and consume and stars are integers. It shares no
	 * columns with the activity tables, so store rows cannot be written with activity column
	 * names.
	 */
	public static final String SHOP_STORE_INFO_TABLE_CREATE = 
			"CREATE TABLE IF NOT EXISTS "+ SHOP_STORE_INFO_TABLE
			+" ("
			+STORE_ID +" INTEGER PRIMARY KEY,"
			+STORE_TITLE +" TEXT,"
			+STORE_ICON +" TEXT,"
			+STORE_CONSUME +" INTEGER,"
			+STORE_STARS +" INTEGER," 
			+STORE_ADDRESS +" TEXT"
			+" )";
	
	/**
	 * Uses the same layout as the activity tables, so a row read from any of them can be copied
	 * here unchanged. activity_id as primary key allows at most one saved row per activity.
	 */
	public static final String FAVORITE_ACTIVITY_INFO_TABLE_CREATE = 
			"CREATE TABLE IF NOT EXISTS "+ FAVORITE_ACTIVITY_INFO_TABLE
			+" ("
			+ACTIVITY_ID +" INTEGER PRIMARY KEY,"
			+ACTIVITY_TITLE +" TEXT,"
			+ACTIVITY_DESC +" TEXT,"
			+ACTIVITY_RULE +" TEXT,"
			+ACTIVITY_COLLECTED +" INTEGER,"
			+ACTIVITY_TARGET +" TEXT,"
			+ACTIVITY_EXPIRETIME +" TEXT,"
			+ACTIVITY_STARTTIME +" TEXT,"
			+ACTIVITY_ENDTIME +" TEXT,"
			+ACTIVITY_PERIOD +" TEXT,"
			+ACTIVITY_LOCATION +" TEXT,"
			+ACTIVITY_IMGURL +" TEXT,"
			+ACTIVITY_STAR +" INTEGER," 
			+ACTIVITY_FOCUSER +" INTEGER,"
			+ACTIVITY_MODLE +" TEXT,"
			+BANK_NAME +" TEXT,"
			+BANK_ID +" INTEGER,"
			+BANK_ICON_URL +" TEXT"
			+" )";
	
	/**
	 * Same eighteen-column layout, keyed by activity_id.
	 */
	public static final String CITY_ACTIVITY_INFO_TABLE_CREATE = 
			"CREATE TABLE IF NOT EXISTS "+ CITY_ACTIVITY_INFO_TABLE
			+" ("
			+ACTIVITY_ID +" INTEGER PRIMARY KEY,"
			+ACTIVITY_TITLE +" TEXT,"
			+ACTIVITY_DESC +" TEXT,"
			+ACTIVITY_RULE +" TEXT,"
			+ACTIVITY_COLLECTED +" INTEGER,"
			+ACTIVITY_TARGET +" TEXT,"
			+ACTIVITY_EXPIRETIME +" TEXT,"
			+ACTIVITY_STARTTIME +" TEXT,"
			+ACTIVITY_ENDTIME +" TEXT,"
			+ACTIVITY_PERIOD +" TEXT,"
			+ACTIVITY_LOCATION +" TEXT,"
			+ACTIVITY_IMGURL +" TEXT,"
			+ACTIVITY_STAR +" INTEGER," 
			+ACTIVITY_FOCUSER +" INTEGER,"
			+ACTIVITY_MODLE +" TEXT,"
			+BANK_NAME +" TEXT,"
			+BANK_ID +" INTEGER,"
			+BANK_ICON_URL +" TEXT"
			+" )";
	/**
	 * The last of the twelve activity schemas, with the same eighteen columns and activity_id key.
	 */
	public static final String FINDER_ACTIVITY_INFO_TABLE_CREATE = 
			"CREATE TABLE IF NOT EXISTS "+ FINDER_ACTIVITY_INFO_TABLE
			+" ("
			+ACTIVITY_ID +" INTEGER PRIMARY KEY,"
			+ACTIVITY_TITLE +" TEXT,"
			+ACTIVITY_DESC +" TEXT,"
			+ACTIVITY_RULE +" TEXT,"
			+ACTIVITY_COLLECTED +" INTEGER,"
			+ACTIVITY_TARGET +" TEXT,"
			+ACTIVITY_EXPIRETIME +" TEXT,"
			+ACTIVITY_STARTTIME +" TEXT,"
			+ACTIVITY_ENDTIME +" TEXT,"
			+ACTIVITY_PERIOD +" TEXT,"
			+ACTIVITY_LOCATION +" TEXT,"
			+ACTIVITY_IMGURL +" TEXT,"
			+ACTIVITY_STAR +" INTEGER," 
			+ACTIVITY_FOCUSER +" INTEGER,"
			+ACTIVITY_MODLE +" TEXT,"
			+BANK_NAME +" TEXT,"
			+BANK_ID +" INTEGER,"
			+BANK_ICON_URL +" TEXT"
			+" )";
}
