/*
 * Stand-in for com.slidingmenu.lib.app.SlidingFragmentActivity of the SlidingMenu library (not
 * served by any registry). A support FragmentActivity whose content view and behind (menu) view
 * live in one SlidingMenu. The SlidingMenu goes into the window in onPostCreate, so that a
 * subclass may still request window features after setting its views in onCreate; until then
 * findViewById also looks in it, so that fragments can be added to either view.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu mSlidingMenu;
	private boolean mAttached;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (!mAttached) {
			mAttached = true;
			super.setContentView(mSlidingMenu);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		mSlidingMenu.setContent(view);
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		if (v == null && mSlidingMenu != null) {
			v = mSlidingMenu.findViewById(id);
		}
		return v;
	}
}
