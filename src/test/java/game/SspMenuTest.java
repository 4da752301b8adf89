package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.soldarix.cigbasis.R;

import gui.NewSocialRedeem;
import gui.RegisterAweber;
import gui.SparkSocGames;
import gui.SspLoginCreateAccount;
import gui.SspMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The HUD's social button opens the social menu; its entries open the redeem window and the
 * newsletter form (both lead back to the menu), more games, the FAQ page and the account form.
 */
@RunWith(RobolectricTestRunner.class)
public class SspMenuTest {
	@Test
	public void menuEntriesOpenTheirWindows() throws Exception {
		Player.startServer();
		Player.start();
		Player.skipTutorial();

		Player.click(R.id.button_social);
		assertTrue(SspMenu.isOpen());
		assertEquals(Player.game.getString(R.string.SSP_MENU_YOU), Player.text(R.id.option_you));
		assertEquals(null, Player.shown(R.id.logout_button));

		Player.click(R.id.option_gifts);
		assertTrue(NewSocialRedeem.isOpen());
		Player.click(R.id.close_social);
		assertTrue(SspMenu.isOpen());

		Player.click(R.id.option_newsletter);
		assertTrue(RegisterAweber.isOpen());
		Player.click(R.id.register_cancel);
		assertTrue(SspMenu.isOpen());

		Player.click(R.id.option_faq);
		assertEquals("http://www.studio.example/forum", shadowOf(Player.game.getApplication()).getNextStartedActivity().getDataString());

		Player.click(R.id.option_more_games);
		assertTrue(SparkSocGames.isOpen());
		assertFalse(SspMenu.isOpen());
		Player.click(R.id.close);

		Player.click(R.id.button_social);
		Player.click(R.id.option_you);
		assertTrue(SspLoginCreateAccount.isOpen());
	}
}
