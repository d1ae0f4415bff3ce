package com.mirara.creditdiscount.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * One Baidu location client for the whole app. FinderTab starts it as its last fallback, polls
 * getLocation() and stops it once a city is known.
 */
public class BaiduLocation {

	private static BaiduLocation mInstance;

	private LocationClient mLocationClient;
	/** The last fix that named a city; null until one arrives. */
	private volatile BDLocation mLocation = null;

	private BaiduLocation(Context context) {
		// The application context, so the singleton does not hold on to an activity.
		Context appContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		mLocationClient = new LocationClient(appContext);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		// The city is only filled in when the address is asked for.
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);

		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// FinderTab reads getCity() of any location it gets, so only fixes with a city
				// are kept.
				if (location != null && location.getCity() != null) {
					mLocation = location;
				}
			}
		});
	}

	public static synchronized BaiduLocation getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new BaiduLocation(context);
		}
		return mInstance;
	}

	/**
	 * Starts the client, or asks a running one for a new fix.
	 */
	public void startMonitor() {
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		} else {
			mLocationClient.requestLocation();
		}
	}

	public void stopMonitor() {
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	public BDLocation getLocation() {
		return mLocation;
	}
}
