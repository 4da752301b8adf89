package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.soldarix.cigbasis.R;

import gui.NewSocialRedeem;

import java.io.StringReader;
import java.util.Properties;

import managers.ApiManager;
import managers.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A gift code entered in the redeem window credits its reward once and is refused the second
 * time; a friend's code rewards the player at once, and the friend who enters the player's code
 * rewards the player on the next download of the server's properties.
 */
@RunWith(RobolectricTestRunner.class)
public class RedeemCodeTest {
	@Test
	public void codeCreditedOnceThenRefused() throws Exception {
		String url = Player.startServer();
		Player.start();
		Player.skipTutorial();
		Player.register();
		long cash = GameState.getAmountCash();

		openRedeem();
		assertEquals(GameState.getUserKey(), Player.text(R.id.friendcode));
		redeem("CASH5000");
		Player.waitFor(() -> GameState.getAmountCash() == cash + 5000, 60000);
		assertEquals(1, NewSocialRedeem.codesRedeemed());

		WindowManager.closeAll();
		openRedeem();
		redeem("CASH5000");
		Player.waitFor(() -> Player.shown(R.id.errormessage) != null, 60000);
		assertEquals(Player.game.getString(R.string.social_code_already_used_giftcode), Player.text(R.id.errormessage));
		assertTrue(NewSocialRedeem.isOpen());
		assertEquals(cash + 5000, GameState.getAmountCash());
		assertEquals(1, NewSocialRedeem.codesRedeemed());

		Player.click(R.id.close_error);
		String friend = api(url, "action=register").getProperty("userKey");
		redeem(friend);
		Player.waitFor(() -> GameState.getAmountCash() == cash + 7500, 60000);

		WindowManager.closeAll();
		long gold = GameState.getAmountGold();
		assertEquals("ok", api(url, "action=redeem&userKey=" + friend + "&code=" + GameState.getUserKey()).getProperty("result"));
		ApiManager.forceNextApiCallToServer();
		Player.game.addTask(() -> ApiManager.check(Player.game));
		Player.waitFor(() -> GameState.getAmountCash() == cash + 10000 && GameState.getAmountGold() == gold + 5, 60000);
	}

	private static void openRedeem() {
		Player.click(R.id.button_social);
		Player.click(R.id.option_gifts);
		assertTrue(NewSocialRedeem.isOpen());
	}

	private static void redeem(String code) {
		((TextView) Player.shown(R.id.redeem_code_input)).setText(code);
		Player.click(R.id.redeem_code_button);
	}

	/**
	 * Another player's call to the game API.
	 */
	private static Properties api(String url, String form) throws Exception {
		Properties reply = new Properties();
		reply.load(new StringReader(Player.post(url + "/api", form)));
		return reply;
	}
}
