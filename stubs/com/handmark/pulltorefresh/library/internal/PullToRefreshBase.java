/*
 * Stand-in for PullToRefreshBase of the Handmark pull-to-refresh library (not served by any
 * registry), in the package the code imports. A vertical LinearLayout holding a header (a
 * spinner) and the refreshable view that a subclass creates. A pull down while the refreshable
 * view is at its top shows the header; released after a pull of at least the header's reach, it
 * starts a refresh and calls the listener (OnRefreshListener.onRefresh or
 * OnRefreshListener2.onPullDownToRefresh). onRefreshComplete hides the header again.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int REACH_DP = 64;

	private final T mRefreshableView;
	private final ProgressBar mHeader;
	private final int mTouchSlop;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mDownY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new ProgressBar(context);
		mHeader.setIndeterminate(true);
		mHeader.setVisibility(View.GONE);
		LayoutParams hp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		hp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(mHeader, hp);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/** Creates the view that is pulled (a ListView, a GridView, ...). */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
	}

	// the refreshable view shows its first row at the top, so a pull down means refresh
	private boolean isReadyForPull() {
		return !mRefreshableView.canScrollVertically(-1);
	}

	private float reach() {
		return REACH_DP * getResources().getDisplayMetrics().density;
	}

	private boolean startsPull(MotionEvent ev) {
		return !mRefreshing && ev.getY() - mDownY > mTouchSlop && isReadyForPull();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			mPulling = mPulling || startsPull(ev);
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float pulled = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// reached when no child took the touch
			mDownY = ev.getY();
			mPulling = false;
			return !mRefreshing && isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			mPulling = mPulling || startsPull(ev);
			if (mPulling) {
				mHeader.setVisibility(pulled >= reach() ? View.VISIBLE : View.GONE);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mPulling) {
				mPulling = false;
				if (pulled >= reach()) {
					startRefresh();
				} else {
					mHeader.setVisibility(View.GONE);
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				mHeader.setVisibility(View.GONE);
			}
			return true;
		default:
			return true;
		}
	}

	private void startRefresh() {
		mRefreshing = true;
		mHeader.setVisibility(View.VISIBLE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			mOnRefreshListener2.onPullDownToRefresh(this);
		}
	}
}
