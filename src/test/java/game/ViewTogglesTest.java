package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldarix.cigbasis.R;

import engine.SSActivity.ViewType;

import objects.StaticUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The HUD eye hides the buildings in the surfaces view and shows them again; the HUD upgrades
 * button shows each building's upgrade level, leaving the surfaces view first, and hides it again.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewTogglesTest {
	@Test
	public void eyeAndUpgradesToggleTheView() {
		Player.start();
		Player.skipTutorial();
		StaticUnit port = (StaticUnit) GameState.getUnits().get(0);

		Player.click(R.id.button_eye);
		assertEquals(ViewType.SURFACES, Game.viewType);
		assertFalse(port.isVisible());
		Player.click(R.id.button_eye);
		assertEquals(ViewType.DEFAULT, Game.viewType);
		assertTrue(port.isVisible());

		Player.click(R.id.button_eye);
		Player.click(R.id.button_upgrades);
		assertEquals(ViewType.UPGRADES, Game.viewType);
		assertTrue(port.isVisible());
		assertEquals("images/icon_level0.png", port.getIcon().getImagePath());
		Player.click(R.id.button_upgrades);
		assertEquals(ViewType.DEFAULT, Game.viewType);
		assertEquals("images/icon_transparent.png", port.getIcon().getImagePath());
	}
}
