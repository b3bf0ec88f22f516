package com.ic.bzbs.aisprivilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.widget.LoginButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/** The start's layouts, built by aapt into com.ic.bzbs.aisprivilege.R, hold what SplashFragment and MainActivity look up. */
@RunWith(RobolectricTestRunner.class)
public class StartLayoutsTest {

	@Test
	public void splashShowsTheFacebookButtonAndATappableSkipAndMainDeclaresIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		View splash = LayoutInflater.from(context).inflate(R.layout.splash, null);

		assertTrue(splash.findViewById(R.id.btnLoginFB) instanceof LoginButton);
		assertTrue(splash.findViewById(R.id.progress_bar) instanceof ProgressBar);
		assertTrue(splash.findViewById(R.id.tvPageHeader) instanceof TextView);
		RelativeLayout skip = (RelativeLayout) splash.findViewById(R.id.layoutSkipLogin);
		TextView skipText = (TextView) splash.findViewById(R.id.tvSkipLogin);
		// the skip text sits inside the tappable layout and says something
		assertTrue(skipText.getParent() == skip);
		assertEquals(context.getString(R.string.splash_skip_login), skipText.getText().toString());
		assertTrue(skipText.getText().length() > 0);

		// main declares the splash fragment under the id MainActivity finds it by
		XmlResourceParser parser = context.getResources().getLayout(R.layout.main);
		String name = null;
		int id = 0;
		for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
			if (e == XmlPullParser.START_TAG && parser.getName().equals("fragment")) {
				name = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
				id = parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", 0);
			}
		}
		assertEquals("com.ic.bzbs.aisprivilege.fragment.SplashFragment", name);
		assertEquals(R.id.splashFragment, id);
	}
}
