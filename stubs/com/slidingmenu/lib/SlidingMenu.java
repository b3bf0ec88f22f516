/*
 * Stand-in for com.slidingmenu.lib.SlidingMenu of the SlidingMenu library (not served by any
 * registry). A FrameLayout that holds a behind (menu) view under an above (content) view. The menu
 * is hidden until toggle; then the content slides aside, leaving the behind offset of
 * it in view, with the shadow drawn on its edge and the menu faded in. A horizontal swipe opens or
 * closes the menu as the touch mode allows; a tap on the content closes an open menu.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	/** Touch modes of the content: a swipe from the edge opens the menu, or one from anywhere, or none. */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private static final int DURATION = 250;
	private static final int MARGIN_DP = 48;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mMode = LEFT;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadow;
	private float mFadeDegree;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private boolean mMenuShowing;
	private final int mTouchSlop;
	private float mDownX;
	private boolean mDragging;
	private boolean mTapOnContent;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehind.setVisibility(View.GONE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Puts the view in the content (above) place, replacing what was there. */
	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Puts the view in the menu (behind) place, replacing what was there. */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		mMode = mode;
		layoutBehind();
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		layoutBehind();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void toggle(boolean animate) {
		slide(!mMenuShowing, animate);
	}

	public void showContent() {
		slide(false, true);
	}

	// the menu takes the whole width less the behind offset, on the side of the mode
	private void layoutBehind() {
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		lp.leftMargin = mMode == RIGHT ? mBehindOffset : 0;
		lp.rightMargin = mMode == RIGHT ? 0 : mBehindOffset;
		mBehind.setLayoutParams(lp);
		if (mMenuShowing) {
			mAbove.setTranslationX(openTranslation());
		}
	}

	private float openTranslation() {
		int distance = Math.max(0, getWidth() - mBehindOffset);
		return mMode == RIGHT ? -distance : distance;
	}

	private void slide(boolean open, boolean animate) {
		mMenuShowing = open;
		mAbove.animate().cancel();
		mBehind.animate().cancel();
		if (open) {
			mBehind.setVisibility(View.VISIBLE);
		}
		float target = open ? openTranslation() : 0;
		if (animate) {
			mBehind.setAlpha(open ? 1 - mFadeDegree : 1);
			mBehind.animate().alpha(open ? 1 : 1 - mFadeDegree).setDuration(DURATION);
			mAbove.animate().translationX(target).setDuration(DURATION).withEndAction(new Runnable() {
				public void run() {
					settle();
				}
			});
		} else {
			mAbove.setTranslationX(target);
			settle();
		}
		invalidate();
	}

	private void settle() {
		mBehind.setAlpha(1);
		if (!mMenuShowing) {
			mBehind.setVisibility(View.GONE);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mMenuShowing) {
			mAbove.setTranslationX(openTranslation());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadow != null && mShadowWidth > 0 && mBehind.getVisibility() == View.VISIBLE) {
			int edge = (int) mAbove.getTranslationX() + (mMode == RIGHT ? getWidth() : 0);
			if (mMode == RIGHT) {
				mShadow.setBounds(edge, 0, edge + mShadowWidth, getHeight());
			} else {
				mShadow.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			}
			mShadow.draw(canvas);
		}
	}

	private boolean onContent(float x) {
		float left = mAbove.getTranslationX();
		return x >= left && x < left + getWidth();
	}

	// whether a swipe that starts at x may open the menu
	private boolean mayOpenFrom(float x) {
		if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		if (mTouchModeAbove == TOUCHMODE_MARGIN) {
			float margin = MARGIN_DP * getResources().getDisplayMetrics().density;
			return mMode == RIGHT ? x >= getWidth() - margin : x <= margin;
		}
		return false;
	}

	private void down(float x) {
		mDownX = x;
		mDragging = false;
		// with the menu open, the content only takes a tap or a swipe that closes the menu
		mTapOnContent = mMenuShowing && onContent(x);
	}

	// a move far enough towards the menu, from where the touch mode allows, starts a swipe
	private boolean startsSwipe(float x) {
		float dx = x - mDownX;
		boolean towardsMenu = mMode == RIGHT ? dx < 0 : dx > 0;
		return Math.abs(dx) > mTouchSlop && !mMenuShowing && towardsMenu && mayOpenFrom(mDownX);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev.getX());
			return mTapOnContent;
		case MotionEvent.ACTION_MOVE:
			mDragging = mDragging || startsSwipe(ev.getX());
			return mDragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// reached when no child took the touch
			down(ev.getX());
			return mTapOnContent || (!mMenuShowing && mayOpenFrom(mDownX));
		case MotionEvent.ACTION_MOVE:
			mDragging = mDragging || startsSwipe(ev.getX());
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			boolean towardsMenu = mMode == RIGHT ? dx < 0 : dx > 0;
			if (mDragging) {
				slide(towardsMenu, true);
			} else if (mTapOnContent && (Math.abs(dx) <= mTouchSlop || !towardsMenu)) {
				slide(false, true);
			}
			mDragging = false;
			mTapOnContent = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			mTapOnContent = false;
			return true;
		default:
			return true;
		}
	}
}
