/*
 * Collects device and install details into a string map for reporting. Country comes from a chain
 * of fallbacks: SIM, then network, then resource locale, then default locale. Screen values are
 * included only when an activity instance exists. OpenGL details and the install referrer are
 * included only when a game exists. The referrer is taken from the game state, falling back to the
 * referral parameters stored by RefererCheckReceiver.
 */
package engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import java.util.HashMap;
import java.util.Locale;

public class MetaData {
	
	@SuppressLint("DefaultLocale")
	public static String getCountryCode() {
		TelephonyManager telephonyManager = (TelephonyManager) SSActivity.instance.getSystemService(Context.TELEPHONY_SERVICE);
		// This lowercased default-locale country is kept only when no TelephonyManager is
		// available; otherwise it is replaced by the SIM value.
		String countryCode = Locale.getDefault().getCountry().toLowerCase();
		if (telephonyManager != null) {
			countryCode = telephonyManager.getSimCountryIso();
			// An empty SIM country falls back to the network country.
			if (countryCode == null || countryCode.equals("")) {
				countryCode = telephonyManager.getNetworkCountryIso();
			}
		}
		// Both later fallbacks treat whitespace-only values as missing. The final default-locale
		// value is returned without lowercasing.
		if (countryCode == null || countryCode.trim().equals("")) {
			countryCode = SSActivity.instance.getResources().getConfiguration().locale.getCountry();
		}
		if (countryCode == null || countryCode.trim().equals("")) {
			countryCode = Locale.getDefault().getCountry();
		}

		return countryCode;
	}

	@SuppressLint("NewApi")
	public static HashMap<String, String> getInfo() {
		HashMap<String, String> info = new HashMap<String, String>();
		
		info.put("country", getCountryCode());
		
		info.put("version_release", Build.VERSION.RELEASE);
		
		info.put("board", Build.BOARD);
		info.put("brand", Build.BRAND);
		info.put("device", Build.DEVICE);
		info.put("manufacturer", Build.MANUFACTURER);
		info.put("model", Build.MODEL);
		info.put("product", Build.PRODUCT);
		
		// The serial number is only read on API level 9 or higher.
		if (Build.VERSION.SDK_INT >= 9) {
			info.put("serial", Build.SERIAL);
		}
		
		// Width, height and dpi are stored as decimal strings.
		if (SSActivity.instance != null) {
			info.put("screen_width", "" + getScreenWidthPixels(SSActivity.instance));
			info.put("screen_height", "" + getScreenHeightPixels(SSActivity.instance));
			info.put("screen_dpi", "" + getScreenDpi(SSActivity.instance));
		}
		
		if (SSActivity.game != null) {
			// OpenGL details are added only when they are non-null and non-empty.
			if (SSActivity.instance != null && SSActivity.instance.getOpenGLDetails() != null && !SSActivity.instance.getOpenGLDetails().equals("")) {
				info.put("opengl_details", SSActivity.instance.getOpenGLDetails());				
			}
			String ref = SSActivity.dcm.getGameStateProperty("INSTALL_REFERRER");
			// With no referrer in the game state, the stored referral parameters are used,
			// formatted as a URL-encoded key=value query joined by '&'.
			if(ref == null) {
				ref = RefererCheckReceiver.retrieveRefererParamsAsQueryString(SSActivity.instance);
			}
			if(ref != null) {
				info.put("referer", ref);				
			}
		}

		return info;
	}
	
	public static int getScreenDpi(Activity activity) {

		DisplayMetrics metrics = new DisplayMetrics();
		// Reads the density of the default display, for example 160 or 320.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.densityDpi;

	}

	public static int getScreenHeightPixels(Activity activity) {

		Display display = activity.getWindowManager().getDefaultDisplay();
		return display.getHeight();

	}

	public static int getScreenWidthPixels(Activity activity) {

		Display display = activity.getWindowManager().getDefaultDisplay();
		return display.getWidth();

	}

	public static boolean isNetworkAvailable() {
		if (SSActivity.instance == null) {
			return false;
		}
		ConnectivityManager conMgr = (ConnectivityManager) SSActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True when any active network exists, whether or not it is connected; false when there is
		// no activity instance.
		return conMgr.getActiveNetworkInfo() != null;
	}
}
