/*
 * Wraps SQLite_DBHelper for one Context and shows the outcome of reads and inserts as Toast
 * messages, with a fresh helper built for each operation.
 */
package com.mirara.creditdiscount.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import com.mirara.creditdiscount.entity.DiscountActivityItem;

/*
 * Database操作辅助类，用于查询和插入数据库
 */
public class SQLite_Oper {

	private Context mContext;
	/*数据库表名*/
	private String mTableName;
	public SQLite_Oper(Context context,String tableName) {
		mContext = context;
		mTableName = tableName;
		
	}
	private void dataBaseOperGet(String tablenName,DiscountActivityItem discountActivity){
		SQLite_DBHelper mSQLite_database = new SQLite_DBHelper(mContext);
		Cursor mCursor = mSQLite_database.select(tablenName, null);
        // The loop only counts the rows in i; an empty table shows a short toast instead.
        if(mCursor.getCount()>0){
         	int i=0;
        	while(mCursor.moveToNext()){
        		i++;
            }
        }else{
    		Toast.makeText(mContext, "No user info in database", Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Calls insert counter times with the same ContentValues, so zero or a negative counter
	 * inserts nothing. Each call shows one long toast, chosen from insert's three outcomes:
	 * RECORD_EXISTS, -1 or a new rowid.
	 */
	private void dataBaseOperInsert(String tablenName,int counter){
		SQLite_DBHelper mSQLite_database = new SQLite_DBHelper(mContext);
        ContentValues mCV = new ContentValues();
        long j;
        for(int i=0;i<counter;i++){
        	j = mSQLite_database.insert(tablenName, mCV);       	
        	//RECORD_EXISTS表示记录已存在
        	if(j == SQLiteContant.RECORD_EXISTS){
        		Toast.makeText(mContext, "record exits", Toast.LENGTH_LONG).show();		 
        	} else{        		
	        	if(j!=-1){
	           		Toast.makeText(mContext, "Insert done", Toast.LENGTH_LONG).show();
	        	}else{
	        		Toast.makeText(mContext, "Insert failed", Toast.LENGTH_LONG).show();
	        	}
        	}
        }
	}
}
