package common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import engine.SSActivity;

import java.io.FileInputStream;
import java.io.InputStream;

public class BitmapUtil {

	/**
	 * Decoded for hit tests: a pixel of the image counts where it is not fully transparent. Each
	 * call decodes a new bitmap, since callers recycle it after the test.
	 */
	public static Bitmap getAlphaBitmapFromAsset(String name) {
		return decode(name);
	}

	/**
	 * Decoded at the image's own size, without density scaling. A leading slash means a
	 * filesystem path, anything else an asset. Returns null when it cannot be read.
	 */
	public static Bitmap getBitmapFromAsset(String name) {
		return decode(name);
	}

	private static Bitmap decode(String name) {
		InputStream is = null;
		try {
			if (name.startsWith("/")) {
				is = new FileInputStream(name);
			} else {
				is = SSActivity.game.getAssetManager().open(name);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inScaled = false;
			return BitmapFactory.decodeStream(is, null, options);
		} catch (Exception e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
