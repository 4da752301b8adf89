package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.soldarix.cigbasis.R;

import definitions.LevelDefinition;

import gui.LevelUp;
import gui.MaxedOut;
import gui.Tutorial;

import java.lang.reflect.Field;

import managers.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Gaining XP opens the level-up window, which pays the level's cash and gold; crossing two
 * levels shows both; at the top level the XP stops and the maxed-out window follows, once an hour.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelUpTest {
	@Test
	public void xpGainLevelsUpAndTheTopLevelShowsMaxedOut() throws Exception {
		Player.start();
		Player.waitFor(Tutorial::isOpen, 60000);
		Player.click(R.id.tutorial_button);

		long cash = GameState.getAmountCash();
		long gold = GameState.getAmountGold();
		GameState.addXP(LevelDefinition.getXpNeededForLevel(2));
		Player.waitFor(LevelUp::isOpen, 60000);
		assertEquals(Player.game.getString(R.string.you_have_reached_level, 2), Player.text(R.id.level));
		assertEquals(cash + new LevelDefinition(2).getCash(), GameState.getAmountCash());
		assertEquals(gold + new LevelDefinition(2).getGold(), GameState.getAmountGold());
		closeLevelUp();

		// From level 2 to 4 at once: one window for each level.
		cash = GameState.getAmountCash();
		GameState.addXP(LevelDefinition.getXpNeededForLevel(4) - GameState.getAmountXP());
		Player.waitFor(LevelUp::isOpen, 60000);
		assertEquals(Player.game.getString(R.string.you_have_reached_level, 3), Player.text(R.id.level));
		closeLevelUp();
		Player.waitFor(LevelUp::isOpen, 60000);
		assertEquals(Player.game.getString(R.string.you_have_reached_level, 4), Player.text(R.id.level));
		assertEquals(cash + new LevelDefinition(3).getCash() + new LevelDefinition(4).getCash(), GameState.getAmountCash());
		closeLevelUp();

		// Hours later, one level below the top: the last level caps the XP and ends in maxed out.
		Field xp = GameState.class.getDeclaredField("xp");
		xp.setAccessible(true);
		xp.setLong(null, LevelDefinition.getXpNeededForLevel(49));
		GameState.addXP(LevelDefinition.getMaxXP());
		assertEquals(LevelDefinition.getMaxXP(), GameState.getAmountXP());
		Player.waitFor(LevelUp::isOpen, 60000);
		assertEquals(Player.game.getString(R.string.you_have_reached_level, 50), Player.text(R.id.level));
		closeLevelUp();
		Player.waitFor(MaxedOut::isOpen, 60000);
		Player.click(R.id.button_premium);
		assertTrue(shadowOf(Player.game).getNextStartedActivity().getDataString()
				.startsWith("http://market.android.com/details?id=" + Game.getAppId() + "premium"));
		Player.click(R.id.close);
		assertFalse(MaxedOut.isOpen());

		// Within the hour a new check does not show it again.
		WindowManager.closeAll();
		MaxedOut.recheck();
		assertFalse(MaxedOut.check());
	}

	private static void closeLevelUp() {
		Player.idle(1300);
		Player.click(R.id.close_message);
		assertFalse(LevelUp.isOpen());
	}
}
