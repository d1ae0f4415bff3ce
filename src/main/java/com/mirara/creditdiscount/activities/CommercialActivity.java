/*
 * Shows the detail page for one discount activity. setupView reads the row with the intent's id
 * from the given local table and fills in the title, description, dates, weekdays, card target and
 * region, while setUpImage and SetShopStoreList load the images and the store list. Tapping the
 * star flips favoriteFlag and posts the id to the favorite endpoint. The server's "collected"
 * reply is then written to SQLite, and the shared "FavoriteListChanged" preference is raised so
 * the favorites tab can reload. The description view toggles between the description and rule
 * texts, and share hands the title, bank name and image URL to WXShareActivity.
 */
package com.mirara.creditdiscount.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.database.SQLite_DBHelper;
import com.mirara.creditdiscount.entity.DiscountActivityItem;
import com.mirara.creditdiscount.network.CommandManager;
import com.mirara.creditdiscount.network.DownloadManager;
import com.mirara.creditdiscount.utils.SetShopStoreList;
import com.mirara.creditdiscount.views.InnerListView;
import com.mirara.creditdiscount.views.OuterScrollView;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommercialActivity extends Activity
{
	/**
	 * Row id and table name taken from the launching intent; mId also keys the store list, the
	 * share extras and the stored favorite update.
	 */
	private int     mId;
	private String  mTableName;
	private TextView mTextView1;
	private TextView mTextView2;
	private TextView mTextView3;
	private TextView mTextView4;
	private TextView mTextView5;
	private TextView mTextView6;
	private ImageView mImageView;
	private ImageView shareImgView;
	private ImageView favoriteImg;
	private InnerListView   mListView;
	private ImageView      mExpand;
	/**
	 * Both texts are kept so expandClickImpl can swap them into mTextView2; mExpandFlag is true
	 * while the rule text is showing.
	 */
	private String    mRule;
	private String    mDescriptions;
	private int eventCounter =10;
	private boolean   mExpandFlag   = false;	
	/**
	 * Mirrors the star icon: set from activity_collected on load and flipped on each tap before
	 * the server replies.
	 */
	private boolean   favoriteFlag   = false;
	
	private String mTitle;
	private String mBankName;
	private String mImgUrl;
	
	String Tag = "MYDEBUG";
	
    protected void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.commercial_detail);
      
      // The extras must carry both "ActivityId" and "talbeName", since getExtras() is dereferenced
      // directly.
      mId        = getIntent().getExtras().getInt("ActivityId");
      mTableName = getIntent().getExtras().getString("talbeName");  
      
      // setupView must run before setExpandClick, because it assigns mTextView2, which
      // setExpandClick attaches a click listener to.
      setupView(mId, mTableName); 
      
  	  setListViewAdapterLocal();
      
      setBackClick();
      
      setupShare();
      
      setExpandClick();
    }

	/**
	 * Only the first cursor row is used; if no row matches, item keeps whatever
	 * DiscountActivityItem's constructor set, and those values reach the views unchanged.
	 */
	private void setupView(int id, String tableName)
	{
		SQLite_DBHelper mSQLite_database = new SQLite_DBHelper(this);
		
		Cursor mCursor = mSQLite_database.select(tableName, Integer.toString(id));
		
		DiscountActivityItem item = new DiscountActivityItem();
		
		if (mCursor.getCount() > 0 && mCursor.moveToNext()) 
		{
			item.title       = mCursor.getString(mCursor.getColumnIndex("activity_title"));
			mTitle  = item.title;
			item.rule        = mCursor.getString(mCursor.getColumnIndex("activity_rule"));
			item.desc        = mCursor.getString(mCursor.getColumnIndex("activity_desc"));
			item.rule        = mCursor.getString(mCursor.getColumnIndex("activity_rule"));
			item.bankName    = mCursor.getString(mCursor.getColumnIndex("bank_name"));
			mBankName = item.bankName;
			item.bankIconUrl = mCursor.getString(mCursor.getColumnIndex("bank_icon_url"));
			item.imgUrl      = mCursor.getString(mCursor.getColumnIndex("activity_img_url"));
			mImgUrl = item.imgUrl;
			item.startTime   = mCursor.getString(mCursor.getColumnIndex("activity_starttime"));
			item.endTime     = mCursor.getString(mCursor.getColumnIndex("activity_endtime"));
			item.province    = mCursor.getString(mCursor.getColumnIndex("activity_location"));
			item.collected   = mCursor.getInt(mCursor.getColumnIndex("activity_collected"));
			item.target      = mCursor.getString(mCursor.getColumnIndex("activity_target"));
			item.discountperiod    = mCursor.getString(mCursor.getColumnIndex("activity_period"));
		}
		// Cursor and helper are closed before any view work, since everything needed has been
		// copied into item.
		mCursor.close();		
		mSQLite_database.close();
		
		// Installs the star's click listener; the initial star state is set further down from
		// item.collected.
		updateFavorite(id);		
		
		setUpImage(item.imgUrl, item.bankIconUrl);
		
		mTextView1 = (TextView)findViewById(R.id.bank_title);
		mTextView1.setText(item.title);
		
		mRule = item.rule;
		mTextView2 = (TextView)findViewById(R.id.commercial_store_descriptions);
		mTextView2.setText(item.desc);
		mDescriptions = item.desc;
		
	    mTextView3 = (TextView)findViewById(R.id.bank_list_time);
		mTextView3.setText(getDateExpireTime(item.startTime,item.endTime));
		
		mTextView4 = (TextView)findViewById(R.id.bank_list_period);
		mTextView4.setText(getDiscountPeroid(item.discountperiod));
		
		mTextView5 = (TextView)findViewById(R.id.bank_list_card);
		mTextView5.setText(item.target);
		
		mTextView6 = (TextView)findViewById(R.id.bank_list_city);
		mTextView6.setText(getProvince(item.province));
		
		// Only a collected value of 1 turns the star on; any other value leaves the layout's icon
		// and favoriteFlag false.
		ImageView tmpImg = (ImageView)findViewById(R.id.star_icon);
		if (item.collected == 1)
		{
			tmpImg.setImageResource(R.drawable.favorite_on);
			favoriteFlag = true;
		}
	}
	
	/**
	 * Starts two separate downloads, each through its own DownloadManager: the activity picture
	 * into commercial_detail_icon and the bank icon into bank_icon.
	 */
	private void setUpImage(String urlStr, String iconStr)
	{
		ImageView tmpImg = (ImageView)findViewById(R.id.commercial_detail_icon);
		
		DownloadManager imgDownload = new DownloadManager(urlStr, tmpImg, false);
		imgDownload.downloadSingleImage();
		   
		ImageView tmpImg1 = (ImageView)findViewById(R.id.bank_icon);
		
		DownloadManager imgDownload1 = new DownloadManager(iconStr, tmpImg1, false);
		imgDownload1.downloadSingleImage();
	}	

	/**
	 * Gives SetShopStoreList the store-list URL, the scroll view and the list id, and it fills the
	 * commercial_detail list for mId.
	 */
	private void setListViewAdapter()
	{
		String urlString = getString(R.string.shop_store_address);
		View view = findViewById(R.id.comm_detail_scrollview);
		
		SetShopStoreList mSetShopStoreList = new SetShopStoreList(this,view,R.id.commercial_detail, mId);		
		
		mSetShopStoreList.setListViewAdapterWithData(urlString);			
	}
	
	/**
	 * Nests the store list inside the outer scroll view. When the OuterScrollView reports reaching
	 * its bottom, the list's bottom flag is set, and the list gets the scroll view as its parent.
	 */
	private void setListViewAdapterLocal()
	{
		setListViewAdapter();
		mListView = (InnerListView)findViewById(R.id.commercial_detail);
		mListView.setDividerHeight(0);
		mListView.setFocusable(false);
		
		OuterScrollView mScrollView = (OuterScrollView)findViewById(R.id.comm_detail_scrollview);
		// Starts the page scrolled to a y offset of 20 pixels.
		mScrollView.smoothScrollTo(0, 20);
		mScrollView.setBottomListener
		(
			new OuterScrollView.OnGetBottomListener()
			{
				@Override
				public void onBottom() 
				{
					mListView.setBottomFlag(true);
				}
			}
		);
		
		mListView.setParentScrollView(mScrollView);
	}

    private void setBackClick()
	{
		mImageView = (ImageView)findViewById(R.id.commercial_detail_back);
		mImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{				
				// Shows the pressed icon, then closes the page.
				mImageView.setImageResource(R.drawable.back_icon_pressed);
				finish();
			}
		}
		);
	}

	private void setupShare()
	{
           shareImgView = (ImageView)findViewById(R.id.commercial_detail_share);
           shareImgView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					shareImgView.setImageResource(R.drawable.share_icon_on);
					
					Intent mIntent = new Intent(CommercialActivity.this, WXShareActivity.class);
			    	
			    	mIntent.putExtra("ShareId", mId);
			    	mIntent.putExtra("ShareTitle", mTitle);
			    	mIntent.putExtra("ShareBankName", mBankName);
			    	mIntent.putExtra("ShareImg", mImgUrl); 
			    	
				    startActivity(mIntent);
				    
				    // The detail page finishes after starting the share screen, so leaving the
				    // share screen does not return here.
				    finish();
				}
			}
		    );
	}
    
    /**
     * activityId is copied into a final local so the anonymous listener can read it. Each tap
     * flips the icon and favoriteFlag at once, then sends the request; the local database changes
     * only when the server answers.
     */
    private void updateFavorite(int id)
    {
    	final int activityId = id;
    	
    	favoriteImg = (ImageView)findViewById(R.id.star_icon);
    	favoriteImg.setOnClickListener(new View.OnClickListener()
    	{
			public void onClick(View v)
			{			
		         if (!favoriteFlag)
		         {
		        	 favoriteImg.setImageResource(R.drawable.favorite_on);		        	 
		        	 favoriteFlag = true;		        	
		         }
		         else
		         {
		        	 favoriteImg.setImageResource(R.drawable.bank_star);		        	 
		        	 favoriteFlag = false;		        
		         }
		         
		         // favoriteFlag is already the new state here, but only the id goes into the
		         // request body.
		         sendChannelUpdate2Server(activityId, favoriteFlag);
			}
		});
    }
    
    /**
     * Stores the server's collected state. Unfavoriting also deletes the row from
     * Favorite_Acitivity_info_table and lowers the stored count by one, never below zero;
     * favoriting only sets activity_collected to 1.
     */
    private void updataDataBase(boolean flag, int id)
    {
    	SQLite_DBHelper mSQLite_database = new SQLite_DBHelper(this);
    	ContentValues mCV = new ContentValues();
    	
    	if (flag) 
    	{
    		mCV.put("activity_collected", 1);
    	}
    	else
    	{
    		mCV.put("activity_collected", 0);
    		mSQLite_database.delete("Favorite_Acitivity_info_table", Integer.toString(id));
    		
    		// the stored favorite count is kept under the table name
    		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    		int size = mSharedPreferences.getInt("Favorite_Acitivity_info_table", 0);
    		if (size > 0)
    		{
    			--size;
    			SharedPreferences.Editor mEditor = mSharedPreferences.edit();           
            	mEditor.putInt("Favorite_Acitivity_info_table", size);
            	mEditor.commit(); 
    		}
    	}
    	
        // Runs in both branches and writes the chosen activity_collected value for this id.
        mSQLite_database.update(null,Integer.toString(id), mCV);
    }
    
    /**
     * Builds the favorite URL with the saved token as a query parameter (empty if none is stored)
     * and posts {"id": id} as a UTF-8 JSON body through CommandManager.
     */
    private void sendChannelUpdate2Server(int id,boolean favoriteFlag)
    {	
		String url = getString(R.string.user_favorite_address);
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		url += "?token="+mSharedPreferences.getString("token", "");

		CommandManager commandManager = new CommandManager(this);
		try 
		{		
		    JSONObject requestBody = new JSONObject();
		    requestBody.put("id",id);			
			StringEntity entity    = new StringEntity(requestBody.toString(), "utf-8");
						
			commandManager.post(url, entity, new JsonHttpResponseHandler()
			{
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse)
				{
					// A failed request leaves the database untouched while the star stays flipped.
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
	
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response)
				{
					super.onSuccess(statusCode, headers, response);	
					
					try 
					{
						Log.d(Tag,Boolean.toString(response.getBoolean("collected")));
						// The server's collected value, not the local favoriteFlag, decides what
						// is written, and the row is keyed by mId.
						updataDataBase(response.getBoolean("collected"), mId);
						
						// Raises the change flag that FavoriteTab consumes to reload its list.
						notifyFavoriteUpdate();
					} catch (JSONException e)
					{
						e.printStackTrace();
					}				
				}				
			});
		}
    	
		catch (Exception e) 
		{
			// Failures while building the body or starting the request are only printed; the star
			// keeps its flipped state.
			e.printStackTrace();
		}		 	
    }
    
    /**
     * Toggles mTextView2 between the rule and description texts and swaps the expand/pack icon.
     * mExpandFlag starts false, so the first tap shows the rule.
     */
    private void expandClickImpl()
	{
		if (!mExpandFlag) 
		{
			mExpand.setImageResource(R.drawable.shop_detail_pack);
			mTextView2.setText(mRule);
			mExpandFlag = true;
		}
        else
        {
        	mExpand.setImageResource(R.drawable.shop_detail_expand);
			mTextView2.setText(mDescriptions);
			mExpandFlag = false;
        }
	}
    
    private void setExpandClick()
	{
		mExpand = (ImageView)findViewById(R.id.commercial_detail_expand);
		
		// The text and the expand icon share one handler, so tapping either one toggles.
		mTextView2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				expandClickImpl();
			}
		}
	    );
		
		mExpand.setOnClickListener(new View.OnClickListener()
		{
				@Override
				public void onClick(View arg0) 
				{
					expandClickImpl();					
				}
		}
		);
	}
    
    /**
     * Returns the fallback label when either time is null. Otherwise it keeps the text before the
     * first space of each, so start "a b" and end "c d" give "a 至 c".
     */
    private String getDateExpireTime(String start, String end)
    {
    	String newDateExpireTime = "今天";
    	if (start == null || end == null)
    		return newDateExpireTime;
    	
    	newDateExpireTime = start.split(" ")[0];
    	
    	{
    	    String tmp[] = end.split(" ");
    	    newDateExpireTime = newDateExpireTime + " 至 " + tmp[0];
    	}
    	
    	return newDateExpireTime;
    }
    
    /**
     * weekInfo is a JSON array of day numbers 1 to 7. Seven entries give "每天" without their values
     * being checked; otherwise "周" is followed by one character per day, joined by "、", so
     * ["1","3","5"] gives "周一、三、五". Empty input gives an empty string and bad JSON gives null.
     */
    private String getDiscountPeroid(String weekInfo)
    {
    	 String newPeriod = new String();
    	 if (weekInfo == null || weekInfo.length() == 0)
    		 return newPeriod;
    	 
    	 JSONArray tmpArray = null;
    	 try 
    	 {
			tmpArray = new JSONArray(weekInfo);
			if (tmpArray.length()==7)
			{
				newPeriod = "每天";
			}
			else
			{
				newPeriod = "周";
			    for (int i=0; i<tmpArray.length(); ++i)
			    {
					switch (Integer.parseInt(tmpArray.getString(i))) 
					{
						case 1:
							newPeriod += "一";
						    break;
						    
						case 2:
							newPeriod += "二";
							break;
							
						case 3:
							newPeriod += "三";
							break;
							
						case 4:
							newPeriod += "四";
							break;
							
						case 5:
							newPeriod += "五";
							break;
							
						case 6:
							newPeriod += "六";
							break;
							
						case 7:
							newPeriod += "日";
							break;
							
						// Numbers outside 1 to 7 add no character, but the separator after them is
						// still appended.
						default:
						    break;
					}
					if (i<tmpArray.length()-1)
						newPeriod += "、";
				}
			}			
		 } 
    	 catch (JSONException e) 
    	 {
			e.printStackTrace();
			newPeriod = null;
		 }
		 
    	return newPeriod;
    }
    
    /**
     * provinceInfo is a JSON array of objects, and each object's "name" is appended followed by a
     * space: [{"name":"A"},{"name":"B"}] gives "A B " with a trailing space. Empty input gives an
     * empty string; bad JSON or a missing name gives null.
     */
    private String getProvince(String provinceInfo)
    {
       String province = new String();
    	
    	if (provinceInfo == null || provinceInfo.length() == 0)
    		return province;
   	 
	   	JSONArray tmpArray = null;
	   	
	   	try 
	   	{
	   		tmpArray = new JSONArray(provinceInfo);	   		
	   		
	   		for (int i=0; i<tmpArray.length(); ++i)
	   		{
	   			JSONObject idObject = tmpArray.getJSONObject(i);
	   			province += idObject.getString("name")+" ";	   			
	   		}			   							
		} 
	   	catch (JSONException e) 
	   	{
			e.printStackTrace();
			province = null;
		}
	   			 
    	return province;
    }
    
    /**
     * Sets FavoriteListChanged to true only when it is not already set;
     * FavoriteTab.notifyFragUpdate resets it.
     */
    private void notifyFavoriteUpdate()
    {
    	SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());    
    	boolean newSetting = mSharedPreferences.getBoolean("FavoriteListChanged", false);    	
    	if (newSetting == false) 
    	{
    		SharedPreferences.Editor mEditor = mSharedPreferences.edit();           
        	mEditor.putBoolean("FavoriteListChanged", true);
        	mEditor.commit(); 
		}    	
    }
    
    /**
     * Reports this screen as a named page to the analytics agent; onPause ends the same page.
     */
    protected void onResume() 
    {
    	super.onResume();
    	 MobclickAgent.onPageStart("特惠活动");
    	MobclickAgent.onResume(this);
    }
    protected void onPause()
    {
    	super.onPause();
    	 MobclickAgent.onPageEnd("特惠活动");
    	MobclickAgent.onPause(this);
    }
}
