/*
 * Places three churches in construction, upgrade and demolition states (2, 4 and 5). Each is
 * tapped to open its window, and the matching speed-up button is clicked. Gold, cash and the
 * Buildings cash-spent counter are read before each step, which shows which currency was charged
 * and which was left alone.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soldarix.cigbasis.R;

import objects.StaticUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The building window's speed-up buttons finish a construction for gold, an upgrade for cash
 * and a demolition for gold at once, charge the price and save the result.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedUpTest {
	@Test
	public void speedUpsFinishAtOnceForTheirPrice() {
		Player.start();
		Player.skipTutorial();
		StaticUnit building = Player.place("church", 12, 12, 2);
		StaticUnit upgrading = Player.place("church", 15, 12, 4);
		StaticUnit demolishing = Player.place("church", 18, 12, 5);

		long gold = GameState.getAmountGold();
		long cashSpent = Buildings.spent("cash");
		Player.tap(building);
		Player.click(R.id.button_speedup_gold);
		assertEquals(3, building.getState());
		assertEquals("3", Player.saved("SELECT state FROM objects WHERE id = ?", "" + building.getId()));
		assertTrue(GameState.getAmountGold() < gold);
		// The gold speed-up leaves the cash-spent counter where it was.
		assertEquals(cashSpent, Buildings.spent("cash"));

		gold = GameState.getAmountGold();
		long cash = GameState.getAmountCash();
		Player.tap(upgrading);
		Player.click(R.id.button_speedup_cash);
		assertEquals(1, upgrading.getCurrentUpgradeLevel());
		// The query also requires state 3, so the saved row shows that the upgrade has ended as
		// well.
		assertEquals("1", Player.saved("SELECT currentLevel FROM objects WHERE id = ? AND state = 3", "" + upgrading.getId()));
		assertTrue(Buildings.spent("cash") >= cashSpent + 500);
		assertTrue(GameState.getAmountCash() < cash);
		assertEquals(gold, GameState.getAmountGold());

		Player.tap(demolishing);
		Player.click(R.id.button_speedup_gold);
		assertFalse(GameState.getUnits().contains(demolishing));
		// A null result means the demolished building's row was deleted.
		assertNull(Player.saved("SELECT id FROM objects WHERE id = ?", "" + demolishing.getId()));
		assertTrue(GameState.getAmountGold() < gold);
	}
}
