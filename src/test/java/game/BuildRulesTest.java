package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.soldarix.cigbasis.R;

import engine.Engine;
import engine.SSActivity.Mode;
import engine.Tile;

import gui.ConstructionOption;
import gui.ErrorMessage;

import managers.WindowManager;

import objects.StaticUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Build rules: a locked building cannot be picked in the shop nor confirmed in its window; a
 * building dragged onto a spot it cannot stand on is not built, and Cancel takes it away. (A
 * shortfall opening the bank is NotEnoughCurrencyTest's.)
 */
@RunWith(RobolectricTestRunner.class)
public class BuildRulesTest {
	@Test
	public void lockedAndMisplacedBuildingsAreRefused() {
		Player.start();
		Player.skipTutorial();

		// The tutorial's first step leaves the shop on a category; closing it returns to the main page.
		Player.click(R.id.button_build);
		Player.click(R.id.close_shopmenu);
		Player.click(R.id.button_build);
		Player.click(R.id.option2);
		Player.click(Player.cell("mediumhouse1"));
		assertFalse(ConstructionOption.isOpen());
		Player.click(R.id.button_back);
		Player.click(R.id.option3);
		Player.click(Player.cell("currency_exchange_office"));
		Player.click(R.id.button_ok);
		Player.waitFor(ErrorMessage::isOpen, 60000);
		assertNull(GameState.getDraggingObject());
		WindowManager.closeAll();

		long cash = GameState.getAmountCash();
		Tile near = (Tile) Game.grid.getTile(12, 8);
		Engine.viewport.setCenter(near.getX(), near.getY());
		Player.click(R.id.button_build);
		Player.click(R.id.option2);
		Player.click(Player.cell("smallhouse1"));
		Player.click(R.id.button_ok);
		StaticUnit house = (StaticUnit) GameState.getDraggingObject();
		Player.drag(house.getGridX(), house.getGridY(), 10, 4);
		assertEquals(10, house.getGridX());
		Player.click(R.id.button_ok);
		assertEquals(1, house.getState());
		assertFalse(house.existsInDatabase());
		assertEquals(cash, GameState.getAmountCash());
		Player.click(R.id.button_cancel);
		assertFalse(GameState.getUnits().contains(house));
		assertEquals(Mode.DEFAULT, Game.instance.getMode());
	}
}
