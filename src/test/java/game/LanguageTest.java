package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import engine.SSActivity;

import gui.LanguageSelector;

import java.util.Locale;

import managers.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings -> language lists the game's languages (English only ships); picking one stores it
 * as the player's locale, applies it to the resources and rebuilds the HUD with every window
 * closed.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
	@Test
	public void pickedLanguageIsStoredAndApplied() {
		Player.start();
		Player.skipTutorial();
		assertEquals(Locale.US, Player.game.getResources().getConfiguration().locale);

		Player.click(R.id.button_settings);
		Player.click(R.id.button_language);
		assertTrue(LanguageSelector.isOpen());
		GridView grid = (GridView) Player.shown(R.id.language_grid);
		assertEquals(1, grid.getAdapter().getCount());
		View english = grid.getAdapter().getView(0, null, grid);
		assertEquals("English", ((TextView) english.findViewById(R.id.language_name)).getText().toString());

		grid.performItemClick(english, 0, 0);
		Player.idle(300);
		assertEquals("en", SSActivity.dcm.getGameStateProperty("locale"));
		assertEquals(new Locale("en"), Player.game.getResources().getConfiguration().locale);
		assertFalse(WindowManager.isAnyWindowVisible());
		assertTrue(Game.hud.isVisible());
	}
}
