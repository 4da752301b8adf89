package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldarix.cigbasis.R;

import common.F;

import definitions.ObjectDefinition;

import gui.ConstructionOption;
import gui.GoToBank;
import gui.ShopMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A building the player cannot pay opens the "not enough currency" prompt with the missing
 * amount instead of being bought; its bank button opens the currency shop.
 */
@RunWith(RobolectricTestRunner.class)
public class NotEnoughCurrencyTest {
	@Test
	public void shortfallOpensBankInsteadOfBuying() {
		Player.start();
		Player.skipTutorial();

		Player.click(R.id.button_build);
		// The tutorial's first step has already chosen the houses.
		if (ShopMenu.getActiveType() == ShopMenu.Type.MAIN)
			Player.click(R.id.option2);
		Player.clickCell(R.id.grid, 0);
		String key = ConstructionOption.getActiveKey();
		long cost = F.toLong(ObjectDefinition.getProperty(key, "constructionCash"), 0);
		GameState.substractCash(GameState.getAmountCash() - (cost - 400));
		int units = GameState.getUnits().size();

		Player.click(R.id.button_ok);
		assertTrue(GoToBank.isOpen());
		assertEquals(Player.game.getString(R.string.you_need_more_cash, F.numberFormat(400, false)), Player.text(R.id.text));
		assertEquals(cost - 400, GameState.getAmountCash());
		assertEquals(units, GameState.getUnits().size());

		Player.click(R.id.button_bank);
		assertTrue(ShopMenu.isOpen());
		assertEquals(ShopMenu.Type.SHOP, ShopMenu.getActiveType());
		assertTrue(!GoToBank.isOpen() && !ConstructionOption.isOpen());
	}
}
