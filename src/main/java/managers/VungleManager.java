/*
 * Wraps the Vungle publisher SDK for video ads. init registers the app and an event listener, and
 * isVideoAvailable combines the SDK's playable flag with a per-day cap. showVungleVideoAd counts
 * the view, schedules the game's follow-up and plays the ad in a background task. The daily count
 * is kept in game-state properties, and dateCheck resets it whenever the stored day is not today.
 */
package managers;

import android.os.AsyncTask;
import android.os.Handler;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;

import common.F;

import engine.SSActivity;

public class VungleManager {
  private static boolean initComplete = false;
  private static Runnable callback;
  private static long lastViewStamp = 0;
  
  /**
   * Runs before every read of the counter, so the first read on a new day sees 0.
   */
  private static void dateCheck() {
    long currentDate = F.getYYYYMMDD();
    long todayVungleVideoCheck = F.toLong(SSActivity.dcm.getGameStateProperty("todayVungleVideoCheck"),0);
    if((todayVungleVideoCheck == 0) || (currentDate != todayVungleVideoCheck)) {
      F.debug("Vungle dateCheck set 0");
      SSActivity.dcm.setGameStateProperty("todayVungleVideoCheck", currentDate);
      SSActivity.dcm.setGameStateProperty("vungleVideosWatchedToday", 0);
    }
  }
  
  /**
   * A blank id leaves initComplete false, which keeps isVideoAvailable false.
   */
  public static void init(String appId) {
    if(appId == null || appId.trim().equals("")) {
      F.debug("*** Vungle.appId empty");
      return;
    }
    
    VunglePub.getInstance().init(SSActivity.instance, appId);
    
    initComplete = true; 

    F.debug("*** Vungle.initComplete");
    
    VunglePub.getInstance().setEventListeners(new EventListener() {
      
      @Override
      public void onVideoView(boolean isCompletedView, int watchedMillis,
          int videoDurationMillis) {
      }
      
      // Lets the game update its video offers when the SDK has no ad; the other events are
      // ignored.
      @Override
      public void onAdUnavailable(String reason) {
        F.debug("** Vungle video is NOT available");

        SSActivity.game.onVideoAvailabilityChanged();
      }
      
      @Override
      public void onAdStart() { 
      }
      
      @Override
      public void onAdPlayableChanged(boolean isPlayable) {
      }
      
      @Override
      public void onAdEnd(boolean wasSuccessfulView) { 
      }
      
    });
  }
  
  public static boolean isVideoAvailable() {
    if(initComplete && VunglePub.getInstance().isAdPlayable()) {
      // Cap comes from the API property vungle_daily_cap, default 10: after 10 views today, the
      // next request is refused.
      int dailyLimit = F.toInt(SSActivity.dcm.getApiProperty("vungle_daily_cap"), 10);
      if(videosWatchedToday() >= dailyLimit) {
        F.debug("Daily Vungle video limit reached (" + dailyLimit + ")");
        return false;
      }
      return true;
    }
    else {
      return false;
    }
  }
  
  public static void onActivityPause() {
    VunglePub.getInstance().onPause();
  }
  
  public static void onActivityResume() {
    VunglePub.getInstance().onResume();
  }
  
  /**
   * Returns false without changing any state when no video can play. The view is counted before
   * playback starts, so an ad that is dismissed or fails still counts toward the cap.
   */
  public static boolean showVungleVideoAd(Runnable newCallback) {
    if(!isVideoAvailable()) {
      return false;
    }
    else {
      callback = newCallback;
      
      videoWatched();
      
      long sysMillis = SSActivity.getTimePassedMillis();
      // At most one follow-up is scheduled per 10 seconds. The pending runnable reads the static
      // callback only when it fires, so a call inside that window replaces the earlier callback
      // instead of adding a run. With no callback, videoAdWatched runs instead. new Handler()
      // binds to the calling thread's looper, so that thread needs one.
      if(lastViewStamp == 0 || sysMillis - lastViewStamp >= 10000) {
        lastViewStamp = sysMillis;
        
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if(callback != null) {
              SSActivity.game.addTask(callback);
              callback = null;
            }
            else
              SSActivity.game.videoAdWatched();
          }
        }, 10 * 1000); // 10 seconds
      }
      
      F.execute(new AsyncTask<Void,Void,Void>() {
        @Override
        protected Void doInBackground(Void... params) {
          AdConfig globalAdConfig = VunglePub.getInstance().getGlobalAdConfig();
          
          globalAdConfig.setSoundEnabled(true);
          globalAdConfig.setOrientation(Orientation.autoRotate);
          globalAdConfig.setIncentivized(false);
          globalAdConfig.setBackButtonImmediatelyEnabled(false);
          VunglePub.getInstance().playAd(globalAdConfig);
          
          return null;
        }
      });
      
      return true;
    }
  }
  
  /**
   * The last call only logs the new count.
   */
  private static void videoWatched() {
    int videoCount = videosWatchedToday();
    SSActivity.dcm.setGameStateProperty("vungleVideosWatchedToday", videoCount + 1);
    videosWatchedToday();
  }
  
  private static int videosWatchedToday() {
    dateCheck();
    
    int count = F.toInt(SSActivity.dcm.getGameStateProperty("vungleVideosWatchedToday"), 0);
    
    F.debug("** vungle videos: " + count);
    
    return count;
  }
}
