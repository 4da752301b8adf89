package game;

import static org.junit.Assert.assertEquals;

import com.soldarix.cigbasis.R;

import data.DataCollection;

import engine.GameActivity;
import engine.SSActivity.Mode;

import gui.ConstructionOption;

import objects.StaticUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A house bought in the shop is dragged one tile and placed with the HUD OK: its cost leaves
 * the cash, its XP is added, its row is in objects, and its construction completes.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildBuildingTest {
	@Test
	public void buyPlaceAndConstructAHouse() {
		Player.start();
		Player.skipTutorial();
		long cash = GameState.getAmountCash(), xp = GameState.getAmountXP();

		// The tutorial's first step leaves the shop on a category; closing it returns to the main page.
		Player.click(R.id.button_build);
		Player.click(R.id.close_shopmenu);
		Player.click(R.id.button_build);
		Player.click(R.id.option2);
		Player.click(Player.cell("smallhouse1"));
		assertEquals("smallhouse1", ConstructionOption.getActiveKey());
		Player.click(R.id.button_ok);

		StaticUnit house = (StaticUnit) GameState.getDraggingObject();
		assertEquals("smallhouse1", house.getKey());
		assertEquals(Mode.DRAGGING, Game.instance.getMode());
		int x = house.getGridX() - 1, y = house.getGridY();
		Player.drag(house.getGridX(), y, x, y);
		assertEquals(x, house.getGridX());

		// Read before the reward popup of the first house shows and pays.
		Player.shown(R.id.button_ok).performClick();
		assertEquals(Mode.DEFAULT, Game.instance.getMode());
		assertEquals(cash - 1000, GameState.getAmountCash());
		assertEquals(xp + 15, GameState.getAmountXP());
		Player.idle(300);
		assertEquals("2", row(house).get("state"));
		assertEquals(String.valueOf(x), row(house).get("gridX"));

		house.getConstructionTimer().speedUpSeconds(house.getConstructionTime());
		// The game's clock stands still under the popups that came meanwhile.
		Player.waitClosingPopups(() -> house.getState() == 3, 60000);
		assertEquals("3", row(house).get("state"));
	}

	private static java.util.HashMap<String, String> row(StaticUnit unit) {
		for (DataCollection.Record record : GameActivity.dcm.getObjects())
			if (String.valueOf(unit.getId()).equals(record.getValue("id")))
				return record.getData();
		return null;
	}
}
