/*
 * Base Android activity for the game engine, holding process-wide state in static fields that
 * static helpers reach through instance for resources, analytics, alarms and billing. onCreate
 * stores the activity, initialises storage, metrics and the alarm, then initContentView shows the
 * loading screen and posts startLoading, which binds Play billing, fetches prices, sets up
 * analytics and image loading, and wires the start-screen buttons. loadingComplete replaces the
 * progress bar with a play button whose click runs startGame, fades the loading screen out and
 * starts the SDKs. Purchases go from purchase() through the Play buy intent to onActivityResult or
 * onInAppPurchaseFinished, and both end in handleOrder. Lifecycle callbacks funnel into pause()
 * and resume(), which are guarded by mPaused, while killApp ends the whole process.
 */
package engine;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.purchase.InAppPurchaseResult;
import com.google.android.gms.ads.purchase.PlayStorePurchaseListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.soldarix.sslib.R;

import common.F;

import data.Database;

import gui.AddCurrency;
import gui.ErrorMessage;
import gui.ListViewMoreGamesLoadingscreen;
import gui.SparkSocGames;
import gui.UnlockWithInstalls;
import gui.Window;

import interfaces.Alarm;
import interfaces.Game;
import interfaces.HUD;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import managers.AdManager;
import managers.AdWordsConversionManager;
import managers.ApiManager;
import managers.DataCollectionManager;
import managers.IapOfferManager;
import managers.ResourceManager;
import managers.SaleManager;
import managers.SoundManager;
import managers.SparkSocAppManager;
import managers.WindowManager;

import org.json.JSONException;
import org.json.JSONObject;

import ssp.SspGameLeaderboard;

/**
 * Concrete subclasses supply the game-specific parts. onCreate dereferences dcm directly and the
 * alarm through resetAlarm, so dcm must be assigned and init() called before the activity is
 * created. The two implemented listener interfaces route ad-network purchases and rewarded-video
 * events into the callbacks further down.
 */
public abstract class SSActivity extends Activity implements PlayStorePurchaseListener, RewardedVideoAdListener {
	/**
	 * The mode the game currently is in.
	 */
	public static enum Mode {
		DEFAULT,
		DRAGGING,
		BUILD_TRACK,
		SHARE,
		DESTROY,
		RELOCATE
	}
	
	/**
	 * The viewtype this game is in.
	 */
	public static enum ViewType {
		DEFAULT,
		UPGRADES,
		SURFACES
	}
	
	/**
	 * The platform the app is released on.
	 */
	public static enum Platform {
		GOOGLE_PLAY,
		AMAZON,
		SFR
	}
	
	public static final int ORIENTATION_LANDSCAPE = 0;
	public static final int ORIENTATION_PORTRAIT = 1;
	public static final int ORIENTATION_SQUARE = 2;
	public static final int ORIENTATION_UNDEFINED = 3;
		
	/**
	 * Assigned at the start of onCreate. Every static helper that needs a Context reads it; the
	 * resource helpers return false, 0 or an empty string while it is still null, but the alarm,
	 * analytics and UI helpers dereference it directly.
	 */
	public static SSActivity instance;
	
	/**
	 * Static, so the current mode and view type are shared by all code in the process and survive
	 * the activity being recreated; setMode/getMode and setViewType/getViewType only read and
	 * write these fields.
	 */
	public static Mode mode = Mode.DEFAULT;
	public static ViewType viewType = ViewType.DEFAULT;
	
	public static DataCollectionManager dcm;
	public static Game game;
	public static HUD hud;
	
	public static boolean USE_STRICT_THREAD_POLICY = false;
	
	/**
	 * Starts true, and onCreate sets it true again, so a pause() before the first resume() does
	 * nothing and the first resume() always runs its body.
	 */
	protected static boolean mPaused = true;
	protected static boolean mLoadComplete = false;
	protected static boolean mOverrideOnKeyEvent = false;
	protected static boolean mLoadingCompleted = false;
	protected static boolean mFocused = false;
	/**
	 * While true, pause() keeps the HUD loaded even when the window has lost focus. keepAlive(),
	 * purchase() and setLoadingCompleted(false) set it; resume() and setLoadingCompleted(true)
	 * clear it.
	 */
	protected static boolean mKeepAlive = true;
	protected static boolean mIsFingerDown = false;
	/**
	 * When still true, pause() before loading has completed kills the process; initContentView
	 * clears it, so only a pause that arrives before that method runs is affected.
	 */
	protected static boolean killAtPauseWhenLoadingNotCompleted = true;

	/**
	 * Root view of the start screen; initContentView assigns it, and startLoading, loadingComplete
	 * and showGamesList look up its child views, so none of them may run before initContentView.
	 */
	public static View mLoadingScreen; 
	
	/**
	 * Set once by checkMetrics from the physical screen diagonal.
	 */
	private static boolean isTablet = false;
	private static boolean LOG = true;
	
	protected int[] mViewLocation = new int[2];
	
	/** Google Play in-app billing service */
	private static IInAppBillingService mService;
	/** Google Analytics tracker */
	private static Tracker mTracker;

	/**
	 * Set only by init(); resetAlarm, createAlarm and the notification helpers dereference it
	 * without a null check.
	 */
	private static Alarm alarm;
	private static Platform platform;
	private static String appID;
	private static String version;
	private static boolean isBeta;
	private static boolean isPremium;
	private static AdRequest adMobAdRequest;
	private static LayoutInflater layoutInflater;
	private static String googleAdvertisingId;
	/**
	 * Maps trimmed, lower-cased product ids to localised price strings from the Play billing
	 * service; created and filled by checkLocalPrices and read by getLocalPrice and
	 * isSkuAvailable.
	 */
	private static HashMap<String, String> PRICES;
	
	/* Request codes */
	private static final int RC_BUY = 134135516;
	private static final int PLUS_ONE_REQUEST_CODE = 1718939;
	
	/**
	 * Wall-clock millis at which the player pressed play; 0 until then, which
	 * getSecondsSinceStartOfGame treats as "not started".
	 */
	static long startTimeInGame = 0; 
	
	/** Time-handling */
	private static long startTime = 0;
	/**
	 * startTime records the first updateTimePassedMillis call; millisPassed holds the gap measured
	 * at the most recent later call.
	 */
	private static long millisPassed = 0;
	
	/** Video checking */
	private static long isVideoAvailable_lastCheckedTime = 0;
	private static boolean isVideoAvailable_lastResult = false;
	
	/** Background size */
	static Integer BACKGROUND_WIDTH = null; 
	/**
	 * Both background sizes start null and are read lazily from integer resources by the two
	 * getters above.
	 */
	static Integer BACKGROUND_HEIGHT = null; 
	/**
	 * Set inside the posted UI runnable of loadingComplete; later calls return at once so the play
	 * button is wired only once.
	 */
	static boolean playButtonIsShown = false;
	
	/** Store game status */
	private static boolean gameStarted = false;
	/**
	 * gameStarted turns true on the first startGame and makes isLoadingscreenVisible false;
	 * gamesListLoaded stops showGamesList from attaching the list more than once.
	 */
	private static boolean gamesListLoaded = false;
	
	/**
	 * Thread that mirrors its own state in two flags: start() sets running, pause() clears it and
	 * interrupts the thread. Both flags are plain fields, so another thread reading them has no
	 * visibility guarantee.
	 */
	class SimpleThread extends Thread {
		private boolean isRunning = false;
		private boolean isPaused = true;

		public boolean isRunning() {
			return isRunning;
		}
		
		public boolean isPaused() {
			return isPaused;
		}
		
		/**
		 * Marks the thread running on entry, then defers to Thread.run(), which only invokes a
		 * Runnable passed to a constructor.
		 */
		@Override
		public void run() {
			isRunning = true;
			isPaused = false;
			super.run();
		}
		
		/**
		 * Ignores repeated calls while running. After pause() has cleared the flag, a further
		 * start() reaches Thread.start() again, which Java allows only once per thread object and
		 * otherwise answers with IllegalThreadStateException.
		 */
		@Override
		public void start() {
			if (!isRunning) {
				isRunning = true;
				isPaused = false;
				super.start();
			}
		}
		
		/**
		 * Interruption only stops work that checks the interrupt flag or is blocked in sleep/wait;
		 * the flags change immediately regardless.
		 */
		public void pause() {
			isRunning = false;
			isPaused = true;
			super.interrupt();
		}
		
	}
	
	/**
	 * Base method for creating the Activity.
	 * 
	 * @param savedInstanceState
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: instance must be set before any static helper runs, and the alarm
		// and database need the context before they are used below.
		log("* onCreate()");
		
		// Set before super.onCreate so that anything reached during creation, including the
		// exception handler's string lookup, finds a non-null activity.
		instance = this;
		
		super.onCreate(savedInstanceState);
		
		Database.setContext(this);
		// dcm is static and must already have been assigned by the subclass; onCreate fails with a
		// NullPointerException otherwise.
		dcm.init(this);
		// Lifts any thread policy so the disk and billing calls made on the main thread during
		// startup are not flagged; checkStrictMode in startLoading may replace this policy.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		// Loading starts as incomplete, which also sets mKeepAlive so an early pause keeps the
		// HUD.
		setLoadingCompleted(false);
		mPaused = true;
		
		// Must run after the window manager is available; it only sets isTablet.
		checkMetrics();
		
		// Dereferences alarm, so init() has to run before onCreate.
		resetAlarm();
		// The first call in the process stores startTime; since the field is static, a recreated
		// activity measures from the original start instead.
		updateTimePassedMillis();
		
		// The handler receives the error-report URL from string resources, which works only
		// because instance was already assigned above.
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(string("ERROR_API_URL")));

		// Builds the loading screen and schedules startLoading; nothing heavier runs synchronously
		// in onCreate.
		initContentView();
	}
	
	/**
	 * @param deeplinkUrl
	 */
	public void followDeepLinkUrl(String deeplinkUrl) {
	}

	/**
	 * Returns whether the activity window currently has focus.
	 *
	 * @return      true if the window has focus
	 */
	public static boolean hasFocus() {
		return mFocused;
	}

	/**
	 * Method to call for making sure the alarm is created. 
	 */
	public static void createAlarm() {
		// Requires init() to have supplied the alarm; called from pause() and killApp so the alarm
		// is in place before the app stops.
		alarm.create(instance);
	}

	public static boolean disableSparkSocFeatures() {
		// Reads the bool resource directly, so the resource must exist; when true, startLoading
		// hides the related start-screen buttons.
		return (instance.getResources().getBoolean(R.bool.DISABLE_SPARKSOC_FEATURES));
	}

	/**
	 * @param target
	 */
	public static void executeOnUiThread(Runnable target) {
		// Run directly when already on the main thread, otherwise post it there
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			target.run();
		} else {
			// Posting goes through instance, so calling this from a background thread before
			// onCreate throws a NullPointerException.
			instance.runOnUiThread(target);
		}
	}

	/**
	 * Use this method to get the ID of the app. 
	 * 
	 * @return      the ID set in init()
	 */
	public static String getAppId() {
		return appID;
	}
	
	/**
	 * Returns the background image sizes
	 * 
	 * @return
	 */
	public static int getBackgroundTotalHeight() {
		// A missing resource makes integer() return 0, so the lookup is retried on every call
		// until a positive size is found; the result is cached once positive.
		if (BACKGROUND_HEIGHT == null || BACKGROUND_HEIGHT <= 0) {
			BACKGROUND_HEIGHT = SSActivity.integer("BACKGROUND_HEIGHT");
		}
		return BACKGROUND_HEIGHT;
	}

	/**
	 * Returns the background image sizes
	 * 
	 * @return
	 */
	public static int getBackgroundTotalWidth() {
		if (BACKGROUND_WIDTH == null || BACKGROUND_WIDTH <= 0) {
			BACKGROUND_WIDTH = SSActivity.integer("BACKGROUND_WIDTH");
		}
		return BACKGROUND_WIDTH;
	}
	
	/**
	 * Returns false both when the activity does not exist yet and when no bool resource of that
	 * name exists (id 0).
	 */
	public static boolean bool(String resourceName) {
		if (instance != null) {
			int id = getBooleanResourceID(resourceName);
			if (id > 0)
				return instance.getResources().getBoolean(id);
		}
		return false;
	}
	
	/**
	 * getIdentifier returns 0 for an unknown name; that 0 is logged and returned unchanged, and
	 * callers treat it as "not found". The other get*ResourceID helpers below follow the same
	 * pattern for their resource type.
	 */
	public static int getBooleanResourceID(String name) {
		int id = 0;
		
		if (instance != null)
			id = instance.getResources().getIdentifier(name, "bool", instance.getPackageName());
		
		if (id == 0)
			F.debug("getBooleanResourceID == null for resource name: '" + name + "'");
		
		return id;
	}
	
	public static String getCaptureScreenPath() {
		// Builds a fixed file name in the root of the external storage directory.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/screen.jpg";
	}
	
	public static int getDrawableResourceID(String name) {
		int id = 0;
		
		if (instance != null)
			id = instance.getResources().getIdentifier(name, "drawable", instance.getPackageName());
		
		if (id == 0)
			F.debug("getDrawableResourceID == null for resource name: '" + name + "'");
		
		return id;
	}

	/**
	 * Get the GOOGLE ADVERTISING id. Not the Google+ id, not the account id.
	 * 
	 * @return
	 */
	public static String getGoogleAdvertisingId() {
		return googleAdvertisingId;
	}
	
	public static int getIntegerResourceID(String name) {
		int id = 0;
		
		if (instance != null)
			id = instance.getResources().getIdentifier(name, "integer", instance.getPackageName());
		
		if (id == 0)
			F.debug("getIntegerResourceID == null for resource name: '" + name + "'");
		
		return id;
	}
	
	/**
	 * @return the Base64 encoded SHA hash of the first signing certificate
	 */
	public static String getKeyHash() {
		// Looks up the signatures of the package named after the activity class's Java package,
		// hashes the first certificate with SHA-1 and returns it Base64-encoded.
		try {
			Signature[] signatures = instance.getPackageManager().getPackageInfo(instance.getClass().getPackage().getName(), PackageManager.GET_SIGNATURES).signatures;
			
			// The return inside the loop means only the first signature is ever hashed; an empty
			// array falls through to null.
			for (Signature signature : signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				
				md.update(signature.toByteArray());
				
				return Base64.encodeToString(md.digest(), 0);
			}
		} catch (PackageManager.NameNotFoundException e) {
			F.debug(e);
		} catch (NoSuchAlgorithmException e) {
			F.debug(e);
		}
		
		// Reached when the package is unknown, SHA is unavailable or no signature exists.
		return null;
	}
	
	public static int getLayoutResourceID(String name) {
		int id = 0;
		
		if (instance != null)
			id = instance.getResources().getIdentifier(name, "layout", instance.getPackageName());
		
		if (id == 0)
			F.debug("getLayoutResourceID == null for resource name: '" + name + "'");
		
		return id;
	}

	public static int getMenuResourceID(String name) {
		int id = 0;
		
		if (instance != null)
			id = instance.getResources().getIdentifier(name, "menu", instance.getPackageName());
		
		if (id == 0)
			F.debug("getRawResourceID == null for resource name: '" + name + "'");
		
		return id;
	}	
	
	public static Platform getPlatform() {
		// Whatever init() stored; null before init() has run.
		return platform;
	}
	
	public static int getPluralResourceID(String name) {
		int id = 0;
		
		if (instance != null)
			id = instance.getResources().getIdentifier(name, "plurals", instance.getPackageName());
		
		if (id == 0)
			F.debug("getPluralResourceID == null for resource name: '" + name + "'");
		
		return id;
	}

	public static int getRawResourceID(String name) {
		int id = 0;
		
		if (instance != null)
			id = instance.getResources().getIdentifier(name, "raw", instance.getPackageName());
		
		if (id == 0)
			F.debug("getRawResourceID == null for resource name: '" + name + "'");
		
		return id;
	}

	public static long getSecondsSinceStartOfGame() {
		// Example: the play button pressed 90,500 ms ago gives 90 seconds, since integer division
		// truncates; 0 is returned until startTimeInGame is set.
		return (startTimeInGame != 0 ? ((System.currentTimeMillis() - startTimeInGame) / 1000) : 0);
	}
	
	public static String getSsuGameId() {
		// string() returns "" when the resource is missing, so a missing or blank SSU_GAMEID both
		// end up as null, which isSsuEnabled reads as disabled.
		String ssuGameId = SSActivity.string("SSU_GAMEID");
		if (ssuGameId != null && !ssuGameId.trim().equals(""))
			return ssuGameId;
		else
			return null;
	}
	
	public static int getStringResourceID(String name) {
		int id = 0;
		
		if (instance != null)
			id = instance.getResources().getIdentifier(name, "string", instance.getPackageName());
		
		if (id == 0)
			F.debug("getStringResourceID == null for resource name: '" + name + "'");
		
		return id;
	}
	
	public static long getTimePassedMillis() {
		// Not refreshed here; the value is only as current as the last updateTimePassedMillis
		// call.
		return millisPassed;
	}
	
	/**
	 * Use this method to return the version of the app that is running. 
	 * 
	 * @return      the version number of the app
	 */
	public static String getVersion() {
		return version;
	}
	
	/**
	 * @param _alarm
	 * @param _appID
	 * @param _platform
	 * @param _version
	 * @param _isBeta
	 * @param _isPremium
	 * @param enableFacebook
	 */
	public static void init(Alarm _alarm, String _appID, Platform _platform, String _version, boolean _isBeta, boolean _isPremium, boolean enableFacebook) {
		// Stores the app-wide settings in static fields; must run before onCreate because onCreate
		// reaches the alarm. The enableFacebook flag is accepted but not stored.
		platform = _platform;
		alarm = _alarm;
		appID = _appID;
		version = _version;
		isBeta = _isBeta;
		isPremium = _isPremium;
	}
	
	/**
	 * Called from both killApp and onDestroy; any exception, such as unbinding a connection that
	 * was never bound, is caught and printed so shutdown continues.
	 */
	protected void dispose() {
		try {
			if (Database.instance != null)
				Database.instance.disconnect();
			
			mPaused = false;
			mFocused = false;

			AdManager.onActivityDestroy();
			
			// The billing service is bound only on Google Play, in startLoading, so only that
			// platform unbinds it.
			if (platform == Platform.GOOGLE_PLAY) {
				if (mServiceConn != null)
					unbindService(mServiceConn);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resolves a view id from its resource name; a null context throws a NullPointerException that
	 * is turned into a null result.
	 */
	public View findViewByName(View context, String name) {
		try {
			return context.findViewById(getResources().getIdentifier(name, "id", getPackageName()));
		} catch (NullPointerException e) {
			return null;
		}
	}
	
	public View findViewByName(String name) {
		return findViewById(getResources().getIdentifier(name, "id", getPackageName()));
	}
	
	/**
	 * @return the available language matching the preferred or default locale, or the first available language
	 */
	public String getActiveLocale() {
		// game must be set. If the stored preferred locale is one of the game's languages it
		// replaces the device default before matching.
		ArrayList<String> languages = F.toArrayList(game.getAvailableLanguages());
		Locale locale = Locale.getDefault();
		
		String preferredLocale = getPreferredLocale();
		// A preference that the game does not offer is ignored, so matching falls back to the
		// device locale.
		if (preferredLocale != null && !preferredLocale.equals("") && languages.contains(preferredLocale))
			locale = new Locale(preferredLocale);
		
		for (String language : languages) {
			Locale languageLocale = new Locale(language);
			boolean matches;
			
			// Chinese variants share the ISO3 code zho, so they are matched by exact tag. Example:
			// device de_DE with languages [en, de] compares deu with deu and returns de.
			if (locale.equals(Locale.TRADITIONAL_CHINESE))
				matches = language.equalsIgnoreCase("zh_TW");
			else if (locale.equals(Locale.SIMPLIFIED_CHINESE))
				matches = language.equalsIgnoreCase("zh_CN");
			else
				matches = locale.getISO3Language().equalsIgnoreCase(languageLocale.getISO3Language());
			
			if (matches)
				return language;
		}
		
		// Used when nothing matches; an empty language list throws IndexOutOfBoundsException here.
		return languages.get(0);
	}
	
	/**
	 * @return the default application context
	 */
	public Context getContext() {
		return this;
	}
	
	/**
	 * @return the DisplayMetrics of the application
	 */
	public DisplayMetrics getDisplayMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		return metrics;
	}

	@SuppressLint("DefaultLocale")
	public String getLocalPrice(PricePoint pp) {
		/* Let the user see the correct price */
		String sku = pp.name.trim().toLowerCase();
		
		// Refreshes the cache from the billing service only when this product has no cached price
		// yet.
		if (PRICES == null || !PRICES.containsKey(sku) || PRICES.get(sku) == null)
			checkLocalPrices();
		
		String price = "";
		
		if (PRICES.get(sku) != null && !PRICES.get(sku).trim().equals("")) {
			price = PRICES.get(sku);
		} else {
			/* Lets's check if we may have stored it last time the game was completely run */
			String lastPriceForSKU = dcm.getGameStateProperty("IAP_" + sku.trim().toLowerCase(), null);
			// Falls back to the price cached in game state by checkLocalPrices during an earlier
			// run.
			if (lastPriceForSKU == null || lastPriceForSKU.trim().equals("")) {
				// Last resort built from the price point. Example: no Play price and nothing
				// stored, with dollarPrice 4.99, yields "$ 4.99".
				price = "$ " + pp.dollarPrice;
			} else {
				price = lastPriceForSKU;
			}
		}
		
		return price;		
	}
	
	/**
	 * Queries the billing service for this single product each call without touching PRICES, and
	 * matches the returned productId case-insensitively.
	 */
	public String getLocalPrice(String pricePointName) {
		try {
			ArrayList<String> skuList = new ArrayList<String>();
			skuList.add(pricePointName);
			
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
			
			// API version 3 in-app query; a null mService, a failed call or malformed JSON is
			// caught, and the method returns null.
			Bundle skuResults = mService.getSkuDetails(3, this.getPackageName(), "inapp", querySkus);
			int response = skuResults.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> responseList = skuResults.getStringArrayList("DETAILS_LIST");
				
				for (String oneIAP: responseList) {
					JSONObject iapDetails = new JSONObject(oneIAP);
					
					String productId = iapDetails.getString("productId");
					
					if (productId.equalsIgnoreCase(pricePointName)) {
						return iapDetails.getString("price");
					}
				}
			}
		} catch (Exception e) {
		}

		// Also returned when the response code is not 0 or no detail entry matches.
		return null;
	}
	
	public Mode getMode() {
		return mode;
	}

	public String getOpenGLDetails() {
		return "";
	}	
	
	public String getPreferredLocale() {
		return dcm.getGameStateProperty("locale", null);
	}
	
	public ArrayList<PricePoint> getPricePoints() {
		return ApiManager.getPricePoints(this);
	}
	
	public int getScreenOrientation() {
		// Maps the platform orientation constants to this class's own integer constants; anything
		// else, including undefined, becomes ORIENTATION_UNDEFINED.
		Configuration config = getResources().getConfiguration();
		
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return ORIENTATION_LANDSCAPE;
			
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			return ORIENTATION_PORTRAIT;
			
		} else if (config.orientation == Configuration.ORIENTATION_SQUARE) {
			return ORIENTATION_SQUARE;
			
		} else {
			return ORIENTATION_UNDEFINED;
		}
	}
	
	public Bitmap getScreenshot() {
		// Always null here; subclasses that can capture the screen override it.
		return null;
	}
	
	public Typeface getTypeface(String font) {
		return Typeface.createFromAsset(getAssets(), font);
	}
	
	public ViewType getViewType() {
		return viewType;
	}

 	public String getDeveloperPayload() {
	    // Wraps the user key, or a fixed placeholder when the key is null, between two fixed
	    // strings; purchase() sends the result as the developer payload of the buy intent.
	    String key = game.getUserKey();
	    
		return "79gE208pYIgn" + (key == null ? "h79Zd7g2W" : key) + "hodGugS9fq";
	}

	/**
	 * Shared end point of every purchase path. A null or empty sku does nothing. Otherwise it
	 * credits the currencies of the first matching price point, records the purchase with a
	 * snapshot of game state if one matched, and reports it to the API whether or not one matched.
	 */
	public void handleOrder(final String sku, final String orderId, String developerPayload, final String purchaseData, final String dataSignature) {
		if (sku != null && !sku.equals("")) {
			F.debug("PURCHASE", sku);
			Log.e("IAP", "handleOrder: " + sku);
			
			// Combines the regular, offer and gold-reward price points so that any of them can
			// match the purchased sku.
			ArrayList<PricePoint> pricePoints = getPricePoints();
			pricePoints.addAll(IapOfferManager.getPricePoints());
			pricePoints.addAll(ApiManager.getGoldRewardPricePoints(this));
			
			boolean foundMatchingPricePoint = false;
			
			for (PricePoint pp : pricePoints) {
				// Comparison is trimmed and case-insensitive, and the flag makes only the first
				// match credit currency even if later entries share the name.
				if (foundMatchingPricePoint == false && pp.name.trim().equalsIgnoreCase(sku.trim())) {
					foundMatchingPricePoint = true;
					
					F.debug("PURCHASE", "AddCurrency");
					
					// Amounts come from the price point unless it is a starters pack, whose
					// contents are decided by the game.
					long diamondsAmount = pp.diamondsAmount; 
					long goldAmount = pp.goldAmount; 
					long cashAmount = pp.cashAmount;
					
					// A Starters Pack uses the amounts supplied by the game instead
					if (ApiManager.isStartersPack(pp)) {
						diamondsAmount = game.getAmountDiamondsInStartersPack();
						goldAmount = game.getAmountGoldInStartersPack();
						cashAmount = game.getAmountCashInStartersPack();
					}
					
					// Sale and offer managers are told about the sku before currency is credited.
					SaleManager.purchaseComplete(sku);
					IapOfferManager.purchaseComplete(sku);
					
					Log.e("IAP", "handleOrder.diamondsAmount: " + diamondsAmount);
					Log.e("IAP", "handleOrder.goldAmount: " + goldAmount);
					Log.e("IAP", "handleOrder.cashAmount: " + cashAmount);
					
					// Each currency is credited only when its amount is positive, so a pack with 0
					// gold adds no gold.
					if (diamondsAmount > 0)
						AddCurrency.diamondsPurchased(diamondsAmount);
					
					if (goldAmount > 0)
						AddCurrency.goldPurchased(goldAmount);
					
					if (cashAmount > 0)
						AddCurrency.cashPurchased(cashAmount);
				}
			}
			
			// The game-state snapshot records balances after the credit above, because AddCurrency
			// already ran.
			if (foundMatchingPricePoint) {
				dcm.addPurchase(
						sku, 
						orderId, 
						purchaseData, 
						dataSignature, 
						dcm.getGameStateProperty("cash", ""), 
						dcm.getGameStateProperty("gold", ""), 
						dcm.getGameStateProperty("diamonds", ""), 
						dcm.getGameStateProperty("cashSpent", ""), 
						dcm.getGameStateProperty("goldSpent", ""), 
						dcm.getGameStateProperty("diamondsSpent", ""), 
						dcm.getGameStateProperty("sessions", "")
				);
			}
			
			// run() is invoked directly rather than start(), so the API report executes on the
			// calling thread before handleOrder returns.
			new Thread() {
				public void run() {
					ApiManager.purchaseSuccess(instance, sku, orderId, purchaseData, dataSignature);
				};
			}.run();
		}
	}
	
	public View inflate(int resourceId) {
		return inflate(resourceId, null);
	}
	
	/**
	 * Resource id 0, which the lookup helpers return for unknown names, yields null instead of an
	 * inflation error.
	 */
	public View inflate(int resourceId, ViewGroup viewgroup) {
		if (resourceId == 0)
			return null;
		
		// Cached in a static field on first use, so later calls reuse the inflater taken from the
		// first activity instance that inflated something.
		if (layoutInflater == null)
			layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		return layoutInflater.inflate(resourceId, viewgroup);
	}
	
	public View inflate(String resourceName) {
		return inflate(resourceName, null);
	}
	
	/**
	 * Unknown names reach the int overload as id 0 and therefore return null.
	 */
	public View inflate(String resourceName, ViewGroup viewgroup) {
		return inflate(getLayoutResourceID(resourceName), viewgroup);
	}
	
	@SuppressLint("NewApi")
	public void initContentView() {
		F.debug("initContentView()");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		// Below Jelly Bean the fullscreen window flag is used; from Jelly Bean on the action bar
		// is hidden and the system UI flags request fullscreen and low profile instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(
					android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
					android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
			);
		} else {
			View decorView = getWindow().getDecorView();
			ActionBar actionBar = getActionBar();
			if (actionBar != null)
				actionBar.hide();
			decorView.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LOW_PROFILE 	|
					View.SYSTEM_UI_FLAG_FULLSCREEN
			);
		}
		
		// From here on a pause during loading no longer kills the process.
		killAtPauseWhenLoadingNotCompleted = false;
		
		// The preferred locale is applied after the layout is set, so setLocale can compare
		// against the current resource configuration.
		setContentView(R.layout.main_ssu);
		setPreferredLocale();
		
		View splash = findViewById(R.id.splash);
		findViewById(R.id.splash_logo).setVisibility(View.GONE);
		
		// The startscreen layer stays hidden until startLoading makes it visible at the end of its
		// setup.
		mLoadingScreen = findViewById(R.id.startscreen);
		mLoadingScreen.setVisibility(View.VISIBLE);
		LoadingScreenProgress.setPaintingProgress(0);
		mLoadingScreen.findViewById(R.id.startscreen_layer).setVisibility(View.GONE);
	    // Fills the background table with the nine tiles under images/loadingscreen.
	    setTableImages((TableLayout) mLoadingScreen.findViewById(R.id.startscreen_back), "images/loadingscreen");
	    
		Window.setCustomFontToAllTextViews(mLoadingScreen);
	    getWindow().getDecorView().requestLayout();
		
		splash.setVisibility(View.GONE);

		// The handler belongs to the main thread, so startLoading runs there one second later,
		// after onCreate and the first layout pass have had time to finish.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				startLoading();
			}
		}, 1000);
	}
	
	public static int integer(String resourceName) {
		// Returns 0 when the activity is missing or the integer resource does not exist, which the
		// background getters treat as "not loaded".
		if (instance != null) {
			int id = getIntegerResourceID(resourceName);
			if (id > 0)
				return instance.getResources().getInteger(id);
		}
		return 0;
	}
	
	public static boolean isAdmobRewardedVideoAvailable() {
		return false;
	}
	
	public static boolean isBeta() {
		return isBeta;
	}

	public static boolean isChineseUser() {
		// Locale.equals needs an exact match, so zh, zh_CN and zh_TW count while a device locale
		// such as zh_HK falls through to the preference check.
		if (Locale.getDefault().equals(Locale.CHINESE) || Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE) || Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE))
			return true;
		
		// The stored preference is consulted only when the activity exists, because it goes
		// through dcm.
		String preferredLocale = (instance == null ? null : instance.getPreferredLocale());
		
		if (preferredLocale != null && (preferredLocale.equalsIgnoreCase("zh_TW") || preferredLocale.equalsIgnoreCase("zh_CN")))
			return true;
		
		return false;
	}
	
	public static boolean isDebuggable() {
		// Reads the debuggable flag from the installed application info; false before onCreate.
		return instance != null && (0 != (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}
	
	public static boolean isLoadingCompleted() {
		return mLoadingCompleted;
	}
	
	public static boolean isLoadingscreenVisible() {
		// True until startGame runs, regardless of whether the loading screen view is still on
		// screen.
		return !gameStarted;
	}
	
	public boolean isPaused() {
		return mPaused;
	}
	
	public static boolean isPremium() {
		return isPremium;
	}
	
	public static boolean isSsuEnabled() {
		return (getSsuGameId() != null);
	}
	
	public static boolean isTablet() {
		return isTablet;
	}
	
	public boolean isSkuAvailable(String sku) {
		// Looks up the sku exactly as passed, while PRICES keys are trimmed and lower-cased, so
		// callers must pass that form; a blank price counts as unavailable.
		if (PRICES == null || !PRICES.containsKey(sku) || PRICES.get(sku) == null)
			checkLocalPrices();
		
		return (PRICES.get(sku) != null && !PRICES.get(sku).trim().equals(""));
	}
	
	@Override
	public boolean isValidPurchase(String sku) {
		return true;
	}
	
	public static void keepAlive() {
		// Keeps the HUD loaded across the next pause; resume() clears the flag again.
		mKeepAlive = true;
	}
	
	private static void loadAdMobRewardedVideo() {
	}
	
	/**
	 * Callback method which should be called when the loading of the game has been fully completed.
	 * Shows the play button on the loading screen.
	 */
	public static void loadingComplete() {
		// Checked outside the UI runnable, while the flag is set inside it.
		if (playButtonIsShown)
			return;
		
		// The whole play-button setup touches views, so it runs on the main thread even when
		// loading finishes on a worker.
		SSActivity.executeOnUiThread(new Runnable() {
			public void run() {
				playButtonIsShown = true;
				
				((TextView) mLoadingScreen.findViewById(R.id.play_text)).setTypeface(ResourceManager.getArialBlackFont());

				((TextView) mLoadingScreen.findViewById(R.id.update_available_text)).setTypeface(ResourceManager.getArialBlackFont());
				
				mLoadingScreen.findViewById(R.id.progress_counter).setVisibility(View.GONE);
				mLoadingScreen.findViewById(R.id.progressBar).setVisibility(View.GONE);
				mLoadingScreen.findViewById(R.id.play).setVisibility(View.VISIBLE);
				mLoadingScreen.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// startGame marks loading completed and starts the music before the fade
						// begins.
						instance.startGame();
						
						mLoadingScreen.findViewById(R.id.play).setVisibility(View.GONE);
						mLoadingScreen.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
						
						// One-second fade to transparent; once it ends the screen is hidden and
						// its drawables released by a handler post, outside the animation
						// callback.
						Animation animation = new AlphaAnimation(1.0f, 0.0f);
					    animation.setDuration(1000);
					    animation.setAnimationListener(new Animation.AnimationListener() {
					        public void onAnimationEnd(Animation animation) {
					            new Handler().post(new Runnable() {
				                    @Override public void run() {
										mLoadingScreen.setVisibility(View.GONE);
										Window.unbindDrawables(mLoadingScreen);
				                    }
					            });
					        }
					        public void onAnimationRepeat(Animation animation) {}
					        public void onAnimationStart(Animation animation) {}
					    });
						mLoadingScreen.startAnimation(animation);		
	
					    // Starts the in-game clock read by getSecondsSinceStartOfGame.
					    startTimeInGame = System.currentTimeMillis();
	
					    // SDK setup waits 100 ms after the click, leaving the fade time to start
					    // first.
					    new Handler().postDelayed(new Runnable() {
	                    	public void run() {
	        					instance.initSdks();
	        				}
	    				}, 100);
					}
				});
			}
		});
	}
	
	private void log(String message) {
		if (LOG) F.debug(message);
	}
	
	/**
	 * Hex-encodes the MD5 digest of the text's default-charset bytes, appending each byte through
	 * Integer.toHexString; returns an empty string if MD5 is unavailable.
	 */
	public static String md5(String text) {
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(text.getBytes());
			byte[] output = md.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i=0; i<output.length; i++)
				hexString.append(Integer.toHexString(0xFF & output[i]));
			
			result = "" + hexString;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public static void openUrlInBrowser(String url) {
		// Uses instance, so it can only run after onCreate.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		instance.startActivity(i);
	}	
	
	public static String plural(Context context, String resourceName, int number) {
		// getQuantityString chooses the plural form for number under the current locale's rules;
		// an unknown resource name gives an empty string. The format-argument overloads below
		// behave the same way.
		if (context != null) {
			int id = context.getResources().getIdentifier(resourceName, "plurals", context.getPackageName());
			if (id > 0)
				return context.getResources().getQuantityString(id, number);
		}
		return "";
	}
	
	public static String plural(Context context, String resourceName, int number, Object... args) {
		if (context != null) {
			int id = context.getResources().getIdentifier(resourceName, "plurals", context.getPackageName());
			if (id > 0)
				return context.getResources().getQuantityString(id, number, args);
		}
		return "";
	}
	
	public static String plural(String resourceName, int number) {
		if (instance != null) {
			int id = getPluralResourceID(resourceName);
			if (id > 0)
				return instance.getResources().getQuantityString(id, number);
		}
		return "";
	}
	
	public static String plural(String resourceName, int number, Object... args) {
		if (instance != null) {
			int id = getPluralResourceID(resourceName);
			if (id > 0)
				return instance.getResources().getQuantityString(id, number, args);
		}
		return "";
	}
	
	/**
	 * @return Whether the user has enabled Push Notifications in the options-window
	 */
	public static boolean pushNotificationsEnabled() {
		// Delegates to the alarm, which must have been set through init().
		return alarm.pushNotificationsEnabled();
	}
	
	public void localeHasChanged() {
	}
	
	public void newGame() {
		// Clears all stored game data, then kills the process so the next launch starts from
		// scratch.
		dcm.truncateAllData();
		
		trackGameEvent("New game", "New game");
		
		killApp();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Logged with the app id as tag, which is null until init() has run.
		Log.d(getAppId(), "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		
		// The ad manager sees every result, including ones without data, before the early return
		// below.
		AdManager.onActivityResult(requestCode, resultCode, data);
		
		if (data == null)
			return;
		
		// Only results for the request code used by purchase() are handled, and only on Google
		// Play.
		if (requestCode == RC_BUY) {
			if (platform == Platform.GOOGLE_PLAY) {
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
				
				F.debug("onActivityResult RC_BUY");

				// Checks whether the purchase was successful.
				if (resultCode == Activity.RESULT_OK) {
					// A JSON parse failure or missing field lands in the catch, so the order is
					// neither credited nor consumed.
					try {
						JSONObject jo = new JSONObject(purchaseData);
						String sku = jo.getString("productId");
						String orderId = jo.getString("orderId");
						String developerPayload = jo.getString("developerPayload");
						
						handleOrder(sku, orderId, developerPayload, purchaseData, dataSignature);
						// Consumed after handleOrder so currency is credited before the item is
						// released for buying again.
						String token = jo.getString("purchaseToken");
						mService.consumePurchase(3, this.getPackageName(), token);
					} catch (Exception e) {
						F.debug("Failed to handle purchase.");
						e.printStackTrace();
					}
				} else if (resultCode == Activity.RESULT_CANCELED) {
					// Handle the user canceling the purchase flow.
					F.debug("CANCEL_PURCHASE");
					// A cancelled purchase flow shows an interstitial of the CANCEL_PURCHASE type.
					AdManager.showInterstitial(AdManager.InterstitialType.CANCEL_PURCHASE);
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		log("* onBackPressed()");
		
		// The ad manager hears about the back press before the game reacts to it.
		AdManager.onBackPressed();
		
		// With a game window open, back closes that window; otherwise it pauses and ends the
		// process.
		if (instance != null && isLoadingCompleted() && WindowManager.isAnyWindowVisible()) {
			/* Disable buttons which might have been hold at ACTION_DOWN */
			game.releaseDraggedObjects();
			WindowManager.hideFocusedWindow();
		} else {
			// pause() runs first so the alarm, sound and game state are handled before killApp.
			pause();
			killApp();
		}
	}

	public void killApp() {
		// Ends the whole process: schedules the alarm, closes the database and releases services,
		// then kills the own PID, so nothing after this call runs.
		log("** KILLING APP **");
		
		createAlarm();

		if (Database.instance != null) {
			// dispose() disconnects the database as well; disconnecting here first means it
			// happens even if dispose throws early.
			Database.instance.disconnect();
		}

		dispose();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void trackCashEvent(String adCategory, long amount) {
		// The legacy event helpers below all send nothing when the SKIP_OLD_ANALYTICS_EVENTS bool
		// is true or the activity does not exist yet.
		if (instance != null && !instance.getResources().getBoolean(R.bool.SKIP_OLD_ANALYTICS_EVENTS))
			sendAnalyticsEvent("Currency Event", "Cash", adCategory, amount);
	}

	public static void trackCashProfitEvent(String adCategory, long amount) {
		if (instance != null && !instance.getResources().getBoolean(R.bool.SKIP_OLD_ANALYTICS_EVENTS))
			sendAnalyticsEvent("Currency Event", "Cash Profit", adCategory, amount);
	}

	public static void trackClickEvent(String adCategory) {
		if (instance != null && !instance.getResources().getBoolean(R.bool.SKIP_OLD_ANALYTICS_EVENTS))
			sendAnalyticsEvent("UI Event", "Click", adCategory, 1);
	}

	public static void trackDiamondsEvent(String adCategory, long amount) {
		if (instance != null && !instance.getResources().getBoolean(R.bool.SKIP_OLD_ANALYTICS_EVENTS))
			sendAnalyticsEvent("Currency Event", "Diamonds", adCategory, amount);
	}

	public static void trackDiamondsProfitEvent(String adCategory, long amount) {
		if (instance != null && !instance.getResources().getBoolean(R.bool.SKIP_OLD_ANALYTICS_EVENTS))
			sendAnalyticsEvent("Currency Event", "Diamonds Profit", adCategory, amount);
	}

	public static void trackGameEvent(String adAction, String adCategory) {
		trackGameEvent(adAction, adCategory, 1);
	}

	/**
	 * Default amount for the two-argument overload is 1.
	 */
	public static void trackGameEvent(String adAction, String adCategory, long amount) {
		if (instance != null && !instance.getResources().getBoolean(R.bool.SKIP_OLD_ANALYTICS_EVENTS))
			sendAnalyticsEvent("Game Event", adAction, adCategory, amount);
	}

	public static void trackGoldEvent(String adCategory, long amount) {
		if (instance != null && !instance.getResources().getBoolean(R.bool.SKIP_OLD_ANALYTICS_EVENTS))
			sendAnalyticsEvent("Currency Event", "Gold", adCategory, amount);
	}

	public static void trackGoldProfitEvent(String adCategory, long amount) {
		if (instance != null && !instance.getResources().getBoolean(R.bool.SKIP_OLD_ANALYTICS_EVENTS))
			sendAnalyticsEvent("Currency Event", "Gold Profit", adCategory, amount);
	}

	public static void trackLevelUpEvent(int level, long minutesPlayed) {
		if (instance != null && !instance.getResources().getBoolean(R.bool.SKIP_OLD_ANALYTICS_EVENTS))
			sendAnalyticsEvent("Game Event", "Level up", "Level: " + level, 1);
	}
	
	public static void trackPageview(String pageId) {
		if (instance != null)
			sendAnalyticsView(pageId);
	}
	
	public static void trackPurchaseCashEventV2(long amount) {
		// The V2 purchase helpers ignore the SKIP_OLD_ANALYTICS_EVENTS switch and label each event
		// with the player's current XP level, so game must be set.
		if (instance != null) {
			sendAnalyticsEvent("Cash plus", "Purchase", "XP Level " + game.getUserLevel(), amount);
		}
	}

	public static void trackPurchaseDiamondsEventV2(long amount) {
		if (instance != null) {
			sendAnalyticsEvent("Diamonds plus", "Purchase", "XP Level " + game.getUserLevel(), amount);
		}
	}

	public static void trackPurchaseEvent(String pricepoint, long amount) {
		if (instance != null && !instance.getResources().getBoolean(R.bool.SKIP_OLD_ANALYTICS_EVENTS))
			sendAnalyticsEvent("Game Event", "Purchase", pricepoint, amount);		
	}

	public static void trackPurchaseGoldEventV2(long amount) {
		if (instance != null) {
			sendAnalyticsEvent("Gold plus", "Purchase", "XP Level " + game.getUserLevel(), amount);
		}
	}

	public static void trackReceivedDiamondsFromServerEventV2(long amount) {
		if (instance != null) {
			sendAnalyticsEvent("Diamonds plus", "Server (offerwall, giftcode, etc)", "XP Level " + game.getUserLevel(), amount);
		}
	}

	public static void trackSocialEvent(String category) {
		// Social events and page views are sent regardless of SKIP_OLD_ANALYTICS_EVENTS.
		if (instance != null) {
			sendAnalyticsEvent("Game Event", "Social", category, 1);
		}
	}
	
	public static void trackWindowEvent(String windowName) {
		if (instance != null && !instance.getResources().getBoolean(R.bool.SKIP_OLD_ANALYTICS_EVENTS))
			sendAnalyticsEvent("UI Event", "Show window", windowName, 1);
	}
	
	public static void trackXpProfitEvent(String adCategory, long amount) {
		if (instance != null && !instance.getResources().getBoolean(R.bool.SKIP_OLD_ANALYTICS_EVENTS))
			sendAnalyticsEvent("Currency Event", "XP Profit", adCategory, amount);
	}

	public static void updateTimePassedMillis() {
		// The first call only records startTime; each later call sets millisPassed. Example:
		// started at 1,000 ms and called at 61,000 ms gives 60,000.
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		} else {
			millisPassed = System.currentTimeMillis() - startTime; 
		}
	}
	
	@Override
	public void onDestroy() {
		log("* onDestroy()");
		
		// Followed by pause() and dispose(), which releases the billing connection and database
		// before the activity is gone.
		AdManager.onActivityDestroy();
		
		pause();
		dispose();
		super.onDestroy();
	}
	
	@Override
	public void onInAppPurchaseFinished(InAppPurchaseResult result) {
		Log.e("IAP", "onInAppPurchaseFinished()");
		if (result.getResultCode() == Activity.RESULT_OK) {
			Log.e("IAP", "resultCode == Activity.RESULT_OK");
			
			Intent intent = result.getPurchaseData();
			String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");
			String sku = result.getProductId();
			
			F.debug("onInAppPurchaseFinished");

			try {
				JSONObject jo = new JSONObject(purchaseData);
				String orderId = jo.getString("orderId");
				String developerPayload = jo.getString("developerPayload");
				
				Log.e("IAP", "sku: " + sku);
				
				handleOrder(sku, orderId, developerPayload, purchaseData, dataSignature);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Called even if parsing the purchase data failed, so the purchase is finished in
			// either case.
			result.finishPurchase();
		}
	}

	@Override
	public void onPause() {
		log("* onPause()");
		
		super.onPause();
		// pause() runs after the platform callback, then the ad manager is told.
		pause();
		AdManager.onActivityPause();
	}

	@Override
	public void onResume() {
		log("* onResume()");
		
		super.onResume();
		// resume() clears mKeepAlive and restarts sound before the conversion and ad managers are
		// notified.
		resume();
		AdWordsConversionManager.onActivityResume();
		AdManager.onActivityResume();
	}
	
	@Override
	public void onRewarded(RewardItem item) {
		F.debug("AdMobVideo", "onRewarded! currency: " + item.getType() + "  amount: " + item.getAmount());
		
		// The reward type and amount are only logged; the game decides what to grant.
		game.videoAdWatched();
	}

	@Override
	public void onRewardedVideoAdClosed() {
		F.debug("AdMobVideo", "onRewardedVideoAdClosed");

		// loadAdMobRewardedVideo is empty here, so closing or failing to load has no further
		// effect.
		loadAdMobRewardedVideo();
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		F.debug("AdMobVideo", "onRewardedVideoAdFailedToLoad, error: " + errorCode);

		loadAdMobRewardedVideo();
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
		F.debug("AdMobVideo", "onRewardedVideoAdLeftApplication");
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		F.debug("AdMobVideo", "onRewardedVideoAdLoaded");
	}

	@Override
	public void onRewardedVideoAdOpened() {
		F.debug("AdMobVideo", "onRewardedVideoAdOpened");
	}

	@Override
	public void onRewardedVideoStarted() {
		F.debug("AdMobVideo", "onRewardedVideoStarted");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public synchronized boolean onSceneTouchEvent(MotionEvent event) {
		// Always reports the touch as unhandled here; subclasses override it to process scene
		// input.
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		// pause() is idempotent through mPaused, so calling it from onStop after onPause does
		// nothing twice.
		pause();
		AdManager.onActivityStop();
		super.onStop();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return onSceneTouchEvent(event);
	}
	
	@Override
	public void onUserLeaveHint() {
		log("* onUserLeaveHint()");

		pause();
	}

	public void onUserPaused() {
		// Closes every open game window when the app pauses.
		WindowManager.closeAll();
	}
	
	public void onUserResumed() {
		// Dereferences hud, so it must be assigned before the window first gains focus. After
		// loading, a resume redraws the HUD and makes the next API call go to the server.
		if (hud.isVisible() && isLoadingCompleted()) {
			hud.update(true);
			ApiManager.forceNextApiCallToServer();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		log("* onWindowFocusChanged(" + (hasFocus ? "true" : "false") + ")");
		super.onWindowFocusChanged(hasFocus);

		// Stored before onUserResumed so hasFocus() is already current while it runs; losing focus
		// does nothing else here.
		mFocused = hasFocus;

		if (hasFocus)
			onUserResumed();
	}

	public void pause() {
		// Runs once per transition; repeated calls while paused are ignored.
		if (!mPaused) {
			log(" - pausing");
			mPaused = true;

			// Kills the process when still loading and the kill flag is still set; killApp never
			// returns.
			if (!mLoadingCompleted && killAtPauseWhenLoadingNotCompleted)
				killApp();
			
			// Windows are closed before sound and the game are stopped.
			onUserPaused();
			
			SoundManager.pause();
			// The alarm is created on every pause, so scheduled notifications exist while the app
			// is in the background.
			createAlarm();

			// game may still be null during early startup, so it is checked here.
			if (game != null) {
				game.quit();
				
				/* Disable buttons which might have been hold at ACTION_DOWN */
				game.releaseDraggedObjects();
			}
			
			if (isLoadingCompleted() & hud != null)
				hud.setEnableHardwareRendering(false);
			
			UnlockWithInstalls.resetList();

			// The HUD is dropped only when nothing asked to keep the engine alive and the window
			// has no focus.
			if (!mKeepAlive && !mFocused) {
				onUserPaused();
				
				if (hud != null)
					hud.drop();
			}
		}
	}
	
	/**
	 * @param pp
	 */
	public void purchase(PricePoint pp) {
		// Keeps the HUD loaded while the purchase UI covers the game.
		mKeepAlive = true;
		
		// Beta builds show a message and never start a purchase.
		if (isBeta) {
			ErrorMessage.show("Not available during beta test");
		} else {
			try {
				// The purchase intent is reported to the API first; a failure there is logged and
				// does not stop the purchase.
				ApiManager.purchaseIntent(instance, pp.name);
			} catch (Exception e) {
				F.debug(e);
			}
			
			if (platform == Platform.GOOGLE_PLAY) {
				try {
					// Asks the billing service (API version 3) for a buy intent carrying the
					// developer payload; a null mService throws and is caught below.
					Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), pp.name, "inapp", getDeveloperPayload());
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					
					// The result arrives in onActivityResult under the same request code; a
					// non-zero response code starts nothing.
					if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
						startIntentSenderForResult(pendingIntent.getIntentSender(), RC_BUY, new Intent(),
								Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(),
								Integer.valueOf(0).intValue());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Tracked even when building the buy intent failed.
				trackWindowEvent("Google Play purchase flow");
			}
		}
	}
	
	public void resume() {
		// Guarded like pause(); resuming an already running activity does nothing.
		if (mPaused) {
			log(" - resuming");
			mPaused = false;

			SoundManager.resume();
			onUserResumed();
			UnlockWithInstalls.resetList();
			
			// From here on a pause while unfocused drops the HUD unless keepAlive() or purchase()
			// are called first.
			mKeepAlive = false;
			
			if (isLoadingCompleted()) {
				// Hardware rendering is switched back on only after loading, matching pause(),
				// which switches it off.
				if (hud != null)
					hud.setEnableHardwareRendering(true);
			}
		}
	}
	
	/** 
	 * Set a new, custom locale
	 */
	public void setLocale(final String localeAsString) {
		// Blank or null strings are ignored. Locale.setDefault always runs, but resources are
		// reloaded only if the display name changes.
		if (localeAsString != null && !localeAsString.trim().equals("")) {
			/* Map regional language codes to their locales */
			Locale locale = new Locale(localeAsString);
			// Regional tags without their own resources map to a base locale: zh_CN and zh_TW to
			// the platform's Chinese constants, pt_BR to pt and es_LA to es.
			if (localeAsString.equalsIgnoreCase("zh_CN"))
				locale = Locale.SIMPLIFIED_CHINESE;
			else if (localeAsString.equalsIgnoreCase("zh_TW"))
				locale = Locale.TRADITIONAL_CHINESE;
			else if (localeAsString.equalsIgnoreCase("pt_BR"))
				locale = new Locale("pt");
			else if (localeAsString.equalsIgnoreCase("es_LA"))
				locale = new Locale("es");
			
			Locale.setDefault(locale);
			final Locale newLocale = locale;
			
			/* Only update the resources/languages when the current locale is not the same as the current chosen locale */
			if (!newLocale.getDisplayName().equals(getResources().getConfiguration().locale.getDisplayName())) {
				// The preference is saved as passed, so getActiveLocale later sees zh_TW and not
				// the mapped locale.
				dcm.setGameStateProperty("locale", localeAsString);
				
				// Posted to the main thread so windows are closed and cleared before the
				// configuration changes and the HUD reloads.
				new Handler().post(new Runnable() {
		            @Override
		            public void run() {
		            	/* Close all windows to force language update */
		            	WindowManager.closeAll();
		            	WindowManager.clear();
		            	
		        		Configuration config = new Configuration();
		        		config.locale = newLocale;
		        		// Updates the resources in place instead of recreating the activity; the
		        		// layout cache is flushed so newly inflated views pick up the new strings.
		        		getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		        		getResources().flushLayoutCache();
		        		
		        		// hud must be set by the time this runnable runs; localeHasChanged follows
		        		// as a hook that does nothing here.
		        		hud.reload();
		        		localeHasChanged();
		            }
	            });
			}
		}
	}
	
	/**
	 * @param _mode
	 */
	public void setMode(Mode _mode) {
		mode = _mode;
	}

	/** 
	 * Set a new, custom locale based on the current preferences
	 */
	public void setPreferredLocale() {
		// Does nothing without a stored preference, leaving the device locale in force.
		String localeAsString = getPreferredLocale();
		if (localeAsString != null && !localeAsString.trim().equals("")) {
			setLocale(localeAsString);
		}
	}	
	
	/**
	 * Fills the table with a 3x3 grid of images named baseFilename_row_column.jpg
	 */
	public void setTableImages(TableLayout table, String baseFilename) {
		try {
			// Splits the screen into three equal columns and rows. Example: 1920x1080 pixels gives
			// 640x360 tiles named base_0_0.jpg through base_2_2.jpg.
			int currentSizeWidth = MetaData.getScreenWidthPixels(this);
			int currentSizeHeight = MetaData.getScreenHeightPixels(this);
			int tableTileSizeWidth = currentSizeWidth / 3;
			int tableTileSizeHeight = currentSizeHeight / 3;
			
			TableLayout.LayoutParams layoutParamsTable = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			// One layout-params object is shared by all nine image views, giving each the same
			// tile size and weight.
			TableRow.LayoutParams layoutTableRow = new TableRow.LayoutParams(tableTileSizeWidth, tableTileSizeHeight, 1.0f);
			
			for (int i=0; i<3; i++) {
				TableRow tableRow = new TableRow(this);
		    	
		    	for (int j=0; j<3; j++) {
		    		ImageView imageView = new ImageView(this);
		    		// Tiles are loaded unscaled and stretched with FIT_XY to fill their cell.
		    		imageView.setImageBitmap(ResourceManager.getBitmapUnscaled(baseFilename + "_" + i + "_" + j + ".jpg"));
		    		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		    		
		    		tableRow.addView(imageView, layoutTableRow);
		    	}
		    	
		    	table.addView(tableRow, layoutParamsTable);
			}
		} catch (Exception e) {
			e.printStackTrace();	
		}
	}
	
	/**
	 * @param _viewType
	 */
	public void setViewType(ViewType _viewType) {
		viewType = _viewType;
	}

	public void sleep() {
	}
	
	public void startGame() {
		// Runs only once per process because gameStarted is static and never reset.
		if (!gameStarted) {
			gameStarted = true;
			
			SoundManager.playMusic();
			// Marks loading completed, which also clears mKeepAlive, and makes
			// isLoadingscreenVisible false.
			setLoadingCompleted(true);
			
			// Pending status-bar notifications are cleared once the player is in the game.
			if (alarm != null)
				alarm.removeNotificationsFromStatusBar(this);
			
			if (game != null)
				game.resetViewport();
		}
	}
	
	public static String string(Context context, String name) {
		// Unknown names give an empty string rather than an exception; the format-argument
		// overloads below behave the same way.
		if (context != null) {
			int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
			if (id > 0)
				return context.getResources().getString(id);
		}
		return "";
	}
	
	public static String string(Context context, String name, Object... args) {
		if (context != null) {
			int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
			if (id > 0)
				return context.getResources().getString(id, args);
		}
		return "";
	}
	
	public static String string(String resourceName) {
		if (instance != null) {
			int id = getStringResourceID(resourceName);
			if (id > 0)
				return instance.getResources().getString(id);
		}
		return "";
	}
	
	public static String string(String resourceName, Object... args) {
		if (instance != null) {
			int id = getStringResourceID(resourceName);
			if (id > 0)
				return instance.getResources().getString(id, args);
		}
		return "";
	}
	
	public static String string(int id, Object... args) {
		// With no arguments the string is returned unformatted, so a literal percent sign in it is
		// not parsed as a format specifier; instance must exist.
		return args.length == 0 ? instance.getString(id) : instance.getString(id, args);
	}
	
	/**
	 * @param adAction event category
	 * @param adCategory event action
	 * @param adSource event label
	 */
	public static void sendAnalyticsEvent(String adAction, String adCategory, String adSource, long value) {
		// Without a tracker, before startLoading creates one, events are dropped silently.
		if (mTracker != null) {
			mTracker.send(new HitBuilders.EventBuilder()
				.setCategory(adAction)
				.setAction(adCategory)
				.setLabel(adSource)
				.setValue(value)
				.build()
			);
		}
	}
	
	/**
	 * @param category
	 * @param orderId
	 * @param sku
	 * @param euros
	 */
	public static void sendAnalyticsPurchase(String category, String orderId, String sku, double euros) {
		// Sends one purchase as an enhanced-ecommerce screen view with the order id as both
		// product id and transaction id, in euros.
		if (mTracker != null) {
			Product product = new Product()
				.setId(orderId)
				.setName(sku)
		        .setCategory(category)
		        .setPrice(euros)
		        .setQuantity(1);
			
			// Revenue is set to 70 percent of the price. Example: 10.00 euros reports revenue 7.0.
			ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
				.setTransactionId(orderId)
		        .setTransactionAffiliation("In-App Store")
		        .setTransactionRevenue(0.7 * euros);
			HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
				.addProduct(product)
				.setProductAction(productAction);
			
			 // Screen name and currency are set on the tracker itself, so they also apply to later
			 // hits until changed.
			 mTracker.setScreenName("transaction");
			 mTracker.set("&cu", "EUR");
			 mTracker.send(builder.build());
		}
	}
	
	public static void sendAnalyticsView(String screenName) {
		if (mTracker != null) {
			mTracker.setScreenName(screenName);
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}
	
	public static void setLoadingCompleted(boolean isLoadingCompleted) {
		mLoadingCompleted = isLoadingCompleted;
		
		// If loading has completed, we will not keep the engine alive: it will drop all resources when paused
		mKeepAlive = !isLoadingCompleted;
	}
	
	public static boolean showNotification(Context context, int icon, common.Constants.NotificationId id, String totalStringMessage) {
		// Delegates to the alarm, which must exist.
		return alarm.showNotification(context, icon, id, totalStringMessage);
	}

	/**
	 * @param message
	 */
	public static void showMessageInStatusbar(String message) {
		alarm.showMessageInStatusbar(message);
	}
	
	public static boolean showAdmobRewardedVideo() {
		return false;
	}

	public static void showGamesList() {
		F.debug("showGamesList");
		
		/* Show games list when loadingscreen is still visible */
		if (isSsuEnabled() && isLoadingscreenVisible() && mLoadingScreen != null && mLoadingScreen.findViewById(R.id.list_games) != null && !gamesListLoaded) {
			// When other-app data is loaded the list is attached once; otherwise loading is
			// retried every 500 ms while the other conditions still hold.
			if (SparkSocAppManager.isDataLoaded()) {
				ArrayList<SparkSocAppManager.SparkSocApp> apps = SparkSocAppManager.getOtherApps();
				if (apps != null && apps.size() > 0) { 
					ListViewMoreGamesLoadingscreen.attach(instance, (ListView) mLoadingScreen.findViewById(R.id.list_games_list));
		
					final RelativeLayout view = (RelativeLayout) mLoadingScreen.findViewById(R.id.list_games);
		
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
					
					// Picks a vertical position for the list: values above 66 place it at the top,
					// above 33 centred, otherwise at the bottom.
					int rnd = F.getRandom(0, 100);
					if (rnd > 66) {
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					} else if (rnd > 33) {
						params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					} else {
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					}
		
					view.setLayoutParams(params);
					F.enableHardwareRendering(view);
					
					// Slides in horizontally from its own width off the left edge to its final
					// place over one second; the view becomes visible as the animation starts.
					Animation animation = new TranslateAnimation(Animation.ABSOLUTE, - view.getLayoutParams().width, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
					animation.setDuration(1000);
					animation.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationEnd(Animation animation) {}
						public void onAnimationRepeat(Animation animation) {}
						public void onAnimationStart(Animation animation) { view.setVisibility(View.VISIBLE); }
					});
					view.startAnimation(animation);
				}
				// Set even when no other apps exist, so an empty result is not retried.
				gamesListLoaded = true;
				
			} else {
				// Each retry re-initialises the app manager and calls back into this method, which
				// stops once data loads, the game starts or the list view is missing.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						SparkSocAppManager.initAll(true);
						SSActivity.showGamesList();
					}
				}, 500);
			}
		}
	}
	
	public static void togglePushNotifications() {
		alarm.togglePushNotifications();
	}

	final void initSdks() {
		// Called 100 ms after the play button is pressed, so these SDKs start only once the player
		// enters the game.
		F.debug("*** initSdks()");
		
		SparkSocAppManager.initAll(false);
		AdManager.init();
		SspGameLeaderboard.init();
	}
	
	/**
	 * Connection to the Play billing service bound in startLoading; it keeps mService current and
	 * hands out purchases still owned when the service connects.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Converts the binder into the billing interface; all billing calls in this class go
			// through the field set here.
			mService = IInAppBillingService.Stub.asInterface(service);
			
			if (mService != null) {
				try {
					// Asks for owned in-app items with API version 3 and no continuation token.
					Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
					int response = ownedItems.getInt("RESPONSE_CODE");
					
					if (response == 0) {
						ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

						ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						
						// Entries are processed by index with the signature list read in parallel;
						// a missing signature list gives an empty signature.
						if (ownedSkus != null) {
							for (int i = 0; i < ownedSkus.size(); ++i) {
								String purchaseData = purchaseDataList == null ? "" : purchaseDataList.get(i);
								String signature = signatureList == null ? "" : signatureList.get(i);

								// Hand out owned purchases and consume them
								try {
									// A malformed entry is skipped by the JSON catch, and the loop
									// continues with the next one.
									JSONObject jo = new JSONObject(purchaseData);
									String sku = jo.getString("productId");
									String orderId = jo.getString("orderId");
									String developerPayload = jo.getString("developerPayload");
									
									if (sku != null) {
										F.debug(sku + " already owned");
										
										handleOrder(sku, orderId, developerPayload, purchaseData, signature);
									}
									
									// Consumed after crediting so the item is not owned anymore
									// and will not be handed out again on the next connect.
									String token = jo.getString("purchaseToken");
									mService.consumePurchase(3, getPackageName(), token);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Later billing calls see null and fail inside their try blocks.
			mService = null;
		}
	};
	
	public void startLoading() {
		// mTracker is only created further down, so on a fresh process this event is dropped by
		// the tracker null check.
		trackWindowEvent("Loadingscreen");

		GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

		// Analytics is set up with verbose logging and advertising id collection; events before
		// this point are dropped.
		String gaTrackingId = getString(R.string.ga_trackingId);
		if (gaTrackingId != null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(gaTrackingId);
			mTracker.enableAdvertisingIdCollection(true);
		}
		
		// Binding is asynchronous: mService stays null until onServiceConnected, so the price
		// check just below fails quietly when it runs first, and getLocalPrice retries it later.
		if (platform == Platform.GOOGLE_PLAY) {
			/* Initialise Google IAP */
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			getContext().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		}
		
		/* Get latest local prices */
		checkLocalPrices();

        // Image loader set up with a 2 MB LRU memory cache and a 50 MB, 100-file disc cache for
        // JPEGs up to 480x800 at quality 75.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
            .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
            .denyCacheImageMultipleSizesInMemory()
            .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
            .memoryCacheSize(2 * 1024 * 1024)
            .memoryCacheSizePercentage(5)
            .discCacheSize(50 * 1024 * 1024)
            .discCacheFileCount(100)
            .writeDebugLogs()
            .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);

        // Referrer and strict-mode checks run after the tracker exists, since the referrer check
        // sends a hit.
        checkReferrer();
        checkStrictMode();
		
        /* Followup deeplinks */
        Intent mIntent = getIntent();
        // A non-blank data URI from the launch intent is passed to the deep-link hook.
        if (mIntent != null) {
        	Uri data = mIntent.getData();
        	
        	if(data != null) {
            	String strData = data.toString();
            	
            	if(strData != null && !strData.trim().equals("")){
            		followDeepLinkUrl(strData);
                }
            }
        }
        
		// Start-screen buttons open external pages and log a click event; these views must exist
		// in the layout.
		mLoadingScreen.findViewById(R.id.sparkling_logo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example"));
				startActivity(i);
				
				trackClickEvent("Startscreen: Studio logo");
			}
		});
		
		mLoadingScreen.findViewById(R.id.facebook).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(SSActivity.string("FACEBOOK_URL")));
				instance.startActivity(i);
				
				trackClickEvent("Startscreen: Facebook button");
			}
		});
		
		mLoadingScreen.findViewById(R.id.twitter).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(SSActivity.string("TWITTER_URL")));
				instance.startActivity(i);
				
				trackClickEvent("Startscreen: Twitter button");
			}
		});
		
		// The update hint is shown only when the stored version equals the current one or none is
		// stored. Example: stored 1.2 with current 1.3 hides it this time and stores 1.3, so the
		// next launch shows it.
		if (ApiManager.updateAvailable()) {
			boolean canInform = true;
			try {
				String currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName; 
				String lastVersion = dcm.getGameStateProperty("updateAvailableForVersion", null); 
				
				if (currentVersion != null && lastVersion != null && !currentVersion.equalsIgnoreCase(lastVersion))
					canInform = false;
				
				dcm.setGameStateProperty("updateAvailableForVersion", currentVersion);
			} catch (PackageManager.NameNotFoundException e2) {
				e2.printStackTrace();
			}
			
			if (canInform) {
				mLoadingScreen.findViewById(R.id.update_available).setVisibility(View.VISIBLE);
				mLoadingScreen.findViewById(R.id.update_available).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mLoadingScreen.findViewById(R.id.update_available).setVisibility(View.GONE);

						// Beta builds open the beta URL; otherwise the store page of the platform
						// is opened for the app id.
						if (ApiManager.isBeta())
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(string("BETA_URL"))));
						else if (getPlatform() == Platform.AMAZON)
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?id=" + getAppId())));
						else
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getAppId())));
					}
				});
			}
		} else {
			mLoadingScreen.findViewById(R.id.update_available).setVisibility(View.GONE);
		}

		// Terms and privacy links are optional in the layout, so each is wired only when present
		// and underlined to look like a link.
		TextView tos = (TextView) mLoadingScreen.findViewById(R.id.tos);
		if (tos != null) {
			tos.setPaintFlags(tos.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			tos.findViewById(R.id.tos).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) {
					String url = SSActivity.instance.getResources().getString(R.string.SSP_TOS_URL);
					SSActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					
					trackClickEvent("Startscreen: ToS button");
				}
			});
		}
		
		TextView pp = (TextView) mLoadingScreen.findViewById(R.id.pp);
		if (pp != null) {
			pp.setPaintFlags(pp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			pp.findViewById(R.id.pp).setOnClickListener(new View.OnClickListener()
			
			{
				public void onClick(View v)
				{
					String url = SSActivity.instance.getResources().getString(R.string.SSP_PP_URL);
					SSActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					
					trackClickEvent("Startscreen: Privacy Policy button");
				}
			});
		}
		
		// The games list starts hidden; showGamesList slides it in later.
		mLoadingScreen.findViewById(R.id.list_games).setVisibility(View.GONE);
		
		// With these features disabled the related buttons are hidden, each only if the layout
		// contains it.
		if (disableSparkSocFeatures()) {
			if (mLoadingScreen.findViewById(R.id.offerwall1) != null)
				mLoadingScreen.findViewById(R.id.offerwall1).setVisibility(View.GONE);
			if (mLoadingScreen.findViewById(R.id.our_games) != null)
				mLoadingScreen.findViewById(R.id.our_games).setVisibility(View.GONE);
			if (mLoadingScreen.findViewById(R.id.wall_of_fame) != null)
				mLoadingScreen.findViewById(R.id.wall_of_fame).setVisibility(View.GONE);
			if (mLoadingScreen.findViewById(R.id.twitter) != null)
				mLoadingScreen.findViewById(R.id.twitter).setVisibility(View.GONE);
			if (mLoadingScreen.findViewById(R.id.facebook) != null)
				mLoadingScreen.findViewById(R.id.facebook).setVisibility(View.GONE);
			if (mLoadingScreen.findViewById(R.id.sparkling_logo) != null)
				mLoadingScreen.findViewById(R.id.sparkling_logo).setVisibility(View.GONE);
		} else {
			if (mLoadingScreen.findViewById(R.id.our_games) != null) {
				mLoadingScreen.findViewById(R.id.our_games).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SparkSocGames.showAllExcept(getAppId());
						trackClickEvent("Startscreen: More games button");
					}
				});
			}
		}
		
		// The version label uses whatever init() stored.
		if((TextView) mLoadingScreen.findViewById(R.id.gameversion) != null) {
			((TextView) mLoadingScreen.findViewById(R.id.gameversion)).setText(getResources().getString(R.string.your_game_version, SSActivity.getVersion()));
		}
		
		if((TextView) mLoadingScreen.findViewById(R.id.friendcode) != null) {
			// Blank user keys give an empty label instead of a dangling prefix.
			if (game.getUserKey() != null && !game.getUserKey().trim().equals("")) {
				((TextView) mLoadingScreen.findViewById(R.id.friendcode)).setText(getResources().getString(R.string.social_your_friendcode) + " " + game.getUserKey());
			} else {
				((TextView) mLoadingScreen.findViewById(R.id.friendcode)).setText("");
			}
		}

		Window.setCustomFontToAllTextViews(mLoadingScreen);
		// Progress display begins after all start-screen fonts and labels are set.
		LoadingScreenProgress.startProgress();

		showGamesList();
		
		// The play button stays hidden until loadingComplete shows it.
		mLoadingScreen.findViewById(R.id.play).setVisibility(View.GONE);
		mLoadingScreen.findViewById(R.id.startscreen_layer).setVisibility(View.VISIBLE);
		LoadingScreenProgress.update();
	}
	
	public void wakeUp() {
	}
	
	private void checkStrictMode() {
		// Runs only on API levels above 9; the strict policy logs and shows a dialog for every
		// violation, otherwise the thread policy permits everything.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			if (USE_STRICT_THREAD_POLICY) {
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().penaltyDialog().build());
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
			} else {
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
			}
		}
	}
	
	private void checkMetrics() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
	
		float widthDpi = displayMetrics.xdpi;
		float heightDpi = displayMetrics.ydpi;
	
		// Physical size in inches is pixels divided by dots per inch. Example: 1280x800 at 160 dpi
		// gives 8x5 inches and a diagonal near 9.43, which counts as a tablet.
		float widthInches = width / widthDpi;
		float heightInches = height / heightDpi;
	
		double diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));
	    
		/* Checks whether user uses tablet or phone */
		isTablet = (diagonalInches >= 7);
	}
	
	private void checkReferrer() {
		// Reads the launch intent's data URI; when present, campaign parameters go to analytics
		// and a referrer query parameter is stored in game state.
		Uri data = getIntent().getData();
		if(data != null) {

			if (mTracker != null) {
				mTracker.send(new HitBuilders.ScreenViewBuilder()
				    .setCampaignParamsFromUrl(data.toString())
				    .build()
				);
			}

			if (data.getQueryParameter("referrer") != null) {
				dcm.setGameStateProperty("INSTALL_REFERRER", data.getQueryParameter("referrer"));
			}
		}
	}
	
	@SuppressLint("DefaultLocale")
	private void checkLocalPrices() {
		// The map is created on first use, so PRICES is non-null after any call even if the query
		// below fails.
		if (PRICES == null)
			PRICES = new HashMap<String, String>();

		// Only Google Play prices are fetched; other platforms leave the map empty and
		// getLocalPrice uses its fallbacks.
		if (platform == Platform.GOOGLE_PLAY) {		
			try {
				ArrayList<String> skuList = new ArrayList<String>();
				for (PricePoint pp : ApiManager.getPricePoints(this)) {
					skuList.add(pp.name);
				}
				
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
				
				// Fails with a caught exception while mService is null, leaving the map unchanged.
				Bundle skuResults = mService.getSkuDetails(3, this.getPackageName(), "inapp", querySkus);
				int response = skuResults.getInt("RESPONSE_CODE");
				if (response == 0) {
					ArrayList<String> responseList = skuResults.getStringArrayList("DETAILS_LIST");
			
					for (String oneIAP: responseList) {
						JSONObject iapDetails = new JSONObject(oneIAP);
			
						String productId = iapDetails.getString("productId");
						String price = iapDetails.getString("price");
						
						// Each price is stored both in game state, for getLocalPrice's fallback in
						// later runs, and in the in-memory map.
						dcm.setGameStateProperty("IAP_" + productId.trim().toLowerCase(), price);
						PRICES.put(productId.trim().toLowerCase(), price);
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	public static void resetAlarm() {
		// Clears notifications, resets and recreates the alarm in that order; alarm and instance
		// must both be set.
		alarm.removeNotificationsFromStatusBar(instance);
		alarm.reset(instance);
		alarm.create(instance);
	}

}
