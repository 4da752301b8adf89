package game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.soldarix.cigbasis.R;

import engine.Engine;
import engine.GameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
		controller = Robolectric.buildActivity(Game.class).setup();
		controller.windowFocusChanged(true);
		game = controller.get();
		View play = game.findViewById(R.id.play);
		waitFor(() -> play.getVisibility() == View.VISIBLE, 30000);
		play.performClick();
		waitFor(() -> Game.isLoadingCompleted() && SSActivity_hudVisible(), 30000);
		return game;
	}

	private static boolean SSActivity_hudVisible() {
		return Game.hud.isVisible();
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
	 * Clicks a view and lets the game react.
	 */
	public static void click(int id) {
		View v = view(id);
		assertTrue("not shown: " + game.getResources().getResourceEntryName(id), v != null && v.isShown());
		v.performClick();
		idle(300);
	}

	/**
	 * Taps the map at a point of the scene (the coordinates sprites and tiles use).
	 */
	public static void tapScene(int x, int y) {
		float sx = (x + Engine.viewport.x) * (float) GameActivity.mSurfaceView.getWidth() / Engine.viewport.width;
		float sy = (y + Engine.viewport.y) * (float) GameActivity.mSurfaceView.getHeight() / Engine.viewport.height;
		touch(MotionEvent.ACTION_DOWN, sx, sy);
		touch(MotionEvent.ACTION_UP, sx, sy);
		idle(300);
	}

	private static void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		game.dispatchTouchEvent(e);
		e.recycle();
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
}
