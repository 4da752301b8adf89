package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.soldarix.cigbasis.R;

import objects.StaticUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The building window's move option lifts the building; dragged over the map, mirrored with
 * the HUD's mirror and put down with OK, it stands on its new tiles, mirrored, saved so.
 */
@RunWith(RobolectricTestRunner.class)
public class MoveTest {
	@Test
	public void movedBuildingStandsOnItsNewTiles() {
		Player.start();
		Player.skipTutorial();
		StaticUnit church = Player.place("church", 12, 12, 3);

		Player.tap(church);
		Player.click(R.id.option2);
		assertEquals(1, church.getState());
		Player.drag(12, 12, 16, 12);
		assertEquals(16, church.getGridX());
		Buildings.hud(R.id.button_mirror);
		assertTrue(church.isMirrored());
		Buildings.hud(R.id.button_ok);

		assertEquals(3, church.getState());
		assertSame(church, Game.grid.getTile(17, 13).getObject());
		assertNull(Game.grid.getTile(12, 12).getObject());
		assertEquals("16 12 1", Player.saved("SELECT gridX || ' ' || gridY || ' ' || mirrored FROM objects WHERE id = ? AND state = 3", "" + church.getId()));
	}
}
