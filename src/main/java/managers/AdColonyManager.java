/*
 * Wraps the AdColony SDK for one rewarded-video zone, with all state in static fields shared by
 * every caller. init must run first: it configures the SDK, creates the video ad and registers a
 * listener that records availability and tells the game. isVideoAvailable gates playback on that
 * flag, the zone status and a daily cap kept in game-state properties, and showAdColonyVideoAd
 * plays the video, raises the daily count and schedules the reward ten seconds later. The
 * activity's pause and resume are forwarded to the SDK.
 */
package managers;

import android.os.Handler;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

import common.F;

import engine.SSActivity;

public class AdColonyManager {
	/**
	 * Written only by the availability listener registered in init; false until it first fires.
	 */
	private static boolean isAvailable;
	private static boolean initComplete;

	/**
	 * SSActivity.getTimePassedMillis value when a reward was last scheduled; 0 means none yet.
	 */
	private static long lastViewStamp = 0;

	private static String zoneId;

	private static AdColonyVideoAd video;

	/**
	 * Reward to queue when the delayed runnable fires; set to null after queuing so it runs at
	 * most once.
	 */
	private static Runnable callback;

	/**
	 * Resets the watched count when the stored day is 0 or differs from today's F.getYYYYMMDD
	 * value, so the cap restarts each day.
	 */
	private static void dateCheck() {
		long today = F.getYYYYMMDD();
		long todayCounter = F.toLong(SSActivity.dcm.getGameStateProperty("todayAdColonyVideoCheck"), 0);
		if (todayCounter == 0 || today != todayCounter) {
			F.debug("AdColony dateCheck set 0");
			SSActivity.dcm.setGameStateProperty("todayAdColonyVideoCheck", today);
			SSActivity.dcm.setGameStateProperty("adcolonyVideosWatchedToday", 0);
		}
	}

	public static void init(String key, String zid) {
		zoneId = zid;
		// With a blank key or zone id, init returns before configuring, leaving initComplete false
		// so isVideoAvailable reports false.
		if (key == null || key.trim().equals("") || zoneId == null || zoneId.trim().equals("")) {
			return;
		}

		AdColony.configure(SSActivity.instance, "version:" + SSActivity.getVersion() + ",store:google",
				/* This is the app id: */ key,
				/*
				 * This is the zone id. You specify this when creating zones in
				 * adcolony.com
				 */ zoneId);

		video = new AdColonyVideoAd(/* This is the zone name: */ zoneId);

		video.withListener(new AdColonyAdListener() {
			public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
			}

			public void onAdColonyAdStarted(AdColonyAd ad) {
			}

		});

		initComplete = true;

		AdColony.addAdAvailabilityListener(new AdColonyAdAvailabilityListener() {
			public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
				// The listener's zoneId parameter shadows the field and goes unused; a change for
				// any zone sets the single flag.
				isAvailable = available;
				F.debug("** AdColony video is " + (!isAvailable ? "NOT" : "") + "available");
				SSActivity.game.onVideoAvailabilityChanged();
			}
		});

	}

	public static boolean isVideoAvailable() {
		boolean isVideoAvailable = false;
		if (initComplete && isAvailable && video != null && zoneId != null) {
			// Beyond the listener's flag, the zone must report "active" and the cap, from
			// adcolony_daily_cap with fallback 10, must not be reached: with cap 10, after ten
			// videos today this returns false.
			if (AdColony.statusForZone(zoneId).equalsIgnoreCase("active")) {
				int dailyCap = F.toInt(SSActivity.dcm.getApiProperty("adcolony_daily_cap"), 10);
				int watchedToday = videosWatchedToday();
				if (watchedToday >= dailyCap) {
					F.debug("Daily AdColony video limit reached (" + dailyCap + ")");
				} else {
					isVideoAvailable = true;
				}
			}
		}
		return isVideoAvailable;
	}

	public static void onActivityPause() {
		AdColony.pause();
	}

	public static void onActivityResume() {
		AdColony.resume(SSActivity.instance);
	}

	/**
	 * Returns false and leaves any stored callback untouched when no video may play.
	 */
	public static boolean showAdColonyVideoAd(Runnable _callback) {
		if (isVideoAvailable()) {
			callback = _callback;
			video.show();
			// The count rises as soon as show is called, not when playback ends.
			videoWatched();
			long now = SSActivity.getTimePassedMillis();
			// only schedule the showing of a reward once every 10 seconds
			if (lastViewStamp == 0 || now - lastViewStamp >= 10000) {
				// Within 10 seconds of the last scheduled reward no runnable is posted; the
				// pending one reads the callback field when it fires, so it queues the newest
				// callback stored at 712.
				lastViewStamp = now;
				// new Handler() binds to the calling thread's Looper, so this must be called on a
				// thread that has one, such as the UI thread.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// With no callback the game's own videoAdWatched reward is used.
						if (callback != null) {
							SSActivity.game.addTask(callback);
							callback = null;
						} else {
							SSActivity.game.videoAdWatched();
						}
					}
				}, 1000 * 10); // after 10 seconds;
			}
			return true;
		}
		return false;
	}

	/**
	 * Stores the count plus one; the last videosWatchedToday call only re-reads and logs the new
	 * value.
	 */
	private static void videoWatched() {
		int videosWatchedToday = videosWatchedToday();
		SSActivity.dcm.setGameStateProperty("adcolonyVideosWatchedToday", videosWatchedToday + 1);
		videosWatchedToday();
	}

	/**
	 * dateCheck runs first, so a count from an earlier day reads as 0.
	 */
	private static int videosWatchedToday() {
		dateCheck();
		int videosWatchedToday = F.toInt(SSActivity.dcm.getGameStateProperty("adcolonyVideosWatchedToday"), 0);
		F.debug("** adcolony videos: " + videosWatchedToday);
		return videosWatchedToday;
	}
}
