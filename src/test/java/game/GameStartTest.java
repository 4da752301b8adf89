package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.Engine;
import engine.SSActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The launcher starts the game; loading ends, Play starts it, the HUD shows over the city with
 * its seeded port, and the game clock runs. It is also the README's start command: it writes a
 * screenshot of the screen and prints its path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStartTest {
	@Test
	public void launchLoadsThenPlayShowsTheCity() throws Exception {
		Player.start();

		assertTrue(Game.hud.isVisible());
		assertEquals("port", GameState.getUnits().get(0).getKey());
		long clock = SSActivity.getTimePassedMillis();
		// The clock stands still under the tutorial's first step, which the player closes.
		Player.waitClosingPopups(() -> SSActivity.getTimePassedMillis() > clock, 60000);
		assertTrue(Engine.viewport != null);

		System.out.println("Screenshot: " + Player.screenshot("screenshot"));
	}
}
