/*
 * Decides when ads appear and drives their display: a promo banner on the loading screen,
 * full-screen AdMob interstitials gated by counters and server-supplied thresholds, and rewarded
 * videos from the Vungle and AdColony providers. Static state ties the parts together. init fills
 * the provider list on the UI thread. isVideoAvailable caches its answer for five seconds.
 * showVideo clears that cache and records a watch time that blocks further videos for a timeout.
 * Thresholds are read from SSActivity.dcm API properties, while per-device counters and timestamps
 * are kept as game state properties.
 */
package managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import common.F;
import common.SequenceGenerator;

import engine.MetaData;
import engine.SSActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class AdManager {

	public enum InterstitialType {
		LOADINGSCREEN, LEVELUP,
		INGAME,
		CANCEL_PURCHASE;
	}

	public static enum VideoProvider {
		ADCOLONY, VUNGLE
		;
	}

	/**
	 * Seconds since start of game at the last in-game interstitial or close. Zero means none yet,
	 * which the in-game rule treats as still waiting for the first-ad delay.
	 */
	private static long lastIngameInterstitial = 0;
	/**
	 * Counts interstitials whose conditions passed, not ads that actually loaded, and is compared
	 * with max_interstitials. Nothing in this class resets it.
	 */
	private static long interstitialsShown = 0;
	private static AdView ADMOB_ADVIEW;
	
	/**
	 * Time of the last full isVideoAvailable check in SSActivity.getTimePassedMillis units, with 0
	 * meaning no check yet. It is paired with isVideoAvailable_lastResult as a short-lived cache.
	 */
	private static long isVideoAvailable_lastCheckedTime = 0; 
	private static boolean isVideoAvailable_lastResult = false; 

	public static void addLoadingscreenBanner(Context ctx,
			final LinearLayout smartbanner) {
	}

	public static void addSparkSocBanner(final Context ctx,
			final RelativeLayout sparksocbanner) {

		// A banner is only considered when no game exists or the user is level 10 or higher, and
		// then only when F.getRandom(0, 100) yields 50 or more.
		if((SSActivity.game == null || SSActivity.game.getUserLevel() >= 10) && F.getRandom(0, 100) >= 50) {


			// Touches views, so it either runs directly on the calling thread or is posted back to
			// it through waitHandler below.
			final Runnable showBanner = new Runnable() {
				@Override public void run() {
					if(sparksocbanner != null) {
						final SparkSocAppManager.SparkSocApp app = SparkSocAppManager.getLoadingScreenApp();

						sparksocbanner.removeAllViews();
						if(app != null) {

							final ImageView view = new ImageView(ctx);
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									app.openInAppStore(SparkSocAppManager.ReferrerSource.LOADINGSCREEN);
									SSActivity.trackClickEvent("SparkSoc loadingscreen game promo");
								}
							});


							// Created on the thread running showBanner, so the post below brings
							// the downloaded bitmap back to that thread for view work.
							final Handler handler = new Handler();
							new Thread() {
								@Override public void run() {
									try {
										// Any failure here, including a null bitmap, ends in a catch,
										// and the banner is then not made visible here.
										InputStream in = new URL(app.getLargeImageUrl()).openStream();
										final Bitmap bitmap;
										try {
											bitmap = BitmapFactory.decodeStream(in);
										} finally {
											in.close();
										}
										handler.post(new Runnable() {
											@Override public void run() {
												try {
													view.setImageBitmap(bitmap);

													int h = MetaData.getScreenHeightPixels(SSActivity.instance) / 3;
													// Keeps the image's aspect ratio at one third of
													// screen height. For example, a 1920-pixel screen
													// gives h = 640, and a 600x300 bitmap then gives w =
													// 640 * 600 / 300 = 1280.
													int w = h * bitmap.getWidth() / bitmap.getHeight();
													RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
													lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
													sparksocbanner.addView(view, lp);
													sparksocbanner.setVisibility(View.VISIBLE);
													SSActivity.trackWindowEvent(app.getDisplayName() + " banner on loadingscreen");
													SSActivity.trackPageview("SparkSoc loadingscreen game promo");

												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}.start();


						}
						else {
							sparksocbanner.setVisibility(View.GONE);
						}
					}
				}
			};

			// When app data is not ready, a background thread polls every 200 ms and posts
			// showBanner once isDataLoaded turns true.
			if(!SparkSocAppManager.isDataLoaded()) {
				//wait until data is loaded, then continue
				final Handler waitHandler = new Handler();
				new Thread() {
					public void run() {
						while(!SparkSocAppManager.isDataLoaded()) {
							try {
								sleep(200);
								F.debug("sleep");
							} catch (InterruptedException e) {
							}
						}
						waitHandler.post(showBanner);
					};
				}.start();
			}
			else {
				showBanner.run();
			}
		}
	}

	/**
	 * The stored stamp is what isVideoAvailable later compares against to enforce the cooldown
	 * between videos.
	 */
	private static void coolDownVideo() {

		long ts = F.getYYYYMMDDHHSS();
		SSActivity.dcm.setGameStateProperty("lastVideoWatchedTimeStamp", ts);
	}
	
	/**
	 * Alternates between "A" and "B" per ad network across calls, choosing randomly on the first
	 * call. A stored value other than A or B is written back and returned unchanged.
	 */
	private static String getAorB(String adNetwork) {

		String lastSplitTestVersionUsed = SSActivity.dcm
				.getGameStateProperty("admobPropertyLastVersionUsed_" + adNetwork);

		if (lastSplitTestVersionUsed == null
				|| lastSplitTestVersionUsed.equals("")) {
			if (F.getRandom(0, 10) < 5) {
				lastSplitTestVersionUsed = "A";
			} else {
				lastSplitTestVersionUsed = "B";
			}
		} else if (lastSplitTestVersionUsed.equalsIgnoreCase("A")) {
			lastSplitTestVersionUsed = "B";
		} else if (lastSplitTestVersionUsed.equalsIgnoreCase("B")) {
			lastSplitTestVersionUsed = "A";
		}
		SSActivity.dcm.setGameStateProperty(
				"admobPropertyLastVersionUsed_" + adNetwork,
				lastSplitTestVersionUsed);

		return lastSplitTestVersionUsed;
	}

	/**
	 * Passes null, so every total is fetched from API properties.
	 */
	public static String getSequenceWinner(String prefix,
			ArrayList<String> sequence) {
		return getSequenceWinner(prefix, sequence, null);
	}

	/**
	 * For each value, reads the device count (fallback 1) and, when no total is given at that
	 * index, the API count (fallback the device count). Fetched totals are appended to the
	 * caller's list and also written to game state. Example: values x and y with no device
	 * entries, API x = 3, y missing, give totals [3, 1] and set the update flag. Returns null when
	 * no total is above zero; otherwise SequenceGenerator picks the item.
	 */
	public static String getSequenceWinner(String sequenceName,
			ArrayList<String> sequenceValues, ArrayList<Integer> totalChances) {

		boolean totalChancesNeedUpdate = false;

		boolean atLeastOneActive = false;

		int index = 0;

		for (String sequenceValue : sequenceValues) {

			int numberOfActiveChancesFromDevice = F.toInt(SSActivity.dcm
					.getGameStateProperty(sequenceValue), 1);

			int totalChancesFromApiServer = 0;

			// init totalChances with total values used before
			if (totalChances == null) {
				totalChances = new ArrayList<Integer>();
			}

			if (totalChances.size() == 0 || index >= totalChances.size()) {
				// *** fetch data from server
				totalChancesFromApiServer = F.toInt(SSActivity.dcm
						.getApiProperty(sequenceValue),
						numberOfActiveChancesFromDevice);

				if (numberOfActiveChancesFromDevice != totalChancesFromApiServer) {
					totalChancesNeedUpdate = true;
				}
				totalChances.add(totalChancesFromApiServer);
			} else {
				totalChancesFromApiServer = totalChances.get(index);
			}

			// set (update) active chances depending on total chances
			SSActivity.dcm.setGameStateProperty(sequenceValue,
					totalChancesFromApiServer);

			if (totalChancesFromApiServer > 0) {
				atLeastOneActive = true;
			}
			index++;
		}
		if (!atLeastOneActive) {
			return null;
		}

		return new SequenceGenerator(sequenceName, sequenceValues,
				totalChances, totalChancesNeedUpdate)
				.getItem();
	}

	/**
	 * Work is posted to the UI thread, so availableVideoProviders stays null, and video calls do
	 * nothing, until the runnable runs. Each call replaces the list.
	 */
	public static void init() {
		SSActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				Log.d("AdManager", "init()");
				AdManager.availableVideoProviders = new ArrayList<AdManager.VideoProvider>();
				
				//init vungle video rewards
				if(SSActivity.getPlatform() == SSActivity.Platform.GOOGLE_PLAY) {
					String vungleVideoReward = SSActivity.dcm
							.getApiProperty("allowVungleVideoReward");
					
					if (vungleVideoReward != null
							&& vungleVideoReward.equalsIgnoreCase("true")) {
						
						String appIdVungle = SSActivity.string("VUNGLE_APP_ID");

						// Vungle is enabled only with a non-blank app id, on Google Play, and with
						// the API flag set to "true".
						if(appIdVungle != null && !appIdVungle.trim().equals("")) {
							VungleManager.init(appIdVungle);
							availableVideoProviders.add(VideoProvider.VUNGLE);
						}
					}
				}
				
				//init adcolony video rewards
				if(SSActivity.getPlatform() == SSActivity.Platform.GOOGLE_PLAY) {
					String adColonyVideoReward = SSActivity.dcm
							.getApiProperty("allowAdColonyVideoReward");
					
					if (adColonyVideoReward != null
							&& adColonyVideoReward.equalsIgnoreCase("true")) {
						
						String appIdAdColony = SSActivity.string("ADCOLONY_APP_ID");
						String zoneIdAdColony = SSActivity.string("ADCOLONY_ZONE_ID");
						
						// Unlike Vungle, AdColony is enabled when either the app id or the zone id
						// is non-blank.
						if((appIdAdColony != null && !appIdAdColony.trim().equals("")) || 
							(zoneIdAdColony != null && !zoneIdAdColony.trim().equals(""))) {
							
							AdColonyManager.init(appIdAdColony, zoneIdAdColony);
							availableVideoProviders.add(VideoProvider.ADCOLONY);
						}
					}
				}
			}
		});
	}

	public static boolean isVideoAvailable() {
		if(availableVideoProviders == null) {
			return false;
		}
		
		long currentTime = SSActivity.getTimePassedMillis();
		// Answers from the cache for 5000 ms after a full check, so repeated UI polling avoids
		// querying providers.
		if (isVideoAvailable_lastCheckedTime != 0
				&& currentTime - isVideoAvailable_lastCheckedTime < 5000) {
			return isVideoAvailable_lastResult;
		}
		isVideoAvailable_lastCheckedTime = currentTime;
		
		F.debug("AdManager","isVideoAvailable()");
		// *** check if timeout expired before video can be shown again (after
		// watching last video)
		long timeout = F.toLong(SSActivity.dcm
				.getApiProperty("video_rewards_timeout_seconds", "60"), 60);
		long currentTS = F.getYYYYMMDDHHSS();
		long lastVideoWatchedTimeStamp = F.toLong(SSActivity.dcm
				.getGameStateProperty("lastVideoWatchedTimeStamp"), 0);

		if (lastVideoWatchedTimeStamp > 0
				&& F.getSecondsDiff(lastVideoWatchedTimeStamp, currentTS) < timeout + 30) {
			isVideoAvailable_lastResult = false;
			return false;
		}
		
		boolean videoAvailable = false;

		// AdColony is checked first here, while showVideo tries Vungle first.
		if(availableVideoProviders.contains(VideoProvider.ADCOLONY)
				&& AdColonyManager.isVideoAvailable()) {	
			videoAvailable = true;
		}
		else if(availableVideoProviders.contains(VideoProvider.VUNGLE)
				&& VungleManager.isVideoAvailable()) {
			videoAvailable = true;
		}
		else {
			videoAvailable = false;
		}
		isVideoAvailable_lastResult = videoAvailable;
		return videoAvailable;
	}

	public static void onActivityDestroy() {
		if (ADMOB_ADVIEW != null) {
			ADMOB_ADVIEW.destroy();
		}
	}

	/**
	 * Pause and resume both forward to the two video providers and to the AdMob banner view when
	 * one exists.
	 */
	public static void onActivityPause() {
		AdColonyManager.onActivityPause();
		VungleManager.onActivityPause();
		if (ADMOB_ADVIEW != null) {
			ADMOB_ADVIEW.pause();
		}
	}

	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {

	}

	public static void onActivityResume() {
		AdColonyManager.onActivityResume();
		VungleManager.onActivityResume();
		if (ADMOB_ADVIEW != null) {
			ADMOB_ADVIEW.resume();
		}
	}

	public static void onActivityStop() {

	}

	public static void onBackPressed() {

	}

	public static void onInterstitialClose() {
		resetInterstitialCountdown();
	}

	/**
	 * Makes the in-game interval count from this moment, so the next in-game interstitial waits a
	 * full interval after the last one closes.
	 */
	public static void resetInterstitialCountdown() {

		lastIngameInterstitial = SSActivity.getSecondsSinceStartOfGame();
	}

	/**
	 * Runs a chain of early-return guards: network, ads disabled or beta, open windows, the game's
	 * veto, the loading screen, and the session cap. It then applies a per-type rule and a minimum
	 * play time, and finally loads an AdMob interstitial that is shown as soon as it loads.
	 */
	public static void showInterstitial(final InterstitialType eventName) {
		if (eventName == InterstitialType.CANCEL_PURCHASE
				|| !MetaData.isNetworkAvailable()) {
			return;
		}
		if (ApiManager.disableAds() || SSActivity.isBeta()) {
			return;
		}

		if (WindowManager.isAnyWindowVisible()) {
			return;
		}
		if (SSActivity.game != null
				&& !SSActivity.game.mayShowInterstital()) {
			return;
		}
		// While the loading screen is visible, only the loading-screen type may proceed.
		if (SSActivity.isLoadingscreenVisible()
				&& eventName != InterstitialType.LOADINGSCREEN) {
			return;
		}

		int maxInterstitials = F.toInt(SSActivity.dcm
				.getApiProperty("max_interstitials"), 3);
		if (interstitialsShown >= maxInterstitials) {
			F.debug("INTERSTITIALS_SHOWN (" + interstitialsShown
					+ ") >= maxInterstitials (" + maxInterstitials + ")");
			return;
		}

		String unitname = null;

		boolean rule = false;

		// check conditions
		int minute = 5;
		// Fires on every Nth level, with 3 as the fallback for N. For example, level 6 passes
		// because 6 % 3 == 0.
		if (eventName == InterstitialType.LEVELUP) {
			minute = F.toInt(SSActivity.dcm
					.getApiProperty("level_interstitial_minutes"), 3);
			int only_on_x_level = F.toInt(SSActivity.dcm
					.getApiProperty("level_interstitial_amount"), Integer.valueOf(3));
			if (SSActivity.game.getUserLevel() % only_on_x_level == 0) {
				rule = true;
			}
		}

		else if (eventName == InterstitialType.INGAME) {
			if (WindowManager.isAnyWindowVisible()) {
				return;
			}

			if (SSActivity.getSecondsSinceStartOfGame() == 0) {
				return;
			}

			minute = F.toInt(SSActivity.dcm
					.getApiProperty("ingame_interstitial_minutes"), 5);
			int seconds_to_first = F.toInt(SSActivity.dcm
					.getApiProperty("ingame_interstitial_seconds_to_first"), 30);
			int interval = F.toInt(SSActivity.dcm
					.getApiProperty("ingame_interstitial_interval"), 180);
			long ts = SSActivity.getSecondsSinceStartOfGame();

			// The first in-game ad waits seconds_to_first (fallback 30); later ones need interval
			// seconds (fallback 180) since the last. For example, last at 200 and now 390 gives
			// 190 >= 180, so it passes.
			if ((lastIngameInterstitial == 0 && ts >= seconds_to_first)
					|| (lastIngameInterstitial > 0 && ts
							- lastIngameInterstitial >= interval)) {
				rule = true;
			}

			// The stamp is set before the play-time check, so a blocked ad still restarts the
			// countdown.
			if (rule) {
				lastIngameInterstitial = SSActivity
						.getSecondsSinceStartOfGame();
			}
		}

		else if (eventName == InterstitialType.LOADINGSCREEN) {
			minute = F.toInt(SSActivity.dcm
					.getApiProperty("start_interstitial_minutes"), 5);

			int cnt = F.toInt(SSActivity.dcm
					.getGameStateProperty("loadingscreensShown"), 0);

			// The percentage is clamped to 0..100, and the ad fires once the counter reaches 100 /
			// start_freq. With 25, that is 4 counted screens. A value of 0 disables it.
			int start_freq = Math.min(100, F.toInt(SSActivity.dcm
					.getApiProperty("start_interstitial_sessions"), Integer.valueOf(25)));
			start_freq = Math.max(0, start_freq);

			if (start_freq > 0 && cnt >= 100 / start_freq) {
				rule = true;
			}

			// The counter resets when the rule fires and otherwise grows by one per loading
			// screen.
			SSActivity.dcm.setGameStateProperty("loadingscreensShown", rule ? 0
					: cnt + 1);

		}

		// require a minimum of total play time
		if (rule && (SSActivity.game == null || SSActivity.game.getTotalMinutesPlayed() < minute)) {
			rule = false;
		}

		if (eventName == InterstitialType.CANCEL_PURCHASE) {
			if (lastIngameInterstitial == 0
					|| SSActivity.getSecondsSinceStartOfGame()
							- lastIngameInterstitial > 60) {
				rule = true;
				// prevent showing it twice
				lastIngameInterstitial = SSActivity.getSecondsSinceStartOfGame();
			}
		}

		// END if conditions passed
		if (!rule) {
			return;
		}

		// Counted before the ad loads, so failed or blank-unit attempts still use up the cap.
		interstitialsShown++;

		unitname = "ADMOB_DEFAULT_INTERSTITIAL";

		// The ad unit id comes from a string resource; a blank id shows nothing.
		unitname = SSActivity.string(unitname);

		if (unitname == null || unitname.trim().equals("")) {
			// do nothing
		} else {

			F.debug("AdManager", "*** " + "ADMOB_DEFAULT_INTERSTITIAL" + ": " + unitname);
			final InterstitialAd interstitial = new InterstitialAd(
					SSActivity.instance);
			interstitial.setPlayStorePurchaseParams(SSActivity.instance, null);
			interstitial.setAdUnitId(unitname.trim());
			final AdRequest adRequest = new AdRequest.Builder()
							.tagForChildDirectedTreatment(true).build();
			// The listener is attached before loadAd so onAdLoaded is not missed; the ad is shown
			// the moment it loads.
			SSActivity.instance.runOnUiThread(new Runnable() {
				public void run() {
					interstitial.setAdListener(new AdListener() {

						@Override
						public void onAdClosed() {
							long lastMessageAfterShowingInterstitial = F.toLong(SSActivity.dcm.getGameStateProperty("lastMessageAfterShowingInterstitial"), 0);
							long currentServerTime = F.getYYYYMMDDHHSS();
							// 1814400 seconds = 3 weeks
							if(lastMessageAfterShowingInterstitial == 0 ||
								F.getSecondsDiff(lastMessageAfterShowingInterstitial, currentServerTime) > 1814400L) {

								SSActivity.dcm.setGameStateProperty("lastMessageAfterShowingInterstitial", currentServerTime);
							}
							AdManager.onInterstitialClose();
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
						}

						@Override
						public void onAdLeftApplication() {
						}

						@Override
						public void onAdLoaded() {
							interstitial.show();
							SSActivity.trackPageview("AdMob Interstitial");
						}

						@Override
						public void onAdOpened() {
						}

					});
					interstitial.loadAd(adRequest);
				}
			});
		}
	}

	/**
	 * Tries Vungle, then AdColony. A provider counts only if it is registered, reports a video,
	 * and its show call returns true.
	 */
	public static void showVideo(Runnable videoListener) {
		if(availableVideoProviders == null) {
			return;
		}
		
		if(availableVideoProviders.contains(VideoProvider.VUNGLE)
				&& VungleManager.isVideoAvailable()
				&& VungleManager.showVungleVideoAd(videoListener)) {
			// After a video starts, the cache reports no video for the next 5 seconds, and
			// coolDownVideo starts the longer timeout.
			isVideoAvailable_lastCheckedTime = SSActivity.getTimePassedMillis();
			isVideoAvailable_lastResult = false;
			SSActivity.trackWindowEvent("Show Vungle Video");
			SSActivity.trackPageview("Vungle Video");
			coolDownVideo();
		}		
		else if(availableVideoProviders.contains(VideoProvider.ADCOLONY)
				&& AdColonyManager.isVideoAvailable()
				&& AdColonyManager.showAdColonyVideoAd(videoListener)) {
			isVideoAvailable_lastCheckedTime = SSActivity.getTimePassedMillis();
			isVideoAvailable_lastResult = false;
			SSActivity.trackWindowEvent("Show AdColony Video");
			SSActivity.trackPageview("AdColony Video");
			coolDownVideo();
		}
	}

	/**
	 * Null until init's UI-thread runnable runs; isVideoAvailable and showVideo check for that.
	 */
	private static ArrayList<VideoProvider> availableVideoProviders;
}
