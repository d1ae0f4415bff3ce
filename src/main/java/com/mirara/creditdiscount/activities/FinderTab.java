/*
 * Finds the phone's city, shows it in the title and loads hot discount activities for that city,
 * alongside a channel list and channel shortcuts. Locating runs as a loop. mRunnable is posted on
 * mHandler and calls setupLocation, which uses the Android LocationManager, or baiduLocation once
 * the earlier stages fail. Each attempt sends message 0 (no fix) or message 1 (city found) back to
 * mHandler. Message 0 re-posts the next attempt, and message 1 stops everything. A 3.3 second
 * timer runs in parallel and calls stopLocation, which opens CityListActivity for a manual pick
 * unless a city was already found. The last located city is stored in the default
 * SharedPreferences under "phoneLocation" and fills the list at start.
 */
package com.mirara.creditdiscount.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.constant.ReturnCode4Refresh;
import com.mirara.creditdiscount.utils.BaiduLocation;
import com.mirara.creditdiscount.utils.SetDiscountActivitiesList;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi") 
public class FinderTab extends Fragment {

	private TextView mTextView;
	private ImageView mImageView;
	/**
	 * Becomes true once locating ends, by success or by giving up. While it is true,
	 * clearLocationMgr and stopLocation do nothing and message 1 is ignored.
	 */
	boolean flag = false;
	/**
	 * Set after the second failed attempt of the first stage; it makes setupLocation go straight
	 * to the network provider.
	 */
	boolean retryFlag = false;
	private LocationManager locationManager;
	private Toast toast;
	private Runnable timerRunnable, mRunnable;
	/**
	 * Counts failures within the current stage. The post-increment test is true on the second
	 * failure: the first failure moves 0 to 1 with no switch, and the second sees 1 >= 1.
	 */
	private int counter4Location = 0;
	private String locationString = "上海";
	/**
	 * City last saved in preferences. Message 1 compares against it so the list is reloaded and
	 * saved only when the city changes.
	 */
	private String mPhoneLocationStr = "上海";
	private SearchView mSearchView;
	private boolean searchFlag = false;
	private boolean baiduFlag = false;
	private BaiduLocation mBaiduLocation;
	private BDLocation mLocation = null;
	private int finderChannelId;
	private TextView tmpView[];
	private final int[] mChannelId = {
			R.id.finder_channel_bank_text,
			R.id.finder_channel_food_text,
			R.id.finder_channel_movie_text,
			R.id.finder_channel_shopping_text,
			R.id.finder_channel_travel_text,
			R.id.finder_channel_instalment_text,
			R.id.finder_channel_online_text,
			R.id.finder_channel_bill_text
	};
	private Handler timerHandler = new Handler();
	private MyLocationListener myLocationListener = new MyLocationListener();
	/**
	 * what 0 means an attempt failed; what 1 means a city was found in locationString.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				// Re-posts the next attempt one second later in every stage; clearLocationMgr
				// removes it when locating stops.
				mHandler.postDelayed(mRunnable, 1000);
				flag = false;
				// Two failures in each stage move to the next: the best provider, then the network
				// provider (retryFlag), then Baidu monitoring (baiduFlag). Two Baidu failures end
				// locating with a permission hint.
				if(retryFlag){
					if(baiduFlag){
						if( counter4Location ++ >= 1){
							stopLocation();
							Toast.makeText(getActivity(), "无法定位城市，请确认定位权限是否打开", Toast.LENGTH_LONG).show();
						}
					}else{
						if( counter4Location ++ >= 1){
							baiduFlag = true;
							mBaiduLocation = BaiduLocation.getInstance(getActivity());
							mBaiduLocation.startMonitor();
							counter4Location = 0;
						}
					}
				}else{
					if(counter4Location ++ >= 1){
						retryFlag = true;
						counter4Location = 0;
					}
				}
				break;
			case 1:
				if(!flag){
					// Runs before flag is set, because clearLocationMgr only tears down while flag
					// is false.
					clearLocationMgr();
					
					flag = true;
					retryFlag = false;
					baiduFlag = false;
					counter4Location = 0;
					// A name ending in the city suffix is cut at it, so "A市" gives "A" for the
					// list command and the saved value.
					if(locationString.endsWith("市")){
						String[] tmp = locationString.split("市");
						if(!mPhoneLocationStr.equals(tmp[0])){
							setListViewAdapter("+hotActivity+" + tmp[0]);
							phoneLocation(flag, tmp[0]);
						}
					}else{
						if(!mPhoneLocationStr.equals(locationString)){
							setListViewAdapter("+hotActivity+" + locationString);
							phoneLocation(flag, locationString);
						}
						// Appended so the title always shows the city with its suffix.
						locationString += "市";
					}
					showCityToast(Toast.LENGTH_SHORT, "定位城市:" + locationString);
					mTextView.setText(locationString);
					// Re-reads the stored value, so mPhoneLocationStr matches what was just
					// committed, or stays unchanged if nothing was saved.
					mPhoneLocationStr = phoneLocation(false, mPhoneLocationStr);
				break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.finder_tab, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupTitleClick();
		// setupTitleClick runs first because location results write into mTextView. The timer
		// started here also creates the toast that clearLocationMgr cancels.
		startThread2GetLoaction();
		setupSearchViewListener();
		setChannelListViewAdapter();
		setupDefaultFinder();
		setupChannelsClick();
	}
	
	private void setupDefaultFinder() {
		// Loads the list for the last stored city, or for the default city when none was stored.
		mPhoneLocationStr = phoneLocation(false, mPhoneLocationStr);
		if(mPhoneLocationStr.equals(""))
			System.out.println("Never located successfully before !");
		else{
			System.out.println("list the last time in Finder !");
			setListViewAdapter("+hotActivity+" + mPhoneLocationStr);
		}
	}

	private void setupTitleClick() {
		mTextView = (TextView) getView().findViewById(R.id.finder_location);
		mTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), CityListActivity.class);
				// The current title is passed so the picker can show it.
				mIntent.putExtra("CityName", mTextView.getText());
				startActivityForResult(mIntent, ReturnCode4Refresh.CITYLIST2LOCATE);
			}
		});
		
		mImageView = (ImageView) getView().findViewById(R.id.finder_message);
		mImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(getActivity(), FinderMsgHintActivity.class);
				startActivity(mIntent);
			}
		});
	}

	private void setChannelListViewAdapter() {
		// The channel list loads from the channel_address resource with no city command appended.
		String url = getActivity().getString(R.string.channel_address);
		SetDiscountActivitiesList mSetActivitiesList = new SetDiscountActivitiesList(
				getActivity(), 
				getView(), 
				R.id.finder_channels_discount_event_list, 
				"Finder_Acitivity_info_table");

		mSetActivitiesList.setListViewAdapterWithData(url);
	}

	private void startThread2GetLoaction() {
		mRunnable = new Runnable() {
			@Override
			public void run() {
				// baiduFlag is set by mHandler only after both LocationManager stages have failed
				// twice.
				if(baiduFlag){
					baiduLocation();
				}else{
					setupLocation();
				}
			}
		};
		mHandler.post(mRunnable);
		setupLocationTimer();
	}

	/**
	 * Returns whether the GPS provider is enabled, and shows a toast asking for GPS when it is
	 * not.
	 */
	private boolean getFromGps(LocationManager mgr){
		boolean isGpsAvalible = mgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if(!isGpsAvalible){
			Toast.makeText(getActivity(), "请打开GPS服务", Toast.LENGTH_LONG).show();
		}
		return isGpsAvalible;
	}
	
	private void baiduLocation(){
		// An exception sends no message, so no further attempt is posted. The 3.3 second timer
		// still ends locating.
		try{
			// Blocks the handler's thread for one second so Baidu has time to produce a fix before
			// it is read.
			Thread.sleep(1000);
			mLocation = mBaiduLocation.getLocation();
			Message msg = new Message();
			// A null result counts as a failed attempt through message 0.
			if(mLocation == null){
				msg.what = 0;
				mHandler.sendMessage(msg);
			}else{
				locationString = mLocation.getCity();
				mBaiduLocation.stopMonitor();
				msg.what = 1;
				msg.obj = locationString;
				mHandler.sendMessage(msg);
			}
		}catch(Exception e){
			
		}
	}
	
	private void setupLocation() {
		locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);

		Criteria cr = new Criteria();
		cr.setAccuracy(Criteria.ACCURACY_FINE);//精度
        cr.setAltitudeRequired(false);//海拔信息
		cr.setBearingRequired(false);//方向
		cr.setCostAllowed(true);//允许收费
		cr.setPowerRequirement(Criteria.POWER_LOW);//低电耗
		String provider;
		// First stage: the best enabled provider for a fine, low-power fix. If there is none, it
		// uses GPS when enabled and the passive provider otherwise.
		if(!retryFlag){
			provider = locationManager.getBestProvider(cr, true);
			if (provider == null) {
				if(getFromGps(locationManager))
					provider = LocationManager.GPS_PROVIDER;
				else 
					provider =LocationManager.PASSIVE_PROVIDER;
			} else {
				System.out.println("best provider is: " + provider);
			}
			// The last known location gives an immediate result message; the listener registered
			// below reports later fixes.
			Location location = locationManager.getLastKnownLocation(provider);
			updateWithNewLocation(location);
		}else{
			provider = LocationManager.NETWORK_PROVIDER;
			Location location = locationManager.getLastKnownLocation(provider);
			updateWithNewLocation(location);
		}
		
		// 给位置提供器设置移动监听
		locationManager.requestLocationUpdates(provider, 2000, 2000, myLocationListener);
	}

	// 定义一个位置监听器用来监听位置的改变
	private class MyLocationListener implements LocationListener {
		/**
		 * Every fix goes through updateWithNewLocation and posts message 1, but mHandler acts only
		 * on the first while flag is false.
		 */
		public void onLocationChanged(Location location) {
			updateWithNewLocation(location);
		}

		public void onProviderDisabled(String provider) {
			// A disabled provider counts as one failed attempt through message 0.
			updateWithNewLocation(null);
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
	
	/**
	 * Turns a Location into a city name with Geocoder and reports it to mHandler. A non-null
	 * location always sends message 1, even if geocoding fails; a null location sends message 0.
	 */
	private void updateWithNewLocation(Location location) {
		locationString = "上海";
		Message msg = new Message();
		if (location != null) {
			double lat = location.getLatitude();// 纬度
			double lng = location.getLongitude();// 经度
			List<Address> addList = null;
			Geocoder ge = new Geocoder(getActivity(), Locale.CHINA);
			try {
				// At most one result is requested, and the loop keeps the last locality. An address
				// without one leaves the default city.
				addList = ge.getFromLocation(lat, lng, 1);
			} catch (IOException e) {
				// On geocoder failure addList stays null, so the default city is still sent as
				// found.
				e.printStackTrace();
			}
			if (addList != null && addList.size() > 0) {
				for (int i = 0; i < addList.size(); i++) {
					Address ad = addList.get(i);
					if (ad.getLocality() != null)
						locationString = ad.getLocality();
				}
			}
			msg.what = 1;
			msg.obj = locationString;
			mHandler.sendMessage(msg);
		} else {
			locationString = "上海";
			msg.what = 0;
			msg.obj = locationString;
			mHandler.sendMessage(msg);
		}
		
		
	}

	private void setupSearchViewListener() {
		mSearchView = (SearchView) getView().findViewById(R.id.finder_searchView);
		// The search view starts hidden.
		mSearchView.setVisibility(View.GONE);
		mSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
			}
		});
		mSearchView.setOnSearchClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dims the window to half alpha and hides the title views while searching; the
				// close listener restores both.
				changeTitle(0.5f, View.INVISIBLE);
				searchFlag = true;
			}
		});
		mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				changeTitle(1, View.VISIBLE);
				searchFlag = false;
				// Returning false lets SearchView perform its default close behaviour.
				return false;
			}
		});
		
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				Intent mIntent = new Intent(Intent.ACTION_SEARCH);
				// The query travels to SearchableActivity in the "QueryCom" extra.
				mIntent.putExtra("QueryCom", query);
				mIntent.setClass(getActivity(), SearchableActivity.class);
				startActivity(mIntent);
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				return true;
			}
		});
	}

	/**
	 * commandId is appended to the finder_address URL, for example "+hotActivity+" plus the
	 * located city or "+cityName+" plus the picked city. The scroll view and channel layout ids
	 * are passed as well.
	 */
	private void setListViewAdapter(String commandId) {
		String url = getActivity().getString(R.string.finder_address);
		SetDiscountActivitiesList mSetActivitiesList = new SetDiscountActivitiesList(
				getActivity(), 
				getView(), 
				R.id.finder_discount_event_list, 
				"Finder_Acitivity_info_table",
				R.id.finder_tab_scrollview,
				R.id.finder_channels_linearlayout);
		mSetActivitiesList.setListViewAdapterWithData(url + commandId);
	}

	private void setupChannelsClick() {
		tmpView = new TextView[mChannelId.length];
		for( int i = 0 ; i < mChannelId.length ; i ++){
			// The field is overwritten on each pass, but each ChannelListener keeps its own id
			// from its constructor.
			finderChannelId = mChannelId[i];
			tmpView[i] = (TextView) getView().findViewById(finderChannelId);
			tmpView[i].setOnClickListener(new ChannelListener(finderChannelId));
		}
	}
	
	public class ChannelListener implements View.OnClickListener{
		
		private int id;
		public ChannelListener(int id){
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent();
			// The bank channel opens the bank list with Flag 2. Every other channel opens
			// FinderChannelSpec with its view id.
			if( id == R.id.finder_channel_bank_text){
				mIntent.putExtra("Flag", 2);
				mIntent.setClass(getActivity(), BankListActivity.class);
			}
			else{
				mIntent.putExtra("channelID", id);
				mIntent.setClass(getActivity(), FinderChannelSpec.class);
			}
			startActivity(mIntent);
		}
	}

	/**
	 * A back key while searching restores the title and returns false. Any other key returns the
	 * current searchFlag, so true means a search is still open.
	 */
	public boolean onBackKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && searchFlag){
			changeTitle(1, View.VISIBLE);
			searchFlag = false;
		}
		return searchFlag;
	}

	/**
	 * Cancels the waiting toast, the timeout, the polling runnable, the location listener and any
	 * Baidu monitor. It needs setupLocation and showTost to have run so locationManager and toast
	 * exist.
	 */
	private void clearLocationMgr() {
		if (!flag) {		
			toast.cancel();
			timerHandler.removeCallbacks(timerRunnable);
			mHandler.removeCallbacks(mRunnable);
			locationManager.removeUpdates(myLocationListener);
			if(baiduFlag)
				mBaiduLocation.stopMonitor();
		}
	}

	private void stopTimer() {
		stopLocation();
	}

	/**
	 * Gives up on locating: it sets flag so repeated calls do nothing, then opens the picker with
	 * a placeholder name.
	 */
	private void stopLocation() {
		clearLocationMgr();
		if (!flag) {
			flag = true;
			Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT).show();
			Intent mIntent = new Intent(getActivity(), CityListActivity.class);
			mIntent.putExtra("CityName", "请选择");
			startActivityForResult(mIntent, ReturnCode4Refresh.CITYLIST2LOCATE);
		}
	}

	private void setupLocationTimer() {
		timerRunnable = new Runnable() {
			@Override
			public void run() {
				stopTimer();
			}
		};
		showTost(Toast.LENGTH_LONG);
		// Timeout in milliseconds; since every attempt is spaced at least one second apart, only a
		// few attempts fit before the picker opens.
		timerHandler.postDelayed(timerRunnable, 3300);
	}
	
	/**
	 * Uses the same toast layout as showTost, but hides the progress bar and shows the city text.
	 */
	private void showCityToast(int timer_length, String cityName){
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.discount_toast,
				(ViewGroup) getView().findViewById(R.id.toast_layout_root));
		ProgressBar image = (ProgressBar) layout
				.findViewById(R.id.toast_progressbar);
		image.setVisibility(View.GONE);
		TextView tv = (TextView) layout.findViewById(R.id.toast_text);
		tv.setText(cityName);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		Toast mtoast = new Toast(getActivity());
		mtoast.setView(layout);
		mtoast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		mtoast.setDuration(timer_length);
		mtoast.show();
	}

	/**
	 * Kept in the toast field so clearLocationMgr can cancel it when locating stops.
	 */
	private void showTost(int timer_length) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.discount_toast,
				(ViewGroup) getView().findViewById(R.id.toast_layout_root));
		toast = new Toast(getActivity());
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(timer_length);
		toast.show();

	}
	
	private void changeTitle(float transparency, int visibility){
		WindowManager.LayoutParams lp=getActivity().getWindow().getAttributes();
		lp.alpha = transparency;
		getActivity().getWindow().setAttributes(lp);
		mImageView.setVisibility(visibility);
        mTextView.setVisibility(visibility);
	}
	
	/**
	 * With flag true it saves location and returns it. With flag false it ignores the argument and
	 * returns the stored city, or the default city.
	 */
	private String phoneLocation(boolean flag, String location){
		SharedPreferences mSharedPerferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if(flag){
			Editor mEditor = mSharedPerferences.edit();
			mEditor.putString("phoneLocation", location);
			mEditor.commit();
		}else{
			location = mSharedPerferences.getString("phoneLocation", "上海");
		}
		return location;
	}

	@Override
	public void onStart() {
		super.onStart();
		MobclickAgent.onPageStart("发现");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker must finish with result code CITYLIST2LOCATE. The request code is not checked.
		if(resultCode == ReturnCode4Refresh.CITYLIST2LOCATE)
			locationUpdate();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Clears flag so clearLocationMgr can act again. The picked city is read from preferences only
	 * when TabNo is 1, and both keys are removed afterwards so a later result without fresh values
	 * changes nothing.
	 */
	private void locationUpdate() {
		flag = false;
		SharedPreferences mSharedPerferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if(mSharedPerferences.getInt("TabNo", 0) == 1){
			mTextView = (TextView) getView().findViewById(R.id.finder_location);
			mTextView.setText( mSharedPerferences.getString("CityName", "上海") + "市");
			setListViewAdapter("+cityName+" + mSharedPerferences.getString("CityName", "上海"));
			
			Editor mEditor = mSharedPerferences.edit();
			mEditor.remove("TabNo");
			mEditor.remove("CityName");
			mEditor.commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Stops any locating still in progress when the tab pauses; after locating has ended, flag
		// makes this a no-op.
		clearLocationMgr();
		super.onPause();
		MobclickAgent.onPageEnd("发现");
	}
}
