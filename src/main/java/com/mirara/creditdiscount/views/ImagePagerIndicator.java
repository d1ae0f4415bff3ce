/*
 * Draws a row of page icons centred in the view and marks one of them as current. The constructor
 * reads the size, margin and icon attributes once, and when no icon size is given it takes it from
 * the normal icon. onMeasure and onDraw both work from the same count, size and margin, so the
 * measured size and the drawn row always agree. setCurrentPosition changes only the highlighted
 * icon and asks for a redraw, so the size is never measured again.
 */
package com.mirara.creditdiscount.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.mirara.creditdiscount.R;

/**
 * A row of count page icons; the icon at the current position is drawn with selected_icon, the
 * others with normal_icon. Attributes: count, width, height (of one icon; the drawable's own size
 * when absent), margin (between icons), normal_icon, selected_icon.
 */
public class ImagePagerIndicator extends View {

	/**
	 * Number of icons drawn; 0 gives an empty row whose measured size is just the padding.
	 */
	private int mCount;
	/**
	 * Size of one icon in pixels; every icon, selected or not, is drawn into a box of this size.
	 */
	private int mIconWidth;
	private int mIconHeight;
	/**
	 * Gap between two neighbouring icons; there is none before the first or after the last.
	 */
	private int mMargin;
	private Drawable mNormalIcon;
	private Drawable mSelectedIcon;
	/**
	 * Index of the selected icon; any value outside 0..mCount-1 leaves every icon drawn as normal.
	 */
	private int mCurrentPosition = 0;

	/**
	 * Both shorter constructors pass on to the three-argument one, so the attributes are read in
	 * one place.
	 */
	public ImagePagerIndicator(Context context) {
		this(context, null);
	}

	public ImagePagerIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImagePagerIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// obtainStyledAttributes tolerates null attrs, so a view built in code keeps the 0/null
		// defaults.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImagePagerIndicator,
				defStyle, 0);
		mCount = a.getInt(R.styleable.ImagePagerIndicator_count, 0);
		mIconWidth = a.getDimensionPixelSize(R.styleable.ImagePagerIndicator_width, 0);
		mIconHeight = a.getDimensionPixelSize(R.styleable.ImagePagerIndicator_height, 0);
		mMargin = a.getDimensionPixelSize(R.styleable.ImagePagerIndicator_margin, 0);
		mNormalIcon = a.getDrawable(R.styleable.ImagePagerIndicator_normal_icon);
		mSelectedIcon = a.getDrawable(R.styleable.ImagePagerIndicator_selected_icon);
		// The TypedArray goes back to the pool only after every value has been copied out of it.
		a.recycle();

		// Only the normal icon sets the fallback size, so a selected icon of another size is
		// scaled into the same box.
		if (mIconWidth <= 0) {
			mIconWidth = intrinsic(mNormalIcon, true);
		}
		if (mIconHeight <= 0) {
			mIconHeight = intrinsic(mNormalIcon, false);
		}
	}

	private int intrinsic(Drawable drawable, boolean width) {
		if (drawable == null) {
			return 0;
		}
		// Drawables without a natural size report -1, which is turned into 0 below.
		int size = width ? drawable.getIntrinsicWidth() : drawable.getIntrinsicHeight();
		return size > 0 ? size : 0;
	}

	/**
	 * Marks the icon at position as the selected one and redraws.
	 */
	public void setCurrentPosition(int position) {
		mCurrentPosition = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight();
		if (mCount > 0) {
			// With 3 icons 10 px wide and a 5 px margin the row is 3*10 + 2*5 = 40 px, plus the
			// padding.
			width += mCount * mIconWidth + (mCount - 1) * mMargin;
		}
		int height = getPaddingTop() + getPaddingBottom() + mIconHeight;
		// resolveSize honours an exact or at-most size from the parent and uses the computed size
		// otherwise.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The row is centred in the view.
		int rowWidth = mCount * mIconWidth + Math.max(mCount - 1, 0) * mMargin;
		// A view 100 px wide with no padding and a 40 px row starts at (100 - 40) / 2 = 30; a row
		// wider than the view starts at a negative left and is clipped.
		int left = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
		int top = getPaddingTop()
				+ (getHeight() - getPaddingTop() - getPaddingBottom() - mIconHeight) / 2;
		for (int i = 0; i < mCount; i++) {
			// The same two drawables are reused for every icon, so their bounds are set again just
			// before each draw.
			Drawable icon = (i == mCurrentPosition) ? mSelectedIcon : mNormalIcon;
			if (icon != null) {
				icon.setBounds(left, top, left + mIconWidth, top + mIconHeight);
				icon.draw(canvas);
			}
			// left moves on even when an icon is null, so a missing drawable leaves a gap rather
			// than shifting the rest.
			left += mIconWidth + mMargin;
		}
	}
}
