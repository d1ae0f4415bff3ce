package com.mirara.creditdiscount.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirara.creditdiscount.R;
import com.umeng.analytics.MobclickAgent;

/**
 * The message opened from a row of FinderMsgHintActivity. The rows pass nothing, so the screen
 * shows the message layout under its title.
 */
public class FinderMsgBroadcastActivity extends Activity
{
	private TextView mTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_broadcast);

		findViewById(R.id.msg_brcast_back_icon).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		mTextView = (TextView)findViewById(R.id.msg_brcast_title);
		mTextView.setText("消息详情");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("消息详情");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("消息详情");
		MobclickAgent.onPause(this);
	}
}
