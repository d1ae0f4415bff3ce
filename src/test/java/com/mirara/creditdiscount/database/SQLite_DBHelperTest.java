/*
 * Checks SQLite_DBHelper.insert's return value for a new row and for a repeated one. It also
 * checks that every cursor opened by insert's select lookup is closed, by overriding select in an
 * anonymous subclass to record each cursor it returns.
 */
package com.mirara.creditdiscount.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The activity tables' helper that the lists cache their rows through. */
@RunWith(RobolectricTestRunner.class)
public class SQLite_DBHelperTest {

	@Test
	public void insertReportsANewOrKnownRowAndClosesTheCursorItLooksWith() {
		final List<Cursor> opened = new ArrayList<Cursor>();
		SQLite_DBHelper helper = new SQLite_DBHelper(RuntimeEnvironment.getApplication()) {
			@Override
			public Cursor select(String mTableName, String mPrimeryID) {
				Cursor cursor = super.select(mTableName, mPrimeryID);
				opened.add(cursor);
				return cursor;
			}
		};
		ContentValues row = new ContentValues();
		row.put("activity_id", 7);
		// On first insert the result equals the row's activity_id of 7.
		assertEquals(7L, helper.insert("Recom_Acitivity_info_table", row));
		// Inserting the same activity_id again must report the known-row value instead of 7.
		assertEquals(1048560L, helper.insert("Recom_Acitivity_info_table", row));
		// One select per insert, so exactly two cursors, and each must be closed once insert
		// returns.
		assertEquals(2, opened.size());
		for (Cursor cursor : opened) {
			assertTrue(cursor.isClosed());
		}
	}
}
