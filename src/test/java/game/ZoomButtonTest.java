package game;

import static org.junit.Assert.assertEquals;

import com.soldarix.cigbasis.R;

import engine.Engine;
import engine.Viewport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The HUD zoom button steps the map from the default zoom through two thirds, one third, the
 * closest and the farthest zoom, then starts over.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoomButtonTest {
	@Test
	public void zoomButtonCyclesFourLevels() {
		Player.start();
		Player.skipTutorial();
		double min = Viewport.MIN_ZOOM, max = Viewport.MAX_ZOOM;
		double[] levels = {min + (max - min) * 2 / 3, min + (max - min) / 3, min, max, min + (max - min) * 2 / 3};

		for (double level : levels) {
			Player.click(R.id.button_zoom);
			assertEquals(level, Engine.viewport.getZoom(), 0.0001);
			assertEquals((int) (level * 640), Engine.viewport.width);
		}
	}
}
