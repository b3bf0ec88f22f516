/*
 * Round-trips a serial through QRCodeEncoder and back. encode fills a ZXing ENCODE intent with a
 * format, a text type and the data, and draws it at 500 pixels. decode reads the bitmap's pixels
 * with MultiFormatReader and returns the detected format and text joined by a space. Running this
 * for a QR code and a CODE_128 barcode means a wrong format or altered text fails the comparison.
 */
package ic.buzzebeeslib.util.zxing;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The voucher serial drawn as the QR code and the barcode of the serial dialog reads back. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeEncoderTest {

	@Test
	public void theSerialReadsBackFromTheQrCodeAndTheBarcode() throws Exception {
		assertEquals("QR_CODE SN-4711-ABCD", decode(encode("QR_CODE", "SN-4711-ABCD")));
		assertEquals("CODE_128 SN-4711-ABCD", decode(encode("CODE_128", "SN-4711-ABCD")));
	}

	private static Bitmap encode(String format, String serial) throws Exception {
		Intent intent = new Intent("com.google.zxing.client.android.ENCODE");
		intent.putExtra("ENCODE_FORMAT", format);
		intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
		intent.putExtra("ENCODE_DATA", serial);
		Bitmap bitmap = new QRCodeEncoder(null, intent, 500, false).encodeAsBitmap();
		assertEquals(500, bitmap.getWidth());
		return bitmap;
	}

	private static String decode(Bitmap bitmap) throws Exception {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// HybridBinarizer turns the ARGB pixels' luminance into black and white, and the reader
		// then tries each format it supports rather than only the one encoded.
		Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
		return result.getBarcodeFormat() + " " + result.getText();
	}
}
