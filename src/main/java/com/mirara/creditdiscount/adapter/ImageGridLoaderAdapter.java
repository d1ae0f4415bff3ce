package com.mirara.creditdiscount.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Bank grid cells. resource: [0] cell layout, [1] icon, [2] name, [3] mark view, [4] drawable of
 * the "select all" cell. Position 0 is "select all" (iconUrl[0] only names that drawable); bank
 * position p is iconUrl[p] / bankName[p] with its mark in clickFlag[p - 1].
 * Item id = position.
 */
public class ImageGridLoaderAdapter extends BaseAdapter {

	private Context mContext;
	private int[] mResource;
	private String[] mIconUrl;
	private String[] mBankName;
	private boolean[] mClickFlag;

	public ImageGridLoaderAdapter(Context context, int[] resource, String[] iconUrl,
			String[] bankName, boolean[] clickFlag) {
		mContext = context;
		mResource = resource;
		mIconUrl = iconUrl;
		mBankName = bankName;
		mClickFlag = clickFlag;
	}

	@Override
	public int getCount() {
		return mIconUrl == null ? 0 : mIconUrl.length;
	}

	@Override
	public Object getItem(int position) {
		return mBankName[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mResource[0], parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(mResource[1]);
			holder.name = (TextView) convertView.findViewById(mResource[2]);
			holder.mark = (ImageView) convertView.findViewById(mResource[3]);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(mBankName[position]);
		if (position == 0) {
			// A recycled cell may still have a bank icon loading into it.
			ImageLoader.getInstance().cancelDisplayTask(holder.icon);
			holder.icon.setImageResource(mResource[4]);
			// "Select all" starts unmarked; the grid's click code toggles its mark.
			holder.mark.setVisibility(View.INVISIBLE);
		} else {
			ImageLoader.getInstance().displayImage(mIconUrl[position], holder.icon);
			boolean marked = mClickFlag != null && position - 1 < mClickFlag.length
					&& mClickFlag[position - 1];
			holder.mark.setVisibility(marked ? View.VISIBLE : View.INVISIBLE);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name;
		ImageView mark;
	}
}
