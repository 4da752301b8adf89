/*
 * Checks the leaderboard end to end against a local game server. The test registers the player's
 * account, waits until the server's admin dump lists the posted score, then plants two rival
 * accounts over HTTP with scores just above and below. It opens the leaderboard window and reads
 * each grid row back through the adapter. Finally it flags the player as cheater on the server,
 * forces a fresh API check and expects the error panel instead of the list.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import engine.SSActivity;

import gui.Leaderboard;

import java.util.HashMap;
import java.util.Map;

import managers.ApiManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ssp.SspAccount;
import ssp.SspGameLeaderboard;

/**
 * The game loop posts the player's island score; the leaderboard window lists it among the other
 * players' scores in rank order; a player the server marks as cheater sees the error panel instead.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {
	@Test
	public void postedScoresListedInRankOrder() throws Exception {
		// The server's base URL is kept because the rivals post to it directly.
		String url = Player.startServer();
		Player.start();
		Player.skipTutorial();
		Player.register();
		// A null return counts as success for both the account creation and the leaderboard login.
		assertEquals(null, SspAccount.instance.createUsername("Mayor", "secret1"));
		assertEquals(null, SspGameLeaderboard.instance.loginWithUsernameAndPassword("Mayor", "secret1"));

		// The expected record is "islandscore|level", matched in the admin dump as " Mayor us
		// <score>" ending the line.
		String score = GameState.toHashMap().get("islandscore") + "|" + GameState.getLevel();
		Player.waitFor(() -> server.GameServer.admin(new HashMap<String, String>()).contains(" Mayor us " + score + "\n"), 60000);
		int mine = Integer.parseInt(GameState.toHashMap().get("islandscore"));
		// With a score of 1200, Rival posts 1700 and Newbie 1150, so the ranks must read Rival,
		// Mayor, Newbie.
		rival(url, "Rival", mine + 500);
		rival(url, "Newbie", mine - 50);

		Player.click(R.id.leaderboard);
		assertTrue(Leaderboard.isOpen());
		Player.waitFor(() -> Player.shown(R.id.content) != null, 60000);
		// The rows live in the grid that is the container's first child.
		GridView grid = (GridView) ((ViewGroup) Player.shown(R.id.container)).getChildAt(0);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("1 Rival", row(grid, 0));
		assertEquals("2 Mayor", row(grid, 1));
		assertEquals("3 Newbie", row(grid, 2));

		// The cheater flag comes with the next download of the server's properties.
		Player.click(R.id.close);
		Map<String, String> flag = new HashMap<String, String>();
		flag.put("userKey", GameState.getUserKey());
		flag.put("cheater", "1");
		server.GameServer.admin(flag);
		// Without the forced call the queued check might not fetch the properties that carry the
		// cheater flag.
		ApiManager.forceNextApiCallToServer();
		Player.game.addTask(() -> ApiManager.check(Player.game));
		Player.waitFor(() -> ApiManager.isCheater(), 60000);
		Player.click(R.id.leaderboard);
		assertNotNull(Player.shown(R.id.error));
		assertEquals(null, Player.shown(R.id.content));
	}

	private static String row(GridView grid, int position) {
		View row = grid.getAdapter().getView(position, null, grid);
		// Each row reads "rank name", for example "1 Rival".
		return ((TextView) row.findViewById(R.id.rank)).getText() + " " + ((TextView) row.findViewById(R.id.name)).getText();
	}

	/**
	 * Another player of the game: an install with an account that posts its score, as the game does.
	 */
	private static void rival(String url, String name, int primaryScore) throws Exception {
		String gameId = SSActivity.getSsuGameId();
		// Each step needs the previous one: the install gives sagId and secret, the guest token
		// creates the account, and the leaderboard token posts the record.
		JSONObject install = new JSONObject(Player.post(url + "/installs", "{\"legacyFriendCode\":\"" + name + "\",\"gameId\":\"" + gameId + "\"}"));
		String guest = new JSONObject(Player.post(url + "/login/accounts", "grant_type=password&username=" + install.getString("sagId") + "&password=" + install.getString("secret"))).getString("access_token");
		Player.post(url + "/accounts?access_token=" + guest, "{\"username\":\"" + name + "\",\"password\":\"secret1\"}");
		String token = new JSONObject(Player.post(url + "/login/leaderboards", "grant_type=password&username=" + name + "&password=secret1")).getString("access_token");
		Player.post(url + "/leaderboards/records?access_token=" + token, "{\"username\":\"" + name + "\",\"sagid\":\"" + install.getString("sagId") + "\",\"gameUuid\":\"" + gameId + "\",\"countryCode\":\"us\",\"primaryScore\":" + primaryScore + ",\"secondaryScore\":1}");
	}
}
