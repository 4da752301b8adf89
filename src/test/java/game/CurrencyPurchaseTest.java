package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.soldarix.cigbasis.R;

import engine.SSActivity;

import gui.MoneyReceived;
import gui.ShopMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The bank lists the currency packs; a tap on a pack buys it through Play billing, and the
 * bought gold is credited with the "money received" window and logged in purchases_extended.
 * Unpaid (the billing stand-in) and cancelled purchases give nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrencyPurchaseTest {
	@Test
	public void boughtPackIsCreditedUnpaidAndCancelledAreNot() throws Exception {
		Player.PlayStore play = Player.PlayStore.bind();
		Player.start();
		Player.skipTutorial();

		ShadowActivity activity = shadowOf(Player.game);
		long gold = GameState.getAmountGold();
		Player.click(R.id.button_bank);
		assertTrue(ShopMenu.isOpen());

		// Unpaid: Play is asked for the smallest gold pack but opens no purchase.
		Player.clickCell(R.id.grid, 0);
		assertEquals("gold100", play.sku);
		assertNull(activity.getLastIntentSenderRequest());

		// Paid: Play's purchase dialog opens; the player cancels it.
		play.paid = true;
		Player.clickCell(R.id.grid, 0);
		ShadowActivity.IntentSenderRequest buy = activity.getLastIntentSenderRequest();
		assertNotNull(buy);
		activity.callOnActivityResult(buy.requestCode, Activity.RESULT_CANCELED, new Intent());

		// Paid again and bought: credited after the shop closes, logged, consumed.
		Player.clickCell(R.id.grid, 0);
		play.bought("gold100");
		Player.click(R.id.close_shopmenu);
		Player.waitFor(() -> MoneyReceived.isOpen(), 60000);
		assertEquals(gold + 100, GameState.getAmountGold());
		assertEquals("[token1]", play.consumed.toString());
		assertEquals(1, SSActivity.dcm.getPurchases().size());
		assertEquals("order1", SSActivity.dcm.getPurchases().get(0).getData().get("orderId"));
	}
}
