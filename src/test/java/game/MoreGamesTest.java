package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import definitions.LevelDefinition;

import gui.SparkSocGames;
import gui.SparkSocPromo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "more games" of the social menu lists the studio's other games from the games server, and a
 * tap on one opens its store page with the referrer of the more-games list. From level 4 on the game
 * loop promotes one of them, whose store page opens from the promotion.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest {
	@Test
	public void otherGamesListedAndStoreOpened() throws Exception {
		Player.startServer();
		Player.start();
		Player.skipTutorial();

		Player.click(R.id.button_social);
		Player.click(R.id.option_more_games);
		assertTrue(SparkSocGames.isOpen());
		GridView grid = (GridView) Player.shown(R.id.grid);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Harbor Town", title(grid, 0));
		assertEquals("Sky Farm", title(grid, 1));

		grid.performItemClick(null, 0, 0);
		Intent store = shadowOf(Player.game.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString(), store.getDataString().startsWith("market://details?id=com.soldarix.harbortown&referrer=utm_source%3Dcom.soldarix.cigbasis%26utm_medium%3Dsparksoc_moregames"));
		Player.idle(300);
		assertFalse(SparkSocGames.isOpen());

		// The game loop offers one of them from level 4 on, after two minutes of play.
		Game.minutePlayedInThisSession();
		Game.minutePlayedInThisSession();
		GameState.addXP(LevelDefinition.getXpNeededForLevel(4) - GameState.getAmountXP());
		// The level-up windows come first.
		Player.waitClosingPopups(SparkSocPromo::isOpen, 60000);
		Player.click(R.id.button_ok);
		store = shadowOf(Player.game.getApplication()).getNextStartedActivity();
		assertTrue(store.getDataString(), store.getDataString().matches("market://details\\?id=com\\.soldarix\\.(harbortown|skyfarm)&referrer=.*sparksoc_promo.*"));
	}

	private static String title(GridView grid, int position) {
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.title)).getText().toString();
	}
}
