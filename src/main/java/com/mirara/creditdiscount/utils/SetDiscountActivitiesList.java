/*
 * Fills one list view with discount activity items tied to one SQLite table and one server
 * address. setListViewAdapterWithData drives the flow. setListViewAdapter binds the view, the item
 * layout ids and click handling. dataBaseOperGet may show cached rows from the table at once.
 * getDataFromServer then posts a JSON body whose paging fields come from startId and endId. A
 * successful response is parsed into mActivityItemlist, shown through a posted runnable, written
 * back to the table a second later, and its highest version is saved. Pull-to-refresh and
 * load-more reuse the same request, with flags that decide whether the batch goes on top or at the
 * end.
 */
package com.mirara.creditdiscount.utils;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.activities.CommercialActivity;
import com.mirara.creditdiscount.adapter.ImageActivityListLoaderAdapter;
import com.mirara.creditdiscount.database.SQLiteContant;
import com.mirara.creditdiscount.database.SQLite_DBHelper;
import com.mirara.creditdiscount.entity.DiscountActivityItem;
import com.mirara.creditdiscount.network.CommandManager;
import com.mirara.creditdiscount.views.InnerListView;
import com.mirara.creditdiscount.views.OuterScrollView;
import com.mirara.creditdiscount.views.PullListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one list view and one table name, and keeps the shown items, paging bounds
 * and request flags between the initial load and later pulls.
 */
public class SetDiscountActivitiesList {
	private Handler mHandler;
	private Context mContext;
	private View mView;
	private ListView mListView;
	private PullListView mPullListView;
	private Handler mPullHandler;
	/**
	 * Items parsed from server responses; it grows across refreshes and load-mores, and the whole
	 * list is what gets written to the table and indexed by clicks once localFlag is false.
	 */
	private ArrayList<DiscountActivityItem> mActivityItemlist;
	/**
	 * Rows read from the local table; clicks index into this list while localFlag is still true.
	 */
	private ArrayList<DiscountActivityItem> mActivityItemlistLocal;
	/**
	 * Decides whether setListViewAdapterWithData shows cached table rows before the server
	 * request.
	 */
	private boolean dbFlag;
	/**
	 * Highest "version" field seen in any parsed item; it only grows, and is stored under
	 * "MaxVersion".
	 */
	private int mMaxVersion;
	/**
	 * Twenty ints handed to the adapter: slot 0 is the item layout, slots 1 to 13 are view ids,
	 * slots 14 to 18 are drawables, and slot 19 is 1 for the favorite layout and 0 otherwise.
	 */
	private int[] resource;
	/* 用于getChannelData */
	private String[] bankName; // 银行名字
	private String[] bankIconUrl; // 银行图标
	private int[] activityId; // id
	private Runnable dataRunnable;
	private Handler showHandler;
	private Runnable showRunnable;
	private String mUrl;
	private String tmpUrl;
	/**
	 * Paging bounds: refresh asks for ids bigger than startId, load-more asks for ids below endId;
	 * endId starts at 0xFFFFFF so the first minimum taken against a real id replaces it.
	 */
	private int startId = 0;
	private int endId = 0xFFFFFF;
	private int bankId;
	/**
	 * Stays true until a non-empty server batch arrives, so clicks map to cached rows until then.
	 */
	private boolean localFlag;
	private int mListViewId;
	private int mScrollViewId;
	private int mLinearLayouId;
	private boolean mScrollFlag;
	private InnerListView mInnerListView;
	private String mTableName;
	/**
	 * Marks that loadingDialog is showing, so showListView and stopLoading dismiss it at most
	 * once.
	 */
	private boolean loadingFlag = false;
	private Dialog loadingDialog;
	private ImageView mImgView;
	/** The adapter over mActivityItemlist, once a server batch is shown. */
	private ImageActivityListLoaderAdapter mActivityAdapter;
	private boolean pullFlag;
	private boolean refreshFlag;
	private boolean moreFlag;
	/**
	 * Row count stored in the default SharedPreferences under the table name; it decides whether
	 * the table is cleared before the next write.
	 */
	private int totalCounter;
	/**
	 * Size of the last batch, local or from the server; dataBaseOperInsert compares it with
	 * totalCounter.
	 */
	private int eventCounter;
	
	String Tag = "MYDEBUG";
	
	/*
	 * 使用ID
	 */
	public SetDiscountActivitiesList(Context mContext, View view,
			int listViewId, String tmpTableName) {
		this.mContext = mContext;
		mListViewId = listViewId;
		mView = view;
		mTableName = tmpTableName;
		bankId = 0xFFFFFF;
		mMaxVersion = 0;
		eventCounter = 0;
		localFlag = true;
		mScrollFlag = false;
		pullFlag = false;
		refreshFlag = false;
		moreFlag = false;
		// tableSize uses mTableName as its key, so this read has to come after mTableName is
		// assigned above.
		totalCounter = tableSize(0,false);
		dbFlag = true;
		mActivityItemlist = new ArrayList<DiscountActivityItem>();
		
	}

	public SetDiscountActivitiesList(Context mContext, View view, int bankId,
			int listViewId, String tmpTableName) {
		this(mContext, view, listViewId,tmpTableName);
		this.bankId = bankId;
		//根据本地记录的表大小决定是否读取数据库
		if(totalCounter == 0){
			dbFlag = true;
		}else{
			dbFlag = false;
		}
	}
	
	/*
	 * scrollview listview
	 */
	private SetDiscountActivitiesList(Context mContext, View view,
			int listViewId, String tmpTableName, int scrollviewId){
		// Goes through the bank-id constructor with bank id 0, then sets dbFlag to true after it,
		// overriding that constructor's count check, and switches setListViewAdapter to the
		// scroll-view layout.
		this(mContext,view,0,listViewId,tmpTableName);
		mScrollViewId = scrollviewId;
		mScrollFlag = true;
		dbFlag = true;
	}
	
	public SetDiscountActivitiesList(Context mContext, View view,
			int listViewId, String tmpTableName, int scrollviewId, int linearId){
		this(mContext,view,listViewId,tmpTableName,scrollviewId);
		mLinearLayouId = linearId;
	}
	
	public void setListViewAdapterWithData(String url) {
		
		// Must run first: it sets tmpUrl, resource and mListView, which the cached display in
		// dataBaseOperGet and every later showListView rely on.
		setListViewAdapter(url);
		if(dbFlag){  //判断是否从数据库读取
			dataBaseOperGet(mTableName);
		}
		// Flag 0 marks the first load, so paged addresses ask for ids bigger than 0.
		getDataFromServer(url, 0);
		
	}

	public void showLoading() {
		// Builds a cancelable transparent dialog from the toast layout and sets loadingFlag so the
		// first list display or a failed request closes it.
		View loadingLayout = LayoutInflater.from(mContext).inflate(
				R.layout.discount_toast, null);
		LinearLayout layout = (LinearLayout) loadingLayout
				.findViewById(R.id.toast_layout_root);
		TextView mTextView = (TextView) loadingLayout
				.findViewById(R.id.toast_text);
		mTextView.setText("加载中，请稍候...");
		loadingDialog = new Dialog(mContext, R.style.TransparentDialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		loadingDialog.show();
		loadingFlag = true;
	}
/*
 * 显示ListView的内容
 */
	private void showListView(ArrayList<DiscountActivityItem> mActivityList, boolean flagLocal) {
		// Whichever list appears first, cached or from the server, closes the loading dialog.
		if (loadingFlag) {
			loadingDialog.dismiss();
			loadingFlag = false;
		}
		// During load-more the adapter of the server list is kept rather than replaced, and is told
		// of the rows added behind it.
		if(!moreFlag || mActivityAdapter == null){
		//有内容时隐藏空白提示图片
		if (mTableName.equals("Favorite_Acitivity_info_table")) {
			// Only the favorite and finder tables have an empty-state image to hide; other tables
			// skip this.
			mImgView = (ImageView) mView.findViewById(R.id.favorite_empty_id);
			mImgView.setVisibility(View.GONE);
		} else if (mTableName.equals("Finder_Acitivity_info_table")) {
			mImgView = (ImageView) mView.findViewById(R.id.finder_empty_id);
			mImgView.setVisibility(View.GONE);
		}
		// A new adapter per display; with the load-more guard above, only the first server display
		// or a refresh builds one again.
		ImageActivityListLoaderAdapter eventItemImg = new ImageActivityListLoaderAdapter(
				mContext, resource, mActivityList);
		/*
		 * ListView显示
		 */
		mListView.setAdapter(eventItemImg);
		// Only the adapter over the server list is kept, so a later load-more notifies it, while
		// the cached-rows adapter is simply replaced.
		if (flagLocal) {
			mActivityAdapter = eventItemImg;
		}
		}else{
			mActivityAdapter.notifyDataSetChanged();
		}
		if (flagLocal) {
			// flagLocal is true only when showRunnable calls this, so showHandler has already been
			// set by startShow.
			this.showHandler.removeCallbacks(showRunnable);
		}
	}

	private void getDataFromServer(String url, final int flag) {
		try {
			// Request body; it stays empty for the favorite and channel addresses and for any
			// address that matches none of the branches below.
			JSONObject mActivitiesList = new JSONObject();
			if (url != mContext.getString(R.string.favorite_address)
					&& url != mContext.getString(R.string.channel_address)) {
				if (url == mContext.getString(R.string.recommend_address)) {
					mUrl = url;
					// Flag 1 is a refresh asking for ids above startId, flag 2 is a load-more
					// asking for ids below endId, and anything else is a first load from id 0.
					if (flag == 1) {
						// 刷新
						mActivitiesList.put("id", startId);
						mActivitiesList.put("bigger", true);
					} else if (flag == 2) {
						// 加载更多
						mActivitiesList.put("id", endId);
						mActivitiesList.put("bigger", false);
					} else {
						// 第一次进入
						mActivitiesList.put("id", 0);
						mActivitiesList.put("bigger", true);
					}

				} else if (url.startsWith(mContext
						.getString(R.string.finder_address))) {
					// Composite finder urls have the form address+key+value, split into at most
					// three parts; for an address with no '+' in it, address+categoryId+5 gives
					// the parts [address, "categoryId", "5"] and the body gets categoryId 5 plus
					// the paging fields.
					String[] tmpStrArray = url.split("\\+", 3);
					if (tmpStrArray[1].equals("cityName")) { // url + cityName + city name
						mActivitiesList.put("city", tmpStrArray[2]);
						mUrl = tmpStrArray[0];
					} else if (tmpStrArray[1].equals("hotActivity")) { // url + hotActivity + city name
						// Hot activities go to their own address but send the city in the body
						// just like cityName.
						mUrl = mContext.getString(R.string.hot_activity_address);
						mActivitiesList.put("city", tmpStrArray[2]);
					} else if (tmpStrArray[1].equals("categoryId")) { // url + categoryId + Integer
						if (flag == 1) {
							// 刷新
							mActivitiesList.put("id", startId);
							mActivitiesList.put("bigger", true);
						} else if (flag == 2) {
							// 加载更多
							mActivitiesList.put("id", endId);
							mActivitiesList.put("bigger", false);
						} else {
							// 第一次进入
							mActivitiesList.put("id", 0);
							mActivitiesList.put("bigger", true);
						}
						mActivitiesList.put("categoryId",
								Integer.parseInt(tmpStrArray[2]));
						mUrl = tmpStrArray[0];
					} else { // url + brand_string + brandIds json array
						// Any other key means the third part is the text of a JSON array of brand
						// ids.
						JSONArray tmp = new JSONArray(tmpStrArray[2]);
						mActivitiesList.put("brandIds", tmp);
						mUrl = tmpStrArray[0];
					}
				}
			} else {
				mUrl = url;

			}
			Log.d(Tag, mActivitiesList.toString());

			// The JSON body is sent as UTF-8 text.
			StringEntity entity = new StringEntity(mActivitiesList.toString(),
					"utf-8");

			CommandManager listActivities = new CommandManager(mContext);
			SharedPreferences mSharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			// The token saved in the default preferences is appended as a query parameter, or an
			// empty token if none is stored.
			listActivities.post(mUrl + "?token="
					+ mSharedPreferences.getString("token", ""), entity,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// A failed request still closes the dialog and any pull indicator, so
							// the view does not stay in a loading state.
							stopLoading();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								// A batch is accepted only when the code is "00000" and the list
								// length equals the "total" field; otherwise a toast is shown and
								// loading stops.
								if (response.getJSONObject("responseCode")
										.getString("code").equals("00000")
										&& response.getJSONArray("list").length() == response.getInt("total")) {
									// The request completes asynchronously, so the flags set in
									// the pull runnables just after the call are already in place
									// here. getActivityData still reads pullFlag, so it is cleared
									// after it.
									if (pullFlag) {
										onLoad();
									}
									// mUrl, set above, picks the parser: the channel address fills
									// the parallel arrays, all others build activity items.
									if (mUrl.equalsIgnoreCase(mContext
											.getString(R.string.channel_address))) {
										getChannelData(response
												.getJSONArray("list"));
									} else {
										getActivityData(response
												.getJSONArray("list"));
									}
									pullFlag = false;
								} else {
									Toast.makeText(mContext,
											"no information from Server",
											Toast.LENGTH_LONG).show();
									stopLoading();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								stopLoading();
							}
						}
					});
		} catch (Exception e) {
			// Catches failures while building the request, such as a composite url with fewer than
			// three parts or a non-numeric category id; in that case no request is sent.
			e.printStackTrace();
		}
	}

	public void setListViewAdapter(String url) {
		// Kept for initResourceId and for the pull runnables, which repeat the request with this
		// same url.
		tmpUrl = url;
		// The dialog appears only when no rows are recorded for the table, and never for the
		// favorite or finder tables.
		if (totalCounter == 0 && !(mTableName.equals("Favorite_Acitivity_info_table")
				|| mTableName
						.equals("Finder_Acitivity_info_table"))) {
			showLoading();
		}
		// resource must be filled before any adapter is built from it.
		initResourceId();
		if(mScrollFlag){
			// In scroll mode the inner list gets the outer scroll view and the linear layout, and
			// is flagged when the outer view reaches its bottom.
			mInnerListView = (InnerListView) mView.findViewById(mListViewId);
			mInnerListView.setFocusable(false);
			OuterScrollView mScrollView = (OuterScrollView) mView
					.findViewById(mScrollViewId);
			mInnerListView.setParentScrollView(mScrollView);
			mScrollView.smoothScrollTo(0, 20);
			mScrollView
					.setBottomListener(new OuterScrollView.OnGetBottomListener() {
						@Override
						public void onBottom() {
							mInnerListView.setBottomFlag(true);
						}
					});
			LinearLayout mLinearLayout = (LinearLayout) mView.findViewById(mLinearLayouId);
			mInnerListView.setLinearLayoutView(mLinearLayout);
			mListView = mInnerListView;
		}else{
			mListView = (ListView) mView.findViewById(mListViewId);
		}
		
		/*
		 * for pull ListView
		 * */
		if(url.startsWith(mContext.getString(R.string.finder_address)
				+ "+categoryId") || url.startsWith(mContext.getString(R.string.recommend_address))){
			setPullView();
		}
		mListView.setDividerHeight(0);
		// The row id is used as the index into whichever list localFlag selects; the extra key
		// "talbeName" must match what CommercialActivity reads.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				Intent mIntent = new Intent();
				if(localFlag){
					mIntent.putExtra("ActivityId",
							mActivityItemlistLocal.get((int) id).id);
				}else{
					mIntent.putExtra("ActivityId",
							mActivityItemlist.get((int) id).id);
				}
				mIntent.putExtra("talbeName", mTableName);
				mIntent.setClass(mContext, CommercialActivity.class);
				mContext.startActivity(mIntent);
			}
		});
		
		// Returning false leaves every touch for the list's own handling.
		mListView.setOnTouchListener(new View.OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                return false; 
            } 
         }); 
	}

	/*
	 * 将数据从数据库取出
	 */
	private void dataBaseOperGet(String tablenName) {
		SQLite_DBHelper mSQLite_database = new SQLite_DBHelper(mContext);
		mActivityItemlistLocal = new ArrayList<DiscountActivityItem>();
		// The helper's query result replaces the empty list created just above.
		mActivityItemlistLocal = mSQLite_database.query(tablenName);
		eventCounter = mActivityItemlistLocal.size();
		// An empty table shows nothing and leaves startId at 0 and endId at 0xFFFFFF.
		if(eventCounter > 0){
		showListView(mActivityItemlistLocal, false);
		/* 获取更新的起始点数据   */
		startId = mActivityItemlistLocal.get(0).id;
		endId = mActivityItemlistLocal.get(mActivityItemlistLocal.size() - 1).id;
		System.out.println(tablenName + ": startId is: " + startId 
				+" endId is: " + endId);
		}
	}
	private void setupDiscountActivityItem(int j,DiscountActivityItem mActivityItem,JSONArray bankList){
		// Each field is read from item j of the array; a missing key throws, is logged, and leaves
		// the item partly filled, and the caller still adds it to the list.
		try {
			mActivityItem.bankName = bankList
					.getJSONObject(j).getJSONObject("brand").getString("name");
			mActivityItem.bankIconUrl = bankList.getJSONObject(j)
					.getJSONObject("brand").getString("icon");
			mActivityItem.bankId = bankList.getJSONObject(j)
					.getJSONObject("brand").getInt("id");
			mActivityItem.startTime = bankList.getJSONObject(j).getString(
					"startTime");
			mActivityItem.endTime = bankList.getJSONObject(j).getString(
					"endTime");
			// expireTime starts as the raw end time and is turned into a label below.
			mActivityItem.expireTime = bankList.getJSONObject(j).getString(
					"endTime");
			mActivityItem.star = bankList.getJSONObject(j).getInt(
					"star");
			mActivityItem.id = bankList.getJSONObject(j).getInt("id");
			mActivityItem.imgUrl = bankList.getJSONObject(j).getString(
					"image");
			mActivityItem.score = bankList.getJSONObject(j).getInt("score");
			mActivityItem.model = bankList.getJSONObject(j)
					.getJSONArray("mode").toString();
			mActivityItem.title = bankList.getJSONObject(j).getString("title");
			mActivityItem.desc = bankList.getJSONObject(j).getString("desc");
			mActivityItem.rule = bankList.getJSONObject(j).getString("rule");
			mActivityItem.target = bankList.getJSONObject(j)
					.getString("target");
			mActivityItem.discountperiod = bankList.getJSONObject(j)
					.getJSONArray("discountWeek").toString();
			mActivityItem.province = bankList.getJSONObject(j)
					.getString("province");
			if (bankList.getJSONObject(j).getInt("version") > mMaxVersion) {
				mMaxVersion = bankList.getJSONObject(j).getInt("version");
			}

			// dateDiff truncates whole days and adds one: an end time 2.5 days ahead gives 2 + 1 =
			// 3, shown as "3天"; 0.5 days past gives -1, shown as "已过期"; a time that does not parse
			// gives null, shown as "长期有效".
			Date mDate = String2Date(mActivityItem.expireTime);
			Date localDate = new Date();
			if (mDate != null) {
				if (dateDiff(localDate, mDate) > 0) {
					mActivityItem.expireTime = Integer.toString(dateDiff(
							localDate, mDate)) + "天";
				} else {
					mActivityItem.expireTime = "已过期";
				}
			} else {
				mActivityItem.expireTime = "长期有效";
			}
			/*
			 * add colleted judging
			 */

			if (bankList.getJSONObject(j).getBoolean("collected")) {
				mActivityItem.collected = 1;
				System.out.print("id:" + bankList.getJSONObject(j).getInt("id")
						+ "colleted : "
						+ bankList.getJSONObject(j).getBoolean("collected"));
			} else {
				mActivityItem.collected = 0;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/*
	 * get discount activity info
	 */
	private void getActivityData(JSONArray bankList) {
		/*
		 *  get discount activity items
		 */		
		eventCounter = bankList.length();
		// Load-more appends the batch in server order; refresh walks it backwards, inserting each
		// at index 0, so a batch of ids [7,6,5] ends on top as [7,6,5]. A pull with neither flag
		// adds nothing.
		if(pullFlag){
			if(moreFlag){
				for (int j = 0; j < eventCounter; j++) {
					DiscountActivityItem mActivityItem = new DiscountActivityItem();
					setupDiscountActivityItem(j, mActivityItem, bankList);
					mActivityItemlist.add(mActivityItemlist.size(), mActivityItem);
				}
			}else if (refreshFlag){
				for (int j = eventCounter - 1; j >=0 ; j--) {
					DiscountActivityItem mActivityItem = new DiscountActivityItem();
					setupDiscountActivityItem(j, mActivityItem, bankList);
					mActivityItemlist.add(0, mActivityItem);
				}
			}
		}else{
			for (int j = 0; j < eventCounter; j++) {
				DiscountActivityItem mActivityItem = new DiscountActivityItem();
				setupDiscountActivityItem(j, mActivityItem, bankList);
				mActivityItemlist.add(mActivityItem);
			}
		}
		
		// An empty batch changes nothing: no table write, no redisplay, and localFlag keeps its
		// value.
		if(eventCounter > 0){
			localFlag = false;
			startDB();
			startShow();
			/*
			 *  store max version in store
			 */
			storeMaxVersion();
		}
	}

	private void initResourceId() {
		resource = new int[20];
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
		// The favorite address swaps in its own layout and the ids in slots 0 to 4, and sets slot
		// 19 to 1 to signal that layout to the adapter.
		if (tmpUrl == mContext.getString(R.string.favorite_address)) {
			resource[19] = 1;
			resource[1] = R.id.favorite_item_bank_icon;
			resource[0] = R.layout.favorite_activity_item;
			resource[2] = R.id.favorite_item_bank_name;
			resource[3] = R.id.favorite_item_title;
			resource[4] = R.id.favorite_item_expiretime;
		} else {
			resource[19] = 0;
		}

	}

	/*
	 * 将内容再存入数据库中
	 */

	private void startDB() {
		mHandler = new Handler();
		dataRunnable = new Runnable() {
			@Override
			public void run() {
				dataBaseOperInsert(mTableName);
			}
		};
		// The table write runs one second later on this thread's looper, after the list has been
		// shown.
		mHandler.postDelayed(dataRunnable, 1000);
	}

	/*
	 * 进行ListView的显示
	 */
	private void startShow() {
		showHandler = new Handler();
		showRunnable = new Runnable() {

			@Override
			public void run() {
				showListView(mActivityItemlist, true);
			}
		};
		// Display is posted rather than run inline; showListView removes this runnable once it has
		// run.
		showHandler.post(showRunnable);
	}

	private void getChannelData(JSONArray bankList) {
		try {
			// Fills three parallel arrays, so index j in each describes channel item j.
			eventCounter = bankList.length();
			bankName = new String[eventCounter];
			bankIconUrl = new String[eventCounter];
			activityId = new int[eventCounter];
			for (int j = 0; j < eventCounter; j++) {
				bankName[j] = bankList.getJSONObject(j).getString("name");
				bankIconUrl[j] = bankList.getJSONObject(j).getString("icon");
				activityId[j] = bankList.getJSONObject(j).getInt("id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void dataBaseOperInsert(String tableName) {
		SQLite_DBHelper mSQLite_database = new SQLite_DBHelper(mContext);
		// When the stored count is no larger than this batch, for example 0 on the very first load
		// with a batch of 20, the table is emptied and 20 is stored; a later refresh of 3 rows
		// keeps the 20 rows and upserts.
		if(totalCounter <= eventCounter){
			//delete all database
			int deletedNumber = mSQLite_database.deleteAll(tableName);
			System.out.println(tableName + ": deletedNumber is:" + deletedNumber);
			//reset stored table size
			totalCounter = eventCounter;
			tableSize(totalCounter,true);
		}
		
		/*
		 * set up startId and endId for the next loading from server
		 */
		startId = startId > mActivityItemlist.get(0).id ? startId : mActivityItemlist
				.get(0).id;
		endId = endId < mActivityItemlist.get(mActivityItemlist.size() - 1).id ? endId
				: mActivityItemlist.get(mActivityItemlist.size() - 1).id;
		// One ContentValues is reused; every put overwrites the same keys, so each row writes the
		// full set of columns for the current item.
		ContentValues mCV = new ContentValues();
		for (int i = 0; i < mActivityItemlist.size(); i++) {
			mCV.put("bank_name", mActivityItemlist.get(i).bankName);
			mCV.put("bank_id", mActivityItemlist.get(i).bankId);
			mCV.put("bank_icon_url", mActivityItemlist.get(i).bankIconUrl);
			mCV.put("activity_id", mActivityItemlist.get(i).id);
			mCV.put("activity_title", mActivityItemlist.get(i).title);
			mCV.put("activity_rule", mActivityItemlist.get(i).rule);
			mCV.put("activity_desc", mActivityItemlist.get(i).desc);
			mCV.put("activity_target", mActivityItemlist.get(i).target);
			mCV.put("activity_collected", mActivityItemlist.get(i).collected);
			mCV.put("activity_expiretime", mActivityItemlist.get(i).expireTime);
			mCV.put("activity_starttime", mActivityItemlist.get(i).startTime);
			mCV.put("activity_endtime", mActivityItemlist.get(i).endTime);
			mCV.put("activity_period", mActivityItemlist.get(i).discountperiod);
			mCV.put("activity_location", mActivityItemlist.get(i).province);
			mCV.put("activity_img_url", mActivityItemlist.get(i).imgUrl);
			mCV.put("activity_focuser", mActivityItemlist.get(i).score);
			mCV.put("activity_star", mActivityItemlist.get(i).star);
			mCV.put("activity_model", mActivityItemlist.get(i).model);
			// The whole list is written, not just the new batch; a row already present is updated
			// by its activity id instead.
			if(mSQLite_database.insert(tableName, mCV) == SQLiteContant.RECORD_EXISTS){
				mSQLite_database.update(mTableName, Integer.toString(mActivityItemlist.get(i).id), mCV);
			}
		}
		mHandler.removeCallbacks(dataRunnable);
	}

	// String转为Date
	private Date String2Date(String mString) {
		// Expects "yyyy-MM-dd HH:mm:ss"; any parse failure is swallowed and returns null.
		SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		Date date = null;
		try {
			date = sim.parse(mString);
		} catch (Exception ex) {

		}
		return date;
	}

	// calculate the date difference
	private int dateDiff(Date fromDate, Date toDate) {
		// Millisecond difference divided by one day, truncated, made absolute, plus one; the sign
		// is then restored from the raw difference.
		int iResult = (int) Math.abs((((toDate.getTime() - fromDate.getTime()) / (1000 * 60 * 60 * 24)))) + 1;
		if ((toDate.getTime() - fromDate.getTime()) < 0) {
			iResult = -1 * iResult;
		}
		return iResult;
	}
	
	/*
	 * set pull list view
	 */
	private void setPullView(){
		mPullListView = (PullListView) mView.findViewById(mListViewId);
		mPullListView.setPullLoadEnable(true);
		// Both callbacks wait two seconds, then send the request and set the flags; the response
		// arrives asynchronously, so onSuccess sees these flags.
		mPullListView.setXListViewListener(new PullListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				mPullHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getDataFromServer(tmpUrl, 1);
						pullFlag = true;
						refreshFlag = true;
						moreFlag = false;
					}
				}, 2000);
			}

			@Override
			public void onLoadMore() {
				mPullHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getDataFromServer(tmpUrl, 2);
						pullFlag = true;
						moreFlag = true;
						refreshFlag = false;
					}
				}, 2000);
			}

		});
		// The listener callbacks post through mPullHandler, which is assigned here.
		mPullHandler = new Handler();
	}
	
	
	private void storeMaxVersion(){
		/*
		 * store max version in store
		 */
		SharedPreferences mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		// commit writes synchronously, before the method returns.
		mEditor.putInt("MaxVersion", mMaxVersion);
		mEditor.commit();
	}
	
	/**
	 * With flag true it stores value under the table name and returns it; with flag false it
	 * ignores value and returns the stored count, defaulting to 0.
	 */
	private int tableSize(int value,boolean flag){
		int Counter = value;
		SharedPreferences mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		if(flag){
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putInt(mTableName, Counter);
			mEditor.commit();
		}else{
			Counter = mSharedPreferences.getInt(mTableName, 0);
		}
		return Counter;		
	}
	
	
	/**
	 * Ends the loading dialog and the pull indicators when a request brings no batch to show.
	 */
	private void stopLoading() {
		if (loadingFlag) {
			loadingDialog.dismiss();
			loadingFlag = false;
		}
		// pullFlag is set only by the pull runnables, so onLoad runs only after setPullView has
		// assigned mPullListView.
		if (pullFlag) {
			onLoad();
			pullFlag = false;
		}
	}

	private void onLoad() {
		// Ends both indicators, since this method does not track whether a refresh or a load-more
		// was running, and stamps the refresh time as the local date string.
		mPullListView.stopRefresh();
		mPullListView.stopLoadMore();
		mPullListView.setRefreshTime(new Date().toLocaleString());
	}
}
