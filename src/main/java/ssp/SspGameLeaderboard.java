/*
 * Loads, ranks and caches an Android game's global and per-country leaderboards, and posts the
 * player's score to the leaderboard server. getGlobalHighScores and getLocalHighScores fill an
 * in-memory cache from five server pages, which getScoresFromServer reads through a one-hour file
 * cache. cleanUpScores re-sorts and re-ranks each list. postScore records the player's scores and
 * rankings in static fields, which later list builds use to overlay the player's own entry and
 * fetch the page around the player. All state is static, and the first call that needs the server
 * creates the shared instance.
 */
package ssp;

import android.annotation.SuppressLint;

import common.Alert;
import common.F;

import engine.MetaData;
import engine.SSActivity;

import gui.SspLoginCreateAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import managers.ApiManager;
import managers.ResourceManager;
import managers.WindowManager;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class SspGameLeaderboard extends SspLoginService {

	/**
	 * Passed to the parent login service as this service's name.
	 */
	private static final String                        SERVICE_NAME           = "GLB";
	/**
	 * The page size the server is assumed to use. The five top pages cover ranks 1 to 100, and
	 * getScoresAroundMe* use it to turn a ranking into a page number.
	 */
	private static final int                           PAGE_SIZE_FROM_SERVER  = 20;
	private static final int                           CACHE_VALIDITY_MINUTES = 60;
	/**
	 * Game-state key holding the last posted pair as "primary|secondary". A separate key is used
	 * in the development environment so its posts don't suppress production ones.
	 */
	private static final String                        dbPropertyGLBScore     = "SSP_GLB_Score" + (SspConfig.isDevelopmentEnvironment() ? "_DEV" : "");
	/**
	 * Set only by a successful postScore and cleared by logout. While null, no page around the
	 * player is fetched.
	 */
	private static Integer                             myGlobalRanking        = null;
	private static Integer                             myLocalRanking         = null;
	/**
	 * The player's latest posted scores. cleanUpScores writes them over the player's own cached
	 * entry, so the list shows them before the server catches up.
	 */
	private static Integer                             myPrimaryScore         = null;
	private static Integer                             mySecondaryScore       = null;
	/**
	 * The five merged top pages, kept in memory until a retry sets the cache to null. Its Score
	 * objects are changed in place by cleanUpScores.
	 */
	private static ArrayList<Score>                    scoresGlobalCache      = null;
	private static ArrayList<Score>                    scoresLocalCache       = null;
	public static SspGameLeaderboard                   instance               = null;
	private static Alert                               scoreAlert             = null;
	/**
	 * Starts true and becomes false only once init has loaded both lists.
	 */
	private static boolean                             isLoading              = true;
	/**
	 * Set to true only around the retry call in getGlobalHighScores and getLocalHighScores,
	 * forcing getScoresFromServer to bypass the file cache.
	 */
	private static boolean                             skipCache              = false;
	/**
	 * Never reset, so the login form is offered at most once while the process lives.
	 */
	private static boolean                             loginPopupShown        = false;

	/**
	 * Orders scores from best to worst: higher primaryScore first, then higher secondaryScore.
	 * Equal pairs return 0, and because Collections.sort is stable they keep their server order.
	 */
	private static Comparator<Score>                   comparator             = new Comparator<Score>() {
	                                                                              public int compare(Score o1, Score o2) {
		                                                                              int result = 0;
		                                                                              if (o1.primaryScore > o2.primaryScore) {
			                                                                              result = -1;
		                                                                              }
		                                                                              else if (o1.primaryScore < o2.primaryScore) {
			                                                                              result = 1;
		                                                                              }
		                                                                              else {
			                                                                              if (o1.secondaryScore > o2.secondaryScore) {
				                                                                              result = -1;
			                                                                              }
			                                                                              else if (o1.secondaryScore < o2.secondaryScore) {
				                                                                              result = 1;
			                                                                              }
		                                                                              }
		                                                                              return result;
	                                                                              }
	                                                                              };

	public static class Score {

		private String username;
		private String sagId;
		private String countrycode;
		private int    gameRank;
		private int    countryRank;
		private int    primaryScore;
		private int    secondaryScore;

		public Score(String username, String sagId, String countrycode, int gameRank, int countryRank, int primaryScore, int secondaryScore) {
			this.username = username;
			this.sagId = sagId;
			this.countrycode = countrycode;
			this.gameRank = gameRank;
			this.countryRank = countryRank;
			this.primaryScore = primaryScore;
			this.secondaryScore = secondaryScore;
		}

		public int getCountryRank() {
			return this.countryRank;
		}

		public String getCountrycode() {
			return this.countrycode;
		}

		public int getGameRank() {
			return this.gameRank;
		}

		public int getPrimaryScore() {
			return this.primaryScore;
		}

		public String getSagId() {
			return this.sagId;
		}
		
		public int getSecondaryScore() {
			return this.secondaryScore;
		}

		public String getUsername() {
			return this.username;
		}

		/**
		 * True only when both sagId and username match the current account, case-insensitively.
		 * With no account or no SAGID it is always false.
		 */
		public boolean isMe() {
			return (this.sagId != null && SspAccount.instance != null && SspAccount.instance.getSAGID() != null && SspAccount.instance.getUsername() != null && this.sagId.equalsIgnoreCase(SspAccount.instance.getSAGID()) && this.username.equalsIgnoreCase(SspAccount.instance.getUsername()));
		}
	}

	private SspGameLeaderboard() {
		// Registers with the parent login service under SERVICE_NAME and the leaderboards login
		// URL.
		super(SERVICE_NAME, SspConfig.SERVER_URL_LEADERBOARDS + "/login/leaderboards", true);
		
		// Restores a session from the refresh token when an account exists but this service isn't
		// logged in yet.
		if (SspAccount.instance != null && !this.isLoggedIn()) {
			super.loginWithRefreshToken();
		}
	}

	/**
	 * Overlays the player's latest scores, sorts with comparator, then renumbers ranks from the
	 * first entry's rank. Example: starting at rank 1 with pairs (100,5),(100,5),(90,0), the ranks
	 * become 1, 1, 3. Null or empty input is returned unchanged.
	 */
	private static ArrayList<Score> cleanUpScores(ArrayList<Score> scores, boolean global) {
		if (scores != null && scores.size() != 0) {
			if (myPrimaryScore != null && mySecondaryScore != null) {
				for (Score score : scores) {
					if (score.isMe()) {
						score.primaryScore = myPrimaryScore;
						score.secondaryScore = mySecondaryScore;
					}
				}
			}
			Collections.sort(scores, comparator);
			int oldRank;
			if (global) {
				// For the global list the numbering starts from gameRank, and for the local list
				// from countryRank, but every new rank is written to gameRank.
				oldRank = scores.get(0).gameRank;
			}
			else {
				oldRank = scores.get(0).countryRank;
			}
			// equal score pairs share the rank of the first entry of their group
			int newRank = oldRank;
			String lastScorePair = null;
			for (Score score : scores) {
				String currentScorePair = score.primaryScore + "|" + score.secondaryScore;
				if (lastScorePair != null && !currentScorePair.equalsIgnoreCase(lastScorePair)) {
					newRank = oldRank;
				}
				score.gameRank = newRank;
				oldRank++;
				lastScorePair = currentScorePair;
			}			
		}
		return scores;
	}

	/**
	 * Falls back to "us" when the device gives no country. The result is always trimmed and lower
	 * case, matching the form used in cache file names and request URLs.
	 */
	private static String getCountryCode() {
		String countryCode = MetaData.getCountryCode();
		if (countryCode == null || countryCode.trim().equals("")) {
			countryCode = "us";
		}
		return countryCode.trim().toLowerCase();
	}

	@SuppressLint("UseSparseArrays")
	public static ArrayList<Score> getGlobalHighScores() {
		return getGlobalHighScores(1);
	}
	
	@SuppressLint("UseSparseArrays")
	private static ArrayList<Score> getGlobalHighScores(int attempt) {
		ArrayList<Score> scores = new ArrayList<Score>();
		
		if (scoresGlobalCache == null) {
			scoresGlobalCache = new ArrayList<Score>();
		}
		
		// When empty, rebuilds the cache from pages 1 to 5. Pages that fail or come back empty add
		// nothing.
		if (scoresGlobalCache == null || scoresGlobalCache.size() == 0) {
			ArrayList<Score> scoresGlobalNew = new ArrayList<Score>();
			for (int i = 1; i <= 5; i++) {
				ArrayList<Score> newScores = getScoresFromServer(i, null);
				if (newScores != null && newScores.size() > 0) {
					scoresGlobalNew.addAll(newScores);	
				}
			}
			scoresGlobalCache = scoresGlobalNew;
		}
		
		scores.addAll(cleanUpScores(scoresGlobalCache, true));
		
		// The player check runs only when logged in, so logged-out callers get just the top list
		// and never trigger a retry.
		if (instance != null && instance.isLoggedIn()) {
			ArrayList<Score> scoresAroundMe = getScoresAroundMeGlobal();
			if (scoresAroundMe != null && scoresAroundMe.size() > 0) {
				scores.add(null);
				scores.addAll(scoresAroundMe);
			}
			
			boolean foundMe = false;
			for (Score score : scores) {
				if (score!=null && score.isMe()) {
					foundMe = true;
				}
			}
			// The attempt check allows only one retry. The retry reloads the top list, bypassing
			// the file cache.
			if (!foundMe && attempt == 1) {
				scoresGlobalCache = null;
				skipCache = true;
				scores = getGlobalHighScores(attempt+1);
				skipCache = false;
			}
		}
		
		return scores;
	}

	@SuppressLint("UseSparseArrays")
	public static ArrayList<Score> getLocalHighScores() {
		return getLocalHighScores(1);
	}
	
	@SuppressLint("UseSparseArrays")
	private static ArrayList<Score> getLocalHighScores(int attempt) {
		ArrayList<Score> scores = new ArrayList<Score>();
		
		if (scoresLocalCache == null) {
			scoresLocalCache = new ArrayList<Score>();
		}
		
		if (scoresLocalCache == null || scoresLocalCache.size() == 0) {
			ArrayList<Score> scoresLocalNew = new ArrayList<Score>();
			for (int i = 1; i <= 5; i++) {
				ArrayList<Score> newScores = getScoresFromServer(i, getCountryCode());
				if (newScores != null && newScores.size() > 0) {
					scoresLocalNew.addAll(newScores);
				}
			}
			scoresLocalCache = scoresLocalNew;
		}
		
		scores.addAll(cleanUpScores(scoresLocalCache, false));
		if (instance != null && instance.isLoggedIn()) {
			ArrayList<Score> scoresAroundMe = getScoresAroundMeLocal();
			if (scoresAroundMe != null && scoresAroundMe.size() > 0) {
				scores.add(null);
				scores.addAll(scoresAroundMe);
			}
			
			boolean foundMe = false;
			for (Score score : scores) {
				if (score!=null && score.isMe()) {
					foundMe = true;
				}
			}
			
			if (!foundMe && attempt == 1) {
				scoresLocalCache = null;
				skipCache = true;
				scores = getLocalHighScores(attempt+1);
				skipCache = false;
			}
		}
		
		return scores;
	}

	@SuppressLint("UseSparseArrays")
	private static ArrayList<Score> getScoresAroundMeGlobal() {
		// Runs only for rankings beyond the five cached pages. The loop computes the page as the
		// ranking divided by 20, rounded up: rank 130 subtracts 20 seven times, giving page 7
		// (ranks 121 to 140).
		if (myGlobalRanking != null && myGlobalRanking > PAGE_SIZE_FROM_SERVER * 5) {
			int page = 0;
			int ranking = myGlobalRanking;
			while (ranking > 0) {
				page++;
				ranking -= PAGE_SIZE_FROM_SERVER;
			}
			
			// The page is re-ranked before strip cuts it down to the player's neighbourhood.
			ArrayList<Score> scoresNearMeGlobal = cleanUpScores(getScoresFromServer(page, null), true);
			
			return strip(scoresNearMeGlobal);
		}
		return null;
	}

	@SuppressLint("UseSparseArrays")
	private static ArrayList<Score> getScoresAroundMeLocal() {
		if (myLocalRanking != null && myLocalRanking > PAGE_SIZE_FROM_SERVER * 5) {
			int page = 0;
			int ranking = myLocalRanking;
			while (ranking > 0) {
				page++;
				ranking -= PAGE_SIZE_FROM_SERVER;
			}
			ArrayList<Score> scoresNearMeLocal = cleanUpScores(getScoresFromServer(page, getCountryCode()), false);
			return strip(scoresNearMeLocal);
		}
		return null;
	}
	
	@SuppressLint("DefaultLocale")
	private static ArrayList<Score> getScoresFromServer(int pagenumber, String countryCode) {
		if (pagenumber <= 0) {
			pagenumber = 1;
		}
		if (countryCode != null && countryCode.equals("")) {
			countryCode = null;
		}

		String cacheFile;
		if (instance == null) {
			instance = new SspGameLeaderboard();
		}

		// The cache path is unique per app, board (global or country), page and environment, so
		// these never share a file.
		cacheFile = SSActivity.instance.getApplicationInfo().dataDir.toString() + "/cache/" + SSActivity.getAppId() + "/" + SspGameLeaderboard.class.getSimpleName() + "_" + (countryCode == null ? "global" : countryCode) + "_p" + pagenumber + (SspConfig.isDevelopmentEnvironment() ? "_DEV" : "");
		String fileContents = ResourceManager.getFileContents(cacheFile);
		// The refresh time is stored in game-state properties under a key derived from the file
		// path, not in the file itself.
		String cacheStampKey = cacheFile + "_lastUpdateStamp";

		instance.l("cacheFile: " + cacheFile);
		// F.getSecondsDiff converts both stamps to seconds apart. A stamp that was never set reads
		// as 0.
		long now = F.getYYYYMMDDHHSS();
		long last = F.toLong(SSActivity.dcm.getGameStateProperty(cacheStampKey), 0);
		long diffsec = F.getSecondsDiff(last, now);
		
		// The file cache is refreshed when a bypass was requested, no stamp exists, the stamp is
		// older than 3600 seconds, or the file is empty. skipCache is set only during a retry, so
		// every read of that retry is refreshed.
		if (skipCache || last == 0 || diffsec > CACHE_VALIDITY_MINUTES * 60 || fileContents == null || fileContents.trim().equals("")) {
			// The country segment is present only for local boards, for example
			// ".../boards/<gameId>/us/3" for a local board versus ".../boards/<gameId>/3" for the
			// global one.
			String data = instance.getApiResponseGET(SspConfig.SERVER_URL_LEADERBOARDS + "/leaderboards/boards/" + instance.getGameId() + "/" + (countryCode == null ? "" : countryCode.toLowerCase() + "/") + pagenumber);
			ResourceManager.writeToFile(cacheFile, data);
			SSActivity.dcm.setGameStateProperty(cacheStampKey, now);
			fileContents = data;
		}

		ArrayList<Score> result = new ArrayList<Score>();
		try {
			JSONArray arr = toJSONArray(fileContents);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject entry = arr.getJSONObject(i);
				// Entries missing any of the four checked keys are skipped. A missing sagid,
				// countryCode or countryRank makes the getter throw, which ends the loop, but
				// entries already added stay in the result.
				if (entry.has("username") && entry.has("gameRank") && entry.has("primaryScore") && entry.has("secondaryScore")) {
					result.add(new Score(entry.getString("username"), entry.getString("sagid"), entry.getString("countryCode"), entry.getInt("gameRank"), entry.getInt("countryRank"), entry.getInt("primaryScore"), entry.getInt("secondaryScore")));
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Loads both leaderboards and then marks loading done. isLoadingComplete reports false until
	 * both calls return.
	 */
	public static void init() {
		if (instance == null) instance = new SspGameLeaderboard();
		getGlobalHighScores();
		getLocalHighScores();
		isLoading = false;
	}

	public static boolean isLoadingComplete() {
		return !isLoading;
	}

	public static void postScore(String signatureKey, int primaryScore, int secondaryScore) {
		// A primary score of zero is never posted, only logged.
		if (primaryScore == 0) {
			if (instance != null) instance.l("primaryScore == 0");
		}
		else {
			if (instance == null) instance = new SspGameLeaderboard();
			
			if (signatureKey == null || signatureKey.trim().equals("")) {
				instance.l("signatureKey == empty");
			}
			else {
				// Stored before the login check, so even an unposted score is overlaid onto the
				// lists by cleanUpScores.
				myPrimaryScore = primaryScore;
				mySecondaryScore = secondaryScore;

				if (!instance.isLoggedIn()) {
					instance.l("!SspGameLeaderboard.isLoggedIn()");
					// Offers the login form only to an account logged in as SSP, after at least a
					// minute of play, when no window is open, and only once. The form is shown on
					// the UI thread.
					if (SspAccount.instance != null && SspAccount.instance.isLoggedInAsSsp() && SSActivity.game.getMinutesPlayedInThisSession() >= 1 && !loginPopupShown && !WindowManager.isAnyWindowVisible()) {
						loginPopupShown = true;
						SSActivity.executeOnUiThread(new Runnable() {
							@Override
							public void run() {
								SspLoginCreateAccount.showLoginForm(SspAccount.instance.getUsername());
							}
						});
					}
				} else {
					// Throttles posting: a successful post blocks further posts for 30 seconds,
					// and a failure blocks them for 60 seconds.
					if (scoreAlert == null || scoreAlert.isExpired()) {
						String newScoreValue = primaryScore + "|" + secondaryScore;
						String lastScorePosted = SSActivity.dcm.getGameStateProperty(dbPropertyGLBScore, null);

						// Skips a post of the same pair already stored as posted, but only when
						// both rankings are known. After logout the rankings are null, so the pair
						// is posted again.
						if (myGlobalRanking != null && myLocalRanking != null && lastScorePosted != null && newScoreValue.equals(lastScorePosted)) {
							instance.l("score hasn't changed");
						}
						else {
							String primaryPart = String.valueOf(primaryScore);
							String secondaryPart = String.valueOf(secondaryScore);
							String tertiaryPart = String.valueOf(0);
							String quaternaryPart = String.valueOf(0);
							String cheaterFlag = ApiManager.isCheater() ? "1" : "0";
							String countryPart = getCountryCode();
							String gameIdPart = SspAccount.instance.getGameId();
							String sagIdPart = SspAccount.instance.getSAGID();
							String suffix = "3";

							// string signed with the HMAC key
							String base = primaryPart + secondaryPart + tertiaryPart + quaternaryPart + cheaterFlag + countryPart + gameIdPart + sagIdPart + suffix;
							try {
								String signature = F.getRFC2104HMAC(base, signatureKey);

								// The tabs are JSON whitespace. Only the username is escaped with
								// JSONObject.quote, and the other string values are inserted as
								// they are.
								String data = "{\t\t\t\t\t\t\t\t\t\t\t  \"username\": " + JSONObject.quote(SspAccount.instance.getUsername()) + "\t" +
										"\t, \"sauid\": \"" + SspAccount.instance.getSAUID() + "\"\t" +
										"\t, \"sagid\": \"" + SspAccount.instance.getSAGID() + "\"\t" +
										"\t, \"gameUuid\": \"" + SspAccount.instance.getGameId() + "\"\t" +
										"\t, \"countryCode\": \"" + getCountryCode() + "\"\t" +
										"\t, \"primaryScore\": " + primaryScore + "\t" +
										"\t, \"secondaryScore\": " + secondaryScore + "\t" +
										"\t, \"tertiaryScore\": 0" +
										"\t, \"quaternaryScore\": 0" +
										"\t, \"isCheater\": " + (ApiManager.isCheater() ? "true" : "false") +
										"\t, \"signature\": \"" + signature + "\"\t" +
										"}";

								String accessToken = instance.getAccessToken();
								String url = SspConfig.SERVER_URL_LEADERBOARDS + "/leaderboards/records?access_token=" + accessToken;
								String result = instance.getApiResponseWithJSON(url, data);
								instance.l(result);

								JSONArray arr = toJSONArray(result);
								if (arr != null) {
									for (int j = 0; j < arr.length(); j++) {
										JSONObject entry = arr.getJSONObject(j);
										// A returned entry counts as this post when its
										// primaryScore equals the posted one. Each matching entry
										// overwrites the stored pair and rankings, so the last
										// match wins. With no match no alert is set, and the next
										// call may post again at once.
										if (entry.has("primaryScore") && entry.getInt("primaryScore") == primaryScore) {
											instance.l("Posting score was a success!");
											SSActivity.dcm.setGameStateProperty(dbPropertyGLBScore, newScoreValue);
											myGlobalRanking = entry.getInt("gameRank");
											myLocalRanking = entry.getInt("countryRank");
											scoreAlert = Alert.setRelativeExpirationSeconds(30);
										}
									}
								}
							}
							catch (Exception e1) {
								e1.printStackTrace();
								scoreAlert = Alert.setRelativeExpirationSeconds(60);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns up to five entries, starting two before the last entry for the player and clamped at
	 * index 0. For example, the player at index 0 gives indices 0 to 4. It returns an empty list
	 * when the player isn't on the page.
	 */
	private static ArrayList<Score> strip(ArrayList<Score> scores) {

		ArrayList<Score> result = new ArrayList<Score>();
		Integer indexOfMe = null;

		for (int i = 0; i < scores.size(); i++) {
			Score score = scores.get(i);
			if (score!=null && score.isMe()) {
				indexOfMe = i;
			}
		}

		if (indexOfMe != null) {

			int from = indexOfMe - 2;
			if (from < 0) from = 0;

			for (int i = from; i < scores.size() && i < from + 5; i++) {
				result.add(scores.get(i));
			}
		}

		return result;
	}

	@Override
	public void logout() {
		super.logout();
		myGlobalRanking = null;
		myLocalRanking = null;
		myPrimaryScore = null;
		mySecondaryScore = null;
	}
}
