package ic.buzzebeeslib.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that acts as one button: it takes clicks (a layout's android:onClick, such as
 * "See more" in a review row), and its children show the pressed state with it.
 */
public class RelativeLayoutButton extends RelativeLayout {

	public RelativeLayoutButton(Context context) {
		super(context);
		setClickable(true);
	}

	public RelativeLayoutButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}
}
