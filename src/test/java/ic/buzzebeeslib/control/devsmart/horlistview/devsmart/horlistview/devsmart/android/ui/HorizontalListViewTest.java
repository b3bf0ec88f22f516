/*
 * Lays out a HorizontalListView of four fixed-width tabs by hand, then checks that the children
 * come in adapter order and that a tap reports, through OnItemSelectedListener, the item whose tab
 * spans the touch point.
 */
package ic.buzzebeeslib.control.devsmart.horlistview.devsmart.horlistview.devsmart.android.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sticker-set strip: one child per set in order, and a tap selects the set under the finger. */
@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {

	/**
	 * Stays -1 until the listener fires, so a tap that selects nothing fails the final assert.
	 */
	private int selected = -1;

	@Test
	public void tapSelectsTheItemUnderTheFinger() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HorizontalListView strip = new HorizontalListView(activity, null);
		strip.setAdapter(new ArrayAdapter<String>(activity, 0, new String[] { "s1", "s2", "s3", "s4" }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tab = new TextView(activity);
				tab.setText(getItem(position));
				// Every tab is 100 px wide, so in the 300 px strip tab i spans x from 100*i to
				// 100*(i+1).
				tab.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
				return tab;
			}
		});
		strip.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selected = position;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		strip.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(72, View.MeasureSpec.EXACTLY));
		strip.layout(0, 0, 300, 72);

		assertEquals(4, strip.getChildCount());
		assertEquals("s3", ((TextView) strip.getChildAt(2)).getText().toString());
		long t = SystemClock.uptimeMillis();
		// DOWN then UP at the same spot 20 ms apart reads as a tap; x = 150 falls in 100..200, the
		// second tab, so the position is 1.
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 30, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150, 30, 0));
		assertEquals(1, selected);
	}
}
