package game;

import static org.junit.Assert.assertEquals;

import com.soldarix.cigbasis.R;

import common.F;

import engine.GameActivity;

import objects.Commercial;
import objects.Residential;
import objects.StaticUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A city saved in an earlier session (the rows the game writes) comes back on the start: its
 * currencies, its buildings in place, a construction that ended while the game was closed
 * completes and is saved so, one still running keeps its end, profit that fell due meanwhile is
 * collected with a tap and saved, and the session is counted.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveRestoreTest {
	@Test
	public void savedCityComesBackWithOfflineProgress() throws Exception {
		long running = F.getYYYYMMDDHHSS(600);
		Player.start(null, () -> Player.save("cash 123456 gold 77 sessions 4 lastsession " + F.getYYYYMMDDHHSS(-7200) + " tutorialReady 1",
				"road gridX 8 gridY 10",
				"smallhouse1 state 2 gridX 8 gridY 8 constructionTimeStamp " + F.getYYYYMMDDHHSS(-3600),
				"newsstand gridX 10 gridY 11 profitTimeStamp " + F.getYYYYMMDDHHSS(-60) + " currentEmployees 25",
				"smallhouse2 state 2 gridX 14 gridY 8 constructionTimeStamp " + running,
				"road gridX 10 gridY 10"));

		assertEquals(123456, GameState.getAmountCash());
		assertEquals(77, GameState.getAmountGold());
		assertEquals("5", GameActivity.dcm.getGameStateProperty("sessions"));
		Player.waitFor(() -> F.numberFormat(123456, true).equals(Player.text(R.id.cash)), 60000);
		assertEquals(5, GameState.getUnits().size());

		Residential done = (Residential) Player.unit(2);
		assertEquals(3, done.getState());
		assertEquals(8, done.getGridX());
		assertEquals(15, (int) done.getCurrentTenants());
		assertEquals("3", Player.saved("SELECT state FROM objects WHERE id = 2"));

		StaticUnit building = Player.unit(4);
		assertEquals(2, building.getState());
		assertEquals(running, (long) building.getConstructionExpirationTimeStamp());

		Commercial shop = (Commercial) Player.unit(3);
		String due = Player.saved("SELECT profitTimeStamp FROM objects WHERE id = 3");
		Player.waitFor(() -> String.valueOf(shop.getIcon().getImagePath()).startsWith("images/icon_cash_"), 60000);
		Player.tapScene(shop.getX() + shop.getWidth() / 2, shop.getY() + shop.getHeight() / 2);
		Player.waitFor(() -> GameState.getAmountCash() > 123456, 60000);
		assertEquals(String.valueOf(GameState.getAmountCash()), Player.saved("SELECT value FROM gamestate WHERE property = 'cash'"));
		Player.waitFor(() -> F.toLong(Player.saved("SELECT profitTimeStamp FROM objects WHERE id = 3"), 0) > F.toLong(due, 0), 60000);
	}
}
