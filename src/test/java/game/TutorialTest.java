package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.soldarix.cigbasis.R;

import definitions.RewardDefinition;

import gui.Guide;
import gui.Reward;
import gui.ShopMenu;
import gui.Tutorial;

import managers.ObjectManager;

import objects.GridObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tutorial welcomes the player and points at the shop, names the house on the residential
 * tab, moves on to roads, decorations and commerce as each is built; the road button shows its
 * help text, counted, four times at most; the HUD's quit button ends the tutorial for good after
 * a confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
	@Test
	public void tutorialLeadsStepByStepAndQuits() throws Exception {
		Player.start();
		Player.waitFor(Tutorial::isOpen, 60000);
		assertTrue(Player.view(R.id.black).isShown());
		step(Player.game.getString(R.string.tutorial_welcome));

		Player.click(R.id.button_build);
		assertEquals(ShopMenu.Type.RESIDENTIAL, ShopMenu.getActiveType());
		step(Player.game.getString(R.string.tutorial_residential_tab, ObjectManager.getName(GridObject.RESIDENTIAL[0])));
		Player.click(R.id.close_shopmenu);

		// A house is built: roads come next, and the road button shows its help text.
		RewardDefinition.plusOne(RewardDefinition.RESIDENTIAL_BUILT);
		step(Player.game.getString(R.string.tutorial_add_roads));
		hud(R.id.button_road);
		String help = Player.game.getString(R.string.help_build_roads);
		assertEquals(help, ((TextView) Player.view(R.id.help_description)).getText().toString());
		assertEquals("1", Game.dcm.getGameStateProperty(Guide.Tutorial_ID(help) + "_totalShown"));
		hud(R.id.button_cancel);

		RewardDefinition.plusOne(RewardDefinition.ROADS_BUILT);
		step(Player.game.getString(R.string.tutorial_time_to_attract_people));
		RewardDefinition.plusOne(RewardDefinition.DECORATION_BUILT);
		step(Player.game.getString(R.string.tutorial_time_to_earn_money));

		hud(R.id.button_quit_tutorial);
		assertEquals(Player.game.getString(R.string.tutorial_quit_confirm), Player.text(R.id.dialog_title));
		Player.click(R.id.dialog_ok);
		assertTrue(Tutorial.isFinished());
		assertEquals("1", Game.dcm.getGameStateProperty("tutorialReady"));
		Player.waitClosingPopups(() -> !Player.view(R.id.button_quit_tutorial).isShown() && Player.view(R.id.quests).isShown(), 60000);

		// A help text is offered four times; after that its bar stays hidden.
		for (int shown = 2; shown <= 4; shown++) {
			hud(R.id.button_road);
			assertTrue(Player.view(R.id.help_description).isShown());
			hud(R.id.button_cancel);
		}
		hud(R.id.button_road);
		assertFalse(Player.view(R.id.help_description).isShown());
	}

	/**
	 * Waits for the tutorial window with this text, closing the reward popups of the counters
	 * meanwhile, and closes it.
	 */
	private static void step(String message) {
		Player.waitFor(() -> {
			Reward.close();
			return Tutorial.isOpen();
		}, 60000);
		assertEquals(message, Player.text(R.id.tutorial_message));
		Player.click(R.id.tutorial_button);
		assertFalse(Tutorial.isOpen());
	}

	/**
	 * Clicks a HUD button once the reward popups that came meanwhile are closed.
	 */
	private static void hud(int id) {
		Reward.close();
		Player.click(id);
	}
}
