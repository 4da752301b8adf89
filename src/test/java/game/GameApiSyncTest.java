package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.PricePoint;
import engine.SSActivity;

import java.util.HashMap;
import java.util.Map;

import managers.ApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game loop's 30-s call registers the player with the game API and stores the server's
 * properties and price points, whose flags the game reads back; regaining the window focus makes the
 * next call fetch them again.
 */
@RunWith(RobolectricTestRunner.class)
public class GameApiSyncTest {
	@Test
	public void propertiesAndPricePointsStored() throws Exception {
		Player.startServer();
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("latestVersion", "9.9");
		properties.put("disableAds", "1");
		server.GameServer.admin(properties);
		Player.start();
		Player.skipTutorial();

		Player.waitFor(() -> GameState.getUserKey() != null && !GameState.getUserKey().equals(""), 60000);
		Player.waitFor(() -> "9.9".equals(SSActivity.dcm.getApiProperty("latestVersion")), 60000);
		assertTrue(server.GameServer.admin(new HashMap<String, String>()).contains("user " + GameState.getUserKey() + " "));
		assertTrue(ApiManager.updateAvailable());
		assertTrue(ApiManager.disableAds());
		Player.waitFor(() -> hasPricePoint("gold_1.sale", 100), 60000);

		properties.put("latestVersion", "");
		server.GameServer.admin(properties);
		Player.controller.windowFocusChanged(false);
		Player.controller.windowFocusChanged(true);
		Player.waitFor(() -> SSActivity.dcm.getApiProperty("latestVersion") == null, 60000);
		assertEquals(false, ApiManager.updateAvailable());
	}

	private static boolean hasPricePoint(String name, int gold) {
		for (PricePoint pp : SSActivity.dcm.getPricePoints())
			if (pp.name.equals(name) && pp.goldAmount == gold)
				return true;
		return false;
	}
}
