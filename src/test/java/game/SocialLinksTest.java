package game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.soldarix.cigbasis.R;

import managers.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The HUD's Facebook button and the redeem window's Google Play and Facebook buttons open the
 * studio's page and the game's store page.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLinksTest {
	@Test
	public void linksOpenBrowserAndStore() throws Exception {
		Player.startServer();
		Player.start();
		Player.skipTutorial();

		Player.click(R.id.button_facebook);
		assertEquals("http://www.studio.example/facebook", nextView());

		Player.click(R.id.button_social);
		Player.click(R.id.option_gifts);
		Player.click(R.id.googleplay_button);
		assertEquals("market://details?id=com.soldarix.cigbasis", nextView());

		WindowManager.closeAll();
		Player.click(R.id.button_social);
		Player.click(R.id.option_gifts);
		Player.click(R.id.facebook_button);
		assertEquals("http://www.studio.example/facebook", nextView());
	}

	/**
	 * The address of the next activity started, which must view it.
	 */
	private static String nextView() {
		Intent intent = shadowOf(Player.game.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}
}
