package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.soldarix.cigbasis.R;

import engine.SSActivity;

import gui.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The HUD settings button opens the settings window with the game's version; terms of service
 * and privacy policy open in the browser; logout is hidden while no account is signed in; close
 * hides the window.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void settingsShowVersionAndLinks() {
		Player.start();
		Player.skipTutorial();

		Player.click(R.id.button_settings);
		assertTrue(Settings.isOpen());
		assertEquals(Player.game.getString(R.string.game_version, SSActivity.getVersion()), Player.text(R.id.settings_version));
		assertNull(Player.shown(R.id.button_logout_ssp));

		Player.click(R.id.terms_of_service);
		Intent browser = shadowOf(Player.game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Player.game.getString(R.string.SSP_TOS_URL), browser.getDataString());
		Player.click(R.id.privacy_policy);
		assertEquals(Player.game.getString(R.string.SSP_PP_URL), shadowOf(Player.game).getNextStartedActivity().getDataString());

		Player.click(R.id.close);
		assertFalse(Settings.isOpen());
	}
}
