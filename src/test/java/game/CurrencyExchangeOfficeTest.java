package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldarix.cigbasis.R;

import gui.ErrorMessage;
import gui.GoToBank;

import managers.WindowManager;

import objects.CurrencyExchangeOffice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A currency exchange office bought in the shop, once built, exchanges gold for cash at its
 * first option's rate; an option above the player's level is refused, and gold the player lacks
 * opens the bank.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrencyExchangeOfficeTest {
	@Test
	public void buildTheOfficeAndExchangeGoldForCash() {
		Player.start(null, () -> Player.save("tutorialReady 1 xp 150 cash 400000 gold 50 commercialBuilt.level 3 facilitiesBuilt.level 3"));
		Player.click(R.id.button_build);
		Player.click(R.id.option3);
		Player.click(Player.cell("currency_exchange_office"));
		Player.click(R.id.button_ok);
		CurrencyExchangeOffice office = (CurrencyExchangeOffice) GameState.getDraggingObject();
		Player.click(R.id.button_ok);
		assertEquals(400000 - 5000, GameState.getAmountCash());
		// Half a minute later the office stands.
		office.getConstructionTimer().speedUpSeconds(office.getConstructionTime());
		Player.waitFor(() -> office.getState() == 3, 60000);

		Player.tapIcon(office);
		Player.waitFor(gui.CurrencyExchangeOffice::isOpen, 60000);
		Player.click(R.id.option1);
		assertEquals(49, GameState.getAmountGold());
		assertEquals(400000 - 5000 + 10000, GameState.getAmountCash());

		Player.tapIcon(office);
		Player.waitFor(gui.CurrencyExchangeOffice::isOpen, 60000);
		Player.click(R.id.option2);
		assertTrue(ErrorMessage.isOpen());
		WindowManager.closeAll();
		Player.tapIcon(office);
		Player.waitFor(gui.CurrencyExchangeOffice::isOpen, 60000);
		GameState.substractGold(49);
		Player.click(R.id.option1);
		assertTrue(GoToBank.isOpen());
		assertEquals(0, GameState.getAmountGold());
		assertEquals(400000 - 5000 + 10000, GameState.getAmountCash());
	}
}
