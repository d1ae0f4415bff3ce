/*
 * Reads device facts for display or reporting: the Wi-Fi MAC address, the telephony device id and
 * software version, the screen size, and the OS, API level and model from Build. Each constructor
 * fills only the fields it receives. The Context-based methods need the Context or
 * Context-and-Activity constructor. The resolution needs an Activity. The Build getters need
 * neither.
 */
package com.mirara.creditdiscount.constant;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class GetMobileInfo {
	/**
	 * Null when built from an Activity alone, so the Wi-Fi and telephony getters would throw a
	 * NullPointerException in that case.
	 */
	private Context mContext;
	private Activity mActivity;
	/**  构造函数一 */
	public GetMobileInfo(Context context, Activity activity) {
		mContext = context;
		mActivity = activity;
	}
	/** 构造函数二 */
	public GetMobileInfo(Activity activity) {
		mActivity = activity;
	}
	/** 构造函数三*/
	public GetMobileInfo(Context context) {
		mContext = context;
	}

	/** MAC 地址*/
	public String getMobileMACAddress() {
		// Goes through the application context so the service is not tied to an activity's
		// lifetime.
		WifiManager wifi = (WifiManager)mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	/** 硬件序列号 */
	public String getIMEIInfo() {
		TelephonyManager tm = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	/**  固件版本*/
	public String getVersion(){
		TelephonyManager tm = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceSoftwareVersion();  
	}
	/** 得到分辨率 */
	public String getResolution() {
		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Joins width and height with an x, for example 1080 by 1920 pixels gives "1080x1920".
		// Width comes first as the current display reports it, so rotation swaps the two numbers.
		String resolution = Integer.toString(metric.widthPixels)+ "x" + Integer.toString(metric.heightPixels);
		return resolution;
	}
	/** 获取系统版本号 */
	public String getVersionRelease() {
		return Build.VERSION.RELEASE;
	}
	/** 获取API版本号 */
	public int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}
	/** 机型 */
	public String getModelName() {
		return Build.MODEL;
	}
	
	
}
