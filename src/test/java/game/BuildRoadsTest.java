package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soldarix.cigbasis.R;

import data.DataCollection;

import definitions.RewardDefinition;

import engine.Engine;
import engine.GameActivity;
import engine.IsometricShape;
import engine.SSActivity.Mode;
import engine.Tile;

import interfaces.Buildable;

import objects.Road;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * In road mode each tapped free land tile gets a road, saved at once; Cancel removes the new
 * ones again, OK keeps them and counts them as built. A tile of water or one holding a building
 * gets no road.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildRoadsTest {
	@Test
	public void buildRoadsOkAndCancel() {
		Player.start();
		Player.skipTutorial();
		Tile middle = (Tile) Game.grid.getTile(13, 10);
		Engine.viewport.setCenter(middle.getX(), middle.getY());
		long built = RewardDefinition.get("ROADS_BUILT").getCurrentValue();

		Player.click(R.id.button_road);
		assertEquals(Mode.BUILD_TRACK, Game.instance.getMode());
		tap(12, 11);
		tap(13, 11);
		assertEquals(2, roads());
		Player.click(R.id.button_cancel);
		assertEquals(Mode.DEFAULT, Game.instance.getMode());
		assertEquals(0, roads());
		assertNull(Game.grid.getTile(12, 11).getObject());
		assertEquals(built, RewardDefinition.get("ROADS_BUILT").getCurrentValue());

		// Last, since the first roads earn a reward whose window blocks the HUD.
		Player.click(R.id.button_road);
		for (int x = 12; x <= 14; x++)
			tap(x, 10);
		tap(13, 1);
		tap(10, 4);
		assertEquals(3, roads());
		assertTrue(Game.grid.getTile(13, 10).getObject() instanceof Road);
		assertNull(Game.grid.getTile(13, 1).getObject());
		Player.click(R.id.button_ok);
		assertEquals(Mode.DEFAULT, Game.instance.getMode());
		assertEquals(3, roads());
		assertEquals(built + 3, RewardDefinition.get("ROADS_BUILT").getCurrentValue());
	}

	private static void tap(int x, int y) {
		Tile t = (Tile) Game.grid.getTile(x, y);
		Player.tapScene(t.getX() + IsometricShape.TILE_WIDTH / 2, t.getY() + IsometricShape.TILE_HEIGHT / 2);
	}

	/**
	 * Counts the roads on the map and checks that each has its row in objects.
	 */
	private static int roads() {
		int roads = 0, rows = 0;
		for (Buildable unit : GameState.getUnits())
			if (unit instanceof Road)
				roads++;
		for (DataCollection.Record record : GameActivity.dcm.getObjects())
			if ("road".equals(record.getValue("key")))
				rows++;
		assertEquals(roads, rows);
		return roads;
	}
}
