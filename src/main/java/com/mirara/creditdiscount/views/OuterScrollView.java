package com.mirara.creditdiscount.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener when it has been scrolled to the end of its content, so an
 * InnerListView inside it can take over the scrolling from there.
 */
public class OuterScrollView extends ScrollView {

	private OnGetBottomListener mBottomListener;

	public interface OnGetBottomListener {
		void onBottom();
	}

	public OuterScrollView(Context context) {
		super(context);
	}

	public OuterScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OuterScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setBottomListener(OnGetBottomListener listener) {
		mBottomListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mBottomListener == null || getChildCount() == 0) {
			return;
		}
		View child = getChildAt(0);
		// The end is reached when the visible part reaches the bottom of the single child.
		int contentBottom = child.getBottom() + getPaddingBottom();
		if (t + getHeight() >= contentBottom) {
			mBottomListener.onBottom();
		}
	}
}
