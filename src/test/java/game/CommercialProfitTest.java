package game;

import static org.junit.Assert.assertEquals;

import gui.Building;

import objects.Commercial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A tap on a commercial building's profit icon collects its profit once: the bank, fully
 * staffed, pays its cash, its gold profit and its XP; a second tap opens the building window.
 */
@RunWith(RobolectricTestRunner.class)
public class CommercialProfitTest {
	@Test
	public void tapOnProfitIconCollectsOnce() {
		// The profit fell due while the game was closed; the achievements it counts were earned.
		Player.start(null, () -> Player.save("tutorialReady 1 population.level 3 employees.level 3 profitCollected.level 3 totalProfit.level 3",
				"road gridX 11 gridY 8",
				"bank gridX 12 gridY 8 currentEmployees 170 profitTimeStamp 20000101000000"));
		Commercial bank = (Commercial) Game.grid.getTile(12, 8).getObject();
		Player.waitFor(() -> "images/icon_gold.png".equals(bank.getIcon().getImagePath()), 60000);
		long cash = GameState.getAmountCash(), gold = GameState.getAmountGold(), xp = GameState.getAmountXP();

		Player.tapIcon(bank);
		Player.waitFor(() -> GameState.getAmountCash() > cash, 60000);
		assertEquals(cash + 475, GameState.getAmountCash());
		assertEquals(gold + 1, GameState.getAmountGold());
		assertEquals(xp + 5, GameState.getAmountXP());

		Player.tapIcon(bank);
		Player.waitFor(Building::isOpen, 60000);
		assertEquals(cash + 475, GameState.getAmountCash());
	}
}
