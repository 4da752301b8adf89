package game;

import static org.junit.Assert.assertTrue;

import com.soldarix.cigbasis.R;

import engine.GameActivity;
import engine.Scene;

import gui.Tutorial;

import objects.Cloud;
import objects.MoveModifier;
import objects.SpriteHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game starts with clouds drifting right and up over the island; a cloud past the right
 * edge starts over on a new way.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudsTest {
	@Test
	public void cloudsDriftAndStartOver() throws Exception {
		Player.start();
		// The scene stands still under a window: the tutorial's goes first.
		Player.waitFor(Tutorial::isOpen, 60000);
		Player.view(R.id.tutorial_button).performClick();
		Cloud cloud = null;
		int clouds = 0;
		for (SpriteHolder holder : Scene.getHolders())
			if (holder instanceof Cloud) {
				cloud = (Cloud) holder;
				clouds++;
			}
		assertTrue(clouds >= 1 && clouds <= Player.game.getCloudAmount());

		Cloud c = cloud;
		int x = c.getX();
		int y = c.getY();
		Player.waitFor(() -> c.getX() > x && c.getY() < y, 60000);

		// Minutes later it has passed the island's right edge.
		int width = GameActivity.getBackgroundTotalWidth();
		MoveModifier past = new MoveModifier(width, y, width + 100, y, 100000);
		c.setMoveModifier(past);
		Player.waitFor(() -> c.moveModifier != past && c.getX() < width, 60000);
		int startX = c.getX();
		Player.waitFor(() -> c.getX() > startX, 60000);
	}
}
