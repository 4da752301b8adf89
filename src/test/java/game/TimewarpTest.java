package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldarix.cigbasis.R;

import common.F;

import engine.GameActivity;

import gui.GoToBank;
import gui.Timewarp;

import items.Item;
import items.TimeWarp;

import managers.WindowManager;

import objects.StaticUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The HUD's time warp sells an hour for its gold price and brings a construction an hour
 * forward; without the gold it opens the bank instead. A time warp stored in the inventory is
 * still one after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class TimewarpTest {
	@Test
	public void buyingATimeWarpAdvancesTheCity() {
		// The house's construction has an hour and a half to go.
		Player.start(null, () -> {
			Player.save("tutorialReady 1",
					"smallhouse1 gridX 12 gridY 8 state 2 constructionTimeStamp " + F.getYYYYMMDDHHSS(5400));
			Game.dcm.saveItem(new TimeWarp(null, "LENGTH_SECONDS=1800"));
		});
		StaticUnit house = (StaticUnit) Game.grid.getTile(12, 8).getObject();
		Item stored = GameActivity.dcm.getItemsInInventory().get(0);
		assertEquals(1800, ((TimeWarp) stored).getLengthInSeconds());
		long gold = GameState.getAmountGold();

		Player.waitFor(() -> Player.view(R.id.button_timewarp).isShown(), 60000);
		Player.click(R.id.button_timewarp);
		assertTrue(Timewarp.isOpen());
		long left = house.getConstructionTimeLeftSeconds();
		Player.click(R.id.button_buy);
		assertEquals(gold - 10, GameState.getAmountGold());
		assertEquals(left - 3600, house.getConstructionTimeLeftSeconds(), 1);
		assertEquals("10", GameActivity.dcm.getGameStateProperty("goldSpentOnTimewarps"));

		WindowManager.closeAll();
		GameState.substractGold(GameState.getAmountGold() - 5);
		Player.click(R.id.button_timewarp);
		left = house.getConstructionTimeLeftSeconds();
		Player.click(R.id.button_buy);
		assertTrue(GoToBank.isOpen());
		assertEquals(5, GameState.getAmountGold());
		assertEquals(left, house.getConstructionTimeLeftSeconds(), 1);
	}
}
