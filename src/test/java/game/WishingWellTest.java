package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldarix.cigbasis.R;

import common.Alert;

import engine.GameActivity;

import gui.GoToBank;

import objects.WishingWell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Cash thrown into the wishing well comes back as its wish once the timer runs out; an option
 * used this round stays locked, and gold the player lacks opens the bank.
 */
@RunWith(RobolectricTestRunner.class)
public class WishingWellTest {
	@Test
	public void throwInCashThenCollectTheWish() {
		Player.start(null, () -> Player.save("tutorialReady 1", "wishing_well gridX 12 gridY 8"));
		WishingWell well = (WishingWell) Game.grid.getTile(12, 8).getObject();
		long cash = GameState.getAmountCash(), gold = GameState.getAmountGold();

		Player.tapIcon(well);
		Player.waitFor(gui.WishingWell::isOpen, 60000);
		Player.click(R.id.button_cash_1);
		assertEquals(cash - 11000, GameState.getAmountCash());
		assertTrue(!well.isAvailable());

		// Three hours later the wish is due; a first wish is gold.
		well.setProfitTimer(Alert.setRelativeExpirationSeconds(0));
		Player.waitFor(() -> "images/icon_gift.png".equals(well.getIcon().getImagePath()), 60000);
		long wish = Long.parseLong(GameActivity.dcm.getGameStateProperty("WISHING_WELL_1_goldOutput"));
		Player.tapIcon(well);
		assertEquals(gold + wish, GameState.getAmountGold());
		assertTrue(wish > 0 && well.isAvailable());

		Player.tapIcon(well);
		Player.waitFor(gui.WishingWell::isOpen, 60000);
		Player.click(R.id.button_cash_1);
		assertEquals(cash - 11000, GameState.getAmountCash());
		GameState.substractGold(GameState.getAmountGold() - 1);
		Player.click(R.id.button_gold_1);
		assertTrue(GoToBank.isOpen());
		assertEquals(1, GameState.getAmountGold());
	}
}
