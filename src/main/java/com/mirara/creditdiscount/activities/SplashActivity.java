/*
 * Shows the splash layout for two seconds and then opens the guide screen when the FirstLogin
 * preference is true or unset, or the main screen otherwise. On runs where FirstLogin is false, it
 * also starts the activity info update service during creation.
 */
package com.mirara.creditdiscount.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.service.UpdateActivityInfoService;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends Activity{

	private ImageView splashImgBtn;
	private Handler mHandler = new Handler();

	private Runnable mRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		setupUpdateService();
		mRunnable = new Runnable() {
			@Override
			public void run() {
				skipIntoStartActivity();
			}
		};
		// The delayed jump runs on the main thread after 2000 ms, unless onDestroy removes it
		// first.
		mHandler.postDelayed(mRunnable, 2 * 1000);
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Turns off automatic activity duration tracking in the analytics library and refreshes
		// its online configuration.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash before the delay ends opens no next screen.
		mHandler.removeCallbacks(mRunnable);
	}


	private void setupUpdateService() {

		// FirstLogin defaults to true, so the service starts only after the preference has been
		// stored as false.
		if (!(PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("FirstLogin", true))) {
			System.out.println("start the update servcie !");
			Intent mIntent = new Intent(this, UpdateActivityInfoService.class);
			startService(mIntent);
		}
	}

	private void skipIntoStartActivity() {

		Intent mIntent = new Intent();
		SharedPreferences mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (mSharedPreferences.getBoolean("FirstLogin", true)) {
			System.out.println("FirstLogin is:"
					+ mSharedPreferences.getBoolean("FirstLogin", true));
			// The guide receives a Flag extra of 1.
			mIntent.putExtra("Flag", 1);
			mIntent.setClass(this, StartGuideActivity.class);

			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putBoolean("FirstLogin", true);
			mEditor.commit();
		} else {
			mIntent.setClass(this, FragmentMainActivity.class);
		}
		startActivity(mIntent);
		finish();
		mHandler.removeCallbacks(mRunnable);
	}
}
