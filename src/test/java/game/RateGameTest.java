package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.soldarix.cigbasis.R;

import definitions.LevelDefinition;

import gui.RateGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * After a level-up from level 10 on and a minute of play, the game asks whether the player likes
 * it; "yes" leads to the game's store page. A level-up below level 10 does not ask.
 */
@RunWith(RobolectricTestRunner.class)
public class RateGameTest {
	@Test
	public void levelUpFromTenAsksToRate() throws Exception {
		// The game's servers answer at once; the prompt itself needs none.
		Player.startServer();
		Player.start();
		Player.skipTutorial();
		Game.minutePlayedInThisSession();

		Player.gainXP(LevelDefinition.getXpNeededForLevel(2) - GameState.getAmountXP());
		assertEquals(2, GameState.getLevel());
		Player.idle(5000);
		assertFalse(RateGame.isOpen());

		Player.gainXP(LevelDefinition.getXpNeededForLevel(10) - GameState.getAmountXP());
		assertEquals(10, GameState.getLevel());
		Player.waitFor(() -> RateGame.isOpen(), 60000);
		Player.click(R.id.ok);
		Player.click(R.id.ok);
		Intent store = shadowOf(Player.game.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.soldarix.cigbasis", store.getDataString());
	}
}
