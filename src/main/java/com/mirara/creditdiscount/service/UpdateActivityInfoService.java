/*
 * Background job that reports the locally stored activity version to the server. Each handled
 * intent reads the saved token and highest version from default shared preferences and builds the
 * JSON body {"version": n}. It posts that through CommandManager to the sync address, with the
 * token as a query parameter. The response handlers only call the base class and print failures,
 * so nothing from the reply is stored.
 */
package com.mirara.creditdiscount.service;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.network.CommandManager;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UpdateActivityInfoService extends IntentService {

	String Tag = "MYDEBUG";

	public UpdateActivityInfoService() {
		super("start the version update !");
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(Tag, "start the update servcie !");
		updateActivityVersion();
	}

	private int getMaxVersionNumber() {

		// Defaults to 0 when no version has been saved yet.
		String maxVersionNumberKey = "MaxVersion";

		int maxVersionNumberValue = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
				getInt(maxVersionNumberKey, 0);

		return maxVersionNumberValue;
	}
	
	
	private String getToken() {

		String tokenNumberKey = "token";

		// Empty when no login has stored a token, which gives a URL ending in "?token=".
		String token = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
				getString(tokenNumberKey, "");

		return token;
	}
	
	

	private void updateActivityVersion() {

		String mToken = getToken();
		int mVersion = getMaxVersionNumber();
		try {
			JSONObject entityJo = new JSONObject();
			entityJo.put("version", mVersion);
			StringEntity entity = new StringEntity(entityJo.toString(), "utf-8");
			Log.d(Tag, "entity is: " + entityJo.toString());
			String url = getString(R.string.activity_version_sync_address) + "?token=" + mToken;

			CommandManager registerManager = new CommandManager(getApplicationContext());
			registerManager.post(url,entity,new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					throwable.printStackTrace();
				}
			});

		} catch (Exception e) {
			// Reached if building the JSON or the UTF-8 body fails; in that case no request is
			// sent.
			e.printStackTrace();
		}
	}

}
