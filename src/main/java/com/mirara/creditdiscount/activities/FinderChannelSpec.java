/*
 * Lists the discount activities of one finder channel. The launching intent's "channelID" extra
 * holds the view id of the tapped channel label. initTitleView maps that id to an analytics page
 * name, a title, a local table name and a category number. setListViewAdapter appends that number
 * to the finder URL before SetDiscountActivitiesList loads the list into finder_channel_list.
 */
package com.mirara.creditdiscount.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.utils.SetDiscountActivitiesList;
import com.umeng.analytics.MobclickAgent;

public class FinderChannelSpec extends Activity 
{
	/**
	 * Never assigned, so it stays 0 and serves only as the default for a missing "channelID"
	 * extra.
	 */
	private int finderChannelId;
	
	private String mString;
	private String mTitle;
	/**
	 * Category number sent to the server; the bank channel keeps the initial 0.
	 */
	private int    channelId = 0; 
	
	private int eventCounter = 6;
	
	private LinearLayout mView;
	private TextView mTextView;
	private ImageView mImgView;
	private String mTableName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.finder_channel_spec);
		
		initTitleView();
		
		setListViewAdapter();
	}
	
	private void initTitleView()
	{
		mImgView = (ImageView)findViewById(R.id.channelspc_back_icon);
		mImgView.setVisibility(View.VISIBLE);
		mImgView.setOnClickListener(new View.OnClickListener()
		{
			
		   public void onClick(View v) 
		   {
			   finish();		     
		   }
		});
		
		// An id that matches no case leaves mString, mTitle and mTableName null and channelId 0.
		switch(getIntent().getIntExtra("channelID", finderChannelId))
		{		
		   case R.id.finder_channel_bank_text:
			  mString  = "银行频道清单";
			  mTitle   = "银行";
			  mTableName = "Bank_Acitivity_info_table";
			  break;
			  
		   case R.id.finder_channel_food_text:
			   mString = "美食频道清单";
			   mTitle  = "美食类";
			   channelId = 4;
			   mTableName = "Food_Acitivity_info_table";
			   break;
			   
		   case R.id.finder_channel_instalment_text:
			   mString = "分期频道清单";
			   mTitle = "分期类";
			   mTableName = "InstalMent_Acitivity_info_table";
			   channelId = 8;
			   break;
			   
		   case R.id.finder_channel_travel_text:
			   mString = "旅游频道清单";
			   mTitle  = "旅游频道";
			   mTableName = "Travel_Acitivity_info_table";
			   channelId = 7;
			   break;
			   
		   case R.id.finder_channel_shopping_text:
			   mString = "购物频道清单";
			   mTitle  = "购物频道";
			   mTableName = "Shopping_Acitivity_info_table";
			   channelId = 6;
			   break;
			   
		   case R.id.finder_channel_movie_text:
			   mString = "电影频道清单";
			   mTitle  = "电影频道";
			   mTableName = "Movie_Acitivity_info_table";
			   channelId = 5;
			   break;
			   
		   case R.id.finder_channel_online_text:
			   mString = "网上支付频道清单";
			   mTitle  = "网上支付";
			   mTableName = "Online_Acitivity_info_table";
			   channelId = 9;
			   break;
			   
		   case R.id.finder_channel_bill_text:
			   mString = "账单频道清单";
			   mTitle  = "电子账单";
			   mTableName = "Bill_Acitivity_info_table";
			   channelId = 10;
			   break;
		}
		
		mTextView = (TextView)findViewById(R.id.recomm_title);
		mTextView.setText(mTitle);
		// The same field is reused for the bank-list label, which is hidden on this screen.
		mTextView = (TextView)findViewById(R.id.recomm_banklist);
		mTextView.setVisibility(View.INVISIBLE);
	}

	@SuppressLint("NewApi") 
	private void setListViewAdapter()
	{
		mView  = (LinearLayout)findViewById(R.id.finder_channel_spec_layout_id);
		String urlString = getString(R.string.finder_address);
		SetDiscountActivitiesList mSetActivitiesList = new SetDiscountActivitiesList
		(
			this, 
			mView,
			R.id.finder_channel_list,
			mTableName
		);
		
		// For example, the food channel appends "+categoryId+4" to the finder address.
		urlString += "+categoryId+"+Integer.toString(channelId);			
		mSetActivitiesList.setListViewAdapterWithData(urlString);
	}
	
	/**
	 * mString names the page for the analytics agent, so it is null when no channel matched.
	 */
	protected void onResume() 
    {
    	super.onResume();
    	 MobclickAgent.onPageStart(mString);
    	MobclickAgent.onResume(this);
    }
    protected void onPause()
    {
    	super.onPause();
    	MobclickAgent.onPageEnd(mString);
    	MobclickAgent.onPause(this);
    }
}
