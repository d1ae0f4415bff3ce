/*
 * Reads values from the app's own package metadata through the PackageManager, looked up for an
 * activity, service, broadcast receiver or the whole application, plus the app's label and version
 * name. Every lookup wraps its work in a try block, prints the stack trace on failure and returns
 * null. Callers must therefore null-check the result. Only the application lookup is public; the
 * other readers are private helpers.
 */
package com.mirara.creditdiscount.constant;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public class GetManifestInfo {
	/**
	 * Supplies the PackageManager and package name for every lookup, so it must be non-null before
	 * any method is called.
	 */
	private Context mContext;

	public GetManifestInfo(Context context) {
		mContext = context;
	}

	
	/**
	 * 取得activity的meta-data的信息
	 */
	private String getActivityMetaData(ComponentName cn, String key) {
		// Stays null unless the lookup and the key read both succeed, so null means either a
		// missing key or a failed lookup.
		String obj = null;
		try {
			ActivityInfo info = mContext.getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);// GET_META_DATA这个标签就是取得meta-date  
			obj = info.metaData.getString(key);  //获取 meta-date  指定 name 的内容 
			System.out.println(key + ":" + obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	/**
	 * 取得service的meta-data的信息
	 */
	private String getServicMetaData(ComponentName cn, String key) {
		String obj = null;
		try {
			// Same pattern as the activity reader, but resolves a service component.
			ServiceInfo info = mContext.getPackageManager().getServiceInfo(cn, PackageManager.GET_META_DATA);
			obj = info.metaData.getString(key);
			System.out.println(key + ":" + obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	/**
	 * 取得广播接收器的meta-data的信息
	 */
	private String getReceiverMetaData(ComponentName cn, String key) {
		String obj = null;
		try {
			// Receivers are described by ActivityInfo, so getReceiverInfo returns that type rather
			// than a receiver-specific one.
			ActivityInfo info = mContext.getPackageManager().getReceiverInfo(cn, PackageManager.GET_META_DATA);
			obj = info.metaData.getString(key);
			System.out.println(key + ":" + obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	/**
	 * 取得application的key的值
	 */
	public String getApplicationMetaData(String key) {
		String obj = null;
		try {
			ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is a null Bundle when the application declares no meta-data. The
			// NullPointerException is then caught below and the method returns null instead of
			// throwing.
			obj = info.metaData.getString(key);
			System.out.println(key + ": " + obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	private String getVersion() {
		String version = null;
		try {
			// Flags of 0 ask for the basic package record only, which is enough for the label and
			// versionName.
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			String applicationName = pi.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
			version = pi.versionName;
			System.out.println("appName:" + applicationName);
			System.out.println("versionName:" + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
}
