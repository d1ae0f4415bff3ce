/*
 * Shows the "me" tab as a fragment: onActivityCreated sets the title and wires four entries
 * (profile header, bank cards, favourites, settings) to open activities. The bank list and profile
 * screens open for a result, and onActivityResult branches on the result code to refresh the card
 * count and notify the host, or to reload the user name. The shared state is the default
 * SharedPreferences, with keys userInfo (JSON holding a name), selectedBankCounter and
 * bankListChanged. The host activity is expected to implement UpdateListener.
 */
package com.mirara.creditdiscount.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.constant.ReturnCode4Refresh;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class UserCenterTab extends Fragment {
	
	private LinearLayout mLayoutView1;
	private TextView mTextView,mTextView1,mTextView2,mTextView3,mTextView4;
	/**
	 * Set in onAttach; it stays null if the host does not implement UpdateListener, and
	 * notifyRecommUpdate dereferences it without a check.
	 */
	private UpdateListener updateListener;
	
	public interface UpdateListener{
		/**
		 * flag is one of the ReturnCode4Refresh codes, telling the host whether its list needs
		 * refreshing.
		 */
		public void updateListView(int flag);
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		try{
			// If the cast fails, the exception is only printed and the fragment keeps working
			// without a listener.
			updateListener = (UpdateListener) activity;
		} catch (ClassCastException e){
			e.printStackTrace();
		}
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View newsLayout = inflater.inflate(R.layout.usercenter_tab, container,false);        
		return newsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		// getView() is non-null here because onCreateView has already returned the layout.
		mTextView = (TextView)getView().findViewById(R.id.titlebar_title);
		mTextView.setText("我");
		setupExpandListener();
		super.onActivityCreated(savedInstanceState);
	}
	
	private void setupExpandListener(){
		mLayoutView1 = (LinearLayout)getView().findViewById(R.id.usercenter_linearlayout_title);
		mTextView1 = (TextView)getView().findViewById(R.id.usercenter_descriptions);
		// This runs right after mTextView1 is assigned because it writes to that view; the same
		// holds for getSelectedBankCounter and mTextView2 below.
		updateUserName();
		mTextView2 = (TextView)getView().findViewById(R.id.usercenter_cards);
		getSelectedBankCounter();
		mTextView3 = (TextView)getView().findViewById(R.id.usercenter_favoritelist);
		mTextView4 = (TextView)getView().findViewById(R.id.usercenter_setting);

		mLayoutView1.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				skipIntoActivity(UserCenterInfoActivity.class);
			}
		});
		mTextView2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				skipIntoActivity(BankListActivity.class);
			}
			
		});
		
		mTextView3.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				skipIntoActivity(UserCenterFavoriteActivity.class);
			}
			
		});
		
		mTextView4.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				skipIntoActivity(UserCenterSetActivity.class);
			}
			
		});
	}
	
	
	/**
	 * Reads the change flag once. When it is set, this reports LISTENERBANKINFO, clears the flag and
	 * refreshes the card count; otherwise it reports DEFAULTCODE.
	 */
	private void notifyRecommUpdate(){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());	  
		if(mSharedPreferences.getBoolean("bankListChanged", false) == true){  
			
			// The host is notified before the flag is cleared; the flag reset is written by the
			// commit below.
			updateListener.updateListView(ReturnCode4Refresh.LISTENERBANKINFO);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putBoolean("bankListChanged", false);
			// A stored count of 3, for example, gives "个人银行卡 ( 3 张)".
			mTextView2.setText("个人银行卡 ( " + Integer.toString(mSharedPreferences.getInt("selectedBankCounter", 0)) + " 张)");
			mEditor.commit();
		}
		else{
			updateListener.updateListView(ReturnCode4Refresh.DEFAULTCODE); 
		}
	}
	
	private void getSelectedBankCounter(){
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		// The count shows as 0 when selectedBankCounter has never been stored.
		mTextView2.setText("个人银行卡 ( " + Integer.toString(mSharedPreferences.getInt("selectedBankCounter", 0)) + " 张)");
	
	}
	
	private void updateUserName(){
		try {
				SharedPreferences mSharedPerferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				// An absent userInfo yields "", and new JSONObject("") throws JSONException, so
				// that case ends up in the catch. A missing "name" key also throws from getString.
				JSONObject userInfo = new JSONObject(mSharedPerferences.getString("userInfo",""));
				if(!userInfo.toString().equals("")){
					// getString returns a JSON null value as the text "null", so this branch turns
					// a null name into the default label.
					if(userInfo.getString("name").toString().equals("null")){
						mTextView1.setText("个人信息");
					}else{
						mTextView1.setText(userInfo.getString("name").toString());
					}
				}else{
					mTextView1.setText("个人信息");
				}
				
		} catch (JSONException e) {
			// missing or malformed user info: show the default label
			mTextView1.setText("个人信息");
		}
		
	}
	
	
	@SuppressWarnings("rawtypes")
	private void skipIntoActivity(Class tClass){
		Intent mIntent = new Intent();
		mIntent.setClass(getActivity(), tClass);
		
		// The bank list gets the extra Flag=0 and request code USERBANK2RECOMM, the profile gets
		// USERINFO2UPATE, and every other class starts without a result.
		if(tClass == BankListActivity.class){
			mIntent.putExtra("Flag",0);
			startActivityForResult(mIntent, ReturnCode4Refresh.USERBANK2RECOMM);
		}
		else if(tClass == UserCenterInfoActivity.class){		
			startActivityForResult(mIntent,ReturnCode4Refresh.USERINFO2UPATE);
		}
		else{
			startActivity(mIntent);
		}
	}
	
	// the started activities report back through the result code
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		// Branches on resultCode, not requestCode, so the started activity must return USERBANK2RECOMM or
		// USERINFO2UPATE as its result code to trigger a refresh.
		if(resultCode == ReturnCode4Refresh.USERBANK2RECOMM){
			notifyRecommUpdate();
		}
		else if(resultCode == ReturnCode4Refresh.USERINFO2UPATE){
			updateUserName();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	public void onResume() {
		super.onResume();	
		// Paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("用户中心");
	}
	

	@Override
	public void onPause() {
		super.onPause();
		// The fragment reports only page start and end; session tracking is left to the host
		// activity.
		MobclickAgent.onPageEnd("用户中心");
	}
		
}
