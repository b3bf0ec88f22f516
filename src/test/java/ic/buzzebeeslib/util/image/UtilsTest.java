/*
 * Checks that Utils.showImage, given the path of a 3000 by 2000 PNG written to a temporary folder,
 * returns a bitmap reduced to 750 by 500.
 */
package ic.buzzebeeslib.util.image;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A picked or taken photo is shown scaled down, so that a camera picture fits in memory. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aLargePhotoIsShownWithItsLongerSideAtMost1024() throws Exception {
		File photo = folder.newFile("photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Bitmap shown = Utils.showImage(photo.getAbsolutePath());
		// Dividing 3000 and 2000 by 4 gives 750 and 500. Dividing by 2 would leave a 1500-pixel
		// side, above the 1024 of the test name.
		assertEquals(750, shown.getWidth());
		assertEquals(500, shown.getHeight());
	}
}
