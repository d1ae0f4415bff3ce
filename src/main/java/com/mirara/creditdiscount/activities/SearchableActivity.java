package com.mirara.creditdiscount.activities;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.adapter.ImageActivityListLoaderAdapter;
import com.mirara.creditdiscount.database.SQLiteContant;
import com.mirara.creditdiscount.database.SQLite_DBHelper;
import com.mirara.creditdiscount.entity.DiscountActivityItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Search results of the finder's SearchView: the cached activities whose title holds the query.
 * The layout "search" holds search_title and the list (android:id/list).
 */
public class SearchableActivity extends ListActivity
{
	/** Every cached activity table, in the order they are searched. */
	private static final String[] TABLES = {
		SQLiteContant.RECOMM_ACTIVITY_INFO_TABLE,
		SQLiteContant.FINDER_ACTIVITY_INFO_TABLE,
		SQLiteContant.FAVORITE_ACTIVITY_INFO_TABLE,
		SQLiteContant.BANK_ACTIVITY_INFO_TABLE,
		SQLiteContant.FOOD_ACTIVITY_INFO_TABLE,
		SQLiteContant.MOVIE_ACTIVITY_INFO_TABLE,
		SQLiteContant.SHOPPING_ACTIVITY_INFO_TABLE,
		SQLiteContant.TRAVEL_ACTIVITY_INFO_TABLE,
		SQLiteContant.INSTALMENT_ACTIVITY_INFO_TABLE,
		SQLiteContant.ONLINE_ACTIVITY_INFO_TABLE,
		SQLiteContant.BILL_ACTIVITY_INFO_TABLE,
		SQLiteContant.CITY_ACTIVITY_INFO_TABLE
	};

	private TextView mTextView;
	private ArrayList<DiscountActivityItem> mResultList = new ArrayList<DiscountActivityItem>();
	/** The table each result was found in, at the same index; the detail screen reads that row. */
	private ArrayList<String> mResultTables = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		Intent mIntent = getIntent();
		if (Intent.ACTION_SEARCH.equals(mIntent.getAction()))
		{
			// FinderTab puts the query in "QueryCom"; the system search puts it in QUERY.
			String query = mIntent.getStringExtra("QueryCom");
			if (query == null)
			{
				query = mIntent.getStringExtra(SearchManager.QUERY);
			}
			doSearch(query == null ? "" : query.trim());
		}
	}

	private void doSearch(String query)
	{
		mTextView = (TextView)findViewById(R.id.search_title);
		mTextView.setText(query);

		if (query.length() > 0)
		{
			queryActivities(query);
		}

		ImageActivityListLoaderAdapter adapter = new ImageActivityListLoaderAdapter(this,
				initResourceId(), mResultList);
		getListView().setDividerHeight(0);
		setListAdapter(adapter);
	}

	/**
	 * Looks up the query in the titles of every cached table, newest activity first. An activity
	 * cached in several tables is listed once, from the first table that holds it.
	 */
	private void queryActivities(String query)
	{
		Set<Integer> foundIds = new HashSet<Integer>();
		SQLite_DBHelper mSQLite_database = new SQLite_DBHelper(this);
		for (String table : TABLES)
		{
			for (DiscountActivityItem item : mSQLite_database.query(table))
			{
				if (item.title != null && item.title.contains(query) && foundIds.add(item.id))
				{
					mResultList.add(item);
					mResultTables.add(table);
				}
			}
		}
	}

	/**
	 * The same slots as SetDiscountActivitiesList uses for a plain (non-favourite) list.
	 */
	private int[] initResourceId()
	{
		int[] resource = new int[20];
		resource[0] = R.layout.discount_activities_item;
		resource[1] = R.id.recomm_event_img;
		resource[2] = R.id.recomm_bank_name;
		resource[3] = R.id.recomm_expire_time;
		resource[4] = R.id.recomm_focus_counter;
		resource[5] = R.id.recomm_bank_icon;
		resource[6] = R.id.recomm_focus_counter_icon;
		resource[7] = R.id.activity_icon_tag_1;
		resource[8] = R.id.activity_icon_tag_2;
		resource[9] = R.id.activity_icon_tag_3;
		resource[10] = R.id.activity_icon_tag_4;
		resource[11] = R.id.activity_icon_tag_5;
		resource[12] = R.id.activity_icon_tag_6;
		resource[13] = R.id.activity_icon_tag_7;
		resource[14] = R.drawable.acitivity_1;
		resource[15] = R.drawable.acitivity_2;
		resource[16] = R.drawable.acitivity_3;
		resource[17] = R.drawable.acitivity_4;
		resource[18] = R.drawable.acitivity_5;
		resource[19] = 0;
		return resource;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The adapter's id is the position, so it indexes the result lists.
		Intent mIntent = new Intent();
		mIntent.putExtra("ActivityId", mResultList.get((int) id).id);
		mIntent.putExtra("talbeName", mResultTables.get((int) id));
		mIntent.setClass(this, CommercialActivity.class);
		startActivity(mIntent);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("搜索");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("搜索");
		MobclickAgent.onPause(this);
	}
}
