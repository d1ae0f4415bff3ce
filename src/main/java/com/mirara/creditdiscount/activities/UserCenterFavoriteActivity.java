/*
 * Lets the user toggle twelve channel buttons and save the selected channel names as their
 * preferences. The flag object maps each button id, as a string, to its selected state. The stored
 * preferences seed that state, the buttons toggle it, and it is read back when saving. Pressing
 * the back icon or the back key collects the selected names in channel order, writes them into the
 * stored userInfo JSON and posts them to the server with the token. The activity finishes once the
 * post succeeds.
 */
package com.mirara.creditdiscount.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.network.CommandManager;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterFavoriteActivity extends Activity {

	private int userCenterChannelId;
	/**
	 * Index j here pairs with index j in mChannelName, so the two arrays must keep the same length
	 * and order.
	 */
	private final int[] mChannelId = { R.id.usercenter_food, R.id.usercenter_travel,
			R.id.usercenter_shopping, R.id.usercenter_movie, R.id.usercenter_sport,
			R.id.usercenter_K, R.id.usercenter_haircut, R.id.usercenter_ball,
			R.id.usercenter_art, R.id.usercenter_kids, R.id.usercenter_west,
			R.id.usercenter_rommantic };
	private final String[] mChannelName = { "美食","旅游","购物","看电影" ,"运动健身","K歌","美容美发","球类活动"
			,"艺术","儿童","西餐","浪漫" };
	private ImageView mImgView;
	private TextView mTextView;
	/**
	 * Each slot holds the button for the id at the same index in mChannelId.
	 */
	private Button[] tmpView = new Button[mChannelId.length];
	private JSONObject flag = new JSONObject();
	private JSONArray tag = new JSONArray();
	private JSONArray favoriteChannels = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_favorite_list);
		
		initTitleView();
		setupChannelsClick();
		// This runs after setupChannelsClick, which sets every flag to false first. Only the
		// stored channels are then turned on, so the reverse order would reset them.
		initChannelView();
		
	}

	private void initTitleView() {
		mImgView = (ImageView) findViewById(R.id.usercenter_back_icon);
		mTextView = (TextView) findViewById(R.id.usercenter_select_text);
		mTextView.setText("喜好清单");
		mImgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateFavoriteTag();
			}
		});
	}

	private void initChannelView() {

		// Receives null when userInfo is missing or unparsable, or when newMyTagIds is not an
		// array. In those cases no button starts selected.
		favoriteChannels = favoriteListlocal(false, favoriteChannels);
		if (favoriteChannels == null || favoriteChannels.length() == 0) {
			return;
		} else {
			for (int i = 0; i < favoriteChannels.length(); i++) {
				try {
					for (int j = 0; j < mChannelId.length; j++) {
						// A stored name selects a button only on an exact match with a channel
						// name, and unknown names are ignored.
						if (mChannelName[j].equals(favoriteChannels
								.getString(i))) {
							Button btnTmp = (Button) findViewById(mChannelId[j]);
							btnTmp.setBackgroundResource(R.drawable.button_on);
							btnTmp.setTextColor(getResources().getColor(
									R.color.titleWhite));
							flag.put(Integer.toString(mChannelId[j]), true);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void setupChannelsClick() {

		// Each listener receives its own id through the constructor, so the shared
		// userCenterChannelId field ends the loop holding only the last id.
		for (int i = 0; i < mChannelId.length; i++) {
			userCenterChannelId = mChannelId[i];
			try {
				flag.put(Integer.toString(mChannelId[i]), false);
			} catch (Exception e) {
			}
			tmpView[i] = (Button) findViewById(userCenterChannelId);
			tmpView[i].setOnClickListener(new ChannelListener(
					userCenterChannelId));
		}
	}

	private void updateFavoriteTag() {
		setupFavoriteArray();

		String url = getString(R.string.user_update_address);
		SharedPreferences mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// The token goes in the query string, and the body is a JSON object with a likeTag array
		// of channel names.
		url += "?token="
				+ mSharedPreferences.getString("token", "");
		CommandManager listActivities = new CommandManager(this);
		try {
			JSONObject mActivitiesList = new JSONObject();
			mActivitiesList.put("likeTag", tag);
			StringEntity entity = new StringEntity(mActivitiesList.toString(), "utf-8");
			listActivities.post(url, entity, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					System.out.println(response.toString());
					// The activity closes only after a successful response; after a failure it
					// stays open.
					UserCenterFavoriteActivity.this.finish();
					super.onSuccess(statusCode, headers, response);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupFavoriteArray() {

		// rebuild from the current selection so repeated calls don't duplicate tags
		tag = new JSONArray();
		try {
			for (int i = 0; i < mChannelId.length; i++) {
				if (flag.getBoolean(Integer.toString(mChannelId[i]))) {
					tag.put(mChannelName[i]);
				}
			}
			// Saves the selection locally before the upload starts, so it persists whether or not
			// the post succeeds.
			favoriteListlocal(true, tag);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings({ "unused", "null" })
	private JSONArray favoriteListlocal(boolean flag, JSONArray tagName) {

		JSONArray array = null;
		try {
			SharedPreferences mSharedPerferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			JSONObject userInfo = new JSONObject(mSharedPerferences.getString(
					"userInfo", ""));
			if (flag) {
				SharedPreferences.Editor mEditor = mSharedPerferences.edit();
				// An empty selection is stored as an empty string, not an array. The next read
				// then fails in getJSONArray, the JSONException is caught, and null is returned.
				if(tagName.length() == 0){
					userInfo.put("newMyTagIds", "");
				}else{
					userInfo.put("newMyTagIds", tagName);
				}
				mEditor.putString("userInfo", userInfo.toString());
				mEditor.commit();
			} else {
				array = userInfo.getJSONArray("newMyTagIds");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The back key saves and uploads the selection, then passes on to the default
			// handling.
			updateFavoriteTag();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("用户喜好清单");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("用户喜好清单");
		MobclickAgent.onPause(this);
	}

	/**
	 * Flips the selected state of one channel id and switches its button between the on and off
	 * looks.
	 */
	public class ChannelListener implements View.OnClickListener {

		private int id;

		public ChannelListener(int id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			Button tmpBtn = (Button) findViewById(id);
			try {
				boolean tmpFlag = flag.getBoolean(Integer.toString(this.id));
				if (tmpFlag) {
					flag.put(Integer.toString(this.id), false);
					tmpBtn.setBackgroundResource(R.drawable.button_off);
					tmpBtn.setTextColor(getResources().getColor(
							R.color.buttonTextColor));
				} else {
					tmpBtn.setBackgroundResource(R.drawable.button_on);
					tmpBtn.setTextColor(getResources().getColor(
							R.color.titleWhite));
					flag.put(Integer.toString(this.id), true);
				}
			} catch (Exception e) {
			}
		}
	}

}
