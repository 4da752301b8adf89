package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldarix.cigbasis.R;

import common.F;

import engine.GameActivity;

import managers.DataManager;
import managers.OrderManager;

import objects.Residential;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Order rules: of two stored orders on one house only one is kept; "not now" cools the request down
 * for a day, and speeding the cooldown up for one gold brings a new request at once.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {
	@Test
	public void oneOrderPerHouseAndCoolDown() {
		Player.start(null, () -> {
			Player.save("xp 3300 cash 400000 gold 50 maxOrders 2", "smallhouse1 gridX 12 gridY 8");
			((DataManager) Game.dcm).addOrder(1, "wheat", 1, OrderManager.SMALL);
			((DataManager) Game.dcm).addOrder(1, "wheat", 1, OrderManager.SMALL);
		});
		Residential house = (Residential) Game.grid.getTile(12, 8).getObject();
		assertEquals(1, OrderManager.getOrders().size());
		assertEquals(1, ((DataManager) GameActivity.dcm).getOrders().size());
		OrderManager.Order order = OrderManager.getOrders().get(0);
		assertTrue(order.getHouse() == house);

		Player.openOrder(house);
		Player.click(R.id.button_cancel);
		assertTrue(order.isInCoolingDown());
		assertEquals(24 * 60 * 60, F.getSecondsDiff(F.getYYYYMMDDHHSS(), order.getCoolingDownEndStamp()), 2);

		long gold = GameState.getAmountGold();
		Player.openOrder(house);
		Player.click(R.id.finish_now_text_button);
		assertEquals(gold - 1, GameState.getAmountGold());
		assertTrue(!order.isInCoolingDown() && order.getCurrency().length() > 0);
	}
}
