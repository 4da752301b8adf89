/*
 * Declares the game-wide operations that items and managers call: cash, gold and diamond balances
 * with add and subtract methods, XP and user level, the units and any dragged objects, the tile
 * Grid, play-time counters, leaderboard and tutorial state, and a queue of Runnable tasks.
 * AdColonyManager calls onVideoAvailabilityChanged when ad availability flips, and addTask or
 * videoAdWatched once a video's reward is due, while TimeWarp walks getUnits.
 */
package interfaces;

import android.content.res.AssetManager;

import engine.Constants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Central game state: currencies, XP, units, grid, play time and a task queue. The code shown
 * reaches it through SSActivity.game.
 */
public interface Game {

	public boolean isTutorialFinished();

	public void startUp();

	public String getUserKey();

	public String getObjectProperty(String objectKey, String propertyName);

	public boolean objectExists(String key);

	public int[][] getGridTileTypes();

	public void onVideoAvailabilityChanged();

	public String[] getAvailableLanguages();

	/**
	 * TimeWarp.use iterates this list and tolerates null entries as well as units whose id is
	 * null.
	 */
	public ArrayList<Buildable> getUnits();

	public void initGameState();

	public void playApplauseSound();

	public boolean isPlayerMaxedOut();

	public int countFacilities(String key);

	public void runThreadedTask();

	public void postScoreToGameLeaderboard();

	public void resetViewport();

	public int getUserLevel();

	public long getAmountCash();

	public long getAmountGold();

	public long getAmountDiamonds();

	public long getAmountXP();

	public long getAmountCashInStartersPack();

	public long getAmountGoldInStartersPack();

	public long getAmountDiamondsInStartersPack();

	public Grid getGrid();

	public long getTotalMinutesPlayed();

	public int getMinutesPlayedInThisSession();

	public void clearQuests();

	public boolean mayShowInterstital();

	public ArrayList<Buildable> getDraggingObjects();

	/**
	 * AdColonyManager hands the caller's reward callback in here ten seconds after a video is
	 * shown, instead of running it directly.
	 */
	public void addTask(Runnable runnable);

	public int getCloudAmount();

	public void quit();

	public Integer getUserId_2();

	public Buildable getDraggingObject();

	public void addCash(long amount);

	public void addCash(long amount, boolean show);

	public void addDiamonds(long amount, boolean show);

	public void addDiamonds(long amount);

	public void addGold(long amount, boolean show);

	public void addGold(long amount);

	public void substractCash(long amount);

	public void substractDiamonds(long amount);

	public void substractGold(long amount);

	public void releaseDraggedObjects();

	public HashMap<String, String> getGameStateAsHashMap();

	public AssetManager getAssetManager();

	public void addXP(long amount);

	/**
	 * AdColonyManager calls this in place of addTask when the delayed reward fires with no
	 * callback set.
	 */
	public void videoAdWatched();

	public void addSSAVideoCredits(long amount);

	public Constants.TileType getTileTypeOfDraggedBuilding();

	public void setTileTypeOfDraggedBuilding(Constants.TileType tileType);

	public void addUnit(Buildable unit);

	public void removeUnit(Buildable unit);

}
