package ic.buzzebeeslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library's hand-written R and the compiled resources agree (the build's pins). */
@RunWith(RobolectricTestRunner.class)
public class LibraryResourcesTest {

	@Test
	public void libraryLayoutInflatesWithTheNumbersOfItsR() {
		View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.bz_dialog_error, null);

		assertTrue(root.findViewById(R.id.tvDialogHeader) instanceof TextView);
		assertTrue(root.findViewById(R.id.tvMessage) instanceof TextView);
		assertTrue(root.findViewById(R.id.btnClose) instanceof Button);
		assertEquals("bz_dialog_error", RuntimeEnvironment.getApplication().getResources().getResourceEntryName(R.layout.bz_dialog_error));
	}
}
