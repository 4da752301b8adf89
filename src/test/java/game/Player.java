package game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.soldarix.cigbasis.R;

import data.Database;

import definitions.ObjectDefinition;

import engine.Engine;
import engine.GameActivity;
import engine.Tile;

import gui.LevelUp;
import gui.OrderPopup;
import gui.Tutorial;

import interfaces.Buildable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import managers.ApiManager;
import managers.ObjectManager;
import managers.WindowManager;

import objects.Icon;
import objects.StaticUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ssp.SspAccount;

/**
 * Plays the game in the tests as a player does: starts game.Game, waits while the game's own
 * threads and the main looper run, clicks views and taps the map. Each test class runs in a JVM
 * of its own (surefire), because the game keeps its state in statics.
 */
public class Player {

	public static ActivityController<Game> controller;
	public static Game game;

	/**
	 * Starts the stand-in game server and points the game's server URLs at it; call before start.
	 */
	public static String startServer() throws Exception {
		String url = server.GameServer.start();
		System.setProperty("cigbasis.server", url);
		return url;
	}

	/**
	 * Launches the game, waits for the loading screen's Play button, clicks it and waits for the HUD.
	 */
	public static Game start() {
		return start(null, null);
	}

	/**
	 * Starts the game as start() does, launched through the intent (null: the launcher's); the hook
	 * (or null) runs before the loading, a second after the launch, reads the database.
	 */
	public static Game start(Intent intent, Runnable beforeLoading) {
		View play = launch(intent, beforeLoading);
		// A player takes a moment to click, and the game's first second-tick shows the HUD before
		// the tutorial's first step covers it.
		idle(1000);
		play.performClick();
		waitFor(() -> Game.isLoadingCompleted() && Game.hud.isVisible(), 120000);
		return game;
	}

	/**
	 * Launches the game as start does and waits for the loading screen's Play button, which it
	 * returns unclicked.
	 */
	public static View launch(Intent intent, Runnable beforeLoading) {
		controller = Robolectric.buildActivity(Game.class, intent).setup();
		controller.windowFocusChanged(true);
		game = controller.get();
		if (beforeLoading != null)
			beforeLoading.run();
		View play = view(R.id.play);
		waitFor(play::isShown, 120000);
		return play;
	}

	/**
	 * Stores the game an earlier session left, in start's hook: game-state properties as "name
	 * value" pairs, then one building a string of its row's "field value" pairs, under the ids 1,
	 * 2, ... as a finished, unmirrored level-0 building unless it says otherwise.
	 */
	public static void save(String state, String... buildings) {
		String[] s = state.split(" ");
		for (int i = 0; i < s.length; i += 2)
			Game.dcm.setGameStateProperty(s[i], s[i + 1]);
		for (int b = 0; b < buildings.length; b++) {
			String[] f = ("id " + (b + 1) + " state 3 currentLevel 0 mirrored 0 key " + buildings[b]).split(" ");
			HashMap<String, String> row = new HashMap<String, String>();
			for (int i = 0; i < f.length; i += 2)
				row.put(f[i], f[i + 1]);
			Game.dcm.saveObject(f[1], row);
		}
	}

	/**
	 * Buildings for save: the given number of roads, in rows of fifteen from tile (6, 16).
	 */
	public static String[] roads(int count) {
		String[] roads = new String[count];
		for (int i = 0; i < count; i++)
			roads[i] = "road gridX " + (6 + i % 15) + " gridY " + (16 + i / 15);
		return roads;
	}

	/**
	 * Waits for the tutorial's first step, then finishes the tutorial as a player who quit it: its
	 * window closed and the HUD refreshed.
	 */
	public static void skipTutorial() {
		waitFor(Tutorial::isOpen, 60000);
		Tutorial.quit();
		WindowManager.closeAll();
		idle(1500);
	}

	/**
	 * Registers with the game API on the objects thread, as the 30-s check does, which also signs the
	 * install in as an SSP guest.
	 */
	public static void register() {
		game.addTask(() -> ApiManager.check(game));
		waitFor(() -> SspAccount.instance != null && SspAccount.instance.getAccessToken() != null && !SspAccount.instance.getAccessToken().equals(""), 60000);
	}

	/**
	 * Posts the body to the URL, as another player's install does, and returns the answer.
	 */
	public static String post(String url, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/**
	 * Runs the main looper and lets the game's threads work until the condition holds; fails after
	 * the timeout.
	 */
	public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle(100);
		}
	}

	/**
	 * Waits for the condition, closing the popups the game's loop shows meanwhile as a player does:
	 * the game's clock stands still while a window is open.
	 */
	public static void waitClosingPopups(BooleanSupplier condition, long timeoutMillis) {
		waitFor(() -> {
			if (condition.getAsBoolean())
				return true;
			WindowManager.closeAll();
			return false;
		}, timeoutMillis);
	}

	/**
	 * Lets the given time pass, on the main looper and on the clock.
	 */
	public static void idle(long millis) {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static View view(int id) {
		return game.findViewById(id);
	}

	/**
	 * The shown view with this id in the window shown last, or null: window layouts reuse ids
	 * (button_ok, close, option1), and closed windows leave hidden views with the same ids.
	 */
	public static View shown(int id) {
		ArrayList<View> found = new ArrayList<View>();
		collect(game.getWindow().getDecorView(), id, found);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	private static void collect(View v, int id, ArrayList<View> found) {
		if (v.getId() == id && v.isShown())
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), id, found);
	}

	/**
	 * Waits until a view with this id shows and returns the one shown last.
	 */
	private static View top(int id) {
		waitFor(() -> shown(id) != null, 60000);
		return shown(id);
	}

	/**
	 * Clicks the shown view with this id in the window shown last, once it shows, and lets the
	 * game react.
	 */
	public static void click(int id) {
		click(top(id));
	}

	/**
	 * Clicks a shown view and lets the game react.
	 */
	public static void click(View v) {
		assertTrue(v != null && v.isShown());
		v.performClick();
		idle(300);
	}

	/**
	 * The text of the shown view with this id in the window shown last, once it shows.
	 */
	public static String text(int id) {
		return ((TextView) top(id)).getText().toString();
	}

	/**
	 * The cells of the shop's grid, in order.
	 */
	public static ArrayList<View> cells() {
		ArrayList<View> cells = new ArrayList<View>();
		collect(shown(R.id.grid), R.id.building_background, cells);
		return cells;
	}

	/**
	 * The shop cell showing the building's name, or null.
	 */
	public static View cell(String key) {
		for (View cell : cells())
			if (((TextView) cell.findViewById(R.id.building_title)).getText().toString().equals(ObjectDefinition.getProperty(key, "name")))
				return cell;
		return null;
	}

	/**
	 * Taps the cell at the adapter position of a shown grid: the shop's horizontal grid holds its
	 * cells in columns, the warehouse's is a GridView.
	 */
	public static void clickCell(int gridId, int position) {
		View grid = shown(gridId);
		if (grid instanceof AdapterView) {
			AdapterView<?> adapterView = (AdapterView<?>) grid;
			View cell = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
			adapterView.performItemClick(cell, position, adapterView.getItemIdAtPosition(position));
		} else {
			ArrayList<View> cells = new ArrayList<View>();
			ViewGroup columns = (ViewGroup) ((ViewGroup) grid).getChildAt(0);
			for (int c = 0; c < columns.getChildCount(); c++)
				for (int r = 0; r < ((ViewGroup) columns.getChildAt(c)).getChildCount(); r++)
					cells.add(((ViewGroup) columns.getChildAt(c)).getChildAt(r));
			cells.get(position).performClick();
		}
		idle(300);
	}

	/**
	 * Taps the map at a point of the scene (the coordinates sprites and tiles use).
	 */
	public static void tapScene(int x, int y) {
		touchScene(MotionEvent.ACTION_DOWN, x, y);
		touchScene(MotionEvent.ACTION_UP, x, y);
		idle(300);
	}

	private static void touchScene(int action, int x, int y) {
		touch(action, (x + Engine.viewport.x) * (float) GameActivity.mSurfaceView.getWidth() / Engine.viewport.width,
				(y + Engine.viewport.y) * (float) GameActivity.mSurfaceView.getHeight() / Engine.viewport.height);
	}

	/**
	 * Puts a finger on, moves it to or lifts it from a point of the screen.
	 */
	public static void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		game.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Closes the popups that came meanwhile, as a player does, centres the map on a point of the
	 * scene and taps it.
	 */
	public static void tapAt(int x, int y) {
		WindowManager.closeAll();
		Engine.viewport.setCenter(x, y);
		tapScene(x, y);
	}

	/**
	 * Closes the popups that came meanwhile, zooms in on the unit and taps its middle.
	 */
	public static void tap(StaticUnit unit) {
		unit.focus();
		tapAt(unit.getX() + unit.getWidth() / 2, unit.getY() + unit.getHeight() / 2);
	}

	/**
	 * Closes the popups that came meanwhile and taps a building where its icon floats; the game
	 * hit-tests the icon before the image.
	 */
	public static void tapIcon(StaticUnit unit) {
		Icon icon = unit.getIcon();
		tapAt(icon.getX() + icon.getWidth() / 2 + 5, icon.getY() + icon.getHeight() / 2 + 5);
	}

	/**
	 * Taps the order label that stands above a house until its order window opens.
	 */
	public static void openOrder(StaticUnit house) {
		waitFor(() -> {
			tapAt(house.getX() + house.getWidth() / 2, house.getY() - 20);
			return OrderPopup.isOpen();
		}, 60000);
	}

	/**
	 * Closes a popup that came meanwhile and drags a finger over the map from one tile to another,
	 * one tile a move.
	 */
	public static void drag(int fromX, int fromY, int toX, int toY) {
		WindowManager.closeAll();
		touchTile(MotionEvent.ACTION_DOWN, fromX, fromY);
		int x = fromX, y = fromY;
		while (x != toX || y != toY) {
			x += Integer.signum(toX - x);
			y += Integer.signum(toY - y);
			touchTile(MotionEvent.ACTION_MOVE, x, y);
		}
		touchTile(MotionEvent.ACTION_UP, toX, toY);
		idle(300);
	}

	private static void touchTile(int action, int gridX, int gridY) {
		Tile tile = Game.grid.getTile(gridX, gridY);
		touchScene(action, tile.getCenterPixelX(), tile.getCenterPixelY());
	}

	/**
	 * Puts a building in the given state on the map and saves it, as a city restored from its save
	 * holds it; a running construction, upgrade or demolition starts its full time now.
	 */
	public static StaticUnit place(String key, int gridX, int gridY, int state) {
		HashMap<String, String> datum = new HashMap<String, String>();
		datum.put("key", key);
		datum.put("gridX", String.valueOf(gridX));
		datum.put("gridY", String.valueOf(gridY));
		StaticUnit object = ObjectManager.getObject(state, datum);
		ObjectManager.addToGame(object);
		object.saveToDb();
		return object;
	}

	/**
	 * The unit on the map with this id.
	 */
	public static StaticUnit unit(int id) {
		for (Buildable b : GameState.getUnits())
			if (b.getId() == id)
				return (StaticUnit) b;
		throw new AssertionError("no unit " + id);
	}

	/**
	 * Gains XP as from play and waits until the window of each level reached has shown and paid
	 * its reward.
	 */
	public static void gainXP(long xp) {
		int from = GameState.getLevel();
		GameState.addXP(xp);
		for (int level = from; level < GameState.getLevel(); level++) {
			waitClosingPopups(LevelUp::isOpen, 60000);
			WindowManager.closeAll();
		}
	}

	/**
	 * The first column of every row the query gives, read from SQLite itself past the collections'
	 * caches.
	 */
	public static ArrayList<String> rows(String sql, String... args) {
		ArrayList<String> rows = new ArrayList<String>();
		Cursor cursor = Database.instance.getCursor(sql, args);
		while (cursor.moveToNext())
			rows.add(cursor.getString(0));
		cursor.close();
		return rows;
	}

	/**
	 * The first column of the first row the query gives, or null.
	 */
	public static String saved(String sql, String... args) {
		ArrayList<String> rows = rows(sql, args);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * Draws the screen into target/name.png and returns the file.
	 */
	public static File screenshot(String name) throws Exception {
		View root = game.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/" + name + ".png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * Play as the tests alone answer it: the stand-in's unpaid answers until paid is set, then a buy
	 * intent. It keeps the last SKU asked for.
	 */
	static class PlayStore extends IInAppBillingService.Stub {
		boolean paid;
		String sku, payload;
		ArrayList<String> consumed = new ArrayList<String>();

		/**
		 * A new one, bound as the game's billing service.
		 */
		static PlayStore bind() {
			PlayStore play = new PlayStore();
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"), play);
			return play;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
			this.sku = sku;
			if (!paid)
				return super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
			payload = developerPayload;
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", 0);
			result.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
			return result;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			consumed.add(purchaseToken);
			return 0;
		}

		/**
		 * Ends the purchase dialog last opened with the purchase of the SKU: order order1, token
		 * token1.
		 */
		void bought(String sku) {
			Intent result = new Intent();
			result.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + sku + "\",\"orderId\":\"order1\",\"developerPayload\":\"" + payload + "\",\"purchaseToken\":\"token1\"}");
			result.putExtra("INAPP_DATA_SIGNATURE", "signature1");
			shadowOf(game).callOnActivityResult(shadowOf(game).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, result);
		}
	}
}
