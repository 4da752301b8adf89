/*
 * Loads resources for the game. Bitmaps come from assets or absolute file paths, typefaces are
 * created on first use and cached in static fields, remote images go through Universal Image
 * Loader, and text files live in the app's internal data directory. Each font comes from an asset
 * path named by a string resource and is created once per process. `getFile` maps a relative name
 * under the data directory and creates missing folders. Both `writeToFile` and `getFileContents`
 * go through it, so the same name always reaches the same file.
 */
package managers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldarix.sslib.R;

import common.BitmapUtil;
import common.F;

import engine.SSActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceManager {

	private static Typeface customFont;
	private static Typeface customFontBold;
	private static Typeface customSerifFont;
	private static Typeface customSerifFontBold;
	private static Typeface customLabelFont;
	private static Typeface arialBlackFont;

	/**
	 * Returns true only if the asset opens and has at least one byte; an empty asset or any
	 * exception gives false.
	 */
	public static boolean assetExists(String name) {
		try {
			InputStream stream = SSActivity.game.getAssetManager().open(name);
			int size = stream.read();
			stream.close();
			if (size >= 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Example: for an 800x600 image with a 200x200 request, width exceeds height, so the factor is
	 * round(600/200) = 3. An image no larger than the request gives 1. A ratio under 0.5 rounds to
	 * 0, which `BitmapFactory` treats as 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Sample by the ratio of the image's shorter side
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		
		return inSampleSize;
	}

	public static void clear() {
		// No cache is held here, so this only asks the runtime to collect garbage.
		System.gc();
	}

	/**
	 * With `async` true it returns null without reading anything. Paths starting with "/" are read
	 * from the file system and all others from assets. Any failure returns null.
	 */
	private static Bitmap decodeSampledBitmap(boolean async, String imagePath, int reqWidth, int reqHeight) {
		Bitmap out = null;

		if (!async) {
			// On API 21 and newer the image is decoded at full size and the requested width and
			// height are ignored.
			if (Build.VERSION.SDK_INT >= 21) {
				InputStream is = null;
				try {
					if (imagePath.startsWith("/")) {
						is = new FileInputStream(imagePath);
					} else {
						is = SSActivity.game.getAssetManager().open(imagePath);
					}
					out = BitmapFactory.decodeStream(is);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception e) {
						}
					}
				}

			} else {
				InputStream is = null;
				BitmapFactory.Options options;

				try {
					// First decode with inJustDecodeBounds=true to check
					// dimensions
					options = new BitmapFactory.Options();
					// This pass only fills `outWidth` and `outHeight` without allocating pixels.
					// It consumes the stream, which is why the stream is closed and reopened
					// before the real decode.
					options.inJustDecodeBounds = true;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;

					if (imagePath.startsWith("/")) {
						is = new FileInputStream(imagePath);
					} else {
						is = SSActivity.game.getAssetManager().open(imagePath);
					}
					BitmapFactory.decodeStream(is, null, options);

					// Calculate inSampleSize
					options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

					// Decode bitmap with inSampleSize set
					options.inJustDecodeBounds = false;
					// The system may reclaim this bitmap's pixel memory on the older releases this
					// branch serves.
					options.inPurgeable = true;

					is.close();
					if (imagePath.startsWith("/")) {
						is = new FileInputStream(imagePath);
					} else {
						is = SSActivity.game.getAssetManager().open(imagePath);
					}

					out = BitmapFactory.decodeStream(is, null, options);
					if (out == null) {
						F.debug("Bitmap == null", imagePath);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}

		return out;
	}

	public static Bitmap getAlphaBitmapUnscaled(String name) {
		return BitmapUtil.getAlphaBitmapFromAsset(name);
	}

	/**
	 * Each font getter creates its typeface on the first call and returns the cached one after
	 * that.
	 */
	public static Typeface getArialBlackFont() {
		if (arialBlackFont == null) {
			arialBlackFont = Typeface.createFromAsset(SSActivity.instance.getAssets(), SSActivity.string("FONT_ARIALBLACK_LOCATION"));
		}
		return arialBlackFont;
	}

	public static Bitmap getBitmap(String name, int width, int height) {
		return decodeSampledBitmap(false, name, width, height);
	}

	public static Bitmap getBitmapUnscaled(String name) {
		return BitmapUtil.getBitmapFromAsset(name);
	}

	public static Typeface getBoldFont() {
		if (customFontBold == null) {
			customFontBold = Typeface.createFromAsset(SSActivity.instance.getAssets(), SSActivity.string("FONT_BOLD_LOCATION"));
		}
		return customFontBold;
	}

	/**
	 * Example: "/a/b/c.txt" has its leading slash stripped and becomes folder `dataDir + "/a/b/"`
	 * with file "c.txt". Missing folders are created even when the caller only reads.
	 */
	private static File getFile(String filename) {
		// Find internal storage directory
		String internal = SSActivity.instance.getApplicationInfo().dataDir.toString();
		while (filename.startsWith("/")) {
			filename = filename.substring(1);
		}
		
		String path = internal + "/";
		// `String.split` drops trailing empty parts, so a name ending in "/" takes its last folder
		// name as the file name.
		String[] parts = filename.split("\\/");
		String name = parts[parts.length - 1];
		
		for (int x = 0; x < (parts.length - 1); x++) {
			path = path + parts[x] + "/";
		}
		
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return new File(folder, name);
	}

	public static String getFileContents(String name) {
		File file = getFile(name);

		// Returns null both for a missing file and for a read error.
		if (!file.exists()) {
			return null;
		}

		FileInputStream fis = null;
		String out = null;
		try {
			fis = new FileInputStream(file);
			ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = fis.read(buffer)) != -1) {
				fileContent.write(buffer, 0, read);
			}

			out = fileContent.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
		return out;

	}

	public static Typeface getFont() {
		if (customFont == null) {
			customFont = Typeface.createFromAsset(SSActivity.instance.getAssets(), SSActivity.string("FONT_DEFAULT_LOCATION"));
		}
		return customFont;
	}

	public static Typeface getLabelFont() {
		if (customLabelFont == null) {
			customLabelFont = Typeface.createFromAsset(SSActivity.instance.getAssets(), SSActivity.string("FONT_LABEL_LOCATION"));
		}
		return customLabelFont;
	}

	public static Typeface getSerifBoldFont() {
		if (customSerifFontBold == null) {
			customSerifFontBold = Typeface.createFromAsset(SSActivity.instance.getAssets(), SSActivity.string("FONT_SERIF_BOLD_LOCATION"));
		}
		return customSerifFontBold;
	}

	public static Typeface getSerifFont() {
		if (customSerifFont == null) {
			customSerifFont = Typeface.createFromAsset(SSActivity.instance.getAssets(), SSActivity.string("FONT_SERIF_LOCATION"));
		}
		return customSerifFont;
	}

	public static void loadBitmap(String imageUrl, ImageView imageView) {
		// Transparent image for empty URIs, failures and while loading
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.transparent)
				.showImageOnFail(R.drawable.transparent).showStubImage(R.drawable.transparent).cacheInMemory(true).cacheOnDisc(true).build();
		// Loads and displays the image asynchronously; the transparent placeholder shows until it
		// arrives.
		ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
	}

	public static void writeToFile(String filename, String content) {
		File file = getFile(filename);
		if (file.exists()) {
			// The old file is deleted first, so a failed write leaves no stale content.
			file.delete();
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// Uses the platform default charset, the same one getFileContents decodes with. After a
			// failed write the file is deleted, so callers find no file and fetch the content again.
			fos.write(content.getBytes());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
