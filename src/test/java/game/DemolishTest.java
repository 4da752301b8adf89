package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soldarix.cigbasis.R;

import common.Alert;

import engine.SSActivity;

import objects.StaticUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * In the HUD's demolish mode taps mark and unmark, Cancel clears the marks and OK demolishes
 * the marked: a road at once, a building when its demolition time is up, its row deleted; the
 * building window's demolish option does the same after its confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class DemolishTest {
	@Test
	public void markedBuildingsAreDemolished() {
		Player.start();
		Player.skipTutorial();
		StaticUnit church = Player.place("church", 12, 12, 3);
		StaticUnit kept = Player.place("church", 15, 12, 3);
		StaticUnit road = Player.place("road", 12, 15, 3);

		Buildings.hud(R.id.button_demolish);
		Player.tap(kept);
		assertTrue(kept.isMarkedForDemolishing());
		Buildings.hud(R.id.button_cancel);
		assertFalse(kept.isMarkedForDemolishing());

		Buildings.hud(R.id.button_demolish);
		assertEquals(SSActivity.Mode.DESTROY, SSActivity.instance.getMode());
		Player.tap(church);
		Player.tap(road);
		Player.tap(kept);
		Player.tap(kept);
		Buildings.hud(R.id.button_ok);
		assertFalse(GameState.getUnits().contains(road));
		assertNull(Player.saved("SELECT id FROM objects WHERE id = ?", "" + road.getId()));
		assertEquals(5, church.getState());
		assertEquals(3, kept.getState());
		assertEquals(SSActivity.Mode.DEFAULT, SSActivity.instance.getMode());

		church.setDemolishTimer(Alert.setRelativeExpirationSeconds(0));
		Player.waitClosingPopups(() -> !GameState.getUnits().contains(church), 60000);
		assertNull(Player.saved("SELECT id FROM objects WHERE id = ?", "" + church.getId()));

		Player.tap(kept);
		Player.click(R.id.option4);
		Player.click(R.id.dialog_ok);
		assertEquals(5, kept.getState());
		assertEquals("5", Player.saved("SELECT state FROM objects WHERE id = ?", "" + kept.getId()));
	}
}
