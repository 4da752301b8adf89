package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldarix.cigbasis.R;

import definitions.ExpansionDefinition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shop's expansions tab sells the first land expansion for cash once its level is
 * reached: two more rows of tiles on each side are unlocked, the cash is paid and the count saved.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpansionBuyTest {
	@Test
	public void boughtExpansionUnlocksTiles() {
		Player.start();
		Player.skipTutorial();
		Player.gainXP(150);
		long spent = Buildings.spent("cash");
		long cash = GameState.getAmountCash();
		assertFalse(Game.grid.getTile(22, 22).isUnlocked());

		Buildings.hud(R.id.button_build);
		if (Player.shown(R.id.option6) == null)
			Player.click(R.id.button_back);
		Player.click(R.id.option6);
		Player.clickCell(R.id.grid, 1);
		Player.click(R.id.dialog_ok);

		assertEquals(1, ExpansionDefinition.expansionsExecuted());
		assertTrue(Game.grid.getTile(23, 23).isUnlocked());
		assertFalse(Game.grid.getTile(24, 23).isUnlocked());
		assertEquals(spent + 50000, Buildings.spent("cash"));
		assertTrue(GameState.getAmountCash() < cash);
		assertEquals("1", Player.saved("SELECT value FROM gamestate WHERE property = ?", "expansionsExecuted"));
	}
}
