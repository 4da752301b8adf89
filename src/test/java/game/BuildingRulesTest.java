/*
 * Starts a game past the tutorial and places a finished church and one still under construction
 * (state 2) beside the port, the first unit. Each step opens a building's window by a tap and
 * picks an option, then checks that state, grid position, saved warehouse rows and saved spent
 * totals did not change. Spending is read through Buildings.spent, since reward popups can raise
 * balances meanwhile. Cash and gold are zeroed just before the steps that need them, and the
 * upgrade level is raised only after the cash shortfall has been checked.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.soldarix.cigbasis.R;

import engine.GameActivity;

import gui.Dialog;
import gui.GoToBank;

import managers.DataManager;

import objects.StaticUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Building rules: the port can't be demolished, stored or moved; a cancelled move puts the building
 * back; a full warehouse refuses; an upgrade past the top level is refused; a shortfall for an
 * upgrade or a speed-up opens the bank and charges nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildingRulesTest {
	@Test
	public void refusedBuildingActionsChangeNothing() {
		Player.start();
		Player.skipTutorial();
		Player.gainXP(50);
		StaticUnit port = (StaticUnit) GameState.getUnits().get(0);
		StaticUnit church = Player.place("church", 12, 12, 3);
		StaticUnit building = Player.place("church", 15, 12, 2);

		// Three of the port's window options are clicked in turn; none may open a confirm dialog
		// or move it off tile (10,4).
		Player.tap(port);
		Player.click(R.id.option4);
		Player.click(R.id.option3);
		Player.click(R.id.option2);
		assertFalse(Dialog.isOpen());
		assertEquals(3, port.getState());
		assertSame(port, Game.grid.getTile(10, 4).getObject());

		Player.tap(church);
		Player.click(R.id.option2);
		// The drag moves the church's origin from (12,12) to (16,16); Cancel goes through
		// Buildings.hud because popups block HUD clicks.
		Player.drag(12, 12, 16, 16);
		Buildings.hud(R.id.button_cancel);
		assertEquals(3, church.getState());
		assertEquals(12, church.getGridX());
		// The church spans tile (13,13) as well as its origin, so that tile must hold it again.
		assertSame(church, Game.grid.getTile(13, 13).getObject());
		assertNull(Game.grid.getTile(16, 16).getObject());

		((DataManager) GameActivity.dcm).putInWarehouse(church);
		((DataManager) GameActivity.dcm).putInWarehouse(church);
		// The warehouse now holds two saved rows, so this store is refused and the saved count
		// stays 2.
		Player.tap(church);
		Player.click(R.id.option3);
		Player.click(R.id.dialog_ok);
		assertEquals(Player.game.getString(R.string.warehouse_is_full), Player.text(R.id.errormessage));
		assertTrue(GameState.getUnits().contains(church));
		assertEquals("2", Player.saved("SELECT count(*) FROM warehouse"));

		// The spent total is read after cash is emptied, so any charge from the upgrade attempt
		// would raise it.
		GameState.substractCash(GameState.getAmountCash());
		long cashSpent = Buildings.spent("cash");
		Player.tap(church);
		Player.click(R.id.option1);
		assertTrue(GoToBank.isOpen());
		assertEquals(3, church.getState());
		assertEquals(cashSpent, Buildings.spent("cash"));

		// At level 10 the upgrade option shows the maximum-level error instead of a charge.
		church.setCurrentUpgradeLevel(10);
		Player.tap(church);
		Player.click(R.id.option1);
		assertEquals(Player.game.getString(R.string.object_upgraded_to_maximum_level), Player.text(R.id.errormessage));

		GameState.substractGold(GameState.getAmountGold());
		long goldSpent = Buildings.spent("gold");
		// Tapping the building under construction shows the gold speed-up button in place of the
		// options.
		Player.tap(building);
		Player.click(R.id.button_speedup_gold);
		assertTrue(GoToBank.isOpen());
		assertEquals(2, building.getState());
		assertEquals(goldSpent, Buildings.spent("gold"));
	}
}
