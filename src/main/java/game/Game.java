package game;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.MotionEvent;

import common.F;
import common.Point;

import data.DataCollection;

import definitions.LevelDefinition;
import definitions.ObjectDefinition;

import engine.Constants;
import engine.Engine;
import engine.IsometricGame;
import engine.IsometricShape;
import engine.Layer;
import engine.Scene;

import gui.HUD;
import gui.Quests;
import gui.RateGame;
import gui.Tutorial;

import interfaces.Buildable;

import java.util.ArrayList;
import java.util.HashMap;

import managers.DataManager;
import managers.ObjectManager;
import managers.OrderManager;
import managers.RewardManager;

import objects.PirateChest;

import ssp.SspAccount;
import ssp.SspGameLeaderboard;

import vehicles.Vehicle;

/**
 * The launcher activity of the free build. It builds the world in startUp, hands the game-state
 * calls of interfaces.Game to GameState, Tasks and the managers, turns taps on the map into clicks,
 * and sends the game's analytics events.
 */
public class Game extends IsometricGame implements interfaces.Game {

	/**
	 * The one map grid; getGrid returns it too. Assigned in startUp, never at class loading, because
	 * the tile size is read once when IsometricShape is first used.
	 */
	public static Grid grid;

	private static final int CLOUD_AMOUNT = 5;
	private static final long STARTERS_PACK_CASH = 250000;
	private static final long STARTERS_PACK_GOLD = 100;
	private static final long STARTERS_PACK_DIAMONDS = 0;
	private static final String LEADERBOARD_SIGNATURE_KEY = "cigbasis-leaderboard";

	private static int minutesPlayedInThisSession = 0;

	/**
	 * Row y, column x: from the two edges at x = 0 and y = 0 the island runs in bands two tiles wide
	 * from water (0) over shore (1) and beach (2) to land (3), so buildings of every surface, at
	 * most 2 by 2 off the land, have tiles.
	 */
	private int[][] gridTileTypes;

	private volatile Constants.TileType tileTypeOfDraggedBuilding;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// SSActivity.onCreate uses the alarm, the data manager and the HUD at once.
		game = this;
		String version = null;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			F.debug(e);
		}
		init(new AlarmReceiver(), getPackageName(), Platform.GOOGLE_PLAY, version, false, false, false);
		dcm = new DataManager();
		hud = new HUD();

		super.onCreate(savedInstanceState);
	}

	/**
	 * A lift that neither panned nor zoomed is a tap. It goes to the pirate chest, the order
	 * labels, the vehicles and then the buildings, and the first that takes it ends the search.
	 */
	@Override
	public synchronized boolean onSceneTouchEvent(MotionEvent e) {
		boolean consumed = super.onSceneTouchEvent(e);

		if (!consumed && e.getActionMasked() == MotionEvent.ACTION_UP && Engine.viewport != null && grid != null) {
			Point p = Engine.viewport.getPoint(e);

			if (!PirateChest.onClick(e) && !OrderManager.onClick(e) && !Vehicle.checkClicked(p.x, p.y)) {
				// The object on the tapped tile goes first; icons and tall images reach above it.
				Buildable tapped = grid.getClickedObject(p);
				if (tapped == null || !tapped.checkClick(p.x, p.y)) {
					for (Buildable unit : GameState.getUnits()) {
						if (unit.checkClick(p.x, p.y))
							break;
					}
				}
			}
		}

		return consumed;
	}

	@Override
	public void startUp() {
		initGameState();

		// Sprites take their layer when first shown, so the layers come before any sprite. The
		// index is the draw order: background, everything else, then Santa, clouds and snow.
		Scene.setLayers(new Layer[] {new Layer("images/background/"), new Layer(""), new Layer("images/flyingSanta"), new Layer("images/cloud"), new Layer("images/snow")});

		Background.create();

		// The 68 by 68 tile diamond is centred in the background. Tiles read the grid through
		// getGrid while addTiles runs, so it is assigned first.
		grid = new Grid(getBackgroundTotalWidth() / 2, (getBackgroundTotalHeight() - 68 * IsometricShape.TILE_HEIGHT) / 2);
		grid.addTiles();

		for (DataCollection.Record record : dcm.getObjects())
			ObjectManager.loadFromDb(record.getData());

		OrderManager.init();

		Tasks.startUp();

		// The account may go to the server, so it signs in on the objects thread.
		addTask(new Runnable() {
			@Override
			public void run() {
				SspAccount.init();
			}
		});
	}

	public static void buildRoads(boolean build) {
		// Cancelling demolishes the new tracks and counts 0.
		RewardManager.roadsBuilt(buildTracks(build));
	}

	public static int getTotalMinutesPlayedStatic() {
		return F.toInt(dcm.getGameStateProperty("totalMinutesPlayed"), 0);
	}

	public static boolean isChristmas() {
		int today = (int) (F.getYYYYMMDD() % 10000);
		int first = integer("CHRISTMAS_FIRSTDAY_MMDD");
		int last = integer("CHRISTMAS_LASTDAY_MMDD");
		// A window such as 1215 to 0106 runs over the new year.
		return first <= last ? today >= first && today <= last : today >= first || today <= last;
	}

	public static void minutePlayedInThisSession() {
		minutesPlayedInThisSession++;
		dcm.setGameStateProperty("totalMinutesPlayed", getTotalMinutesPlayedStatic() + 1);
		RewardManager.minutePlayed();
	}

	public static void buildingConstructed(String key) {
		sendAnalyticsEvent("Building", "Constructed", key, 1);
	}

	public static void buildingDestroyed(String key) {
		sendAnalyticsEvent("Building", "Destroyed", key, 1);
	}

	public static void buildingUpgraded(String key) {
		sendAnalyticsEvent("Building", "Upgraded", key, 1);
	}

	public static void buttonClicked(String category, String label) {
		sendAnalyticsEvent("UI Event", category, label, 1);
	}

	public static void goldReceivedFromGoldMine(long gold) {
		sendAnalyticsEvent("Gold plus", "Gold mine", "XP Level " + GameState.getLevel(), gold);
	}

	public static void goldReceivedFromReward(String label, long gold) {
		sendAnalyticsEvent("Gold plus", "Reward", label, gold);
	}

	public static void goldReceivedFromTreasureChest(long gold) {
		sendAnalyticsEvent("Gold plus", "Treasure chest", "XP Level " + GameState.getLevel(), gold);
	}

	public static void goldReceivedFromUplevelling(long gold) {
		sendAnalyticsEvent("Gold plus", "Level up", "XP Level " + GameState.getLevel(), gold);
	}

	public static void goldSpentOnConstruction(String key, long gold) {
		sendAnalyticsEvent("Gold minus", "Construction", key, gold);
	}

	public static void goldSpentOnExpansion(int expansionsExecuted, long gold) {
		sendAnalyticsEvent("Gold minus", "Expansion", "Expansion " + expansionsExecuted, gold);
	}

	public static void goldSpentOnNewOrderHouse(int maxOrders, long gold) {
		sendAnalyticsEvent("Gold minus", "Order house", "Order houses " + maxOrders, gold);
	}

	public static void goldSpentOnOrderCompletion(String currency, long gold) {
		sendAnalyticsEvent("Gold minus", "Order completion", currency, gold);
	}

	public static void goldSpentOnOrderRefreshUpspeed(String currency, long gold) {
		sendAnalyticsEvent("Gold minus", "Order refresh speed-up", currency, gold);
	}

	public static void goldSpentOnUpspeedingAnUpgrade(String key, long gold) {
		sendAnalyticsEvent("Gold minus", "Upgrade speed-up", key, gold);
	}

	public static void goldSpentOnUpspeedingConstruction(String key, long gold) {
		sendAnalyticsEvent("Gold minus", "Construction speed-up", key, gold);
	}

	public static void goldSpentOnUpspeedingDestroy(String key, long gold) {
		sendAnalyticsEvent("Gold minus", "Demolition speed-up", key, gold);
	}

	/**
	 * A level-up allows the rate-game prompt again; RateGame.check keeps its own gates (level 10,
	 * a minute played, once a session and 14 days).
	 */
	public static void levelUp(int levelId) {
		sendAnalyticsEvent("Level up", "Level " + levelId, "Minutes played", getTotalMinutesPlayedStatic());
		RateGame.allow();
	}

	public static void rewardCollected(String key, int level) {
		sendAnalyticsEvent("Reward", key, "Level " + level, 1);
	}

	@Override
	public void addCash(long amount) {
		GameState.addCash(amount);
	}

	/**
	 * Every caller shows its own window, so show adds nothing here.
	 */
	@Override
	public void addCash(long amount, boolean show) {
		addCash(amount);
	}

	@Override
	public void addDiamonds(long amount) {
		GameState.addDiamonds(amount);
	}

	@Override
	public void addDiamonds(long amount, boolean show) {
		addDiamonds(amount);
	}

	@Override
	public void addGold(long amount) {
		GameState.addGold(amount);
	}

	@Override
	public void addGold(long amount, boolean show) {
		addGold(amount);
	}

	/**
	 * Video credits are paid in gold.
	 */
	@Override
	public void addSSAVideoCredits(long amount) {
		addGold(amount);
	}

	@Override
	public void addTask(Runnable runnable) {
		Tasks.add(runnable);
	}

	@Override
	public void addUnit(Buildable unit) {
		GameState.addUnit(unit);
	}

	@Override
	public void addXP(long amount) {
		GameState.addXP(amount);
	}

	@Override
	public void clearQuests() {
		Quests.clear();
	}

	@Override
	public int countFacilities(String key) {
		return GameState.countFacilities(key);
	}

	@Override
	public long getAmountCash() {
		return GameState.getAmountCash();
	}

	@Override
	public long getAmountCashInStartersPack() {
		return STARTERS_PACK_CASH;
	}

	@Override
	public long getAmountDiamonds() {
		return GameState.getAmountDiamonds();
	}

	@Override
	public long getAmountDiamondsInStartersPack() {
		return STARTERS_PACK_DIAMONDS;
	}

	@Override
	public long getAmountGold() {
		return GameState.getAmountGold();
	}

	@Override
	public long getAmountGoldInStartersPack() {
		return STARTERS_PACK_GOLD;
	}

	@Override
	public long getAmountXP() {
		return GameState.getAmountXP();
	}

	@Override
	public AssetManager getAssetManager() {
		return getAssets();
	}

	/**
	 * Only the default (English) texts ship.
	 */
	@Override
	public String[] getAvailableLanguages() {
		return new String[] {"en"};
	}

	@Override
	public int getCloudAmount() {
		return CLOUD_AMOUNT;
	}

	@Override
	public Buildable getDraggingObject() {
		return GameState.getDraggingObject();
	}

	@Override
	public ArrayList<Buildable> getDraggingObjects() {
		return GameState.getDraggingObjects();
	}

	@Override
	public HashMap<String, String> getGameStateAsHashMap() {
		return GameState.toHashMap();
	}

	@Override
	public Grid getGrid() {
		return grid;
	}

	@Override
	public int[][] getGridTileTypes() {
		if (gridTileTypes == null) {
			gridTileTypes = new int[grid.getTileCountY()][grid.getTileCountX()];
			for (int y = 0; y < gridTileTypes.length; y++)
				for (int x = 0; x < gridTileTypes[y].length; x++)
					gridTileTypes[y][x] = Math.min(3, Math.min(x, y) / 2);
		}
		return gridTileTypes;
	}

	@Override
	public int getMinutesPlayedInThisSession() {
		return minutesPlayedInThisSession;
	}

	@Override
	public String getObjectProperty(String objectKey, String propertyName) {
		return ObjectDefinition.getProperty(objectKey, propertyName);
	}

	@Override
	public Constants.TileType getTileTypeOfDraggedBuilding() {
		return tileTypeOfDraggedBuilding;
	}

	@Override
	public long getTotalMinutesPlayed() {
		return getTotalMinutesPlayedStatic();
	}

	@Override
	public Integer getUserId_2() {
		return GameState.getUserId();
	}

	@Override
	public String getUserKey() {
		return GameState.getUserKey();
	}

	@Override
	public int getUserLevel() {
		return GameState.getLevel();
	}

	@Override
	public ArrayList<Buildable> getUnits() {
		return GameState.getUnits();
	}

	@Override
	public void initGameState() {
		GameState.init();
	}

	@Override
	public boolean isPlayerMaxedOut() {
		return LevelDefinition.isMaxedOut();
	}

	@Override
	public boolean isTutorialFinished() {
		return Tutorial.isFinished();
	}

	/**
	 * No interstitials during the tutorial.
	 */
	@Override
	public boolean mayShowInterstital() {
		return Tutorial.isFinished();
	}

	@Override
	public boolean objectExists(String key) {
		return ObjectManager.exists(key);
	}

	/**
	 * The HUD shows the video button; before loading completes there is no HUD to update.
	 */
	@Override
	public void onVideoAvailabilityChanged() {
		if (isLoadingCompleted())
			hud.update();
	}

	@Override
	public void playApplauseSound() {
		Sfx.applause();
	}

	/**
	 * The island score ranks the player, the level breaks ties.
	 */
	@Override
	public void postScoreToGameLeaderboard() {
		SspGameLeaderboard.postScore(LEADERBOARD_SIGNATURE_KEY, F.toInt(GameState.toHashMap().get("islandscore"), 0), GameState.getLevel());
	}

	@Override
	public void quit() {
		Tasks.quit();
		Tasks.gamePaused();
	}

	@Override
	public void releaseDraggedObjects() {
		GameState.releaseDraggedObjects();
	}

	@Override
	public void removeUnit(Buildable unit) {
		GameState.removeUnit(unit);
	}

	/**
	 * The engine calls this before the first measure has made the viewport.
	 */
	@Override
	public void resetViewport() {
		if (Engine.viewport != null)
			Engine.viewport.centerCamera();
	}

	@Override
	public void runThreadedTask() {
		Tasks.runThreadedTask();
	}

	@Override
	public void setTileTypeOfDraggedBuilding(Constants.TileType tileType) {
		tileTypeOfDraggedBuilding = tileType;
	}

	@Override
	public void substractCash(long amount) {
		GameState.substractCash(amount);
	}

	@Override
	public void substractDiamonds(long amount) {
		GameState.substractDiamonds(amount);
	}

	@Override
	public void substractGold(long amount) {
		GameState.substractGold(amount);
	}

	@Override
	public void videoAdWatched() {
		RewardManager.videoAdWatched();
		UserStats.videoWatched();
	}

}
