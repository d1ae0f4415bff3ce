/*
 * Fills a list view inside a given root view with the shops of one discount activity.
 * setListViewAdapterWithData first prepares the list view, its click handler and the adapter's
 * resource ids, then posts {"id": activityId} with the saved token. Each element of the reply's
 * "list" array becomes a ShopStoreItem. A non-empty result is shown at a fixed height with the
 * title visible; an empty one collapses the list and hides the title. getShopDataLocal does the
 * same from a local SQLite table.
 */
package com.mirara.creditdiscount.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.activities.StoreActivity;
import com.mirara.creditdiscount.adapter.ImageShopstoreListAdapter;
import com.mirara.creditdiscount.database.SQLite_DBHelper;
import com.mirara.creditdiscount.entity.ShopStoreItem;
import com.mirara.creditdiscount.network.CommandManager;
import com.mirara.creditdiscount.views.InnerListView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function: using for show the store list information
 * 
 * 
 * 
 */
public class SetShopStoreList {

	private Context mContext;
	private View mView;
	private int mListViewId;

	private InnerListView mInnerListView;

	private int[] mResourceId;

	private int mActivityId;
	private String mTableName;

	/**
	 * Server items from every reply are appended here and never cleared, and row clicks index into
	 * this list.
	 */
	private ArrayList<ShopStoreItem> mShopStoreItemList;
	private ArrayList<ShopStoreItem> mShopStoreItemListLocal;

	public SetShopStoreList(Context context, View mView, int mListViewId, int mActivityId)
	{
		this.mContext = context;
		this.mView = mView;
		this.mActivityId = mActivityId;
		this.mListViewId = mListViewId;

		// Table that getShopDataLocal reads through SQLite_DBHelper.
		mTableName = "Shop_Store_info_table";

		mShopStoreItemList = new ArrayList<ShopStoreItem>();
	}

	public void setListViewAdapterWithData(String mAddress)
	{
		// Must run first, because the reply handler uses mInnerListView and mResourceId, which
		// this sets.
		setupListView();

		getShopDataFromServer(mAddress);
	}

	private void setShopTitleVisible(boolean flag)
	{
		TextView mTextView = (TextView) mView.findViewById(R.id.store_list_show);

		// INVISIBLE hides the title but keeps its space in the layout.
		if(!flag)
			mTextView.setVisibility(View.INVISIBLE);
		else
			mTextView.setVisibility(View.VISIBLE);
	}

	private void setupListView()
	{
		initResourceId();

		mInnerListView = (InnerListView) mView.findViewById(mListViewId);
		mInnerListView.setDividerHeight(0);

		mInnerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> mAdapterView, View view,
					int position, long id)
			{
				Intent mIntent = new Intent();

				// The row id is used as the index into the server list, not the local one.
				mIntent.putExtra("WebViewUrl", mShopStoreItemList.get((int) id).dianpingUrl);
				mIntent.setClass(mContext, StoreActivity.class);

				mContext.startActivity(mIntent);
			}
		});
	}

	private void getShopDataLocal()
	{
		SQLite_DBHelper mSQLite_database = new SQLite_DBHelper(mContext);

		mShopStoreItemListLocal = new ArrayList<ShopStoreItem>();

		mShopStoreItemListLocal = mSQLite_database.getAllItems(mTableName);
		int storeConuter = mShopStoreItemListLocal.size();

		if(storeConuter > 0)
		{
			setShopTitleVisible(true);
			showListView(mShopStoreItemListLocal);
		}
		else{
			// Height 0 collapses the list when the table is empty.
			setListViewHeight(mInnerListView,0);
			setShopTitleVisible(false);
		}
	}

	private void unpackData(JSONArray mJsonArray)
	{
		int storeCounter = mJsonArray.length();
		for(int i = 0; i < storeCounter; i++)
		{
			ShopStoreItem mShopStoreItem = new ShopStoreItem();

			// A missing or mistyped key stops filling at that field: earlier fields keep their
			// values, later ones stay at defaults, and the item is still added. For example, an
			// element without "star" keeps its address, icon and title but has star 0, consume 0
			// and a null dianpingUrl.
			setupShopStoreItem(i, mShopStoreItem, mJsonArray);

			mShopStoreItemList.add(mShopStoreItem);
		}

		if(storeCounter > 0)
		{
			setShopTitleVisible(true);
			showListView(mShopStoreItemList);
		}
		else{
			setListViewHeight(mInnerListView,0);
			setShopTitleVisible(false);
		}
	}

	private void setupShopStoreItem(int i, ShopStoreItem mShopStoreItem, JSONArray mJsonArray)
	{
		try {
			// The id field is not read from the reply and stays 0.
			mShopStoreItem.address = mJsonArray.getJSONObject(i).getString("address");
			mShopStoreItem.storeIcon = mJsonArray.getJSONObject(i).getString("image");
			mShopStoreItem.title = mJsonArray.getJSONObject(i).getString("name");
			mShopStoreItem.star = mJsonArray.getJSONObject(i).getInt("star");
			mShopStoreItem.consume = mJsonArray.getJSONObject(i).getInt("averagePrice");
			mShopStoreItem.dianpingUrl = mJsonArray.getJSONObject(i).getString("dianpingUrl");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showListView(ArrayList<ShopStoreItem> mItemList)
	{
		ImageShopstoreListAdapter mImageShopstoreListAdapter = 
				new ImageShopstoreListAdapter(mContext,mResourceId,mItemList);

		// Fixed height in pixels, whatever the item count.
		int height = 1170;
		setListViewHeight(mInnerListView,height);
		mInnerListView.setAdapter(mImageShopstoreListAdapter);
	}

	private void getShopDataFromServer(String mAddress)
	{
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The token is empty if no login has stored one.
		String locationAddress = mAddress + "?token=" + mSharedPreferences.getString("token", "");

		CommandManager listActivities = new CommandManager(mContext);

		try{
			JSONObject mActivitiesList = new JSONObject();

			mActivitiesList.put("id", mActivityId);

			StringEntity mEntity = new StringEntity(mActivitiesList.toString(),"utf-8");

			listActivities.post(locationAddress, mEntity,new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						// A reply without "list" is printed and leaves the list view as it was.
						JSONArray mJsonArray = response.getJSONArray("list");
						unpackData(mJsonArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode,Header[] headers,Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

			});

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 设置ListView的高度 .
	 * @param listView ListView容器
	 * @param height 高度
	 *
	 */  
	private void setListViewHeight(ListView listView, int height) {
		// The list view must already have layout params from its parent layout, since they are
		// changed in place.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height;
		listView.setLayoutParams(params);  

	}

	private void initResourceId()
	{
		// Eleven entries in fixed order: [0] is the row layout, [1] to [5] are the icon, title,
		// address, consume and star views, and [6] to [10] are the score images 1 to 5. The
		// adapter receives the array as is.
		mResourceId = new int[11];

		mResourceId[0] = R.layout.store_detail_item;

		mResourceId[1] = R.id.store_detail_item_icon;
		mResourceId[2] = R.id.store_detail_title;
		mResourceId[3] = R.id.store_detail_address;
		mResourceId[4] = R.id.store_detail_consume;
		mResourceId[5] = R.id.store_detail_star;

		mResourceId[6] = R.drawable.shop_score_1;
		mResourceId[7] = R.drawable.shop_score_2;
		mResourceId[8] = R.drawable.shop_score_3;
		mResourceId[9] = R.drawable.shop_score_4;
		mResourceId[10] = R.drawable.shop_score_5;
	}
}
