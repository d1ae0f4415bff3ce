/*
 * Turns vertical drags into header and footer stretching, with touch events driving a small state
 * machine. A drag at the top of the list grows the header through a negative top padding; a drag
 * at the end grows the footer through bottom padding. On release, the distance pulled is compared
 * with a threshold to either start a refresh or load-more and notify the listener, or spring back.
 * The mPullRefreshing and mPullLoading flags block a second start until the caller ends the work
 * with stopRefresh or stopLoadMore.
 */
package com.mirara.creditdiscount.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirara.creditdiscount.R;

/**
 * ListView with a pull-to-refresh header and a load-more footer.
 * Pulling the header down past its own height and releasing calls onRefresh(); tapping the footer,
 * or pulling up past the end of the list and releasing, calls onLoadMore(). The caller ends each
 * with stopRefresh() / stopLoadMore().
 */
public class PullListView extends ListView {

	/**
	 * Both callbacks run on the UI thread from touch or click handling, and each stays in progress
	 * until the matching stop method is called.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Shared by the header and the footer: normal means pull further, ready means release to
	 * start, loading means the work is running.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	// Finger movement is damped by this ratio, so the header follows the pull more slowly.
	private static final float OFFSET_RADIO = 1.8f;
	// Pull-up distance (dp) beyond the end of the list that loads more on release.
	private static final int PULL_LOAD_MORE_DELTA_DP = 50;

	private IXListViewListener mListViewListener;
	/**
	 * -1 means no finger position is known yet; the first move after it measures from itself and
	 * gives a delta of 0.
	 */
	private float mLastY = -1;

	// header
	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	/**
	 * Full natural height of the header content; the visible part is shown by cutting this down
	 * with padding.
	 */
	private int mHeaderHeight;
	/**
	 * Pixels of the header now visible, from 0 (hidden) up to any pulled height.
	 */
	private int mHeaderVisibleHeight = 0;
	private boolean mPullRefreshing = false;

	// footer
	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintView;
	/**
	 * Extra space pulled under the footer; 0 when the footer is at rest.
	 */
	private int mFooterPullHeight = 0;
	/**
	 * Pull-up distance in pixels; with density 2 it is (int)(50 * 2 + 0.5) = 100.
	 */
	private int mPullLoadMoreDelta;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	/**
	 * Each constructor builds the header and footer, so the view works the same from code or from
	 * XML.
	 */
	public PullListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public PullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mPullLoadMoreDelta = (int) (PULL_LOAD_MORE_DELTA_DP
				* context.getResources().getDisplayMetrics().density + 0.5f);

		// Inflated against this list without attaching, then added as a header that is not
		// selectable.
		mHeaderView = inflater.inflate(R.layout.pull_listview_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView
				.findViewById(R.id.xlistview_header_progressbar);
		// Not selectable: a click on it must not reach the item click code, which indexes by id.
		addHeaderView(mHeaderView, null, false);

		// Measured with no limit before any layout so mHeaderHeight has a value at once; later
		// layouts replace it with the real height.
		mHeaderContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderContent.getMeasuredHeight();
		mHeaderContent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (mHeaderContent.getHeight() > 0) {
							mHeaderHeight = mHeaderContent.getHeight();
						}
					}
				});
		// With height 0 the top padding is -mHeaderHeight, pushing the whole header out of sight.
		setHeaderVisibleHeight(0);
		setHeaderState(STATE_NORMAL);

		mFooterView = inflater.inflate(R.layout.pull_listview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView
				.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// Added as the last footer, so after the data rows it is the last position of the list.
		addFooterView(mFooterView, null, false);
		setFooterState(STATE_NORMAL);
		// Hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/**
	 * Shows the load-more footer and lets it load, or hides it.
	 */
	public void setPullLoadEnable(boolean enable) {
		// Turning loading on clears any load in progress, so a caller can re-enable after a
		// failure without calling stopLoadMore.
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
			mFooterView.setClickable(false);
		}
	}

	/**
	 * Only runs while a refresh is active, so a stray call does not collapse a header the user is
	 * pulling.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderVisibleHeight(0);
			setHeaderState(STATE_NORMAL);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Saved on DOWN even when a child row takes the touch, so the first move later seen here
		// has a true starting point.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getRawY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		// The raw action is switched on, so any action other than DOWN or MOVE is handled as a
		// release.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes the drag while it is already open or the finger moves down at the
			// top; during a refresh it is left alone.
			if (getFirstVisiblePosition() == 0 && !mPullRefreshing
					&& (mHeaderVisibleHeight > 0 || deltaY > 0)) {
				// At the top: the header grows with the pull.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				// Consumed here, so the list does not also scroll while the header is being
				// stretched.
				return true;
			} else if (mEnablePullLoad && !mPullLoading
					&& getLastVisiblePosition() == getCount() - 1
					&& (mFooterPullHeight > 0 || deltaY < 0)) {
				// At the end: the footer stretches with the pull up.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// ACTION_UP / ACTION_CANCEL
			mLastY = -1;
			// Release at the top: past the refresh distance a refresh starts, otherwise the header
			// closes again.
			if (getFirstVisiblePosition() == 0 && mHeaderVisibleHeight > 0) {
				if (!mPullRefreshing && mHeaderVisibleHeight > getRefreshDistance()) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					// The header snaps to its full height so the progress bar stays shown until
					// stopRefresh.
					setHeaderVisibleHeight(mHeaderHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else if (!mPullRefreshing) {
					setHeaderVisibleHeight(0);
					setHeaderState(STATE_NORMAL);
				}
			}
			// The decision is taken before the padding is cleared, since clearing it sets
			// mFooterPullHeight to 0.
			if (mFooterPullHeight > 0) {
				boolean load = mEnablePullLoad && !mPullLoading
						&& mFooterPullHeight > mPullLoadMoreDelta;
				setFooterPullHeight(0);
				if (load) {
					startLoadMore();
				} else if (!mPullLoading) {
					setFooterState(STATE_NORMAL);
				}
			}
			break;
		}
		// Non-consumed events still reach ListView, so taps, scrolling and flings keep working.
		return super.onTouchEvent(ev);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + mHeaderVisibleHeight);
		if (mHeaderVisibleHeight > getRefreshDistance()) {
			setHeaderState(STATE_READY);
		} else {
			setHeaderState(STATE_NORMAL);
		}
		// Keeps the header as the first visible row while it grows.
		setSelection(0);
	}

	/**
	 * The header's height; the load-more distance while the header has not been measured yet.
	 */
	private int getRefreshDistance() {
		// Until measuring gives a height, the load-more distance serves as the refresh threshold,
		// so a 0 height does not make any pull count.
		return mHeaderHeight > 0 ? mHeaderHeight : mPullLoadMoreDelta;
	}

	/**
	 * The header shows height pixels of its content: a negative top padding hides the rest.
	 */
	private void setHeaderVisibleHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		mHeaderVisibleHeight = height;
		// With an 80 px header and height 30 the top padding is 30 - 80 = -50, showing the bottom
		// 30 px.
		mHeaderView.setPadding(mHeaderView.getPaddingLeft(), height - mHeaderHeight,
				mHeaderView.getPaddingRight(), mHeaderView.getPaddingBottom());
	}

	private void setHeaderState(int state) {
		switch (state) {
		case STATE_READY:
			mHeaderArrow.setVisibility(View.VISIBLE);
			// The arrow is turned over to show that letting go will start the refresh.
			mHeaderArrow.setRotation(180);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			mHeaderHintView.setText("松开刷新数据");
			break;
		case STATE_LOADING:
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHintView.setText("正在加载...");
			break;
		default:
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderArrow.setRotation(0);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			mHeaderHintView.setText("下拉刷新");
			break;
		}
	}

	private void updateFooterHeight(float delta) {
		// Negative results are clamped to 0 by setFooterPullHeight, so pushing back down never
		// shrinks the footer below its rest size.
		setFooterPullHeight((int) delta + mFooterPullHeight);
		if (mFooterPullHeight > mPullLoadMoreDelta) {
			setFooterState(STATE_READY);
		} else {
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * The pulled-up distance is shown as bottom padding under the footer content.
	 */
	private void setFooterPullHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		mFooterPullHeight = height;
		// Only the bottom padding changes, so the footer text stays in place while the space below
		// it grows.
		mFooterView.setPadding(mFooterView.getPaddingLeft(), mFooterView.getPaddingTop(),
				mFooterView.getPaddingRight(), height);
	}

	private void setFooterState(int state) {
		switch (state) {
		case STATE_READY:
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterHintView.setText("松开载入更多");
			break;
		case STATE_LOADING:
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterHintView.setText("正在加载...");
			break;
		default:
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterHintView.setText("查看更多");
			break;
		}
	}

	/**
	 * Guards both the footer click and the pull-up release, so a second trigger during a load is
	 * ignored.
	 */
	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}
}
