/*
 * Shows the user's name, sex, email and phone, read from a JSON string stored under "userInfo" in
 * the default SharedPreferences. Tapping a row opens UserInfoUpdate with a mode number for that
 * field. On leaving, through the back icon or the back key, it uploads the stored values with the
 * saved token, returns the refresh result code and finishes. getInfo2Server fills four fields that
 * both the display code and the upload read. The display is rebuilt in onResume, so values changed
 * in the stored JSON while the screen was paused show when it comes back.
 */
package com.mirara.creditdiscount.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.constant.ReturnCode4Refresh;
import com.mirara.creditdiscount.network.CommandManager;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterInfoActivity extends Activity {

	private RelativeLayout 	mLayoutView;
	private ImageView 		mImgView;
	private TextView 		mTextView;
	/**
	 * These fields cache the stored profile. They stay null, or 0 for sex, until getInfo2Server
	 * parses the stored JSON successfully.
	 */
	private String 			nameServer,mobilePhoneServer,emailServer;
	/**
	 * Sex code: 1 shows "男", 2 shows "女", and any other value shows as not filled.
	 */
	private int 			sexIdServer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_info);
		initTitleView();
	}
	
	/**
	 * 初始化标题菜单
	 */
	private void initTitleView() {
		mImgView = (ImageView) findViewById(R.id.usercenter_back_icon);
		mTextView = (TextView) findViewById(R.id.usercenter_select_text);
		mTextView.setText("资料更新");
		mImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The upload request is started before userInfoBack finishes the activity, so the
				// network call completes after the screen has closed.
				updateUserInfo2Server();
				userInfoBack();
			}
		});
		// Hides the avatar row on this screen.
		mLayoutView = (RelativeLayout) findViewById(R.id.userinfo_icon_layout_id);
		mLayoutView.setVisibility(View.GONE);
    }
	
	
	/**
	 * Runs on every resume. It reloads the cached fields first, then fills and binds each row.
	 */
	private void setupClickListener(){
		// Must run before the row texts below, because they read the fields this call fills.
		getInfo2Server();
		
		LinearLayout nameLayoutView = (LinearLayout) 
				findViewById(R.id.usercenter_linearlayout_name);
		nameLayoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each row passes a mode number as the "userInfoType" extra: name 1, sex 2, phone
				// 3, email 4.
				skipIntoActivity(1);
			}
		});
		TextView nameView = (TextView) findViewById(R.id.usrinfo_nameinfo);
		// Both a real null and the literal text "null" display as "未填写".
		if(nameServer != null && !(nameServer.equals("null"))){
			nameView.setText(nameServer);
		}else{
			nameView.setText("未填写");
		}
		
		
		LinearLayout sexLayouView = (LinearLayout) 
				findViewById(R.id.usercenter_linearlayout_sex);
		TextView sexView = (TextView) findViewById(R.id.usrinfo_sexinfo);
		String tmpSex;
		// For example, sex 2 shows "女". A 0 left when the JSON never parsed shows "未填写".
		if(sexIdServer == 1){
			tmpSex = "男";
		}else if(sexIdServer == 2){
			tmpSex = "女";
		}else{
			tmpSex = "未填写";
		}
		sexView.setText(tmpSex);
		sexLayouView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				skipIntoActivity(2);
			}
		});
		
		LinearLayout emalLayouView = (LinearLayout) 
				findViewById(R.id.usercenter_linearlayout_email);
		TextView emailView = (TextView) findViewById(R.id.usrinfo_emailinfo);
		if(emailServer != null && !(emailServer.equals("null"))){
			emailView.setText(emailServer);
		}else{
			emailView.setText("未填写");
		}
		emalLayouView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				skipIntoActivity(4);
			}
		});
		
		LinearLayout phoneLayouView = (LinearLayout) 
				findViewById(R.id.usercenter_linearlayout_mobile);
		TextView phoneView = (TextView) findViewById(R.id.usrinfo_mobileinfo);
		// Unlike name and email, the phone row also treats an empty string as not filled.
		if(mobilePhoneServer == null || mobilePhoneServer.equals("null") || mobilePhoneServer.equals("")){
			phoneView.setText("未填写");
		}else {
			phoneView.setText(mobilePhoneServer);
		}
		
		phoneLayouView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				skipIntoActivity(3);
			}
		});
	}
	
	/**
	 * 编辑信息后将信息上传到服务器
	 */
	private void updateUserInfo2Server(){
		try{
			JSONObject mUserInfo = new JSONObject();
			// Re-reads the stored JSON so the upload sends the latest saved values, not the ones
			// loaded at the last resume.
			getInfo2Server();
			mUserInfo.put("name", nameServer);
			mUserInfo.put("mobilePhone", mobilePhoneServer);
			mUserInfo.put("email", emailServer);
			mUserInfo.put("sex",sexIdServer);
			// The JSON text is sent as a UTF-8 request body.
			StringEntity entity = new StringEntity(mUserInfo.toString(),"utf-8");
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			// If no token is stored, the default "" makes the address end in "?token=" with an
			// empty value. A stored token "abc" gives "…?token=abc".
			String token = settings.getString("token", "");
			String url = new StringBuilder(getString(R.string.user_update_address)).append("?token=").append(token).toString();
			
			CommandManager updateUserInfo = new CommandManager(this);
			// Both handlers only call super, so the server's reply does not change anything on
			// this screen.
			updateUserInfo.post(url, entity, new JsonHttpResponseHandler(){
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
				}
			});
			
		}catch(Exception e){
			// Any failure, such as JSON or encoding, is only printed. The caller still goes on to
			// userInfoBack and closes the screen.
			e.printStackTrace();
		}
	}

	/**
	 * 从本地sharepreferences中获取用户各项信息
	 */
	private void getInfo2Server() {
		try {
			SharedPreferences mSharedPerferences = PreferenceManager.
					getDefaultSharedPreferences(getApplicationContext()); 
			// A missing userInfo key yields "", which fails to parse. The fields then keep their
			// earlier values, which are null or 0 at first. A failure partway through leaves the
			// earlier fields already updated. A JSON null field reads as null, so the upload
			// leaves it out instead of sending the text "null".
			JSONObject userInfo = new JSONObject(mSharedPerferences.getString("userInfo", ""));
			nameServer = userInfo.isNull("name") ? null : userInfo.getString("name");
			mobilePhoneServer = userInfo.isNull("mobilePhone") ? null : userInfo.getString("mobilePhone");
			emailServer = userInfo.isNull("email") ? null : userInfo.getString("email");
			sexIdServer = userInfo.getInt("sex");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 编辑用户信息的intent
	 * @param mode 标识为用户哪个信息更新，具体数字含义参考{@link UserInfoUpdate}
	 */
	private void skipIntoActivity(int mode) {
		Intent mIntent = new Intent();
		mIntent.putExtra("userInfoType", mode);
		mIntent.setClass(UserCenterInfoActivity.this, UserInfoUpdate.class);
		startActivity(mIntent);
	}
	
	/**
	 * 重写onKeyDown事件，实现Back按键功能
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the back icon: upload, then set the result code and
        // finish, before the default key handling runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	updateUserInfo2Server();
        	userInfoBack();
        }
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 用户信息编辑结束后，结束本Activity，并将结果码返回给调用者
	 */
	private void userInfoBack(){
		Intent mIntent = new Intent();
		// The caller tells this screen's result apart by code USERINFO2UPATE. The intent carries no data.
		setResult(ReturnCode4Refresh.USERINFO2UPATE,mIntent);
		finish();
	}
	
	/**
	 * mode 为 true 时把 userPrivateInfo 写入 sp 中用户信息的 newBrandIds；
	 * 否则从 newBrandIds 读出到 userPrivateInfo。
	 * 出错时退回到读取旧有 brand 中的 id。
	 * @param mode
	 * @param userPrivateInfo
	 */
	private void userInfoLocal(boolean mode,String[] userPrivateInfo){
		SharedPreferences mSharedPerferences;
		JSONObject userInfo;
		try {
			mSharedPerferences = PreferenceManager.
					getDefaultSharedPreferences(getApplicationContext());
			userInfo = new JSONObject(mSharedPerferences.getString("userInfo", ""));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		} // 从本地sp中获取到用户的信息
		
		JSONException error;
		if(mode == true){
			try {
				JSONArray brands = new JSONArray();
				for(int i = 0;i < userPrivateInfo.length;i++){
					brands.put(userPrivateInfo[i]);
				}
				userInfo.put("newBrandIds", brands);
				SharedPreferences.Editor mEditor = mSharedPerferences.edit();
				mEditor.putString("userInfo", userInfo.toString()); // 经过修改后重新存到sp中
				mEditor.commit();
				return;
	    	} catch (JSONException e) {
	    		error = e;
	    	}
		}else {
			try{
				JSONArray brands = userInfo.getJSONArray("newBrandIds");
				for(int i = 0;i < brands.length();i++){
					userPrivateInfo[i] = brands.getString(i);
				}
				return;
			} catch (JSONException e) {
				error = e;
			}
		}
		
		try {
			JSONArray brands = userInfo.getJSONArray("brand");
			for(int i = 0;i < brands.length();i++){
				userPrivateInfo[i] = brands.getJSONObject(i).getString("id");
			}
			error.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Calling this here rather than in onCreate refreshes the rows each time the screen
		// returns from UserInfoUpdate.
		setupClickListener();
		
		/** 友盟统计 */
		MobclickAgent.onPageStart("用户个人资料"); // 统计页面
		MobclickAgent.onResume(this);          // 统计时长
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		/** 友盟统计 */
		MobclickAgent.onPageEnd("用户个人资料");
    	MobclickAgent.onPause(this);
	}
}
