package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.soldarix.cigbasis.R;

import engine.GameActivity;
import engine.SSActivity;

import gui.SparkSocGames;

import managers.ApiManager;
import managers.SparkSocAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The loading screen shows the version and the friend code, the notice of a newer version that
 * opens the store, the studio, Facebook, Twitter, ToS and privacy links, the list of the studio's
 * other games and its "our games" window.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingScreenExtrasTest {
	@Test
	public void loadingScreenShowsExtrasAndOpensLinks() throws Exception {
		Player.startServer();
		// A returning player: registered, told by the game API of a newer version, and the games
		// list fetched in an earlier session. The loading screen is filled a second later.
		Player.launch(null, () -> {
			GameActivity.dcm.setGameStateProperty("userKey", "K7P2QX");
			GameActivity.dcm.setApiProperty("latestVersion", "9.9");
			SparkSocAppManager.initAll(false);
		});

		assertEquals("Version " + SSActivity.getVersion(), Player.text(R.id.gameversion));
		assertEquals("Your friend code: K7P2QX", Player.text(R.id.friendcode));

		assertOpens(R.id.sparkling_logo, "http://www.studio.example");
		assertOpens(R.id.facebook, Player.game.getString(R.string.FACEBOOK_URL));
		assertOpens(R.id.twitter, Player.game.getString(R.string.TWITTER_URL));
		assertOpens(R.id.tos, Player.game.getString(R.string.SSP_TOS_URL));
		assertOpens(R.id.pp, Player.game.getString(R.string.SSP_PP_URL));
		assertOpens(R.id.update_available, "market://details?id=" + SSActivity.getAppId());
		assertTrue(!Player.view(R.id.update_available).isShown());
		// An older version on the server is no update.
		GameActivity.dcm.setApiProperty("latestVersion", "0.9");
		assertTrue(!ApiManager.updateAvailable());

		ListView games = (ListView) Player.view(R.id.list_games_list);
		Player.waitFor(() -> Player.view(R.id.list_games).isShown(), 60000);
		assertEquals(1, games.getAdapter().getCount());
		games.performItemClick(null, 0, 0);
		String url = shadowOf(Player.game).getNextStartedActivity().getDataString();
		assertTrue(url, url.startsWith("market://details?id=com.soldarix.") && !url.startsWith("market://details?id=" + SSActivity.getAppId()));

		Player.click(R.id.our_games);
		Player.waitFor(SparkSocGames::isOpen, 60000);
	}

	private static void assertOpens(int id, String url) {
		Player.click(id);
		assertEquals(url, shadowOf(Player.game).getNextStartedActivity().getDataString());
	}
}
