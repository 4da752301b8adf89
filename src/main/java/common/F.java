package common;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldarix.sslib.R;

import engine.SSActivity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint({"SimpleDateFormat"})
public class F {
	public static final String HMAC_SHA256_ALGORITHM = "HmacSHA256";
	// Seeded once from the clock at class load and shared by every getRandom call.
	private static Random rand = new Random(System.currentTimeMillis());

	// A cached 1x1 ARGB_8888 bitmap. A new bitmap starts with every pixel transparent, and it is
	// recreated if it has been recycled.
	private static Bitmap transparent;

	// Shared by all date helpers. These helpers exchange dates as 14-digit longs in this layout,
	// year first, and the getYYYYMMDD* methods may swap in a new instance.
	private static SimpleDateFormat yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
	private static SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyyMMdd");

	// Needs a non-empty string. Only the first character changes, so "abc" gives "Abc".
	public static String capitalizeFirstLetter(String string) {
		return string.substring(0, 1).toUpperCase() + string.substring(1);
	}

	// Draws a new bitmap of the same size at alpha 175 through a color matrix built from
	// colorTransform. ColorMatrix.set expects 20 values (4 rows of 5). The source bitmap is left
	// untouched.
	public static Bitmap colorize(Bitmap image, float[] colorTransform) {
		if (image == null) {
			return null;
		} else {
			ColorMatrix colorMatrix = new ColorMatrix();
			colorMatrix.setSaturation(0);
			colorMatrix.set(colorTransform);

			ColorMatrixColorFilter f = new ColorMatrixColorFilter(colorMatrix);
			Paint paint = new Paint();
			paint.setAlpha(175);
			paint.setColorFilter(f);

			Bitmap result = createTransparentImage(image.getWidth(), image.getHeight());

			Rect src = new Rect(0, 0, image.getWidth(), image.getHeight());
			Rect dest = new Rect(0, 0, image.getWidth(), image.getHeight());

			Canvas c = new Canvas(result);
			c.drawBitmap(image, src, dest, paint);
			return result;
		}
	}

	// 160 dpi is the baseline density, so at 320 dpi, 10 dp gives 20 px. SSActivity.instance must
	// be set.
	public static float convertDpToPixel(float dp) {
		Resources resources = SSActivity.instance.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	// Inverse of convertDpToPixel: at 320 dpi, 20 px gives 10 dp.
	public static float convertPixelsToDp(float px) {
		Resources resources = SSActivity.instance.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	public static Bitmap createTransparentImage(int width, int height) {
		if (width <= 0 || height <= 0) {
			return null;
		} else {
			if (transparent == null || transparent.isRecycled())
				transparent = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			// Unfiltered scaling of a single pixel copies that pixel everywhere, so the result is
			// fully transparent at the requested size. Non-positive sizes return null before this
			// point.
			return Bitmap.createScaledBitmap(transparent, width, height, false);
		}
	}

	/**
	 * This function allows to cut a portion of a bitmap and then return a new Bitmap object
	 * 
	 * @param img The original image
	 * @param bounds The new content of the bitmap defined in a Rectangle object
	 * @return The cut bitmap
	 */
	public static Bitmap cutImage(Bitmap img, Rectangle bounds) {
		// The bounds must lie inside img. img is recycled unless it is returned as the result, so
		// callers must not draw or read it afterwards.
		Bitmap b = Bitmap.createBitmap(img, bounds.x, bounds.y, bounds.width, bounds.height);
		if (b != img)
			img.recycle();
		return b;
	}

	// Every debug overload logs at error level, and only when SSActivity.isDebuggable() is true.
	public static void debug(char s) {
		if (SSActivity.isDebuggable()) {
			Log.e("DEBUG", String.valueOf(s));
		}
	}

	public static void debug(double s) {
		if (SSActivity.isDebuggable()) {
			Log.e("DEBUG", String.valueOf(s));
		}
	}

	public static void debug(int s) {
		if (SSActivity.isDebuggable()) {
			Log.e("DEBUG", String.valueOf(s));
		}
	}

	// Reads the whole stream as one token and leaves it unclosed. An empty stream makes next()
	// throw.
	public static void debug(InputStream s) {
		if (SSActivity.isDebuggable()) {
			Scanner sc = new Scanner(s);
			Scanner d = sc.useDelimiter("\\A");

			debug(d.next());
		}
	}

	// Logs the exception class and each stack frame, but not the message.
	public static void debug(Exception ex) {
		if (SSActivity.isDebuggable()) {
			Log.e("FATAL EXEPTION", ex.getClass().getName());

			for (StackTraceElement m : ex.getStackTrace())
				Log.e("FATAL EXEPTION", "   at " + m.getClassName() + "." + m.getMethodName() + "(" + m.getFileName() + ":" + m.getLineNumber() + ")");
		}
	}

	// s must be non-null.
	public static void debug(Object s) {
		if (SSActivity.isDebuggable()) {
			Log.e("DEBUG", s.toString());
		}
	}

	public static void debug(String s) {
		if (SSActivity.isDebuggable()) {
			Log.e("DEBUG", s);
		}
	}

	public static void debug(String tag, String s) {
		if (SSActivity.isDebuggable()) {
			Log.e(tag, s);
		}
	}

	public static void debug(String[] array) {
		if (SSActivity.isDebuggable()) {
			Log.e("DEBUG", toString(array, ","));
		}
	}

	/**
	 * Delete a file
	 * @param path The path of the file to delete
	 */
	public static void deleteFile(String path) {
		// A missing file is not an error, and the delete result is ignored.
		File f = new File(path);
		if (f.exists())
			f.delete();
	}

	/**
	 * Disable hardware rendering on an OpenGL view
	 * @param openGLView OpenGL view
	 */
	@SuppressLint("NewApi")
	public static void disableHardwareRendering(View openGLView) {
		// setLayerType exists from API 11; on older versions this is a no-op.
		if (Build.VERSION.SDK_INT >= 11) {
			openGLView.setLayerType(View.LAYER_TYPE_NONE, null);
		}
	}

	/**
	 * Enable hardware rendering on an OpenGL view
	 * @param openGLView OpenGL view
	 */
	@SuppressLint("NewApi")
	public static void enableHardwareRendering(View openGLView) {
		if (Build.VERSION.SDK_INT >= 11) {
			openGLView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}

	@SuppressLint("NewApi")
	public static void execute(AsyncTask type) {
		// From API 11, plain execute() runs tasks one at a time. The pool executor lets several
		// tasks run concurrently.
		if (Build.VERSION.SDK_INT >= 11) {
			type.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[])null);
		} else {
			type.execute((Object[])null);
		}
	}

	@SuppressLint("NewApi")
	public static void execute(AsyncTask type, String... params) {
		if (Build.VERSION.SDK_INT >= 11) {
			type.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			type.execute(params);
		}
	}

	/**
	 * Receives a string pattern, checks for it in the text and returns the found instances.
	 * <p>
	 * Example: String text: "File(123).jpg" String pattern: (\d+).*\.(...) Returns: ["123", "jpg"]
	 * <p>
	 * @param text String to search
	 * @param pattern String pattern
	 * @return Found matches (index 0: full match, others: captured groups)
	 */
	public static String[] findPattern(String text, String pattern) {
		// Null text gives null, and no match gives an empty array. Only the first match is used,
		// case-insensitively. Optional groups that did not take part are null entries.
		if (text == null)
			return null;

		ArrayList<String> result = new ArrayList<String>();
		Pattern pspider = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		Matcher mspider = pspider.matcher(text);
		if (mspider.find()) {
			for (int a = 0; a <= mspider.groupCount(); a++)
				result.add(mspider.group(a));
		}

		return toArray(result);
	}

	/**
	 * This function allows to flip a bitmap vertically and then return a new Bitmap object
	 * 
	 * @param img The original image
	 * @return The flipped bitmap
	 */
	public static Bitmap flipImage(Bitmap img) {

		Matrix matrix = new Matrix();
		matrix.setTranslate(10, img.getHeight() * 2 + 10 + img.getHeight());
		matrix.preScale(1, -1);

		Bitmap b = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
		// The input is recycled, so only the returned bitmap may be used afterwards.
		img.recycle();
		return b;
	}

	/**
	 * The the bottom-center of a rectangle
	 * @param r Rectangle
	 * @return Bottom-center
	 */
	public static Point getBottomCenter(Rectangle r) {
		return new Point(r.x + (r.width / 2), r.y + r.height);
	}

	/**
	 * The the bottom-left of a rectangle
	 * @param r Rectangle
	 * @return Bottom-left
	 */
	public static Point getBottomLeft(Rectangle r) {
		return new Point(r.x, r.y + r.height);
	}

	/**
	 * The the bottom-right of a rectangle
	 * @param r Rectangle
	 * @return Bottom-right
	 */
	public static Point getBottomRight(Rectangle r) {
		return new Point(r.x + r.width, r.y + r.height);
	}

	/**
	 * Get the center of a rectangle
	 * @param r Rectangle
	 * @return Center point
	 */
	public static Point getCenter(Rectangle r) {
		// Integer division truncates: x 0 with width 5 gives a center x of 2.
		return new Point(r.x + (r.width / 2), r.y + (r.height / 2));
	}

	/**
	 * Calculates the distance between two points
	 * @param p1 First point
	 * @param p2 Second point
	 * @return The distance between the points
	 */
	public static double getDistanceBetweenTwoPoints(Point p1, Point p2) {
		// Euclidean distance, so (0,0) to (3,4) gives 5.0.
		return Math.sqrt(Math.pow(Math.abs(p1.x - p2.x), 2) + Math.pow(Math.abs(p1.y - p2.y), 2));
	}

	/**
	 * The the left-middle of a rectangle
	 * @param r Rectangle
	 * @return Left-middle
	 */
	public static Point getLeftMiddle(Rectangle r) {
		return new Point(r.x, r.y + r.height / 2);
	}

	// Recurrence: f(n, r) = 1 when r <= 1, otherwise the sum of f(n - i, r - 1) for i = 0..n.
	// Example: f(2, 2) = 3, and f(2, 3) = f(2,2) + f(1,2) + f(0,2) = 3 + 2 + 1 = 6. Subresults are
	// recomputed on every call, so the cost grows quickly with n and r.
	public static long getNumCombinations(int n, int r) {
		if (r <= 1)
			return 1;
		else {
			long m = 0;
			for (int i = 0; i <= n; i++) {
				m += getNumCombinations(n - i, r - 1);
			}
			return m;
		}
	}

	/**
	 * Get the HMAC hash of a string.
	 * @param msg Message
	 * @param key Key
	 * @return Formatted data string
	 * @throws java.security.NoSuchAlgorithmException
	 * @throws java.security.InvalidKeyException
	 */
	@SuppressWarnings("deprecation")
	public static String getRFC2104HMAC(String msg, String key) throws NoSuchAlgorithmException,
	InvalidKeyException {
		// Shadows the class constant, which has the same value.
		final String HMAC_SHA256_ALGORITHM = "HmacSHA256";

		// SecretKeySpec rejects an empty key with an unchecked exception. Checking first turns
		// that case into the declared InvalidKeyException.
		if (key.isEmpty()) {
			throw new InvalidKeyException("Empty key");
		}

		// Key and message are turned into bytes with the platform default charset, so the same
		// strings must be encoded the same way on the verifying side.
		SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), HMAC_SHA256_ALGORITHM);
		Mac mac = Mac.getInstance(HMAC_SHA256_ALGORITHM);
		mac.init(signingKey);

		byte[] rawHmac = mac.doFinal(msg.getBytes());
		// HMAC-SHA256 yields 32 bytes, which are encoded as Base64 on one line.
		return android.util.Base64.encodeToString(rawHmac, android.util.Base64.NO_WRAP);
	}

	/**
	 * Get a random number between minimum and maximum.
	 * <p>
	 * Example: F.getRandom(1, 5) will return 1, 2, 3, 4 or 5
	 * <p>
	 * @param minimum Minimum number
	 * @param maximum Maximum number
	 * @return Random number
	 */
	public static int getRandom(int minimum, int maximum) {
		// The range is inclusive at both ends, and maximum <= minimum returns minimum. For
		// getRandom(1, 5) the modulus is 5, so a remainder of 0..4 is added to 1.
		if (maximum <= minimum)
			return minimum;

		int random_number = rand.nextInt();
		if (random_number < 0)
			random_number *= -1;

		int result = minimum;
		result += random_number % (maximum + 1 - minimum);

		return result;
	}

	/**
	 * Generates a random string. Generated by
	 * SecureRandom.java which is a Pseudo Random
	 * Number Generator (PRNG) designed for cryptography.
	 * 
	 * @return Random string
	 */
	public static String getRandomString() {
		// 130 random bits written in base 32 give at most 26 characters (130 / 5). Leading zero
		// bits make the string shorter.
		SecureRandom random = new SecureRandom();
		return new BigInteger(130, random).toString(32);
	}

	/**
	 * The the right-middle of a rectangle
	 * @param r Rectangle
	 * @return Right-middle
	 */
	public static Point getRightMiddle(Rectangle r) {
		return new Point(r.x + r.width, r.y + r.height / 2);
	}

	// Both arguments are 14-digit yyyyMMddHHmmss numbers. The result is negative when "to" is
	// earlier than "from", and 0 when either value fails to parse.
	public static long getSecondsDiff(long fromDateTimeYYYYMMDDHHSS, long toDateTimeYYYYMMDDHHSS) {
		long diff = 0;

		try {
			Date toDate = yyyyMMddHHmmss.parse(String.valueOf(toDateTimeYYYYMMDDHHSS));
			Date fromDate = yyyyMMddHHmmss.parse(String.valueOf(fromDateTimeYYYYMMDDHHSS));

			long milliseconds = toDate.getTime() - fromDate.getTime();
			diff = milliseconds / 1000;
		} catch (ParseException e) {
		}

		return diff;
	}

	/**
	 * The the top-center of a rectangle
	 * @param r Rectangle
	 * @return Top-center
	 */
	public static Point getTopCenter(Rectangle r) {
		return new Point(r.x + (r.width / 2), r.y);
	}

	/**
	 * The the top-left of a rectangle
	 * @param r Rectangle
	 * @return Top-left
	 */
	public static Point getTopLeft(Rectangle r) {
		return new Point(r.x, r.y);
	}

	/**
	 * The the top-right of a rectangle
	 * @param r Rectangle
	 * @return Top-right
	 */
	public static Point getTopRight(Rectangle r) {
		return new Point(r.x + r.width, r.y);
	}

	/**
	 * Get the current date in format YYYYMMDD (yyyyMMdd)
	 * 
	 * @return The date
	 */
	public static long getYYYYMMDD() {
		try {
			// Long.decode reads a leading 0 as octal. The year-first pattern keeps the first digit
			// non-zero for four-digit years, so the 8-digit result parses as decimal.
			return Long.decode(yyyyMMdd.format(new Date()));
		} catch (Exception e) {
			e.printStackTrace();
			// If formatting throws, the shared formatter is replaced with a fresh one and the call
			// is retried once. A second failure propagates to the caller.
			yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
			return Long.decode(yyyyMMdd.format(new Date()));
		}
	}

	/**
	 * Get the current date and time in format YYYYMMDDHHSS (yyyyMMddHHmmss)
	 * 
	 * @return The date and time
	 */
	public static long getYYYYMMDDHHSS() {
		try {
			return Long.decode(yyyyMMddHHmmss.format(new Date()));
		} catch (Exception e) {
			e.printStackTrace();
			yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
			return Long.decode(yyyyMMddHHmmss.format(new Date()));
		}
	}

	/**
	 * Returns the current date and time plus n seconds in format YYYYMMDDHHSS (yyyyMMddHHmmss)
	 * 
	 * @param secondsToAdd Seconds to add
	 * @return The date and time
	 */
	public static long getYYYYMMDDHHSS(int secondsToAdd) {
		// Uses the default time zone, and negative amounts go back in time.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.SECOND, secondsToAdd);

		try {
			return Long.decode(yyyyMMddHHmmss.format(c.getTime()));
		} catch (Exception e) {
			e.printStackTrace();
			yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
			return Long.decode(yyyyMMddHHmmss.format(c.getTime()));
		}
	}

	/**
	 * Returns the current date and time plus n seconds in format YYYYMMDDHHSS (yyyyMMddHHmmss)
	 * 
	 * @param secondsToAdd Seconds to add
	 * @return The date and time
	 */
	public static long getYYYYMMDDHHSS(long secondsToAdd) {
		// The cast keeps only the low 32 bits, so only amounts within int range add the intended
		// number of seconds.
		return getYYYYMMDDHHSS((int) secondsToAdd);
	}

	/**
	 * Returns the current date and time plus n milli seconds in format YYYYMMDDHHSS (yyyyMMddHHmmss)
	 * 
	 * @param millisecondsToAdd Milli seconds to add
	 * @return The date and time
	 */
	public static long getYYYYMMDDHHSSMillis(int millisecondsToAdd) {
		Calendar c = Calendar.getInstance();
		// The result has one-second precision, so small millisecond amounts only show when they
		// cross a second boundary.
		c.add(Calendar.MILLISECOND, millisecondsToAdd);

		try {
			return Long.decode(yyyyMMddHHmmss.format(c.getTime()));
		} catch (Exception e) {
			e.printStackTrace();
			yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
			return Long.decode(yyyyMMddHHmmss.format(c.getTime()));
		}
	}

	/**
	 * Returns the current date and time plus n milli seconds in format YYYYMMDDHHSS (yyyyMMddHHmmss)
	 * 
	 * @param millisecondsToAdd Milli seconds to add
	 * @return The date and time
	 */
	public static long getYYYYMMDDHHSSMillis(long millisecondsToAdd) {
		return getYYYYMMDDHHSSMillis((int) millisecondsToAdd);
	}

	/**
	 * Returns index of list having highest value  
	 * @param array Array
	 * @return The index
	 */
	public static int highestIndex(double[] array) {
		// An empty array gives -1. Ties keep the first index, because the comparison is strict.
		if (array.length == 0)
			return -1;

		int highest = 0;
		for (int a = 1; a < array.length; a++)
			if (array[a] > array[highest])
				highest = a;

		return highest;
	}

	/**
	 * Returns index of list having highest value  
	 * @param array Array
	 * @return The index
	 */
	public static int highestIndex(int[] array) {
		if (array.length == 0)
			return -1;

		int highest = 0;
		for (int a = 1; a < array.length; a++)
			if (array[a] > array[highest])
				highest = a;

		return highest;
	}

	/**
	 * Returns highest value of a list 
	 * @param array Array
	 * @return The value
	 */
	public static double highestValue(double[] array) {
		// An empty array gives -1.
		if (array.length == 0)
			return -1;

		double highest = array[0];
		for (int a = 1; a < array.length; a++)
			if (array[a] > highest)
				highest = array[a];

		return highest;
	}

	/**
	 * Returns highest value of a list 
	 * @param array Array
	 * @return The value
	 */
	public static int highestValue(int[] array) {
		if (array.length == 0)
			return -1;

		int highest = array[0];
		for (int a = 1; a < array.length; a++)
			if (array[a] > highest)
				highest = array[a];

		return highest;
	}

	/**
	 * Checks if an email address is formatted correctly
	 * @param email Email address
	 * @return true if is correctly formatted, false if not
	 */
	public static boolean isValidEmailAddress(String email) {
		if (email == null)
			return false;

		// android.util.Patterns exists from API 8; older versions fall back to the local
		// expression.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
		} else {
			String expression = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
			java.util.regex.Pattern pattern = Pattern.compile(expression);
			Matcher matcher = pattern.matcher(email);
			return matcher.matches();
		}
	}

	/**
	 * Returns index of list having lowest value
	 * @param array Array
	 * @return The index
	 */
	public static int lowestIndex(double[] array) {
		// An empty array gives -1. Ties keep the first index.
		if (array.length == 0)
			return -1;

		int lowest = 0;
		for (int a = 1; a < array.length; a++)
			if (array[a] < array[lowest])
				lowest = a;

		return lowest;
	}

	/**
	 * Returns index of list having lowest value
	 * @param array Array
	 * @return The index
	 */
	public static int lowestIndex(int[] array) {
		if (array.length == 0)
			return -1;

		int lowest = 0;
		for (int a = 1; a < array.length; a++)
			if (array[a] < array[lowest])
				lowest = a;

		return lowest;
	}

	/**
	 * Returns lowest value of a list 
	 * @param array Array
	 * @return The value
	 */
	public static double lowestValue(double[] array) {
		if (array.length == 0)
			return -1;

		double lowest = array[0];
		for (int a = 1; a < array.length; a++)
			if (array[a] < lowest)
				lowest = array[a];

		return lowest;
	}

	/**
	 * Returns lowest value of a list 
	 * @param array Array
	 * @return The value
	 */
	public static int lowestValue(int[] array) {
		if (array.length == 0)
			return -1;

		int lowest = array[0];
		for (int a = 1; a < array.length; a++)
			if (array[a] < lowest)
				lowest = array[a];

		return lowest;
	}

	/**
	 * Turns a color or grayscale bitmap into a blue bitmap
	 * @param original Original bitmap
	 * @return The resulting bitmap
	 */
	public static Bitmap makeBlue(Bitmap original) {
		if (original == null)
			return null;

		return colorize(original, new float[] { 0f, .98f, 0f, 0, 0, 0f, 0f, .98f, 0f, 0, 0, 0f, 0f, 1f, 0f, 0, 0, 0f, .8f, 0f });
	}

	/**
	 * Makes all missing directories for an absolute file path
	 * @param path Path
	 */
	public static void makeDirs(String path) {
		// Drops the last path component, so "/a/b/c.txt" creates "/a/b". A directory path without
		// a trailing separator loses its last directory. Both "/" and "\\" separators are handled.
		if (path.lastIndexOf("/") > 0)
			path = path.substring(0, path.lastIndexOf("/"));
		if (path.lastIndexOf("\\") > 0)
			path = path.substring(0, path.lastIndexOf("\\"));

		File fPath = new File(path);
		fPath.mkdirs();
	}

	/**
	 * Turns a color or grayscale bitmap into a grayscale bitmap
	 * @param original Original bitmap
	 * @return The resulting bitmap
	 */
	public static Bitmap makeGray(Bitmap original) {
		// Grayscale drawn at alpha 125, which makes it partly transparent.
		return toGrayscale(original, 125);
	}

	/**
	 * Turns a color or grayscale bitmap into a green bitmap
	 * @param original Original bitmap
	 * @return The resulting bitmap
	 */
	public static Bitmap makeGreen(Bitmap original) {
		if (original == null)
			return null;

		return colorize(original, new float[] { 0f, 0f, 0f, 0, 0, 0f, 0f, 1f, 0f, 0, 0, 0f, 0f, 0f, 0, 0, 0, 0f, 1f, 0f });
	}

	/**
	 * Turns a color or grayscale bitmap into a red bitmap
	 * @param original Original bitmap
	 * @return The resulting bitmap
	 */
	public static Bitmap makeRed(Bitmap original) {
		if (original == null)
			return null;

		return colorize(original, new float[] { 0f, 1f, 0f, 0, 0, 0f, 0f, 0, 0f, 0, 0, 0f, 0f, 0f, 0, 0, 0, 0f, 1, 0f });
	}

	/**
	 * This function allows to mirror a bitmap horizontally and then return a new Bitmap object
	 * 
	 * @param img The original image
	 * @return The mirrored bitmap
	 */
	public static Bitmap mirrorImage(Bitmap img) {

		Matrix matrix = new Matrix();
		matrix.setTranslate(img.getWidth() + 10, img.getHeight() + 10);
		matrix.preScale(-1, 1);

		Bitmap b = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
		// The input is recycled, so only the returned bitmap may be used afterwards.
		img.recycle();
		return b;
	}

	/**
	 * Converts letters with accents to their origins with NORMALIZE_NFKD and returns only a-Z, 0-9 (all other characters are removed)
	 * @param text Text to be converted
	 * @return Converted text
	 */
	public static String normalize(String text) {
		// NFKD splits an accented letter into its base letter plus a combining mark, so the filter
		// below keeps the base letter. "Café 1!" gives "cafe1".
		text = Normalizer.normalize(text, Normalizer.Form.NFKD);

		// a-Z and 0-9
		text = text.replaceAll("[^a-zA-Z0-9]+", "");

		return text.toLowerCase();
	}

	/**
	 * Format a number (with format xxx xxx)
	 * @param number Number to format
	 * @param useThousandsIndicator Shorten numbers above one million (e.g. 1,234M)
	 * @return Formatted number
	 */
	public static String numberFormat(int number, boolean useThousandsIndicator) {
		return numberFormat((long) number, useThousandsIndicator);
	}

	/**
	 * Format a number (with format xxx xxx)
	 * @param number Number to format
	 * @param useThousandsIndicator Shorten numbers above one million (e.g. 1,234M)
	 * @return Formatted number
	 */
	public static String numberFormat(long number, boolean useThousandsIndicator) {
		// Only values strictly above one million are shortened, and the thousands are truncated,
		// not rounded. 1234567 gives nk 1234, nm 1, nmm 234, so "1,234M". 1005000 pads nmm 5 to
		// "005", giving "1,005M". 1234567890 gives "1 234,567M", because the millions part is
		// formatted again with space grouping. Negative numbers never take this branch.
		if (useThousandsIndicator && number > 1000000) {
			int nk = (int) Math.floor(number / 1000);
			int nm = (int) Math.floor(number / 1000000);
			int nmm = nk - (nm * 1000);

			String nmms = String.valueOf(nmm);
			while (nmms.length() < 3)
				nmms = "0" + nmms;

			return numberFormat(nm, false) + "," + nmms + "M";
		} else {
			// The default locale decides the digits and the decimal sign, but the grouping
			// separator is always a space. For example, 1234567 gives "1 234 567".
			DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

			DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

			symbols.setGroupingSeparator(' ');
			formatter.setDecimalFormatSymbols(symbols);

			return formatter.format(number);
		}
	}

	/**
	 * Format a number (with format xxx xxx)
	 * @param number Number
	 * @param useThousandsIndicator Shorten numbers above one million (e.g. 1,234M)
	 * @return Formatted number
	 */
	public static String numberFormat(String number, boolean useThousandsIndicator) {
		// Parsed with toInt and default 0, so non-numeric text formats as "0" and decimals are
		// truncated.
		return numberFormat(toInt(number, 0), useThousandsIndicator);
	}

	/**
	 * Forces the reading of a whole file at once
	 * @param inputStream Input stream
	 * @return Contents of the file
	 */
	public static String readAll(FileInputStream inputStream) {
		StringBuilder result = new StringBuilder();
		BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
		DataInputStream dataInputStream = new DataInputStream(bufferedInputStream);

		try {
			String strLine;
			// readLine accepts "\n", "\r" and "\r\n". Each line gets "\n" appended, including the
			// last, so all endings come out as "\n".
			while ((strLine = dataInputStream.readLine()) != null) {
				result.append(strLine);
				result.append("\n");
			}
		} catch (IOException e) {
			// On a read error the text read so far is still returned. Closing the wrappers also
			// closes the caller's stream.
			debug(e);
		}

		try {
			dataInputStream.close();
			bufferedInputStream.close();
		} catch (IOException e) {
		}

		return result.toString();
	}

	/**
	 * Forces the reading of a whole file at once
	 * @param path Path to the file
	 * @return Contents of the file
	 */
	public static String readAll(String path) {
		File file = new File(path);
		// A missing file or an open failure gives null. An empty file gives "".
		if (file.exists()) {
			try {
				return readAll(new FileInputStream(file));
			} catch (Exception e) {
				return null;
			}
		}

		return null;
	}

	/**
	 * Forces the reading of a whole file at once (select from line to line)
	 * @param inputStream Input stream
	 * @param from Line to start reading
	 * @param to Line to stop reading
	 * @return Contents of the file
	 */
	public static String readLines(FileInputStream inputStream, int from, int to) {
		StringBuilder result = new StringBuilder();
		BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
		DataInputStream dataInputStream = new DataInputStream(bufferedInputStream);

		try {
			String strLine;
			int line = 0;
			while ((strLine = dataInputStream.readLine()) != null) {
				// from and to are zero-based and inclusive: from 2, to 3 returns the third and
				// fourth lines.
				if (line >= from && line <= to) {
					result.append(strLine);
					result.append("\n");
				}

				line++;
			}
		} catch (IOException e) {
			debug(e);
		}

		try {
			dataInputStream.close();
			bufferedInputStream.close();
		} catch (IOException e) {
		}

		return result.toString();
	}

	/**
	 * Takes seconds of a date with format YYYYMMDDHHSS (yyyyMMddHHmmss) and reduces the number of seconds of it
	 * @param YYYYMMDDHHSS Date
	 * @param seconds Number of seconds to reduce
	 * @return The resulting date with format YYYYMMDDHHSS (yyyyMMddHHmmss)
	 */
	public static long reduceSeconds(long YYYYMMDDHHSS, int seconds) {
		return reduceSeconds(YYYYMMDDHHSS, Integer.valueOf(seconds).longValue());
	}

	/**
	 * Takes seconds of a date with format YYYYMMDDHHSS (yyyyMMddHHmmss) and reduces the number of seconds of it
	 * @param YYYYMMDDHHSS Date
	 * @param seconds Number of seconds to reduce
	 * @return The resulting date with format YYYYMMDDHHSS (yyyyMMddHHmmss)
	 */
	public static long reduceSeconds(long YYYYMMDDHHSS, long seconds) {
		try {
			Calendar c = Calendar.getInstance();
			// Splits the amount into whole minutes and leftover seconds. For example, 125 gives m
			// = 2 and s = 5. Negative amounts move the date forward. A parse failure returns 0.
			int s = (int) (seconds % 60);
			int m = (int) ((seconds - s) / 60);

			c.setTime(yyyyMMddHHmmss.parse(String.valueOf(YYYYMMDDHHSS)));
			c.add(Calendar.MINUTE, -m);
			c.add(Calendar.SECOND, -s);

			return Long.decode(yyyyMMddHHmmss.format(c.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();

			return 0;
		}
	}

	/**
	 * Receives a string pattern, checks for it in the text and replaces the found matches with another string.
	 * <p>
	 * Example: String text: "File(123).jpg" String pattern: (\d+).*\.(...) Replacement: "234" Returns: "234"
	 * <p>
	 * @param text Text to search
	 * @param pattern String pattern
	 * @param replacement Replacement text
	 * @return The resulting string
	 */
	public static String replacePattern(String text, String pattern, String replacement) {
		if (text == null)
			return null;

		Pattern pspider = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		Matcher mspider = pspider.matcher(text);
		// Every match is replaced, case-insensitively, and $n in the replacement refers to groups.
		// Text outside the match stays, so the javadoc example actually gives "File(234".
		if (mspider.find())
			text = mspider.replaceAll(replacement);

		return text;
	}

	/**
	 * Creates a reversed copy of the given array and returns it
	 * @param data Source array
	 * @return Reversed copy
	 */
	public static int[] reverse(int[] data) {
		int[] reversed = new int[data.length];
		for (int i = 0; i < reversed.length; i++)
			reversed[i] = data[data.length - 1 - i];

		return reversed;
	}

	/**
	 * Take a copy of the given array, reverse it and return it
	 * @param array Source array
	 * @return Reversed copy
	 */
	public static String[] reverse(String[] array) {
		String[] result;

		ArrayList<String> al = new ArrayList<String>();
		for (int a = array.length - 1; a >= 0; a--)
			al.add(array[a]);

		result = toArray(al);

		return result;
	}

	/**
	 * Rotates a given image by the given number of degrees and then return a new Bitmap object
	 * 
	 * @param img The original image
	 * @param rotation The rotation of the image to return
	 * @return The rotated bitmap
	 */
	public static Bitmap rotateImage(Bitmap img, int rotation) {
		// Rotation is in degrees. createBitmap sizes the output to the rotated bounds, so 90
		// degrees swaps width and height. The input is recycled unless it is returned as is.
		Matrix m = new Matrix();
		m.postRotate(rotation);
		Bitmap b = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), m, true);
		if (b != img)
			img.recycle();
		return b;
	}

	/**
	 * Scales image to a maximum width or height (scales to the less value)
	 * @param img Image bitmap
	 * @param maxSize The maximum width or height in pixels
	 * @return Resized image
	 */
	public static Bitmap scaleImage(Bitmap img, int maxSize) {
		// Keeps the aspect ratio and makes the longer side maxSize. A 400x200 image with 100 gives
		// 100x50, and 200x400 gives 50x100. Square images take the first branch, and both sides
		// are kept at least 1. Unlike the other resizers, the input is not recycled.
		int w = img.getWidth();
		int h = img.getHeight();
		int w2 = (w * maxSize) / h;
		int h2 = maxSize;

		if (w > h) {
			w2 = maxSize;
			h2 = (h * maxSize) / w;
		}

		w2 = Math.max(1, w2);
		h2 = Math.max(1, h2);

		return Bitmap.createScaledBitmap(img, w2, h2, true);
	}

	/**
	 * This function allows to scale a bitmap and then return a new Bitmap object
	 * @param image The original image
	 * @param height The height of the bitmap to return
	 * @return The scaled bitmap
	 */
	public static Bitmap scaleImageByHeight(Bitmap image, int height) {
		if (image == null)
			return null;

		// Integer division keeps the ratio: 300x200 scaled to height 100 gives width 150. The
		// input is recycled unless it is returned as is, so callers must use only the returned
		// bitmap.
		int newWidth = (image.getWidth() * height) / image.getHeight();
		Bitmap b = Bitmap.createScaledBitmap(image, newWidth, height, true);
		if (b != image)
			image.recycle();
		return b;
	}

	/**
	 * This function allows to scale a bitmap and then return a new Bitmap object
	 * @param image The original image
	 * @param width The width of the bitmap to return
	 * @return The scaled bitmap
	 */
	public static Bitmap scaleImageByWidth(Bitmap image, int width) {
		if (image == null)
			return null;

		// 300x200 scaled to width 150 gives height 100. The input is recycled unless it is
		// returned as is.
		int newHeight = (width * image.getHeight()) / image.getWidth();
		Bitmap b = Bitmap.createScaledBitmap(image, width, newHeight, true);
		if (b != image)
			image.recycle();
		return b;
	}

	/**
	 * Set the opacity of a bitmap
	 * @param original Bitmap image
	 * @param alpha Alpha value (0-255)
	 * @return Resulting bitmap
	 */
	public static Bitmap setAlpha(Bitmap original, int alpha) {
		if (original == null)
			return null;

		// Clamped to 0..255, so 300 becomes 255 and -5 becomes 0.
		int finalAlpha = Math.max(Math.min(alpha, 255), 0);
		Paint p = new Paint();
		p.setAlpha(finalAlpha);

		Bitmap result = createTransparentImage(original.getWidth(), original.getHeight());
		Rect src = new Rect(0, 0, original.getWidth(), original.getHeight());
		Rect dest = new Rect(0, 0, original.getWidth(), original.getHeight());

		Canvas c = new Canvas(result);
		c.drawBitmap(original, src, dest, p);
		return result;
	}

	/**
	 * Set the Facebook profile picture in a target image view
	 * 
	 * @param view Image view
	 * @param userID Facebook user ID (null will set a "blank" picture)
	 */
	public static void setFacebookProfilePicture(ImageView view, String userID) {
		if (view != null) {
			// A null or empty id shows the bundled blank picture immediately.
			if (userID == null || userID.length() == 0) {
				view.setImageBitmap(BitmapFactory.decodeResource(SSActivity.instance.getResources(), R.drawable.com_facebook_profile_picture_blank_square));
			} else {
				// The same placeholder covers loading, an empty URI and a failed load. Results are
				// cached in memory and on disk.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.com_facebook_profile_picture_blank_square)
				.showImageOnFail(R.drawable.com_facebook_profile_picture_blank_square)
				.showStubImage(R.drawable.com_facebook_profile_picture_blank_square)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();

				ImageLoader.getInstance().displayImage("https://graph.facebook.com/" + userID + "/picture?width=150&height=150", view, options);
			}
		}
	}

	/**
	 * Show a toast
	 * @param message Message to display
	 */
	public static void showToast(final String message) {
		// Does nothing while no activity instance exists. The toast is posted to the UI thread,
		// because toasts must be shown from a looper thread.
		if (SSActivity.instance != null) {
			SSActivity.executeOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(SSActivity.instance, message, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Sum all values of an array
	 * @param array Array
	 * @return Sum value
	 */
	public static double sum(double[] array) {
		double result = 0;
		for (int a = 0; a < array.length; a++)
			result += array[a];

		return result;
	}

	/**
	 * Sum all values of a collection
	 * @param c Collection
	 * @return Sum value
	 */
	public static int sum(Collection<Integer> c) {
		int result = 0;
		// Null elements are skipped. The int sum wraps on overflow.
		for (Integer i : c)
			if (i != null)
				result += i;
		return result;
	}

	/**
	 * Sum all values of an array
	 * @param array Array
	 * @return Sum value
	 */
	public static int sum(int[] array) {
		int result = 0;
		for (int a = 0; a < array.length; a++)
			result += array[a];

		return result;
	}

	/**
	 * Format a time (with format hh:mm:ss)
	 * @param totalSeconds Time in seconds
	 * @return Formatted time
	 */
	public static String timeFormat(int totalSeconds) {
		return timeFormat(Long.valueOf(totalSeconds));
	}

	/**
	 * Format a time (with format hh:mm:ss)
	 * @param totalSeconds Time in seconds
	 * @return Formatted time
	 */
	public static String timeFormat(long totalSeconds) {
		String finalTimerString = "";

		// Zero or negative input gives "00:00". Hours appear only when non-zero: 3725 gives
		// "01:02:05" and 125 gives "02:05". Hours above 99 print every digit.
		if (totalSeconds <= 0) {
			return "00:00";
		} else {
			long hours = (TimeUnit.SECONDS.toHours(totalSeconds));
			totalSeconds -= TimeUnit.HOURS.toSeconds(hours);
			long minutes = TimeUnit.SECONDS.toMinutes(totalSeconds);
			totalSeconds -= TimeUnit.MINUTES.toSeconds(minutes);
			long seconds = totalSeconds;

			String secondsString = (seconds < 10 ? "0" : "") + String.valueOf(seconds);
			String minutesString = (minutes < 10 ? "0" : "") + String.valueOf(minutes);
			String hoursString = (hours < 10 ? "0" : "") + String.valueOf(hours);

			if (hours > 0)
				finalTimerString = String.format("%s:%s:%s", hoursString, minutesString, secondsString);
			else
				finalTimerString = String.format("%s:%s", minutesString, secondsString);

			return finalTimerString;
		}
	}

	/**
	 * Converts a list of integers (collection) to an array of integer
	 * @param list List of integers
	 * @return Array of integers
	 */
	public static int[] toArray(Collection<Integer> list) {
		int[] result = new int[list.size()];

		int i = 0;
		for (Integer value : list) {
			// Null elements become 0.
			result[i++] = value != null ? value : 0;
		}

		return result;
	}

	/**
	 * Converts a string separated by a delimiter into a string array
	 * @param data Source data
	 * @param delimiter Delimiter
	 * @return Array
	 */
	public static String[] toArray(String data, String delimiter) {
		// Null or empty data gives null, not an empty array. Data without the delimiter comes back
		// as a one-element array.
		if (data == null || data.equals(""))
			return null;

		if (data.indexOf(delimiter) >= 0) {
			String splitPattern;
			// A delimiter without a backslash is quoted, so split() matches it literally.
			// For example, "|" is matched as is and "a|b|c" gives {"a", "b", "c"}. Delimiters that
			// already contain a backslash are used as regex as given.
			if (delimiter.indexOf("\\") < 0)
				splitPattern = Pattern.quote(delimiter);
			else
				splitPattern = delimiter;
			// String.split drops trailing empty strings, so "a,b,," with "," gives {"a", "b"}.
			return data.split(splitPattern);
		} else {
			String[] result = new String[1];
			result[0] = data;
			return result;
		}
	}

	/**
	 * Converts an arraylist of string to an array of string
	 * @param list List of string
	 * @return Array of string
	 */
	public static String[] toArray(ArrayList<String> list) {
		String[] result;
		if (list == null)
			return null;

		result = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			// Null entries stay null.
			if (list.get(i) == null)
				result[i] = null;
			else
				result[i] = list.get(i).toString();
		}

		return result;
	}

	/**
	 * Converts an array of string to a arraylist of string
	 * @param array string[]
	 * @return ArrayList
	 */
	public static ArrayList<String> toArrayList(String[] array) {
		ArrayList<String> result = new ArrayList<String>();
		for (String s : array)
			result.add(s);

		return result;
	}

	/**
	 * Try to parse a Boolean value
	 * @param string String to parse (0=False, 1=True)
	 * @return Boolean
	 */
	public static Boolean toBoolean(String string) {
		try {
			if (string == null) {
				// Null is false. After trimming, "1" and "0" are accepted, and so are "true" and
				// "false" in any case. Any other text yields false.
				return false;
			} else if (string.trim().equals("1")) {
				return true;
			} else if (string.trim().equals("0")) {
				return false;
			} else if (string.trim().equalsIgnoreCase("true")) {
				return true;
			} else if (string.trim().equalsIgnoreCase("false")) {
				return false;
			} else {
				return Boolean.valueOf(string);
			}
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	/**
	 * Try to parse a double value (use . as delimiter)
	 * @param string String to parse
	 * @param exceptionValue Value to return on exception
	 * @return Obtained double or exception value
	 */
	public static Double toDouble(String string, Double exceptionValue) {
		if (string == null || string.trim().equals(""))
			return exceptionValue;

		// A comma is treated as the decimal sign, so "1,5" gives 1.5. "1,234.5" becomes "1.234.5",
		// fails to parse and returns exceptionValue after printing the trace.
		string = string.replace(",", ".");

		try {
			exceptionValue = Double.valueOf(string);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return exceptionValue;
	}

	/**
	 * Try to parse a double value (use . as delimiter)
	 * @param string String to parse
	 * @param exceptionValue Value to return on exception
	 * @return Obtained double or exception value
	 */
	public static Double toDouble(String string, Integer exceptionValue) {
		return toDouble(string, exceptionValue.doubleValue());
	}

	/**
	 * Convert integer to float
	 * @param value Integer
	 * @return Float value
	 */
	public static float toFloat(int value) {
		return Float.parseFloat(String.valueOf(value));
	}

	/**
	 * Converts a bitmap with colors to grayscale
	 * @param original Original bitmap
	 * @return Grayscale bitmap
	 */
	public static Bitmap toGrayscale(Bitmap original) {
		return toGrayscale(original, 255);
	}

	/**
	 * Converts a bitmap with colors to grayscale
	 * @param original Original bitmap
	 * @param alpha Alpha value 0-255
	 * @return Grayscale bitmap
	 */
	public static Bitmap toGrayscale(Bitmap original, int alpha) {
		// Returns a new bitmap; the original is not recycled. alpha is passed to Paint as given.
		if (original == null)
			return null;

		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);

		ColorMatrixColorFilter f = new ColorMatrixColorFilter(colorMatrix);
		Paint paint = new Paint();
		paint.setAlpha(alpha);
		paint.setColorFilter(f);

		Bitmap result = createTransparentImage(original.getWidth(), original.getHeight());

		Rect src = new Rect(0, 0, original.getWidth(), original.getHeight());
		Rect dest = new Rect(0, 0, original.getWidth(), original.getHeight());

		Canvas c = new Canvas(result);
		c.drawBitmap(original, src, dest, paint);

		return result;
	}

	/**
	 * Try to parse a integer value (use . as delimiter)
	 * @param data String to parse
	 * @param exceptionValue Value to return on exception
	 * @return Obtained integer or exception value
	 */
	public static Integer toInt(String data, Integer exceptionValue) {
		if (data == null || data.trim().equals(""))
			return exceptionValue;

		// Everything from the first dot on is dropped before parsing, so "12.9" gives 12
		// (truncated). A lowercase "0x" prefix is read as hex, so "0x1F" gives 31.
		// Integer.parseInt does not trim, so " 12" falls back to exceptionValue.
		if (data.indexOf(".") > 0)
			data = data.substring(0, data.indexOf("."));

		try {
			if (data.trim().startsWith("0x"))
				exceptionValue = Integer.parseInt(data.substring(2), 16);
			else
				exceptionValue = Integer.parseInt(data);
		} catch (NumberFormatException e) {
		}
		return exceptionValue;
	}

	/**
	 * Try to parse a long value (use . as delimiter)
	 * @param data String to parse
	 * @param exceptionValue Value to return on exception
	 * @return Obtained long or exception value
	 */
	public static Long toLong(String data, Integer exceptionValue) {
		return toLong(data, exceptionValue.longValue());
	}

	/**
	 * Try to parse a long value (use . as delimiter)
	 * @param data String to parse
	 * @param exceptionValue Value to return on exception
	 * @return Obtained long or exception value
	 */
	public static Long toLong(String data, Long exceptionValue) {
		if (data == null || data.trim().equals(""))
			return exceptionValue;

		// Same dot truncation as toInt, but without hex support. "7.5" gives 7.
		if (data.indexOf(".") > 0)
			data = data.substring(0, data.indexOf("."));

		try {
			exceptionValue = Long.valueOf(data);
		} catch (NumberFormatException e) {
		}
		return exceptionValue;
	}

	/**
	 * Converts a string into it's MD5 hash
	 * @param str String to be hashed
	 * @return MD5 hash of the string
	 */
	public static String toMD5(String str) {
		try {
			final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			// Hashes the platform-default-charset bytes and returns 32 lowercase hex characters.
			// Each byte becomes two digits, high nibble first. A missing algorithm gives "".
			algorithm.update(str.getBytes());
			byte[] digest = algorithm.digest();
			char[] DigestChars = new char[digest.length * 2];

			int index = 0;
			for (int i = 0; i < digest.length; i++) {
				DigestChars[index++] = hexDigits[(digest[i] >>> 4) & 0x0f];
				DigestChars[index++] = hexDigits[digest[i] & 0x0f];
			}

			return new String(DigestChars);
		} catch (NoSuchAlgorithmException e) {
			debug(e);
			return "";
		}

	}

	/**
	 * @param toHash String to be hashed
	 * @return SHA-1 Hash of the string
	 */
	public static String toSHA1(String toHash) {
		MessageDigest md = null;
		String hashText = null;
		try {
			md = MessageDigest.getInstance("SHA-1");
			// Hashes the UTF-8 bytes and returns 40 uppercase hex characters, or null if hashing
			// fails.
			byte[] toHashByte = toHash.getBytes("UTF-8");
			md.update(toHashByte, 0, toHashByte.length);

			// get the hash's bytes
			byte[] bytes = md.digest();

			// Convert the bytes to hexadecimal format
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02X", b));
			}

			hashText = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return hashText;
	}

	/**
	 * Converts an ArrayList of string to a string
	 * @param list String list
	 * @return String
	 */
	public static String toString(ArrayList<String> list, String delimiter) {
		String[] array = toArray(list);
		return toString(array, delimiter);
	}

	/**
	 * Converts strings to one string
	 * @param data strings to convert
	 * @return new string
	 */
	public static String toString(String... data) {
		int strLen = 0;
		// Every element must be non-null. The builder is pre-sized to the total length.
		for (int i = 0; i < data.length; i++)
			strLen += data[i].length();
		StringBuilder result = new StringBuilder(strLen);

		for (int i = 0; i < data.length; i++)
			result.append(data[i]);

		return result.toString();
	}

	/**
	 * Converts a string array to a string
	 * @param array String array
	 * @return String
	 */
	public static String toString(String[] array, String delimiter) {
		if (array == null)
			return "";

		final StringBuilder result = new StringBuilder();

		for (int a = 0; a < array.length; a++) {
			// A delimiter is added only once the builder is non-empty, so leading empty or null
			// entries add nothing. {"", "a", "b"} with "," gives "a,b". A null after the first
			// text is appended as ",null".
			result.append(result.length() == 0 ? array[a] == null ? "" : array[a] : delimiter + array[a]);
		}

		return result.toString();
	}

	/**
	 * This function write a file by passing in the filename and the string that contains the data you want to write to the file
	 */
	public static void writeToFile(String path, String data) throws IOException {
		// Parent directories are created first. An existing file is overwritten, and text is
		// written in the platform default charset.
		makeDirs(path);
		FileOutputStream f = new FileOutputStream(path);
		try {
			f.write(data.getBytes());
			f.flush();
		} finally {
			f.close();
		}
	}

	/**
	 * This function write a file by passing in the filename and the bytes you want to write to the file
	 */
	public static void writeToFile(String path, byte[] data) throws IOException {
		makeDirs(path);
		FileOutputStream f = new FileOutputStream(path);
		try {
			f.write(data);
			f.flush();
		} finally {
			f.close();
		}
	}
}
