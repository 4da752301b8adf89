package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.MotionEvent;

import engine.Engine;
import engine.GameActivity;
import engine.IsometricShape;
import engine.Tile;

import gui.Building;

import managers.WindowManager;

import objects.StaticUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A tap on a building reaches it (the port opens its building window); a tap on an empty
 * tile reaches nothing, and a drag that ends on the building is no tap.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTapTest {
	@Test
	public void tapReachesTheBuildingUnderIt() {
		Player.start();
		Player.skipTutorial();
		StaticUnit port = (StaticUnit) GameState.getUnits().get(0);
		int x = port.getX() + port.getWidth() / 2, y = port.getY() + port.getHeight() / 2;
		Engine.viewport.setCenter(x, y);

		Tile empty = (Tile) Game.grid.getTile(port.getGridX() + 4, port.getGridY() + 4);
		Player.tapScene(empty.getX() + IsometricShape.TILE_WIDTH / 2, empty.getY() + IsometricShape.TILE_HEIGHT / 2);
		assertFalse(WindowManager.isAnyWindowVisible());

		float sx = (x + Engine.viewport.x) * (float) GameActivity.mSurfaceView.getWidth() / Engine.viewport.width;
		float sy = (y + Engine.viewport.y) * (float) GameActivity.mSurfaceView.getHeight() / Engine.viewport.height;
		Player.touch(MotionEvent.ACTION_DOWN, sx, sy);
		Player.touch(MotionEvent.ACTION_MOVE, sx + 40, sy);
		Player.touch(MotionEvent.ACTION_MOVE, sx, sy);
		Player.touch(MotionEvent.ACTION_UP, sx, sy);
		Player.idle(300);
		assertFalse(Building.isOpen());

		Player.tapScene(x, y);
		Player.waitFor(Building::isOpen, 60000);
		assertSame(port, Building.getObject());
	}
}
