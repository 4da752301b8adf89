/*
 * Runs the account flow against the local test server, with the player registered first. The
 * submit helper fills the username and password fields and presses the given button. A success
 * closes the form and leaves its message in the errormessage view. The server's admin listing
 * confirms the created account, and the leaderboard's login state is checked after each sign-in
 * and the logout.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.soldarix.cigbasis.R;

import gui.SspLoginCreateAccount;

import java.util.HashMap;

import managers.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ssp.SspAccount;
import ssp.SspGameLeaderboard;

/**
 * An SSP account is created from the social menu and signed in; after a logout in the settings a
 * wrong password is refused and the right one signs in again.
 */
@RunWith(RobolectricTestRunner.class)
public class SspAccountTest {
	@Test
	public void createLoginWrongPasswordLogout() throws Exception {
		Player.startServer();
		Player.start();
		Player.skipTutorial();
		Player.register();

		Player.click(R.id.button_social);
		Player.click(R.id.option_you);
		assertTrue(SspLoginCreateAccount.isOpen());
		submit("Mayor", "secret1", R.id.create);
		Player.waitFor(() -> !SspLoginCreateAccount.isOpen(), 60000);
		assertEquals(Player.game.getString(R.string.SSP_ACCOUNT_CREATED), Player.text(R.id.errormessage));
		assertEquals("Mayor", SspAccount.instance.getUsername());
		// An admin call with an empty map returns the server's listing, which must hold the new
		// account.
		assertTrue(server.GameServer.admin(new HashMap<String, String>()).contains("account Mayor "));
		assertTrue(SspGameLeaderboard.instance.isLoggedIn());

		// Closes the remaining windows so the HUD's settings button can take the click.
		WindowManager.closeAll();
		Player.click(R.id.button_settings);
		Player.click(R.id.button_logout_ssp);
		// Logout asks for confirmation first.
		Player.click(R.id.dialog_ok);
		assertFalse(SspAccount.instance.isLoggedInAsSsp());
		assertFalse(SspGameLeaderboard.instance.isLoggedIn());

		Player.click(R.id.button_social);
		Player.click(R.id.option_you);
		submit("Mayor", "wrong", R.id.login_button);
		// A refused login keeps the form open and shows its message in the error view.
		Player.waitFor(() -> Player.shown(R.id.error) != null, 60000);
		assertEquals(Player.game.getString(R.string.SSP_INVALID_USERNAME_OR_PASSWORD), Player.text(R.id.error));
		assertFalse(SspAccount.instance.isLoggedInAsSsp());

		submit("Mayor", "secret1", R.id.login_button);
		Player.waitFor(() -> !SspLoginCreateAccount.isOpen(), 60000);
		assertEquals(Player.game.getString(R.string.SSP_LOGIN_SUCCESS), Player.text(R.id.errormessage));
		assertEquals("Mayor", SspAccount.instance.getUsername());
		assertTrue(SspGameLeaderboard.instance.isLoggedIn());
	}

	private static void submit(String username, String password, int button) {
		((TextView) Player.shown(R.id.username_value)).setText(username);
		((TextView) Player.shown(R.id.password_value)).setText(password);
		// Only account creation ticks the terms-of-service checkbox before the button is pressed.
		if (button == R.id.create)
			Player.click(R.id.tos_checkbox);
		Player.click(button);
	}
}
