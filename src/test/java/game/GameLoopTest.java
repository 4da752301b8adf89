package game;

import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;

import com.soldarix.cigbasis.R;

import common.F;

import definitions.LevelDefinition;

import engine.GameActivity;

import gui.DailyReward;
import gui.LevelUp;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game loop runs queued tasks, holds them while a finger is on the map, refreshes the HUD
 * every second, and shows due popups one at a time in their order: a level-up before the daily
 * reward, which follows once the level-up is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLoopTest {
	@Test
	public void loopRunsTasksRefreshesTheHudAndQueuesPopups() throws Exception {
		Player.start(null, () -> Player.save("tutorialReady 1"));

		AtomicBoolean ran = new AtomicBoolean();
		touch(MotionEvent.ACTION_DOWN);
		Player.idle(400);
		Player.game.addTask(() -> ran.set(true));
		Player.idle(1500);
		assertFalse(ran.get());
		touch(MotionEvent.ACTION_UP);
		Player.waitFor(ran::get, 60000);

		GameState.addCash(1000);
		Player.waitFor(() -> F.numberFormat(401000, true).equals(Player.text(R.id.cash)), 60000);

		GameState.addXP(new LevelDefinition(2).getXP());
		GameActivity.dcm.setGameStateProperty("totalMinutesPlayed", 10);
		Player.waitFor(LevelUp::isOpen, 60000);
		Player.idle(2500);
		assertFalse(DailyReward.isOpen());
		Player.shown(R.id.close_message).performClick();
		Player.waitFor(DailyReward::isOpen, 60000);
		assertFalse(LevelUp.isOpen());
	}

	/**
	 * A finger put on or lifted from the middle of the map.
	 */
	private static void touch(int action) {
		Player.touch(action, GameActivity.mSurfaceView.getWidth() / 2, GameActivity.mSurfaceView.getHeight() / 2);
	}
}
