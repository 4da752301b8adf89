package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldarix.cigbasis.R;

import definitions.ExpansionDefinition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Expansion rules: an expansion below its level is refused, so is one bought before the one ahead of
 * it, and a shortfall opens the bank asking for the missing gold; with the gold the first
 * expansion is bought for gold.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpansionRulesTest {
	@Test
	public void expansionsAreBoughtInOrderFromTheirLevel() {
		Player.start();
		Player.skipTutorial();
		Buildings.hud(R.id.button_build);
		if (Player.shown(R.id.option6) == null)
			Player.click(R.id.button_back);
		Player.click(R.id.option6);

		Player.clickCell(R.id.grid, 1);
		assertEquals(Player.game.getString(R.string.expansion_is_locked), Player.text(R.id.errormessage));
		Player.click(R.id.close_error);

		GameState.addXP(500);
		Player.clickCell(R.id.grid, 2);
		assertEquals(Player.game.getString(R.string.expansion_buy_other_first), Player.text(R.id.errormessage));
		Player.click(R.id.close_error);

		GameState.substractGold(GameState.getAmountGold() - 5);
		long spent = Buildings.spent("gold");
		Player.clickCell(R.id.grid, 0);
		assertEquals(Player.game.getString(R.string.you_need_more_gold, "10"), Player.text(R.id.text));
		Player.click(R.id.button_cancel);
		assertEquals(0, ExpansionDefinition.expansionsExecuted());

		GameState.addGold(20);
		Player.clickCell(R.id.grid, 0);
		Player.click(R.id.dialog_ok);
		assertEquals(1, ExpansionDefinition.expansionsExecuted());
		assertEquals(spent + 15, Buildings.spent("gold"));
		assertTrue(GameState.getAmountGold() < 25);
	}
}
