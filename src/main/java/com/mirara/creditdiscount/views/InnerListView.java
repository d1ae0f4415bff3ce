package com.mirara.creditdiscount.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * ListView placed inside an OuterScrollView. While the outer view still has content to scroll,
 * drags go to it; once it is at its bottom (bottom flag, or the layout above the list scrolled out
 * of sight) the list keeps the drags and scrolls itself. Dragging down at the list's top gives the
 * drags back to the outer view.
 */
public class InnerListView extends ListView {

	private OuterScrollView mParentScrollView;
	private LinearLayout mLinearLayout;
	private boolean mBottomFlag = false;
	private float mLastY;

	public InnerListView(Context context) {
		super(context);
	}

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InnerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setParentScrollView(OuterScrollView parentScrollView) {
		mParentScrollView = parentScrollView;
	}

	/**
	 * true: the outer scroll view is at its bottom, so the list scrolls by itself.
	 */
	public void setBottomFlag(boolean flag) {
		mBottomFlag = flag;
	}

	/**
	 * The layout shown above the list inside the outer scroll view.
	 */
	public void setLinearLayoutView(LinearLayout linearLayout) {
		mLinearLayout = linearLayout;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mParentScrollView == null) {
			return super.dispatchTouchEvent(ev);
		}
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		boolean pullDownAtTop = false;
		if (action == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getY();
		} else if (action == MotionEvent.ACTION_MOVE) {
			float deltaY = ev.getY() - mLastY;
			mLastY = ev.getY();
			if (deltaY > 0 && isListAtTop()) {
				// Pulled down at the list's top: the outer view scrolls back up.
				pullDownAtTop = true;
				mBottomFlag = false;
			}
		}
		boolean handled = super.dispatchTouchEvent(ev);
		// Set after the list's own handling, which asks its parents not to intercept once it
		// starts scrolling.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mParentScrollView.requestDisallowInterceptTouchEvent(false);
		} else {
			mParentScrollView.requestDisallowInterceptTouchEvent(isInnerScrolling()
					&& !pullDownAtTop);
		}
		return handled;
	}

	private boolean isInnerScrolling() {
		return mBottomFlag || isLayoutScrolledOut();
	}

	/**
	 * True when the outer view has scrolled past the bottom of the layout above the list.
	 */
	private boolean isLayoutScrolledOut() {
		if (mLinearLayout == null || mParentScrollView == null
				|| mLinearLayout.getHeight() == 0) {
			return false;
		}
		int bottom = mLinearLayout.getBottom();
		ViewParent parent = mLinearLayout.getParent();
		while (parent instanceof View && parent != mParentScrollView) {
			bottom += ((View) parent).getTop();
			parent = parent.getParent();
		}
		if (parent != mParentScrollView) {
			return false;
		}
		return mParentScrollView.getScrollY() >= bottom;
	}

	private boolean isListAtTop() {
		if (getChildCount() == 0) {
			return true;
		}
		return getFirstVisiblePosition() == 0
				&& getChildAt(0).getTop() >= getPaddingTop();
	}
}
