/*
 * Guide screen that pages through six images taken from entries 1 to 6 of
 * ResourceListAddress.IMAGES, with an indicator that follows the current page. It starts the login
 * service with the screen resolution when created. When paused, it stops that service and finishes
 * itself, so leaving the guide in any way ends it.
 */
package com.mirara.creditdiscount.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.adapter.ImagePagerAdapter;
import com.mirara.creditdiscount.constant.GetMobileInfo;
import com.mirara.creditdiscount.constant.ResourceListAddress;
import com.mirara.creditdiscount.service.UserLoginService;
import com.mirara.creditdiscount.views.ImagePagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class StartGuideActivity extends Activity {

	private ViewPager mViewPager;
	private ImagePagerAdapter mImageAdapter;
	private ImagePagerIndicator indicator;
	private List<String> mImageAddressList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_guide);

		setupLoginService();

		mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		mImageAddressList = new ArrayList<String>();
		mImageAddressList.add(ResourceListAddress.IMAGES[1]);
		mImageAddressList.add(ResourceListAddress.IMAGES[2]);
		mImageAddressList.add(ResourceListAddress.IMAGES[3]);
		mImageAddressList.add(ResourceListAddress.IMAGES[4]);
		mImageAddressList.add(ResourceListAddress.IMAGES[5]);
		mImageAddressList.add(ResourceListAddress.IMAGES[6]);
		mImageAdapter = new ImagePagerAdapter(this, mImageAddressList);
		mViewPager.setAdapter(mImageAdapter);

		indicator = (ImagePagerIndicator) findViewById(R.id.guide_indicator);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The indicator position is the page modulo (list size − 2). With six images the
				// divisor is 4, so pages 0 to 3 map to 0 to 3, page 4 maps to 0 and page 5 maps to
				// 1.
				indicator.setCurrentPosition(position
						% (mImageAddressList.size() - 2));

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		mViewPager.setCurrentItem(0);
	}

	private void setupLoginService() {
		Intent mIntent = new Intent(this, UserLoginService.class);
		GetMobileInfo mGetMobileInfo = new GetMobileInfo(this);
		String mResolution = mGetMobileInfo.getResolution();
		mIntent.putExtra("cellphoneResolution", mResolution);
		startService(mIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {

		// The service stops and the activity finishes before super.onPause runs.
		stopService(new Intent(this, UserLoginService.class));
		finish();
		super.onPause();
	}

}
