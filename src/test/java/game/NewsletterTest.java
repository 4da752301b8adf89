/*
 * Drives the newsletter form from the social menu. An empty submit keeps the form open with a
 * prompt. A filled-in address closes the form, shows a confirmation and reaches the game server,
 * which is why the server starts before the game.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.soldarix.cigbasis.R;

import gui.RegisterAweber;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The newsletter form of the social menu refuses an empty e-mail address and signs up a valid
 * one on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsletterTest {
	@Test
	public void emailAcceptedEmptyRefused() throws Exception {
		Player.startServer();
		Player.start();
		Player.skipTutorial();

		Player.click(R.id.button_social);
		Player.click(R.id.option_newsletter);
		assertTrue(RegisterAweber.isOpen());
		Player.click(R.id.register_ok);
		assertEquals(Player.game.getString(R.string.register_enter_emailaddress), Player.text(R.id.errormessage));
		assertTrue(RegisterAweber.isOpen());

		// Closes the empty-address error first; the confirmation later appears in that same
		// errormessage view.
		Player.click(R.id.close_error);
		((TextView) Player.shown(R.id.register_emailaddress_value)).setText("mayor@island.example");
		Player.click(R.id.register_ok);
		assertFalse(RegisterAweber.isOpen());
		assertEquals(Player.game.getString(R.string.register_success_confirmation, "mayor@island.example"), Player.text(R.id.errormessage));
		// An empty parameter map reads the server's admin output, where the signup must appear.
		assertTrue(server.GameServer.admin(new HashMap<String, String>()).contains("newsletter [mayor@island.example]"));
	}
}
