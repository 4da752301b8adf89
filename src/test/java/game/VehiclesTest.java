package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldarix.cigbasis.R;

import engine.Engine;
import engine.IsometricShape;
import engine.Tile;

import gui.LevelUp;

import managers.WindowManager;

import objects.MovingUnit;
import objects.Road;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vehicles.Car;
import vehicles.Taxi;
import vehicles.Vehicle;

/**
 * Thirty roads bring three vehicles, and twenty more roads two more; from level 3 on they get
 * missions, and a tap on a car or taxi with a mission completes it for XP. At level 2 no vehicle
 * gets one.
 */
@RunWith(RobolectricTestRunner.class)
public class VehiclesTest {
	@Test
	public void tapOnVehicleCompletesItsMission() {
		Player.start(null, () -> Player.save("tutorialReady 1 xp 50 cash 400000 gold 50", Player.roads(30)));
		assertTrue(MovingUnit.getAllObjects().stream().filter(u -> u instanceof Vehicle).count() >= 3);

		// The game's random tick hands out missions.
		Vehicle.checkMission();
		assertTrue(MovingUnit.getAllObjects().stream().noneMatch(u -> u instanceof Vehicle && ((Vehicle) u).isMissionActive()));

		GameState.addXP(100);
		Player.waitFor(LevelUp::isOpen, 60000);
		Player.click(R.id.close_message);
		Player.waitFor(() -> {
			Vehicle.checkMission();
			return mission() != null;
		}, 60000);
		long xp = GameState.getAmountXP();
		// The car drives on while the finger comes down, and a mission lapses after 10 to 20 s: the
		// player taps the car with a mission where it is now until the game takes the tap.
		Vehicle[] vehicle = new Vehicle[1];
		Player.waitFor(() -> {
			if (vehicle[0] != null && !vehicle[0].isMissionActive())
				return true;
			if (mission() == null)
				Vehicle.checkMission();
			else {
				vehicle[0] = mission();
				Player.tapAt(vehicle[0].getX() + vehicle[0].getWidth() / 2, vehicle[0].getY() + vehicle[0].getHeight() / 2);
			}
			return false;
		}, 60000);
		// The mission paid its 5 to 15 XP; a reward that came meanwhile may pay more.
		assertTrue(GameState.getAmountXP() >= xp + 5);

		// Twenty more roads call for five vehicles, two more than drive now.
		WindowManager.closeAll();
		Engine.viewport.setCenter(Game.grid.getTile(10, 18).getX(), Game.grid.getTile(10, 18).getY());
		Player.click(R.id.button_road);
		for (int i = 0; i < 20; i++) {
			Tile t = (Tile) Game.grid.getTile(6 + i % 10, 18 + i / 10);
			Player.tapScene(t.getX() + IsometricShape.TILE_WIDTH / 2, t.getY() + IsometricShape.TILE_HEIGHT / 2);
		}
		Player.click(R.id.button_ok);
		assertEquals(50, GameState.countFacilities(Road.class));
		Player.waitClosingPopups(() -> MovingUnit.getAllObjects().stream().filter(u -> u instanceof Vehicle).count() >= 5, 60000);
	}

	/**
	 * The car or taxi with a mission, or null; Santa's presents are another job's.
	 */
	private static Vehicle mission() {
		for (MovingUnit unit : MovingUnit.getAllObjects())
			if ((unit instanceof Car || unit instanceof Taxi) && ((Vehicle) unit).isMissionActive())
				return (Vehicle) unit;
		return null;
	}
}
