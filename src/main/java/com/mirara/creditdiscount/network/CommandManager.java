/*
 * Sends asynchronous requests through one shared AsyncHttpClient, joining a relative path to the
 * base URL read from resources and passing the stored context and the caller's JSON handler. The
 * HttpEntity post logs the full URL and sends the body with a JSON content type.
 */
package com.mirara.creditdiscount.network;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mirara.creditdiscount.R;

import org.apache.http.HttpEntity;

public class CommandManager {
	
	/**
	 * All three fields are static, so each new CommandManager replaces the client, context and
	 * base URL shared by every instance.
	 */
	private static AsyncHttpClient client;
	private static Context mContext;
	private static String BASE_URL;
	public static final String APPLICATION_JSON = "application/json;charset=utf-8";

	public CommandManager(Context context)
	{
		mContext = context;
		BASE_URL = context.getString(R.string.CGI_debug);
		client = new AsyncHttpClient();
	}
	
	public void get(String url, JsonHttpResponseHandler responseHandler) {
		client.get(mContext,getAbsoluteUrl(url), responseHandler);
	}
	
	public void get(String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
		client.get(mContext,getAbsoluteUrl(url), params, responseHandler);
	}

	public void get(String url, HttpEntity params, JsonHttpResponseHandler responseHandler) {
	}
	
	public void post(String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
		client.post(mContext, getAbsoluteUrl(url), params, responseHandler);
	}
	
	public void post(String url, HttpEntity params, JsonHttpResponseHandler responseHandler) {
		
		String Tag = "MYDEBUG";
		Log.d(Tag,getAbsoluteUrl(url));
		 client.post(mContext,getAbsoluteUrl(url), params, APPLICATION_JSON, responseHandler);
	 }
	
	/**
	 * Plain concatenation with no separator added, so any slash between the two parts must come
	 * from one of the strings.
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}
}
