/*
 * Shows the about layout, closes on its back view, and reports page start and end to the analytics
 * agent as the screen resumes and pauses.
 */
package com.mirara.creditdiscount.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mirara.creditdiscount.R;
import com.umeng.analytics.MobclickAgent;

/**
 * The about screen of the settings; its text is in the layout.
 */
public class UserCenter_Aboutus extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_aboutus);

		findViewById(R.id.aboutus_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// This page name must match the one given to onPageEnd in onPause.
		MobclickAgent.onPageStart("关于我们");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("关于我们");
		MobclickAgent.onPause(this);
	}
}
