/*
 * Shows a share screen that sends the app's share link either to a WeChat chat or to QQ Zone. The
 * screen closes from the back icon or the cancel button. onCreate builds the share targets and
 * then the title bar. initShareView creates the WeChat API and the QQ SDK instance and builds
 * mShareUrl, which every share method reads. A QQ share reports back through onActivityResult,
 * which hands the result to the QQ SDK so that BaseUiListener can show a toast. onResume and
 * onPause pair the Umeng page-start and page-end calls under the same page name.
 */
package com.mirara.creditdiscount.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirara.creditdiscount.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class UserCenterFriendActivity extends Activity{
	String Tag = "MYDEBUG";
	private ImageView 	mImgView;
	private TextView 	mTextView;
	private IWXAPI 		wxApi;
	private TextView 	mWechatView;
	private TextView 	mQQView;
	private Button 		mButton;
	private Tencent 	mTencent;
	private String 		mShareUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_friends);
		initShareView();
		setTitleView();
	}

	private void setTitleView() {
		mImgView = (ImageView) findViewById(R.id.usercenter_back_icon);
		mTextView = (TextView) findViewById(R.id.usercenter_select_text);
		mTextView.setText("推荐给好友");
		mImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	/**
	 * 分享功能
	 */
	private void initShareView() {

		// The third argument asks the WeChat SDK to check the app signature, and the app id must
		// be registered before sendReq can reach WeChat.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		// The share address is built once from two string resources: the base address followed by
		// the share path. All share methods read it, so it must be set before any click handler
		// runs.
		mShareUrl = getString(R.string.CGI_debug) + getString(R.string.user_appshare_address);

		mWechatView = (TextView) findViewById(R.id.share_weixin_icon);
		mWechatView.setText("微信好友");
		mWechatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing 0 sends the link to a single chat session rather than the timeline.
				wechatShareApp(0);
			}
		});

		// mQQView is reused as a scratch reference to hide the friends and weibo entries. Only the
		// last lookup, the QQ icon, stays in the field.
		mQQView = (TextView) findViewById(R.id.share_friends_icon);
		mQQView.setVisibility(View.GONE);
		mQQView = (TextView) findViewById(R.id.share_weibo_icon);
		mQQView.setVisibility(View.GONE);

		mQQView = (TextView) findViewById(R.id.share_qq_icon);
		mQQView.setVisibility(View.VISIBLE);
		mQQView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The QQ icon posts to QQ Zone through shareToQzone.
				shareToQzone();
			}
		});

		mButton = (Button) findViewById(R.id.share_cancel_id);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 分享到QZone
	 */
	private void shareToQzone() {
		Bundle params = new Bundle();
		params.putString("title", "17 特惠");
		params.putString("summary",
				"信用卡会员卡优惠活动管家。精选信用卡优惠、会员卡优惠信息、商户打折信息，为你定制专属的优惠信息，从此优惠一手掌控。");
		params.putString("targetUrl", mShareUrl);
		// BaseUiListener receives the outcome only after onActivityResult passes the returned
		// result to mTencent.
		mTencent.shareToQzone(this, params, new BaseUiListener());
	}

	/**
	 * 分享到QQ
	 */
	@SuppressWarnings("unused")
	private void share2QQ() {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", "17 特惠");
		params.putString("summary",
				"信用卡会员卡优惠活动管家。精选信用卡优惠、会员卡优惠信息、商户打折信息，为你定制专属的优惠信息，从此优惠一手掌控。");
		params.putString("targetUrl", mShareUrl);
		params.putString("appName", "17 特惠");
		params.putString("site", "17 特惠YOUR_QQ_APP_ID");
		mTencent.shareToQQ(this, params, new BaseUiListener());
	}

	/**
	 * wechat应用分享
	 * 
	 * @param flag 0 为微信好友，其他为朋友圈
	 */
	private void wechatShareApp(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mShareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "17 特惠";
		msg.description = "信用卡会员卡优惠活动管家。精选信用卡优惠、会员卡优惠信息、商户打折信息，为你定制专属的优惠信息，从此优惠一手掌控。";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_share);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction tag is "App" plus the current millisecond count, so two sends get the
		// same tag only within the same millisecond.
		req.transaction = "App" + String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// A flag of 0 picks WXSceneSession, and any other value, such as 1, picks WXSceneTimeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}
	
	/**
	 * 将结果交给QQ SDK回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This is the only path by which QQ share results reach the listener passed to
		// shareToQzone.
		mTencent.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Turns QQ SDK outcomes into toasts on this activity. A completed share shows nothing, because
	 * doComplete is empty.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			// The cast requires the SDK to deliver a JSONObject; any other type throws
			// ClassCastException.
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
			// A missing errorDetail is read as QQ not being installed and prompts the user to
			// install it. Otherwise the error's toString text is shown.
			if (e.errorDetail == null) {
				Toast.makeText(UserCenterFriendActivity.this, "请安装QQ", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(UserCenterFriendActivity.this, "分享失败：" + e.toString(), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(UserCenterFriendActivity.this, "分享被取消", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		/** 友盟统计 */
		MobclickAgent.onPageStart("分享活动"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		/** 友盟统计 */
		MobclickAgent.onPageEnd("分享活动");
		MobclickAgent.onPause(this);
	}
}
