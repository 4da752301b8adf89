package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.soldarix.cigbasis.R;

import definitions.LevelDefinition;

import engine.SSActivity;

import gui.IapOffer;
import gui.MoneyReceived;

import managers.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The timed offer (objects.properties iapOffer1: level 5, 300 gold for the price of 150, not
 * for payers) starts on the game loop, shows its HUD icon, opens its window and is bought through
 * Play; a purchase ends the offers. Below its level and for payers it does not start.
 */
@RunWith(RobolectricTestRunner.class)
public class IapOfferTest {
	@Test
	public void offerStartsForItsPlayersAndIsBought() {
		Player.PlayStore play = Player.PlayStore.bind();
		Player.start();
		Player.skipTutorial();
		View icon = Player.view(R.id.special_offer);

		// Level 1: no offer.
		Player.idle(2500);
		assertFalse(icon.isShown());

		// Level 5, but a payer: none.
		SSActivity.dcm.setApiProperty("paying", "1");
		GameState.addXP(LevelDefinition.getXpNeededForLevel(5));
		for (int quiet = 0; quiet < 2; quiet++) {
			Player.idle(2500);
			if (WindowManager.isAnyWindowVisible()) {
				WindowManager.closeAll();
				quiet = -1;
			}
		}
		assertEquals(5, GameState.getLevel());
		assertFalse(icon.isShown());

		// Not a payer: the offer starts; its window shows the amounts.
		SSActivity.dcm.setApiProperty("paying", "0");
		Player.waitFor(icon::isShown, 60000);
		Player.click(R.id.special_offer);
		assertTrue(IapOffer.isOpen());
		assertEquals("300", Player.text(R.id.currency1_value));
		assertEquals("150", Player.text(R.id.currency2_value));

		// Bought: 300 gold, and no offer any more.
		long gold = GameState.getAmountGold();
		play.paid = true;
		Player.click(R.id.purchase);
		play.bought("gold_offer1");
		Player.waitFor(MoneyReceived::isOpen, 60000);
		assertEquals(gold + 300, GameState.getAmountGold());
		WindowManager.closeAll();
		Player.idle(2500);
		assertFalse(icon.isShown());
	}
}
