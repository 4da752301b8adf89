/*
 * Seeds a save with two houses, a road and a staffed farm, plus one wheat order on the first
 * house, then follows the orders through purchase, delivery, finishing and collection. Cash, gold
 * and XP are read once before the purchase, so every later amount check is relative to that one
 * snapshot.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldarix.cigbasis.R;

import definitions.RewardDefinition;

import engine.GameActivity;

import gui.OrderIncreasePopup;
import gui.Reward;

import managers.DataManager;
import managers.OrderManager;

import objects.Commercial;
import objects.Residential;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A house requests wheat; the farm's collection delivers it and pays nothing else, and the
 * ready house hands out its gift. A second house, suggested for orders, is bought as an extra
 * order house, and its request is finished at once for gold.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	@Test
	public void deliverFinishAndCollectOrders() {
		Player.start(null, () -> {
			Player.save("xp 3300 cash 400000 gold 50",
					"smallhouse1 gridX 12 gridY 8",
					"smallhouse1 gridX 12 gridY 12",
					"road gridX 15 gridY 8",
					"farm gridX 16 gridY 8 currentEmployees 30 profitTimeStamp 20000101000000");
			((DataManager) Game.dcm).addOrder(1, "wheat", 1, OrderManager.SMALL);
		});
		Residential house = (Residential) Game.grid.getTile(12, 8).getObject();
		Residential second = (Residential) Game.grid.getTile(12, 12).getObject();
		Commercial farm = (Commercial) Game.grid.getTile(16, 8).getObject();
		OrderManager.Order order = OrderManager.getOrders().get(0);
		assertTrue(order.getHouse() == house);
		// The running game works out the suggestion, so the test waits for it instead of reading
		// it at once.
		Player.waitFor(() -> OrderManager.getSuggestNewOrderHouse() == second, 60000);
		long cash = GameState.getAmountCash(), gold = GameState.getAmountGold(), xp = GameState.getAmountXP();

		Player.tapIcon(second);
		Player.waitFor(OrderIncreasePopup::isOpen, 60000);
		Player.click(R.id.button_ok);
		assertEquals(cash - 10000, GameState.getAmountCash());
		assertEquals("2", GameActivity.dcm.getGameStateProperty("maxOrders"));
		OrderManager.Order extra = OrderManager.getOrders().get(1);
		assertTrue(extra.getHouse() == second && !extra.getCurrency().isEmpty());

		Player.waitFor(() -> "images/currencies/wheat_collect.png".equals(farm.getIcon().getImagePath()), 60000);
		Player.tapIcon(farm);
		Player.waitFor(order::isReady, 60000);
		// Cash is unchanged since the purchase and XP since the start: the delivery readies the
		// order but pays nothing itself.
		assertEquals(cash - 10000, GameState.getAmountCash());
		assertEquals(xp, GameState.getAmountXP());

		Player.openOrder(second);
		Player.click(R.id.finish_now_text_button);
		// Finishing the extra order at once costs exactly one gold.
		assertEquals(gold - 1, GameState.getAmountGold());
		assertTrue(extra.isReady());

		Player.tapIcon(house);
		Player.waitFor(Reward::isOpen, 60000);
		// Collecting the ready order from the first house counts one gift reward and removes that
		// order from the list.
		assertEquals(1, RewardDefinition.get("ORDERS_REWARD_GIFT1").getCurrentValue());
		assertTrue(!OrderManager.getOrders().contains(order));
	}
}
