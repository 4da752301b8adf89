package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.SSActivity;

import java.util.HashMap;

import managers.ApiManager;
import managers.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game loop sends the game state to the game API; a purchase is reported to it, and one made
 * while no server answers is kept and reported by the loop once the server is back.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest {
	@Test
	public void saveGameAndPurchaseReachTheServer() throws Exception {
		Player.startServer();
		Player.start();
		Player.skipTutorial();
		// Registration, as the 30-s check does it.
		Player.game.addTask(() -> ApiManager.check(Player.game));
		Player.waitFor(() -> GameState.getUserKey() != null && !GameState.getUserKey().equals(""), 60000);

		String cash = "cash=" + SSActivity.dcm.getGameStateProperty("cash") + ",";
		Player.waitFor(() -> user("savegame").contains(cash) && user("savegame").contains("level=1,"), 60000);

		server.GameServer.stop();
		long gold = GameState.getAmountGold();
		Player.game.handleOrder("gold_1", "GPA.1", Player.game.getDeveloperPayload(), "{\"orderId\":\"GPA.1\"}", "signature");
		assertEquals(1, SSActivity.dcm.getPurchases().size());
		Player.waitFor(() -> GameState.getAmountGold() == gold + 50, 60000);
		WindowManager.closeAll();

		Player.startServer();
		Player.waitFor(() -> SSActivity.dcm.getPurchases().isEmpty(), 60000);
		assertTrue(user("purchases").contains("GPA.1={"));
	}

	/**
	 * The line of the server's state that starts with the name, for this player.
	 */
	private static String user(String name) {
		String state = server.GameServer.admin(new HashMap<String, String>());
		int user = state.indexOf("user " + GameState.getUserKey() + " ");
		int line = state.indexOf("  " + name + " ", user);
		return user < 0 || line < 0 ? "" : state.substring(line, state.indexOf('\n', line));
	}
}
