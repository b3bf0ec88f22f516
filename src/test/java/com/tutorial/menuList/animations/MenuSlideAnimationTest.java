/*
 * Runs ExpandAnimation and CollapseAnimation to the end by hand and reads the width each leaves on
 * the layout params of a RelativeLayout. Both get the same arguments, so expanding must reach 999
 * and collapsing must return to 0.
 */
package com.tutorial.menuList.animations;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The filter menu slides open to the given width and shut again with the same arguments. */
@RunWith(RobolectricTestRunner.class)
public class MenuSlideAnimationTest {

	/**
	 * The first getTransformation fixes the start time at 1000 and the second comes 20 later, the
	 * same 20 the test passes to both animations; the width then read is whatever the last frame
	 * wrote.
	 */
	private int widthAtEnd(Animation animation, RelativeLayout menu) {
		animation.initialize(0, 0, 0, 0);
		animation.getTransformation(1000, new Transformation());
		animation.getTransformation(1000 + 20, new Transformation());
		return menu.getLayoutParams().width;
	}

	@Test
	public void expandOpensAndCollapseShutsTheMenu() {
		RelativeLayout menu = new RelativeLayout(RuntimeEnvironment.getApplication());
		// The menu starts at width 0 with MATCH_PARENT height, and the same view is reused, so
		// collapse starts from expand's result.
		menu.setLayoutParams(new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));

		assertEquals(999, widthAtEnd(new ExpandAnimation(menu, 0, 999, 20), menu));
		assertEquals(0, widthAtEnd(new CollapseAnimation(menu, 0, 999, 20), menu));
	}
}
