/*
 * Builds the settings screen: onCreate loads the layout and wires each row to a handler. The back
 * icon finishes the screen, two rows open the friend and about screens, one opens the feedback
 * agent, one opens the store page, the cache row asks for confirmation before wiping internal and
 * external cache, and the version row shows a toast and starts an upgrade check. initShareView
 * prepares a WeChat API handle and a share URL, which wechatShareApp later reads. onResume and
 * onPause report page start and end to Umeng analytics in pairs, and giveMarkScore is a static
 * helper any activity can call.
 */
package com.mirara.creditdiscount.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.upgrade.UpgradeManager;
import com.mirara.creditdiscount.utils.DataCleanManager;
import com.mirara.creditdiscount.views.CustomDialog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

public class UserCenterSetActivity extends Activity{

	private ImageView mImgView;
	private TextView mTextView;
	private LinearLayout mLayouView;
	/**
	 * Kept as a field so the dialog's own click listener can dismiss it; each showDialog call
	 * replaces it.
	 */
	private CustomDialog dialog;
	/**
	 * Set in initShareView and read by wechatShareApp, so the share setup must run first.
	 */
	private String mShareUrl;
	private String deploymentUrl;
	/**
	 * Created and registered in initShareView; wechatShareApp sends every share request through
	 * this handle.
	 */
	private IWXAPI wxApi;
	/**
	 * Created once in feedBack; the row's click listener reads this field.
	 */
	FeedbackAgent agent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the setup calls below, since each of them looks up views in this layout
		// and would get null otherwise.
		setContentView(R.layout.usercenter_setting);
		setTitleView();
		initShareView();
		setFriendListener();
		aboutUs();
		feedBack();
		appraisal();
		cacheClear();
		versionCheck();
	}
	
	
	private void aboutUs(){
		LinearLayout mLayoutView =(LinearLayout)findViewById(R.id.usercenter_linearlayout_aboutus);
		mLayoutView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				skipIntoActivity(UserCenter_Aboutus.class);
			}
			
		});
	}
	
	private void feedBack(){
		agent = new FeedbackAgent(this);
		LinearLayout mLayoutView =(LinearLayout)findViewById(R.id.usercenter_linearlayout_feedback);
		mLayoutView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				agent.startFeedbackActivity();
			}
			
		});
	}
	
	
	/**
	 * Opens this package's store page through any app that handles market URIs. NEW_TASK gives the
	 * store its own task. Without such an app a toast says so.
	 */
	private void marketAppraisal(){
			Uri uri = Uri.parse("market://details?id="+ getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "未找到应用市场", Toast.LENGTH_LONG).show();
			}
	}
	
	
	/**
	 * Targets one store activity directly by explicit component. There is no catch here, so
	 * startActivity throws ActivityNotFoundException when that store is absent.
	 */
	private void a360marketAppraisal(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		ComponentName cn = new ComponentName("com.qihoo.appstore", "com.qihoo.appstore.activities.SearchDistributionActivity");
		intent.setComponent(cn);
		intent.setData(Uri.parse("market://details?id=com.huayin.creditdiscount"));
		startActivity(intent);
	}
	
	
	private void appraisal(){
		LinearLayout mLayoutView =(LinearLayout)findViewById(R.id.usercenter_linearlayout_apprisal);
		mLayoutView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				marketAppraisal();
			}
			
		});
	}
	
	
	private void cacheClear(){
		TextView mTextView = (TextView)findViewById(R.id.setting_cache);
		mTextView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showDialog();
			}
			
		});
	}
	
	private void upgradeService(){
		// Each tap builds a fresh manager bound to this activity and asks it to check.
		UpgradeManager manager=new UpgradeManager(this);
		manager.checkUpdate();
	}

	private void versionCheck(){
		TextView mTextView = (TextView)findViewById(R.id.setting_version);
		mTextView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The toast appears before the check starts, so it shows even if the check returns
				// at once.
				showToast(Toast.LENGTH_SHORT);
				upgradeService();
			}
			
		});
	}
	
	private void showToast(int timer_length){
		LayoutInflater inflater = getLayoutInflater();
		// inflate returns the new layout when the parent is null, or the parent with the layout
		// attached otherwise; toast_text is then looked up in whichever view comes back.
		View layout = inflater.inflate(R.layout.discount_toast,(ViewGroup) findViewById(R.id.toast_layout_root));
		TextView tv = (TextView)layout.findViewById(R.id.toast_text);
		tv.setText("请稍候，更新中...");
		tv.setGravity(Gravity.CENTER_VERTICAL);
		Toast mtoast = new Toast(this);
		mtoast.setView(layout);
		mtoast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		// The value goes straight to setDuration, so callers pass Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		mtoast.setDuration(timer_length);
		mtoast.show();
	}
	
	
	private void showDialog(){
		dialog = new CustomDialog(UserCenterSetActivity.this, R.layout.dialog_layout,
				R.style.MyDialog, new CustomDialog.OnCustomListener() {
					@Override
					public void onClicked(View view) {
						
						// Confirm clears both caches and then dismisses; cancel only dismisses;
						// any other id does nothing and leaves the dialog open.
						switch (view.getId()) {
						case R.id.dialog_confirm:
			            	// The internal clean gets the application context, while the external
			            	// clean gets this activity.
			            	DataCleanManager.cleanInternalCache(getApplication());
			                DataCleanManager.cleanExternalCache(UserCenterSetActivity.this);
							dialog.dismiss();
							break;
							
						case R.id.dialog_cancel:
							dialog.dismiss();
							break;
						}
						
					}
				});
		 dialog.show();
	}
	
	private void setTitleView(){
		mImgView = (ImageView)findViewById(R.id.usercenter_back_icon);
		mTextView =(TextView)findViewById(R.id.usercenter_select_text);
		mTextView.setText("设置");
		mImgView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
	}
	
	private void setFriendListener(){
		mLayouView = (LinearLayout)findViewById(R.id.usercenter_linearlayout_friend);
		mLayouView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				skipIntoActivity(UserCenterFriendActivity.class);
			}
			
		});
	}
	
	
	private void initShareView(){
		wxApi = WXAPIFactory.createWXAPI(UserCenterSetActivity.this, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		// The share URL is the CGI_debug base followed by the user_appshare_address path, both
		// taken from string resources.
		mShareUrl = new StringBuilder(getString(R.string.CGI_debug)).append(getString(R.string.user_appshare_address)).toString();
	}
	
	
	private void wechatShareApp(final int flag){	
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mShareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "17 特惠";
		msg.description = "信用卡会员卡优惠活动管家。精选信用卡优惠、会员卡优惠信息、商户打折信息，为你定制专属的优惠信息，从此优惠一手掌控。";
		// The thumbnail is decoded again from the drawable on every share.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_share);
		msg.setThumbImage(thumb);         
		
		SendMessageToWX.Req req = new SendMessageToWX.Req(); 
		// The tag is "App" plus the current millisecond time, so requests sent at different
		// milliseconds get distinct tags.
		req.transaction = "App" + String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// A flag of 0 sends to a chat session; any other value posts to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);	
	}
	
	@SuppressWarnings("rawtypes")
	private void skipIntoActivity(Class tClass){
		Intent mIntent = new Intent();
		mIntent.setClass(this, tClass);
		startActivity(mIntent);
	}
	
	/**
	 * getLaunchIntentForPackage returns null when a package is not installed or has no launcher
	 * entry, so each of the three lookups decides whether that store can be opened. The empty
	 * intents created first are all overwritten.
	 */
	public static void giveMarkScore(Activity activity){
		PackageManager packageManager = activity.getPackageManager();
		Intent oper1 = new Intent();
		Intent oper2 = new Intent();
		Intent oper3 = new Intent();
		oper1 = packageManager.getLaunchIntentForPackage("com.qihoo.appstore");
		oper3 = packageManager.getLaunchIntentForPackage("com.dragon.android.pandaspace");
		oper2 = packageManager.getLaunchIntentForPackage("com.hiapk.marketpho");
		String message = "请您到您常用的手机市场给我们好评";
		// The check order is oper1, then oper2, then oper3, which is not the order of the lookups
		// above; only the first store found is launched.
		if(oper1!=null){
			activity.startActivity(oper1);
		}
		else if(oper2 != null){
			activity.startActivity(oper2);
		}
		else if(oper3 !=null){
			 activity.startActivity(oper3);
		}
		else{
			// no known market app installed
			new AlertDialog.Builder(activity).setTitle("提示").setMessage(message).setPositiveButton("确定", null).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name matches the onPageEnd call in onPause, and onResume(this) pairs with
		// onPause(this) for session tracking.
		MobclickAgent.onPageStart("用户设置");
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("用户设置");
		MobclickAgent.onPause(this);
	}
}
