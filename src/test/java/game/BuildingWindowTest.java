package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.soldarix.cigbasis.R;

import gui.Building;

import objects.StaticUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A tap on a building opens its window with its name and the four options, and X closes it;
 * under construction the window offers the speed-up buttons instead and counts the time down.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildingWindowTest {
	@Test
	public void tapOnBuildingOpensItsWindow() {
		Player.start();
		Player.skipTutorial();
		StaticUnit church = Player.place("church", 12, 12, 3);

		Player.tap(church);
		assertSame(church, Building.getObject());
		assertEquals("Church", Player.text(R.id.name));
		assertNotNull(Player.shown(R.id.option4));
		Player.click(R.id.close_objectmenu);
		assertFalse(Building.isOpen());

		StaticUnit building = Player.place("church", 15, 12, 2);
		Player.tap(building);
		assertSame(building, Building.getObject());
		assertNull(Player.shown(R.id.options));
		assertNotNull(Player.shown(R.id.button_speedup_gold));
		String timeLeft = Player.text(R.id.properties);
		Player.waitFor(() -> !Player.text(R.id.properties).equals(timeLeft), 60000);
	}
}
