package com.mirara.creditdiscount.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mirara.creditdiscount.R;
import com.umeng.analytics.MobclickAgent;

/**
 * The page of one shop (its dianping address), opened from a shop row of the detail screen with
 * the "WebViewUrl" extra.
 */
public class StoreActivity extends Activity
{
	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_detail);

		findViewById(R.id.store_detail_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		mWebView = (WebView)findViewById(R.id.store_webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Links of the shop page open in this view, not in a browser.
		mWebView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("WebViewUrl");
		if (url != null)
		{
			mWebView.loadUrl(url);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("商户详情");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("商户详情");
		MobclickAgent.onPause(this);
	}
}
