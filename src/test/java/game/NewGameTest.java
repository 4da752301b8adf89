package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.soldarix.cigbasis.R;

import data.DataCollection;

import gui.Dialog;
import gui.Settings;

import java.util.ArrayList;

import managers.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/**
 * Settings, New game asks first: Cancel keeps the city, OK closes the windows, empties every
 * table of the game and quits it, so that the next launch seeds a new city.
 */
@RunWith(RobolectricTestRunner.class)
public class NewGameTest {
	@Test
	public void newGameAsksThenEmptiesTheTablesAndQuits() throws Exception {
		Player.start();
		Player.waitFor(() -> Player.shown(R.id.tutorial_button) != null, 60000);
		Player.shown(R.id.tutorial_button).performClick();
		Player.click(R.id.button_settings);
		Player.waitFor(Settings::isOpen, 60000);

		int objects = rows("objects");
		int properties = rows("gamestate");
		assertTrue(objects > 0);
		Player.click(R.id.button_newgame);
		Player.waitFor(Dialog::isOpen, 60000);
		Player.shown(R.id.dialog_cancel).performClick();
		assertFalse(Dialog.isOpen());
		assertEquals(objects, rows("objects"));
		assertTrue(rows("gamestate") >= properties);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		Player.click(R.id.button_newgame);
		Player.waitFor(Dialog::isOpen, 60000);
		// The process ends with OK; the game's threads, which go on here, may write nothing
		// meanwhile.
		writingHeld(DataCollection.getAll(), 0, () -> {
			Player.shown(R.id.dialog_ok).performClick();
			assertFalse(WindowManager.isAnyWindowVisible());
			for (String table : Player.rows("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')"))
				assertEquals(table, 0, rows(table));
		});
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * Runs the step while holding each collection's lock, the one that its writes take.
	 */
	private static void writingHeld(ArrayList<DataCollection> collections, int from, Runnable step) {
		if (from == collections.size())
			step.run();
		else
			synchronized (collections.get(from)) {
				writingHeld(collections, from + 1, step);
			}
	}

	private static int rows(String table) {
		return Integer.parseInt(Player.saved("SELECT COUNT(*) FROM " + table));
	}
}
