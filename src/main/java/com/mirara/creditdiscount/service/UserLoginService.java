/*
 * Started service that logs the device in with an empty phone number and password. Each start
 * reads the screen resolution from the intent, gathers device details and the manifest channel,
 * and posts them as a JSON login body. A reply with code "00000" stores the returned token and
 * member JSON in default shared preferences, where the other services read "token". A failure
 * without a JSON body sets contectFlag to false. Both reply handlers end with stopSelf for the
 * start id that sent the request.
 */
package com.mirara.creditdiscount.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.constant.GetManifestInfo;
import com.mirara.creditdiscount.constant.GetMobileInfo;
import com.mirara.creditdiscount.network.CommandManager;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginService extends Service {

	/**
	 * Width and height as strings, at index 0 and 1 of the split resolution.
	 */
	private String[] mX_mY;
	private String mResolution = "320x480";
	private String mMacAddress = "aaaaaa";
	private String mIMEI;
	private String mOSVersion;
	private String mModel;
	private int mSDKVersion;
	String Tag = "MYDEBUG";
	private String mChannel;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public UserLoginService() {

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent must carry this extra, because it is split right away.
		mResolution = intent.getStringExtra("cellphoneResolution");

		// For "480x800" this gives ["480", "800"]. Without an "x" the array has one element, so
		// reading index 1 in postMobileInfo2Server throws, the outer catch logs it, and no request
		// goes out.
		mX_mY = mResolution.split("x");
		GetMobileInfo mGetMobileInfo = new GetMobileInfo(getApplicationContext());

		mMacAddress = mGetMobileInfo.getMobileMACAddress();
		mIMEI = mGetMobileInfo.getIMEIInfo();
		mOSVersion = mGetMobileInfo.getVersionRelease(); 
		mModel = mGetMobileInfo.getModelName();
		mSDKVersion = mGetMobileInfo.getSDKVersion();
		
		GetManifestInfo mGetManifestInfo = new GetManifestInfo(this);
		mChannel = mGetManifestInfo.getApplicationMetaData("UMENG_CHANNEL");
		
		// startId is passed on so the callback stops only this start; stopSelf(startId) ends the
		// service only if no later start has arrived.
		postMobileInfo2Server(startId);

		// A service killed before the post ends is restarted with this same intent, never with a
		// null one.
		return START_REDELIVER_INTENT;
	}

	private void postMobileInfo2Server(final int startId) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("w", mX_mY[0]);
			jo.put("h", mX_mY[1]);
			jo.put("uid", mIMEI);
			jo.put("system", "android");
			jo.put("model", mModel);
			jo.put("version", mOSVersion);
			jo.put("id", 0);
			jo.put("channel", mChannel);

			// The device object is nested under "phone", and the phone number and password are
			// sent empty.
			JSONObject mainJO = new JSONObject();
			
			mainJO.put("phone", jo);
			mainJO.put("mobilePhone","");
			mainJO.put("password","");
			StringEntity entity = new StringEntity(mainJO.toString(), "utf-8");
			
			Log.d(Tag, "entity is: " + mainJO.toString());
			String url = getString(R.string.login_address);

			CommandManager registerManager = new CommandManager(getApplicationContext());
			registerManager.post(url,entity,new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						// If the reply has no "responseCode" object, or has no "token" or "member"
						// on success, a JSONException is thrown and logged, nothing is committed,
						// and stopSelf still runs.
						JSONObject res = response.getJSONObject("responseCode");
						Log.d(Tag, "login response is :" + response.toString());
						// Only "00000" stores anything; "01001" and any other code leave
						// preferences unchanged.
						if(res.getString("code").equals("00000")){
							
							String token = response.getString("token");
							Log.d(Tag, "token is :" + token);
							SharedPreferences mSharedPreferences = 
									PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							SharedPreferences.Editor mEditor = mSharedPreferences.edit();
							// Both branches end with the new token under "token", so any stored
							// token is replaced.
							if( mSharedPreferences.getString("token", "") == ""){
								mEditor.putString("token", token);
							}else{
								mEditor.remove("token");
								mEditor.putString("token", token);
							}
							
							// get user info
							JSONObject member = response.getJSONObject("member");
							// The member object is handled the same way and saved as its JSON text
							// under "userInfo".
							if(mSharedPreferences.getString("userInfo", "") == ""){
								mEditor.putString("userInfo", member.toString());
							}else{
								mEditor.remove("userInfo");
								mEditor.putString("userInfo", member.toString());
							}
							// One commit writes the token and user info together, synchronously.
							mEditor.commit();
						}else if(res.getString("code").equals("01001")){
							
						}
					} catch (JSONException e) {
						Log.d(Tag, "exception in on success TRY 1 :" + e);
						e.printStackTrace();
					}
					// The login of this start request is done, whatever the answer.
					stopSelf(startId);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.d(Tag, "exception in on fail outter :" + throwable);
					// A null errorResponse means the failure carried no JSON object body.
					if (errorResponse == null) {
	
						SharedPreferences mSharedPreferences = 
								PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor mEditor = mSharedPreferences.edit();
						// Either branch stores false, so after such a failure contectFlag is false
						// whatever it held before.
						boolean contectFlag = mSharedPreferences.getBoolean("contectFlag", true);
						if (contectFlag) {

							mEditor.putBoolean("contectFlag", false);
						} else {
							mEditor.remove("contectFlag");
							mEditor.putBoolean("contectFlag", false);
						}
						mEditor.commit();
					} else {
	
						try {
							JSONObject res = errorResponse.getJSONObject("responseCode");
	
						} catch (JSONException e) {
							Log.d(Tag, "exception in on fail TRY 1 :" + e);
							e.printStackTrace();
						}
					}
					throwable.printStackTrace();
					Log.d(Tag, "exception in on fail outter :" + throwable);
					stopSelf(startId);
				}
			});

		} catch (Exception e) {
			Log.d(Tag, "exception in TRY 1 :" + e);
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
