package com.mirara.creditdiscount.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirara.creditdiscount.entity.DiscountActivityItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Rows of discount activities. resource is laid out by SetDiscountActivitiesList.initResourceId:
 * [0] row layout, [1] activity image, [2] bank name, [3] expire time, [4] focus counter,
 * [5] bank icon, [6] focus counter icon (fixed in the layout, not bound here), [7..13] the seven
 * tag views, [14..18] the tag drawables for modes 1..5, [19] 1 for the favourite row layout (which
 * only has [1] bank icon, [2] bank name, [3] title and [4] expire time), 0 otherwise.
 * Item id = position, because the click code indexes its lists by id.
 */
public class ImageActivityListLoaderAdapter extends BaseAdapter {

	private static final int TAG_COUNT = 7;
	private static final int MODE_COUNT = 5;

	private Context mContext;
	private int[] mResource;
	private ArrayList<DiscountActivityItem> mActivityList;
	private boolean mFavoriteFlag;

	public ImageActivityListLoaderAdapter(Context context, int[] resource,
			ArrayList<DiscountActivityItem> activityList) {
		mContext = context;
		mResource = resource;
		mActivityList = activityList;
		mFavoriteFlag = resource.length > 19 && resource[19] == 1;
	}

	@Override
	public int getCount() {
		return mActivityList == null ? 0 : mActivityList.size();
	}

	@Override
	public Object getItem(int position) {
		return mActivityList.get(position);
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
			if (mFavoriteFlag) {
				holder.bankIcon = (ImageView) convertView.findViewById(mResource[1]);
				holder.bankName = (TextView) convertView.findViewById(mResource[2]);
				holder.title = (TextView) convertView.findViewById(mResource[3]);
				holder.expireTime = (TextView) convertView.findViewById(mResource[4]);
			} else {
				holder.eventImg = (ImageView) convertView.findViewById(mResource[1]);
				holder.bankName = (TextView) convertView.findViewById(mResource[2]);
				holder.expireTime = (TextView) convertView.findViewById(mResource[3]);
				holder.focusCounter = (TextView) convertView.findViewById(mResource[4]);
				holder.bankIcon = (ImageView) convertView.findViewById(mResource[5]);
				holder.tags = new ImageView[TAG_COUNT];
				for (int i = 0; i < TAG_COUNT; i++) {
					holder.tags[i] = (ImageView) convertView.findViewById(mResource[7 + i]);
				}
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DiscountActivityItem item = mActivityList.get(position);
		ImageLoader.getInstance().displayImage(item.bankIconUrl, holder.bankIcon);
		holder.bankName.setText(item.bankName);
		holder.expireTime.setText(item.expireTime);
		if (mFavoriteFlag) {
			holder.title.setText(item.title);
		} else {
			ImageLoader.getInstance().displayImage(item.imgUrl, holder.eventImg);
			holder.focusCounter.setText(Integer.toString(item.score));
			setModeTags(holder.tags, item.model);
		}
		return convertView;
	}

	/**
	 * model is the JSON text of the activity's "mode" array, e.g. [1,3]; each mode 1..5 fills the
	 * next tag view with its drawable, and the unused tag views are hidden.
	 */
	private void setModeTags(ImageView[] tags, String model) {
		int shown = 0;
		if (model != null && model.length() > 0) {
			try {
				JSONArray modes = new JSONArray(model);
				for (int i = 0; i < modes.length() && shown < TAG_COUNT; i++) {
					int mode = modes.optInt(i, 0);
					if (mode >= 1 && mode <= MODE_COUNT) {
						tags[shown].setImageResource(mResource[13 + mode]);
						tags[shown].setVisibility(View.VISIBLE);
						shown++;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for (int i = shown; i < TAG_COUNT; i++) {
			tags[i].setVisibility(View.GONE);
		}
	}

	private static class ViewHolder {
		ImageView eventImg;
		ImageView bankIcon;
		TextView bankName;
		TextView title;
		TextView expireTime;
		TextView focusCounter;
		ImageView[] tags;
	}
}
