package ic.buzzebeeslib.util.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws the barcode an ENCODE intent describes: the text of ENCODE_DATA in the format named by
 * ENCODE_FORMAT (QR code when none is named), dimension pixels wide, black on white.
 */
public class QRCodeEncoder {
	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	private final int dimension;
	private final String contents;
	private final BarcodeFormat format;

	public QRCodeEncoder(Activity activity, Intent intent, int dimension, boolean useVCard) {
		this.dimension = dimension;
		this.contents = intent.getStringExtra("ENCODE_DATA");
		String formatName = intent.getStringExtra("ENCODE_FORMAT");
		this.format = formatName == null ? BarcodeFormat.QR_CODE : BarcodeFormat.valueOf(formatName);
	}

	public Bitmap encodeAsBitmap() throws WriterException {
		if (contents == null || contents.length() == 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix result;
		try {
			result = new MultiFormatWriter().encode(contents, format, dimension, dimension, hints);
		} catch (IllegalArgumentException e) {
			// a format zxing cannot write, or contents it cannot hold
			throw new WriterException(e);
		}
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
