/*
 * Binds one shop per row: the icon loads through the shared ImageLoader, the texts are set
 * directly, and the star view picks its drawable from the resource array. Each row's views are
 * looked up once, when the row is inflated, and kept in a ViewHolder on the row for later reuse.
 */
package com.mirara.creditdiscount.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirara.creditdiscount.entity.ShopStoreItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shop rows of an activity. resource (SetShopStoreList.initResourceId): [0] row layout, [1] icon,
 * [2] name, [3] address, [4] average price, [5] star view, [6..10] star drawables for 1..5.
 * Item id = position, because the click code indexes its list by id.
 */
public class ImageShopstoreListAdapter extends BaseAdapter {

	private Context mContext;
	private int[] mResource;
	private ArrayList<ShopStoreItem> mShopStoreList;

	public ImageShopstoreListAdapter(Context context, int[] resource,
			ArrayList<ShopStoreItem> shopStoreList) {
		mContext = context;
		mResource = resource;
		mShopStoreList = shopStoreList;
	}

	@Override
	public int getCount() {
		// A null list gives no rows instead of failing.
		return mShopStoreList == null ? 0 : mShopStoreList.size();
	}

	@Override
	public Object getItem(int position) {
		return mShopStoreList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position as id, which the click code uses to index its list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row does the findViewById lookups; a recycled row takes them
		// from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mResource[0], parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(mResource[1]);
			holder.title = (TextView) convertView.findViewById(mResource[2]);
			holder.address = (TextView) convertView.findViewById(mResource[3]);
			holder.consume = (TextView) convertView.findViewById(mResource[4]);
			holder.star = (ImageView) convertView.findViewById(mResource[5]);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ShopStoreItem item = mShopStoreList.get(position);
		ImageLoader.getInstance().displayImage(item.storeIcon, holder.icon);
		holder.title.setText(item.title);
		holder.address.setText(item.address);
		// A consume of 50 is shown as "人均：￥50".
		holder.consume.setText("人均：￥" + item.consume);
		// star 1..5 picks its drawable; larger values show 5 stars, none hides the view.
		if (item.star > 0) {
			// Index 5 + star: star 3 reads mResource[8], the three-star drawable, and star 7 is
			// capped to mResource[10].
			holder.star.setImageResource(mResource[5 + Math.min(item.star, 5)]);
			holder.star.setVisibility(View.VISIBLE);
		} else {
			// A recycled row may still show an earlier star, so it is hidden here; INVISIBLE keeps
			// the view's space in the row.
			holder.star.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView address;
		TextView consume;
		ImageView star;
	}
}
