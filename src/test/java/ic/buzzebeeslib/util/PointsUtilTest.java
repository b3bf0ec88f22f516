/*
 * Renders the balance 1234 through PointsUtil.initialPointUI into eleven ImageViews and checks,
 * under Robolectric, which digit image each early slot gets and which slots are shown or hidden.
 */
package ic.buzzebeeslib.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import ic.buzzebeeslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PointsUtilTest {

	/** Shows as many digit slots as the balance has digits, the thousands comma from four on, each slot with its digit. */
	@Test
	public void balanceShowsItsDigitsRightToLeftWithCommas() {
		ImageView[] v = new ImageView[11];
		for (int i = 0; i < v.length; i++) {
			v[i] = new ImageView(RuntimeEnvironment.getApplication());
		}
		PointsUtil.initialPointUI(1234, v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10]);

		// Slots fill from the ones digit up: for 1234 the first four get 4, 3, 2, 1, and the fifth
		// still gets digit 0 though it is hidden.
		int[] digits = { R.drawable.bz_digit_4, R.drawable.bz_digit_3, R.drawable.bz_digit_2, R.drawable.bz_digit_1, R.drawable.bz_digit_0 };
		for (int i = 0; i < digits.length; i++) {
			assertEquals("slot " + (i + 1), digits[i], shadowOf(v[i].getDrawable()).getCreatedFromResId());
		}
		for (int i = 0; i < 4; i++) {
			assertEquals(View.VISIBLE, v[i].getVisibility());
		}
		assertEquals(View.GONE, v[4].getVisibility());
		// With a four-digit balance the tenth view must be shown and the eleventh hidden.
		assertEquals(View.VISIBLE, v[9].getVisibility());
		assertEquals(View.GONE, v[10].getVisibility());
	}
}
