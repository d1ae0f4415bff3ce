/*
 * Shows a back icon that closes the screen and a list of three identical message rows; tapping any
 * row opens FinderMsgBroadcastActivity. onResume and onPause bracket the page with MobclickAgent
 * analytics calls.
 */
package com.mirara.creditdiscount.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mirara.creditdiscount.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinderMsgHintActivity extends Activity{

	private ImageView mImgView;
	/**
	 * Number of rows built in setMessageListener; each row repeats the same fixed image and three
	 * texts.
	 */
	private int messageCounter = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_hint);
		
		setBackListener();
		setMessageListener();
	}

	private void setBackListener() {
		mImgView = (ImageView) findViewById(R.id.msg_hint_back_icon);
		mImgView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setMessageListener() {
		ListView mListView = (ListView) findViewById(R.id.message_hint_item);
		List<Map<String, Object>> items = new ArrayList<Map<String,Object>>();
		for( int i = 0 ; i < messageCounter ; i ++){
			Map<String, Object> item = new HashMap<String, Object>();
			// These keys must match the from-array given to SimpleAdapter below, which binds them
			// in order to the icon and three title views of message_hint_item.
			item.put("imageItem", R.drawable.cmb);
			item.put("textItem", "招商银行");
			item.put("textItem1", "三折特惠，走起！");
			item.put("textItem2", "周三");
			items.add(item);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.message_hint_item, new String[]{
				"imageItem", "textItem", "textItem1", "textItem2"},
				new int[]{R.id.message_hint_icon, R.id.message_hint_title1,
				R.id.message_hint_title2, R.id.message_hint_title3});
				mListView.setAdapter(adapter);
				mListView.setDividerHeight(0);
				// Position and id are ignored, so every row opens the same broadcast screen.
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent mIntent = new Intent();
						mIntent.setClass(FinderMsgHintActivity.this, FinderMsgBroadcastActivity.class);
						startActivity(mIntent);
					}
				});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name given to onPageStart matches the one given to onPageEnd in onPause, so the
		// analytics can pair them.
		MobclickAgent.onPageStart("消息提醒");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("消息提醒");
		MobclickAgent.onPause(this);
	}

}
