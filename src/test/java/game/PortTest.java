package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldarix.cigbasis.R;

import engine.SSActivity;

import gui.Building;

import java.lang.reflect.Field;

import objects.Port;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vehicles.Boat;

/**
 * The port pays when its fishing boat is back in port, and the tap sends the boat out again;
 * while the boat is out fishing, a tap on the port only opens the building window.
 */
@RunWith(RobolectricTestRunner.class)
public class PortTest {
	@Test
	public void tapOnPortWithBoatInCollectsAndSendsBoatOut() throws Exception {
		// Level 2 opens the port; the achievement for a first collection was earned.
		Player.start(null, () -> Player.save("tutorialReady 1 xp 50 cash 400000 gold 50 profitCollected.level 3", "port gridX 10 gridY 4 currentEmployees 2"));
		Port port = (Port) Game.grid.getTile(10, 4).getObject();
		Field field = Port.class.getDeclaredField("boat");
		field.setAccessible(true);
		Boat boat = (Boat) field.get(port);
		// The game's clock stands still under the popups that come meanwhile.
		Player.waitClosingPopups(() -> boat.getState() == Boat.State.SAILING_OUT, 60000);
		long cash = GameState.getAmountCash();
		Player.waitClosingPopups(() -> "images/icon_transparent.png".equals(port.getIcon().getImagePath()), 60000);
		Player.tapIcon(port);
		Player.waitFor(Building::isOpen, 60000);
		assertEquals(cash, GameState.getAmountCash());
		Player.click(R.id.close_objectmenu);

		// The boat is back from its trip: it sailed out an hour ago.
		field = Boat.class.getDeclaredField("startTimeMillis");
		field.setAccessible(true);
		field.set(boat, SSActivity.getTimePassedMillis() - 3600000);
		Player.waitClosingPopups(() -> port.getIcon().getImagePath().startsWith("images/icon_cash"), 60000);
		long profit = port.getCurrentProfitCash();
		long paid = GameState.getAmountCash() + profit, xp = GameState.getAmountXP() + 2;

		// The player taps again while the game has not taken the tap.
		long before = GameState.getAmountCash();
		Player.waitFor(() -> {
			if (GameState.getAmountCash() == before)
				Player.tapIcon(port);
			return GameState.getAmountCash() != before;
		}, 60000);
		assertEquals(paid, GameState.getAmountCash());
		assertTrue(profit > 0);
		assertEquals(xp, GameState.getAmountXP());
		Player.waitClosingPopups(() -> boat.getState() == Boat.State.SAILING_OUT, 60000);
	}
}
