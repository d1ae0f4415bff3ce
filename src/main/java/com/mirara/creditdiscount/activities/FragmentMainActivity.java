/*
 * Runs the main screen: a bottom bar of four buttons switches between four tab fragments that
 * share one content container. setTabSelection does the switching in a single transaction: it
 * resets every button's look, hides every tab already created, then adds or shows the chosen tab
 * and highlights its button. The four tab fields cache the fragments, and null means a tab has not
 * been added yet. The favorite and user-center tabs call back in to drop cached tabs so that they
 * are rebuilt on their next selection. At creation the screen starts the login service when the
 * stored token fails its check, and the back key goes through a press-twice-to-exit helper.
 */
package com.mirara.creditdiscount.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.constant.GetMobileInfo;
import com.mirara.creditdiscount.constant.ReturnCode4Refresh;
import com.mirara.creditdiscount.service.UserLoginService;
import com.mirara.creditdiscount.upgrade.UpgradeManager;
import com.umeng.analytics.MobclickAgent;

public class FragmentMainActivity extends Activity implements
		View.OnClickListener, UserCenterTab.UpdateListener, FavoriteTab.FavoriteUpdateReqListener {

	private LinearLayout mTabBtnRecom;
	private LinearLayout mTabBtnFind;
	private LinearLayout mTabBtnFavorite;
	private LinearLayout mTabBtnUsers;
	/**
	 * Holds the id of the last clicked bottom-bar view, not the tab index; it stays 0 until the
	 * first click.
	 */
	private int tabNo;

	private FragmentManager fragmentManager;
	private DoubleClickExitHelper doubleClick;

	private RecommendTab mTab01;
	private FinderTab mTab02;
	private FavoriteTab mTab03;
	private UserCenterTab mTab04;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main);
		// Views are bound first and the manager is fetched before setTabSelection(0), because that
		// call reads the button fields and opens a transaction.
		initViews();
		setupService();
		fragmentManager = getFragmentManager();
		setTabSelection(0);
		doubleClick = new DoubleClickExitHelper(this);
	}

	/**
	 * Returns true only for a stored token that is not empty, not the literal text "null" and
	 * longer than 8 characters, so "abcd1234" (8 characters) counts as missing.
	 */
	private boolean getToken() {
		String tmpToken = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("token", "");
		if (tmpToken.equals("") || tmpToken.equals("null")
				|| tmpToken.length() <= 8)
			return false;
		else
			return true;
	}

	/**
	 * Starts the login service only when no usable token is stored, and passes the screen
	 * resolution as an extra.
	 */
	private void setupService() {
		if (!getToken()) {
			Intent mIntent = new Intent(this, UserLoginService.class);
			GetMobileInfo mGetMobileInfo = new GetMobileInfo(this);
			String mResolution = mGetMobileInfo.getResolution();
			mIntent.putExtra("cellphoneResolution", mResolution);
			startService(mIntent);
		}
	}

	private void initViews() {
		mTabBtnRecom = (LinearLayout) findViewById(R.id.id_tab_bottom_recomm);
		mTabBtnFind = (LinearLayout) findViewById(R.id.id_tab_bottom_finder);
		mTabBtnFavorite = (LinearLayout) findViewById(R.id.id_tab_bottom_favorite);
		mTabBtnUsers = (LinearLayout) findViewById(R.id.id_tab_bottom_user);

		mTabBtnRecom.setOnClickListener(this);
		mTabBtnFind.setOnClickListener(this);
		mTabBtnFavorite.setOnClickListener(this);
		mTabBtnUsers.setOnClickListener(this);
	}

	@Override
	public void notifyFavoriteTab(boolean needUpdate) {
		if (needUpdate) {
			System.out.println("Need to do update the favorite.");
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			// mTab03 is null when an earlier update already dropped the tab.
			if (mTab03 != null)
				transaction.remove(mTab03);
			if (tabNo == R.id.id_tab_bottom_favorite) {
				mTab03 = new FavoriteTab();
				transaction.add(R.id.id_content, mTab03);
			} else
				mTab03 = null;
			transaction.commit();
		}
	}

	/**
	 * Tabs restored after the activity is recreated attach here, during super.onCreate, so
	 * setTabSelection hides and shows them instead of adding a second copy.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof RecommendTab)
			mTab01 = (RecommendTab) fragment;
		else if (fragment instanceof FinderTab)
			mTab02 = (FinderTab) fragment;
		else if (fragment instanceof FavoriteTab)
			mTab03 = (FavoriteTab) fragment;
		else if (fragment instanceof UserCenterTab)
			mTab04 = (UserCenterTab) fragment;
	}

	@Override
	public void updateListView(int mode) {
		if (mode == ReturnCode4Refresh.LISTENERBANKINFO) {
			System.out.println("Need to do update the listview.");
			if (mTab01 != null) {
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				transaction.remove(mTab01);
				transaction.commit();
				mTab01 = null;
			}
		}
	}
	
	

	@Override
	public void onClick(View v) {
		tabNo = v.getId();
		switch (tabNo) {

		case R.id.id_tab_bottom_recomm:
			setTabSelection(0);
			break;
		case R.id.id_tab_bottom_finder:
			setTabSelection(1);
			break;
		case R.id.id_tab_bottom_favorite:
			setTabSelection(2);
			break;
		case R.id.id_tab_bottom_user:
			setTabSelection(3);
			break;
		default:
			break;
		}
	}


	@SuppressLint("NewApi")
	private void setTabSelection(int index) {
		resetBtn();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			((ImageButton) mTabBtnRecom
					.findViewById(R.id.btn_tab_bottom_recomm))
					.setImageResource(R.drawable.tab_recomm_pressed);
			((TextView) mTabBtnRecom.findViewById(R.id.text_tab_bottom_recomm))
					.setTextColor(getResources().getColor(R.color.titleRed));
			if (mTab01 == null) {
				mTab01 = new RecommendTab();
				transaction.add(R.id.id_content, mTab01);
			} else {
				transaction.show(mTab01);
			}
			break;
		case 1:
			((ImageButton) mTabBtnFind.findViewById(R.id.btn_tab_bottom_finder))
					.setImageResource(R.drawable.tab_finder_pressed);
			((TextView) mTabBtnFind.findViewById(R.id.text_tab_bottom_finder))
					.setTextColor(getResources().getColor(R.color.titleRed));
			if (mTab02 == null) {
				mTab02 = new FinderTab();
				transaction.add(R.id.id_content, mTab02);
			} else {
				transaction.show(mTab02);
			}
			break;
		case 2:
			((ImageButton) mTabBtnFavorite
					.findViewById(R.id.btn_tab_bottom_favorite))
					.setImageResource(R.drawable.tab_favorite_pressed);
			((TextView) mTabBtnFavorite
					.findViewById(R.id.text_tab_bottom_favorite))
					.setTextColor(getResources().getColor(R.color.titleRed));
			if (mTab03 == null) {
				mTab03 = new FavoriteTab();
				transaction.add(R.id.id_content, mTab03);
			} else {
				transaction.show(mTab03);
			}
			break;
		case 3:
			((ImageButton) mTabBtnUsers.findViewById(R.id.btn_tab_bottom_user))
					.setImageResource(R.drawable.tab_user_pressed);
			((TextView) mTabBtnUsers.findViewById(R.id.text_tab_bottom_user))
					.setTextColor(getResources().getColor(R.color.titleRed));

			if (mTab04 == null) {
				mTab04 = new UserCenterTab();
				transaction.add(R.id.id_content, mTab04);
			} else {
				transaction.show(mTab04);
			}
			break;

		default:
			break;
		}
		transaction.commit();
	}

	/**
	 * Puts all four icons and labels back to their normal look, so that only the tab chosen
	 * afterwards appears pressed.
	 */
	private void resetBtn() {
		((ImageButton) mTabBtnRecom.findViewById(R.id.btn_tab_bottom_recomm))
				.setImageResource(R.drawable.tab_recomm_normal);
		((ImageButton) mTabBtnFind.findViewById(R.id.btn_tab_bottom_finder))
				.setImageResource(R.drawable.tab_finder_normal);
		((ImageButton) mTabBtnFavorite.findViewById(R.id.btn_tab_bottom_favorite))
				.setImageResource(R.drawable.tab_favorite_normal);
		((ImageButton) mTabBtnUsers.findViewById(R.id.btn_tab_bottom_user))
				.setImageResource(R.drawable.tab_user_normal);
		
		((TextView) mTabBtnRecom.findViewById(R.id.text_tab_bottom_recomm))
				.setTextColor(getResources().getColor(R.color.titleTextColor));
		((TextView) mTabBtnFind.findViewById(R.id.text_tab_bottom_finder))
				.setTextColor(getResources().getColor(R.color.titleTextColor));
		((TextView) mTabBtnFavorite
				.findViewById(R.id.text_tab_bottom_favorite))
				.setTextColor(getResources().getColor(R.color.titleTextColor));
		((TextView) mTabBtnUsers.findViewById(R.id.text_tab_bottom_user))
				.setTextColor(getResources().getColor(R.color.titleTextColor));
	}

	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		if (mTab01 != null)
			transaction.hide(mTab01);
		if (mTab02 != null)
			transaction.hide(mTab02);
		if (mTab03 != null)
			transaction.hide(mTab03);
		if (mTab04 != null)
			transaction.hide(mTab04);

	}

	private void upgradeService() {
		UpgradeManager mUpgradeManager = new UpgradeManager(this);
		mUpgradeManager.checkUpdate();
	}
	
	@Override
	protected void onResume() {  
		super.onResume();
	    MobclickAgent.onResume(this);
	}

	@Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return doubleClick.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Turns a single back press into a prompt: a second press within 2000 ms finishes the
	 * activity, and a later press starts the prompt again.
	 */
	public class DoubleClickExitHelper {

		private boolean isOnKeyBacking;
		private Handler mHandler;
		private final Activity mActivity;
		private Toast mBackToast;

		public DoubleClickExitHelper(Activity activity) {
			mActivity = activity;
			mHandler = new Handler();
		}

		public boolean onKeyDown(int keyCode, KeyEvent event) {

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// This is the second press inside the window: the pending reset is cancelled along
				// with the toast before the activity finishes.
				if (isOnKeyBacking) {
					mHandler.removeCallbacks(onBackTimeRunnable);
					if (mBackToast != null) {
						mBackToast.cancel();
					}
					mActivity.finish();
				} else {
					isOnKeyBacking = true;
					// The toast is built once and reused on each later first press.
					if (mBackToast == null) {
						mBackToast = Toast.makeText(mActivity, "再按一次退出",
								2000);
					}
					mBackToast.show();
					// Arms the window; onBackTimeRunnable disarms it 2000 ms later unless a second
					// press comes first.
					mHandler.postDelayed(onBackTimeRunnable, 2000);
				}
				return true;
			}

			return false;
		}

		/**
		 * Clears the armed state and hides the prompt toast when the window runs out.
		 */
		private Runnable onBackTimeRunnable = new Runnable() {
			@Override
			public void run() {
				isOnKeyBacking = false;
				if (mBackToast != null) {
					mBackToast.cancel();
				}
			}
		};
	}
	
}
