/*
 * Loads three lists of promoted apps (more-games, loading-screen and promo) from a JSON cache file
 * or a fresh web download, marks which of them are already installed on the device, and hands
 * picks from them to the game. initAll clears the lists, runs init once per source in that order,
 * then sets initComplete. The query methods other than isDataLoaded, promoAppInterstitialShown and
 * recheckInstalledApps spin until that flag is set. Each SparkSocApp opens its own store link with
 * referral parameters that name the placement the user came from.
 */
package managers;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import common.F;

import engine.MetaData;
import engine.SSActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

import ssp.SspConfig;

public class SparkSocAppManager {
  /**
   * Placement that led the user to the store; openInAppStore turns it into the campaign tag, and
   * init uses MOREGAMES, LOADINGSCREEN and PROMO to pick which feed and list to fill.
   */
  public enum ReferrerSource { MOREGAMES, PROMO, LOADINGSCREEN, LOADINGSCREEN_LIST, UNLOCK_CONTENT }
  public static class SparkSocApp {
    /**
     * Weight handed to AdManager.getSequenceWinner when several apps compete; the constructor
     * turns a null weight into 1.
     */
    private Integer factor;
    private String packageName;
    private String displayName;
    private String downloadUrl;
    private String iconUrl;
    private String smallImageUrl;
    private String largeImageUrl;
    /**
     * Set by checkIfInstalled, which only the constructor and recheckInstalledApps call, so it can
     * go stale after the user installs or removes an app.
     */
    private boolean isInstalled = false;
    
    public SparkSocApp(Integer factor,String packageName,String displayName,String downloadUrl,
        String iconUrl,String smallImageUrl,String largeImageUrl) {
      this.factor = factor == null ? 1 : factor;
      this.packageName = packageName;
      this.displayName = displayName;
      this.downloadUrl = downloadUrl;
      this.iconUrl = iconUrl;
      this.smallImageUrl = smallImageUrl;
      this.largeImageUrl = largeImageUrl;
      
      checkIfInstalled();
    }

    /**
     * Sets isInstalled when any installed package name equals this app's, ignoring case; the loop
     * does not stop at the first match.
     */
    public void checkIfInstalled() {
      final PackageManager pm = SSActivity.instance.getPackageManager();
      List<ApplicationInfo> packages = pm.getInstalledApplications(0);
      boolean installed = false;
      for (int i=0;i<packages.size();i++){
        ApplicationInfo p=packages.get(i);
        if (p.packageName.equalsIgnoreCase(packageName)){
          installed = true;
        }
      }
      isInstalled = installed;
    }
    public String getDisplayName() {
      return displayName;
    }
    public String getDownloadUrl() {
      return downloadUrl;
    }
    public int getFactor() {
      return factor;
    }
    public String getIconUrl() {
      return iconUrl;
    }
    public String getLargeImageUrl() {
      return largeImageUrl;
    }
    public String getPackageName() {
      return packageName;
    }
    public String getSmallImageUrl() {
      return smallImageUrl;
    }
    public boolean isInstalled() {
      return isInstalled;
    }

    /**
     * For MOREGAMES the link gains referrer=utm_source%3D<app
     * id>%26utm_medium%3Dsparksoc_moregames%26utm_campaign%3Dsparksoc_moregames; PROMO and a null
     * source keep sparksoc_promo. The referrer is joined with an ampersand, so the download URL is
     * expected to carry a query string already.
     */
    public void openInAppStore(ReferrerSource source) {
      String utmCampaign = "sparksoc_promo";
      if(source == ReferrerSource.LOADINGSCREEN_LIST)
        utmCampaign = "sparksoc_loadingscreen_list";
      else if(source == ReferrerSource.MOREGAMES)
        utmCampaign = "sparksoc_moregames";
      else if(source == ReferrerSource.LOADINGSCREEN)
        utmCampaign = "sparksoc_loadingscreen";
      else if(source == ReferrerSource.UNLOCK_CONTENT)
        utmCampaign = "sparksoc_unlock_content";

      String url = getDownloadUrl() + "&referrer=" + "utm_source%3D" + SSActivity.getAppId() + "%26utm_medium%3D" + utmCampaign + "%26utm_campaign%3D" + utmCampaign;
      Intent i = new Intent(Intent.ACTION_VIEW,  Uri.parse(url));
      SSActivity.instance.startActivity(i);
    }
  };
  
  private static ArrayList<SparkSocApp> moreGamesApps = new ArrayList<SparkSocApp>();
  private static ArrayList<SparkSocApp> promoApps = new ArrayList<SparkSocApp>();
  private static ArrayList<SparkSocApp> loadingscreenApps = new ArrayList<SparkSocApp>();
  
  /**
   * Volatile so the spin loops on other threads see the value written at the end of initAll.
   */
  private static volatile boolean initComplete = false;
  /**
   * Checks only the more-games list; an empty list, as after a load with no network, reports true.
   */
  public static boolean areAllAppsInstalled() {
    while(!initComplete) {}
    if(moreGamesApps != null) {
      for(SparkSocApp app : moreGamesApps) {
        if(!app.isInstalled())
          return false;
      }
    }
    
    return true;
  }
  
  /**
   * Gathers the loading-screen apps that are not installed, together with their weights, and lets
   * AdManager.getSequenceWinner choose a package under the key SparkSocLoadingScreen. It then maps
   * that name back to its app. Returns null when no app is left.
   */
  public static SparkSocApp getLoadingScreenApp() {
    while(!initComplete) {/* Wait for all apps to be loaded */}
    
    ArrayList<String> packagenames = new ArrayList<String>();
    ArrayList<Integer> factors = new ArrayList<Integer>();
    if(loadingscreenApps != null) {
      for(SparkSocApp app : loadingscreenApps) {
        if(!app.isInstalled()) {
          packagenames.add(app.getPackageName());
          factors.add(app.getFactor());
        }
      }
    }
    
    if(packagenames.size() > 0) {
      String packagename = AdManager.getSequenceWinner("SparkSocLoadingScreen", packagenames, factors);
      for(SparkSocApp app : loadingscreenApps) {
        if(app.getPackageName().equalsIgnoreCase(packagename)) {
          return app;
        }
      }
    }
    
    return null;
  }
  
  /**
   * Returns a new list in the installed-last order of moreGamesApps, leaving out the running game
   * by matching its app id, ignoring case.
   */
  public static ArrayList<SparkSocApp> getOtherApps() {
    while(!initComplete) {/* Wait for all apps to be loaded */}
    ArrayList<SparkSocApp> apps = new ArrayList<SparkSocApp>();
    if(moreGamesApps != null) {
      for(SparkSocApp app : moreGamesApps) {
        if(!app.packageName.equalsIgnoreCase(SSActivity.getAppId()))
          apps.add(app);
      }
    }
    
    return apps;
  }
  
  /**
   * An app qualifies when it is not installed and was either never shown or last shown more than
   * sparksocpromo_interval_hours ago (default 8, so 8 * 3600 = 28800 seconds). A single candidate
   * is returned without calling AdManager. Callers must report the shown app to
   * promoAppInterstitialShown, or it stays eligible.
   */
  public static SparkSocApp getPromoApp() {
    while(!initComplete) {/* Wait for all apps to be loaded */}
    
    ArrayList<String> packagenames = new ArrayList<String>();
    ArrayList<Integer> factors = new ArrayList<Integer>();
    
    // Check to make sure an app hasn't been shown in the promo interval hours
    long sysHHSS = F.getYYYYMMDDHHSS();

    int promoHours = F.toInt(SSActivity.dcm.getApiProperty("sparksocpromo_interval_hours"), 8);
    if(promoApps != null) {
      for(SparkSocApp app : promoApps) {
        if(!app.isInstalled()) {
          // The value is written by promoAppInterstitialShown; a missing or unreadable value falls
          // back to 0 and counts as never shown.
          long timestamp = F.toLong(SSActivity.dcm.getGameStateProperty(app.packageName + ".promoTimestamp"), 0);
          if(timestamp == 0 || F.getSecondsDiff(timestamp, sysHHSS) > promoHours * 60 * 60) {
            packagenames.add(app.getPackageName());
            factors.add(app.getFactor());
          }
        }
      }
    }
    
    if(packagenames.size() > 0) {
      String packagename = packagenames.get(0);
      if(packagenames.size() > 1) 
        packagename = AdManager.getSequenceWinner("SparkSocPromo", packagenames, factors);
      for(SparkSocApp app : promoApps) {
        if(app.getPackageName().equalsIgnoreCase(packagename)) {
          return app;
        }
      }
    }
    
    return null;
  }
  
  /**
   * With no network this returns at once and leaves the list empty, even if a cache file exists.
   * When isDisplayContent is true only the cache is read. Otherwise the feed is fetched again when
   * the cache is empty, has no stamp, or the stamp is more than 6 hours (21600 seconds) old. Any
   * exception, including a JSON entry that lacks one of its seven keys, is logged and ends this
   * source, keeping the apps already added.
   */
  private static void init(ReferrerSource referrerSource,boolean isDisplayContent) {
    if(!MetaData.isNetworkAvailable()) {
      return;
    }

    try {
      String url = null;
      String cacheFile = null;
      
      // On Amazon all three sources share one feed and one cache file, so the three lists get the
      // same apps; platforms other than Google Play and Amazon load nothing.
      if(SSActivity.getPlatform() == SSActivity.Platform.GOOGLE_PLAY) {
        if(referrerSource == ReferrerSource.MOREGAMES) {
          url = "http://games.studio.example/google_play_more_games.php?app=" + SSActivity.getAppId();
          cacheFile = SSActivity.instance.getApplicationInfo().dataDir.toString() + "/cache/SparkSocMoreGamesXml.json";
        } else if(referrerSource == ReferrerSource.LOADINGSCREEN) {
          url = "http://games.studio.example/google_play_loadingscreen.php?app=" + SSActivity.getAppId();
          cacheFile = SSActivity.instance.getApplicationInfo().dataDir.toString() + "/cache/SparkSocLoadingscreenXml.json";
        } else if(referrerSource == ReferrerSource.PROMO) {
          url = "http://games.studio.example/google_play_promo.php?app=" + SSActivity.getAppId();
          cacheFile = SSActivity.instance.getApplicationInfo().dataDir.toString() + "/cache/SparkSocPromoXml.json";
        }
      }
      else if(SSActivity.getPlatform() == SSActivity.Platform.AMAZON) {
        url = "http://games.studio.example/amazon.php";
        cacheFile = SSActivity.instance.getApplicationInfo().dataDir.toString() + "/cache/SparkSocGamesXml.json";
      }
      else {
        return;
      }
      url = SspConfig.url(url);
      
      String content = ResourceManager.getFileContents(cacheFile);
      if(!isDisplayContent) {
        String lastUpdateStampStr = cacheFile + "_lastUpdateStamp";
        long sysYYYYMMDDHHSS = F.getYYYYMMDDHHSS();
        long lastUpdateSeconds = F.toLong(SSActivity.dcm.getGameStateProperty(lastUpdateStampStr), 0);
        long diffSeconds = F.getSecondsDiff(lastUpdateSeconds, sysYYYYMMDDHHSS);

        if(lastUpdateSeconds == 0 || diffSeconds > 6 * 60 * 60 || content == null || content.trim().equals("")) {
          HttpParams httpParameters = new BasicHttpParams();
          // Set the timeout in milliseconds until a connection is established.
          int timeoutConnection = 3000;
          HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
          // Set the default socket timeout (SO_TIMEOUT) 
          // in milliseconds which is the timeout for waiting for data.
          int timeoutSocket = 1000;
          HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
          HttpClient httpClient = new DefaultHttpClient(httpParameters);
          HttpPost httpPost = new HttpPost(url);

          HttpResponse response = httpClient.execute(httpPost);

          InputStream is = response.getEntity().getContent();

          // With no content stream, content keeps the cached text, which is then written back and
          // restamped.
          if(is != null) {    
            InputStreamReader isr = new InputStreamReader(is);

            if(isr != null) {

              BufferedReader reader = new BufferedReader(isr);
              String line;
              StringBuilder sb = new StringBuilder();
              try {
                while ((line = reader.readLine()) != null) {
                  sb.append(line);
                }
              } catch (Exception e) {
                F.debug(e);
                throw e;
              } finally {
                // Runs on success and failure alike; the rethrown exception reaches the outer
                // handler, which skips the cache write and the stamp.
                reader.close();
                httpClient.getConnectionManager().shutdown();
              }

              content = sb.toString().trim();
            }
          }

          // The stamp is stored only after the write, so a failed fetch keeps the old stamp and
          // the next call tries again.
          ResourceManager.writeToFile(cacheFile, content);
          SSActivity.dcm.setGameStateProperty(lastUpdateStampStr, sysYYYYMMDDHHSS);
        }
      }

      if(content != null)
        content = content.trim();

      if (content != null) {
        JSONArray jsonArray = new JSONArray(content);
        
        for(int i = 0; i < jsonArray.length(); i++) {
          JSONObject json = jsonArray.getJSONObject(i);
          
          SparkSocApp app = new SparkSocApp(F.toInt(json.getString("factor"), 1) ,json.getString("packageName"),
              json.getString("displayName"), json.getString("downloadUrl"), json.getString("appIconUrl"),
              json.getString("smallImageUrl"), json.getString("largeImageUrl"));
          
          if(referrerSource == ReferrerSource.MOREGAMES) 
            moreGamesApps.add(app);
          if(referrerSource == ReferrerSource.LOADINGSCREEN)
            loadingscreenApps.add(app);
          if(referrerSource == ReferrerSource.PROMO)
            promoApps.add(app);
          
          // Runs after every added entry, whatever the source. The sort is stable, so
          // not-installed apps come first in feed order, followed by installed ones.
          Collections.sort(moreGamesApps, new Comparator<SparkSocApp>() {
            @Override
            public int compare(SparkSocApp lhs, SparkSocApp rhs) {
              if(lhs.isInstalled() && !rhs.isInstalled())
                return 1;
              else if(!lhs.isInstalled() && rhs.isInstalled())
                return -1;
              else
                return 0;
            }
          });
        }
      }
    } catch (Exception e) {
      F.debug(e);
    }
  }
  /**
   * Synchronized so two reloads cannot interleave their clears and adds; readers are not
   * synchronized and rely on initComplete instead. Each source may make its own network request,
   * so this call can block for several seconds.
   */
  public static synchronized void initAll(boolean isDisplayContent) {
    moreGamesApps.clear();
    loadingscreenApps.clear();
    promoApps.clear();
    
    // Cleared first so the waiting methods block until all three lists are rebuilt.
    initComplete = false;
    // Try loading the list from the cache.
    // If the cache time stamp is not older than a certain time, don't update
    // If it is too old, or there is nothing in the cache, try to update it from the web
    
    init(ReferrerSource.MOREGAMES, isDisplayContent);
    
    init(ReferrerSource.LOADINGSCREEN, isDisplayContent);
    
    init(ReferrerSource.PROMO, isDisplayContent);
    
    initComplete = true;
  }
  
  public static boolean isDataLoaded() {
    return initComplete;
  }
  
  /**
   * True when at least one loading-screen app is not installed, which is the same condition under
   * which getLoadingScreenApp can return an app.
   */
  public static boolean isLoadingScreenPromoAvailable() {
    while(!initComplete) {/* Wait for all apps to be loaded */}
    ArrayList<SparkSocApp> list = new ArrayList<SparkSocApp>();
    if(loadingscreenApps != null) {
      for(SparkSocApp app : loadingscreenApps) {
        if(!app.isInstalled())
          list.add(app);
      }
    }
    
    return list.size() > 0;
  }
  
  /**
   * Stores the current time under <package>.promoTimestamp so getPromoApp skips this app for the
   * promo interval.
   */
  public static void promoAppInterstitialShown(SparkSocApp app) {
    if(app != null) {
      long sysHHSS = F.getYYYYMMDDHHSS();
      SSActivity.dcm.setGameStateProperty(app.packageName + ".promoTimestamp", sysHHSS);
    }
  }
  
  /**
   * Updates the installed flags in place without waiting for initComplete and without sorting
   * moreGamesApps again.
   */
  public static void recheckInstalledApps() {
    if(moreGamesApps != null) {
      for(SparkSocApp app : moreGamesApps) {
        app.checkIfInstalled();
      }
    }
    
    if(loadingscreenApps != null) {
      for(SparkSocApp app : loadingscreenApps) {
        app.checkIfInstalled();
      }
    }
    
    if(promoApps != null) {
      for(SparkSocApp app : promoApps) {
        app.checkIfInstalled();
      }
    }
  }
}
