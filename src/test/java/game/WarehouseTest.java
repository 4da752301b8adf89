/*
 * Drives one session: a church at upgrade level 2 is stored, placed back from the first warehouse
 * cell, and then a slot is bought. Each step checks the live game state and the saved objects,
 * warehouse and gamestate rows, so the steps must run in this order.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soldarix.cigbasis.R;

import gui.WareHouse;

import interfaces.Buildable;

import objects.StaticUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The building window's store option moves the building into the warehouse; its cell there
 * places it back on the map with OK; the HUD's warehouse sells one more slot for cash.
 */
@RunWith(RobolectricTestRunner.class)
public class WarehouseTest {
	@Test
	public void storeThenPlaceBackThenEnlarge() {
		Player.start();
		Player.skipTutorial();
		StaticUnit church = Player.place("church", 12, 12, 3);
		// Level 2 lets the stored row and the placed-back row both show that the level was kept,
		// as "church 2".
		church.setCurrentUpgradeLevel(2);
		church.saveToDb();

		Player.tap(church);
		Player.click(R.id.option3);
		Player.click(R.id.dialog_ok);
		assertFalse(GameState.getUnits().contains(church));
		assertNull(Player.saved("SELECT id FROM objects WHERE id = ?", "" + church.getId()));
		assertEquals("church 2", Player.saved("SELECT key || ' ' || currentLevel FROM warehouse"));
		assertTrue(WareHouse.isOpen());

		Player.clickCell(R.id.warehouse_grid, 0);
		Buildable placed = GameState.getDraggingObject();
		assertEquals("church", placed.getKey());
		Buildings.hud(R.id.button_ok);
		assertEquals(3, placed.getState());
		// A null result means the warehouse table has no row left once the church is placed.
		assertNull(Player.saved("SELECT id FROM warehouse"));
		assertEquals("church 2", Player.saved("SELECT key || ' ' || currentLevel FROM objects WHERE id = ? AND state = 3", "" + placed.getId()));

		// Spending is read before the purchase, so 5000 spent before must give 45000 after.
		long spent = Buildings.spent("cash");
		Buildings.hud(R.id.button_store);
		Player.clickCell(R.id.warehouse_grid, 2);
		Player.click(R.id.dialog_ok);
		assertEquals(3, WareHouse.getSize());
		assertEquals("3", Player.saved("SELECT value FROM gamestate WHERE property = ?", "warehouseSize"));
		assertEquals(spent + 40000, Buildings.spent("cash"));
	}
}
