/*
 * Supplies a sliding side menu to subclassing activities. onCreate sets the menu_slide_frame
 * layout behind the main content. It puts a MenuSlideListFragment into menu_frame on a first
 * start, or picks up the one the fragment manager restored, and then styles the menu.
 * IsMenuOnTheRight is read only inside onCreate, so a subclass has to set it before this onCreate
 * runs.
 */
package com.ic.bzbs.aisprivilege.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;

import com.ic.bzbs.aisprivilege.R;
import com.ic.bzbs.aisprivilege.fragment.MenuSlideListFragment;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseActivity extends SlidingFragmentActivity {
	private String TAG = BaseActivity.class.getName();
	public boolean IsMenuOnTheRight = false; // >>false=left mode,true=right mode

	private ListFragment mFrag;

	public BaseActivity(int titleRes) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.menu_slide_frame);
		// A null bundle means a fresh start, so a new menu fragment is committed. After a
		// recreation the manager has already restored one, and looking it up keeps that instance
		// and its state.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mFrag = new MenuSlideListFragment();
			t.replace(R.id.menu_frame, mFrag);
			t.commit();
		} else {
			mFrag = (ListFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
		}
		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		if (IsMenuOnTheRight) {
			sm.setMode(SlidingMenu.RIGHT);
		}
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// A fade degree of 0.35 dims the menu partly while it slides. Full-screen touch mode lets
		// a swipe anywhere on the content open it.
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	/**
	 * Meant for use after a locale change. When no menu fragment is held it commits a new one;
	 * otherwise it only refreshes mFrag from whatever sits in menu_frame.
	 */
	public void loadMenuLanguageAgainAfterSetLocal() {
		if (mFrag == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mFrag = new MenuSlideListFragment();
			t.replace(R.id.menu_frame, mFrag);
			t.commit();
		} else {
			mFrag = (ListFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
		}
	}

	public void ShowSlidingMenu() {
		// The Handler uses the calling thread's looper, and the animated toggle runs 100 ms after
		// this call returns.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				getSlidingMenu().toggle(true);
			}
		}, 100);
	}

}
