package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import common.F;

import engine.SSActivity;

import gui.ConstructionOption;
import gui.ItemSaleNotification;
import gui.ShopMenu;
import gui.Tutorial;

import java.util.HashMap;

import managers.ApiManager;
import managers.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The player's own gold sale (SaleManager) opens the bank by itself with the sale packs and
 * puts the sale badge and timer on the HUD; a server item sale (its stored properties) shows the
 * item sale window, whose building costs 75 %; a new item sale that the sync brings later in the
 * session, past the window's 5 minutes, shows it again.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleTest {
	@Test
	public void salesOpenTheirWindowsAtSalePrices() throws Exception {
		Player.PlayStore play = Player.PlayStore.bind();
		Player.startServer();
		HashMap<String, String> sale = new HashMap<String, String>();
		sale.put("sale.items", "smallhouse2");
		sale.put("sale.end", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
		server.GameServer.admin(sale);
		Player.start();
		Player.waitFor(Tutorial::isOpen, 60000);

		// Hours later: the personal sale, gold this time, has begun, and the game API has synced.
		SSActivity.dcm.setGameStateProperty("SaleManager_SaleStartDateTime", F.getYYYYMMDDHHSS(-3600));
		SSActivity.dcm.setGameStateProperty("SaleManager_EndStartDateTime", F.getYYYYMMDDHHSS(3600));
		SSActivity.dcm.setGameStateProperty("SaleManager_SaleType", "gold");
		ApiManager.check(Player.game);
		Tutorial.quit();
		WindowManager.closeAll();

		// The bank opens by itself; its first gold pack is the sale pack.
		Player.waitFor(ShopMenu::isOpen, 60000);
		assertEquals(ShopMenu.Type.SHOP, ShopMenu.getActiveType());
		Player.clickCell(R.id.grid, 0);
		assertEquals("gold_1.sale", play.sku);
		Player.click(R.id.close_shopmenu);

		// The item sale window follows; its house costs 75 % of 2500.
		Player.waitFor(ItemSaleNotification::isOpen, 60000);
		((ViewGroup) Player.view(R.id.items)).getChildAt(0).performClick();
		Player.idle(300);
		assertEquals("smallhouse2", ConstructionOption.getActiveKey());
		String details = ((TextView) Player.view(R.id.details)).getText().toString();
		assertTrue(details, details.contains(F.numberFormat(1875, false)));

		// Back on the map: the bank wears the gold sale badge and its timer.
		WindowManager.closeAll();
		Player.waitFor(Player.view(R.id.sale_timeleft)::isShown, 60000);
		assertEquals(R.drawable.sale_gold, shadowOf(((ImageView) Player.view(R.id.button_bank)).getDrawable()).getCreatedFromResId());

		sale.put("sale.items", "church,mediumhouse1");
		server.GameServer.admin(sale);
		SSActivity.dcm.setGameStateProperty("lastSaleNotificationShownStamp", F.getYYYYMMDDHHSS(-600));
		ApiManager.forceNextApiCallToServer();
		ApiManager.check(Player.game);
		Player.waitFor(ItemSaleNotification::isOpen, 60000);
	}
}
