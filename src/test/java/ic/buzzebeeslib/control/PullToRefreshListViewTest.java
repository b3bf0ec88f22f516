/*
 * Feeds PullToRefreshListView synthetic touch streams to check that a drag fires
 * OnRefreshListener.onRefresh only when it goes past the header's height, and only once until
 * onRefreshComplete is called; refreshes counts the calls.
 */
package ic.buzzebeeslib.control;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A pull on the list fires the refresh listener once; onRefreshComplete makes it ready again. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	private int refreshes;

	/**
	 * One gesture: DOWN at y=10, four MOVEs each a quarter further, then UP at 10 + distance; with
	 * distance 120 the MOVEs land at y 40, 70, 100 and 130.
	 */
	private void pull(PullToRefreshListView list, float distance) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int i = 1; i <= 4; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50, 10 + distance * i / 4, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 10 + distance, 0));
	}

	@Test
	public void pullRefreshesOnceUntilRefreshComplete() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView list = new PullToRefreshListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		// Measured and laid out by hand because no window holds the list; without layout it has no
		// children to check.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
		// The refresh header is row 0, so the callers' rows start at position 1.
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals("a", list.getItemAtPosition(1));
		assertEquals("at rest the header takes no room", 0, list.getChildAt(0).getHeight());

		// 60 dp converted to pixels with the screen density; the pull lengths below are measured
		// against it.
		int header = (int) (60 * activity.getResources().getDisplayMetrics().density);
		pull(list, header);
		assertEquals("a pull shorter than the header does not refresh", 0, refreshes);
		// Three header heights passes the threshold and fires the first refresh.
		pull(list, header * 3);
		assertEquals(1, refreshes);
		pull(list, header * 3);
		assertEquals("no second refresh while one runs", 1, refreshes);
		list.onRefreshComplete();
		pull(list, header * 3);
		assertEquals(2, refreshes);
	}
}
