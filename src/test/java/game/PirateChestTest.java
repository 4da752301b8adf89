package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import common.F;

import engine.GameActivity;

import gui.MoneyReceived;

import objects.PirateChest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The pirate chest that came while the game was closed shows on the sea; a tap on it pays
 * level 1's treasure in cash, and the next chest is due four hours later.
 */
@RunWith(RobolectricTestRunner.class)
public class PirateChestTest {
	@Test
	public void tapOnTheChestPaysItsTreasure() {
		Player.start(null, () -> Player.save("tutorialReady 1 nextPirateChestTimeStamp 20000101000000 pirateChests.level 3"));
		long cash = GameState.getAmountCash(), gold = GameState.getAmountGold();
		int x = GameActivity.getBackgroundTotalWidth() - 900 + 10, y = 250 + 10;

		// The chest shows on the game's second look for it.
		Player.waitFor(() -> {
			Player.tapAt(x, y);
			return MoneyReceived.isOpen();
		}, 60000);
		assertTrue(GameState.getAmountCash() >= cash + 2000 && GameState.getAmountCash() <= cash + 12500);
		assertEquals(gold, GameState.getAmountGold());
		long next = Long.parseLong(GameActivity.dcm.getGameStateProperty("nextPirateChestTimeStamp"));
		assertEquals(4 * 60 * 60, F.getSecondsDiff(F.getYYYYMMDDHHSS(), next), 2);
		assertTrue(!PirateChest.isAvailable());
	}
}
