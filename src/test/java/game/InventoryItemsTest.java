package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.soldarix.cigbasis.R;

import engine.SSActivity;

import gui.NewSocialRedeem;

import items.Airplane;
import items.Blueprint;
import items.Item;
import items.TimeWarp;

import java.util.HashMap;

import managers.ApiManager;
import managers.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Gift codes give items. A Currency item is used at once (the "money received" window credits
 * it); a Blueprint, an Airplane and a TimeWarp are stored in the inventory and read back as
 * themselves with their parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryItemsTest {
	@Test
	public void itemsAreUsedOrStored() throws Exception {
		Player.startServer();
		giftCode("BLUEPRINT", "Blueprint", "BUILDING_KEY=bighouse1");
		giftCode("PLANE", "Airplane", "FROM=friend");
		giftCode("WARP", "TimeWarp", "LENGTH_SECONDS=3600");
		Player.start();
		Player.skipTutorial();
		// The game API sync has registered the player.
		ApiManager.check(Player.game);

		long gold = GameState.getAmountGold();
		redeem("WELCOME");
		assertEquals(gold + 25, GameState.getAmountGold());
		assertTrue(SSActivity.dcm.getItemsInInventory().isEmpty());

		redeem("BLUEPRINT");
		redeem("PLANE");
		redeem("WARP");
		HashMap<Class<?>, Item> inventory = new HashMap<Class<?>, Item>();
		for (Item item : SSActivity.dcm.getItemsInInventory())
			inventory.put(item.getClass(), item);
		assertEquals(3, inventory.size());
		assertEquals("bighouse1", ((Blueprint) inventory.get(Blueprint.class)).getBuildingKey());
		assertEquals("FROM=friend", ((Airplane) inventory.get(Airplane.class)).getParametersAsString());
		assertEquals(3600, ((TimeWarp) inventory.get(TimeWarp.class)).getLengthInSeconds());
	}

	private static void giftCode(String code, String item, String parameters) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("code", code);
		params.put("item", item);
		params.put("parameters", parameters);
		server.GameServer.admin(params);
	}

	/**
	 * HUD social -> gifts -> the code -> redeem, until the accepted code closes the window; then
	 * the windows it brought are closed.
	 */
	private static void redeem(String code) {
		Player.click(R.id.button_social);
		Player.click(R.id.option_gifts);
		((EditText) Player.shown(R.id.redeem_code_input)).setText(code);
		Player.click(R.id.redeem_code_button);
		Player.waitFor(() -> !NewSocialRedeem.isOpen(), 60000);
		WindowManager.closeAll();
		Player.idle(300);
	}
}
