package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.soldarix.cigbasis.R;

import game.Player;

import gui.Settings;

import managers.WindowManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/**
 * Leaving the game closes its windows, stores the time of exit and stops its loops; coming
 * back runs the game again with one scene loop and one objects loop, however often and quickly it
 * is left;
 * Back closes an open window first and quits the game when none is open.
 */
@RunWith(RobolectricTestRunner.class)
public class PauseResumeTest {
	@Test
	public void leavingAndComingBackKeepsOneLoopEachAndBackQuits() throws Exception {
		Player.start();
		Player.waitFor(() -> Player.view(R.id.tutorial_button) != null && Player.view(R.id.tutorial_button).isShown(), 10000);
		Player.click(R.id.tutorial_button);
		assertEquals(2, loops());
		assertNull(SSActivity.dcm.getGameStateProperty("datetimeOfLastExit"));

		for (int i = 0; i < 3; i++) {
			Player.click(R.id.button_settings);
			Player.waitFor(Settings::isOpen, 5000);
			Player.controller.userLeaving().windowFocusChanged(false).pause().stop();
			assertFalse(WindowManager.isAnyWindowVisible());
			assertNotNull(SSActivity.dcm.getGameStateProperty("datetimeOfLastExit"));
			Player.waitFor(() -> loops() <= 1, 5000);

			Player.controller.restart().start().resume().windowFocusChanged(true);
			long clock = SSActivity.getTimePassedMillis();
			Player.waitFor(() -> SSActivity.getTimePassedMillis() > clock && SSActivity.hud.isVisible(), 10000);
			Player.idle(500);
			assertEquals(2, loops());
		}
		// Quick pauses and resumes, each while the objects loop still runs a game tick.
		for (int i = 0; i < 5; i++) {
			AtomicBoolean ticking = new AtomicBoolean(), resumed = new AtomicBoolean();
			Player.game.addTask(() -> {
				ticking.set(true);
				while (!resumed.get())
					Thread.onSpinWait();
			});
			Player.waitFor(ticking::get, 5000);
			Player.controller.pause().resume();
			resumed.set(true);
		}
		Player.idle(1000);
		assertEquals(2, loops());

		Player.click(R.id.button_settings);
		Player.waitFor(Settings::isOpen, 5000);
		Player.game.onBackPressed();
		assertFalse(Settings.isOpen());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		Player.game.onBackPressed();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * The game's scene and objects loops still running.
	 */
	private static int loops() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof SSActivity.SimpleThread && t.isAlive())
				n++;
		return n;
	}
}
