/*
 * Builds each guide page on demand from image_item, starts the image load for its address and adds
 * the page to the pager; destroyItem removes it again. Only the page at the last position wires
 * the action button. That button starts the bank choice and, when the context is an Activity,
 * closes it.
 */
package com.mirara.creditdiscount.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.activities.BankListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Pages of the start guide, one per image address (drawable://<id>, loaded by Universal Image
 * Loader). Only the last page shows image_button, which opens the first-start bank choice.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private Context mContext;
	/**
	 * Owned by the caller; its size is the page count and a null list gives no pages.
	 */
	private List<String> mImageAddressList;
	private LayoutInflater mInflater;

	public ImagePagerAdapter(Context context, List<String> imageAddressList) {
		mContext = context;
		mImageAddressList = imageAddressList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mImageAddressList == null ? 0 : mImageAddressList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so identity is enough here.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = mInflater.inflate(R.layout.image_item, container, false);
		ImageView imageView = (ImageView) page.findViewById(R.id.image);
		ImageLoader.getInstance().displayImage(mImageAddressList.get(position), imageView);

		View button = page.findViewById(R.id.image_button);
		// With a single address the first page is also the last one and shows the button.
		if (position == getCount() - 1) {
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flag 1: bank choice of the first start.
					Intent mIntent = new Intent(mContext, BankListActivity.class);
					mIntent.putExtra("Flag", 1);
					// Starting an activity from a context that is not an Activity needs a new
					// task.
					if (!(mContext instanceof Activity)) {
						mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					mContext.startActivity(mIntent);
					// The guide is not shown again once the banks are chosen.
					if (mContext instanceof Activity) {
						((Activity) mContext).finish();
					}
				}
			});
		} else {
			// The other pages hide the button and drop any click listener.
			button.setVisibility(View.GONE);
			button.setOnClickListener(null);
		}

		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Undoes the addView of instantiateItem when the pager lets a page go.
		container.removeView((View) object);
	}
}
