package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.GameActivity;
import engine.SSActivity;

import java.util.Arrays;

import managers.ObjectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The first launch creates the game's tables, records the first game version, stores a new
 * game's currencies and seeds its port in one row under the port's id; the definitions catalogue
 * gives the buildings' values, and a game API row overrides one of them.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	@Test
	public void firstLaunchCreatesTheTablesAndSeedsTheNewGame() throws Exception {
		Player.start();

		assertTrue(Player.rows("SELECT name FROM sqlite_master WHERE type = 'table'").containsAll(Arrays.asList("purchases_extended", "objects",
				"gamestate", "apidata", "items", "items_received", "pricepoints", "messages", "gifts", "warehouse", "placedOrders")));
		assertEquals(Arrays.asList(SSActivity.getVersion()), Player.rows("SELECT value FROM gamestate WHERE property = 'GameVersionOnFirstPlay'"));
		assertEquals(Arrays.asList("400000"), Player.rows("SELECT value FROM gamestate WHERE property = 'cash'"));
		assertEquals(Arrays.asList("50"), Player.rows("SELECT value FROM gamestate WHERE property = 'gold'"));

		Player.idle(2000);
		int port = GameState.getUnits().get(0).getId();
		assertEquals(Arrays.asList(port + " port"), Player.rows("SELECT id || ' ' || key FROM objects"));

		assertEquals(1000, ObjectManager.cashCost("smallhouse1"));
		GameActivity.dcm.setApiProperty("property.smallhouse1.constructionCash", "800");
		assertEquals(800, ObjectManager.cashCost("smallhouse1"));
	}
}
