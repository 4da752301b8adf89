package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.soldarix.cigbasis.R;

import engine.SSActivity;

import gui.Sorry;
import gui.Tutorial;

import java.util.HashMap;
import java.util.Map;

import managers.ApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A level-1 player the server marks as transferred sees the apology when the session starts;
 * it can be closed only after 5 seconds and is not shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class SorryTest {
	@Test
	public void transferredPlayerSeesApologyOnce() throws Exception {
		Player.startServer();
		View play = Player.launch(null, null);

		// The flag comes with a download of the server's properties in an earlier session; the
		// apology is checked once, at the start of a session.
		ApiManager.check(Player.game);
		Map<String, String> flag = new HashMap<String, String>();
		flag.put("userKey", GameState.getUserKey());
		flag.put("transferred", "1");
		server.GameServer.admin(flag);
		ApiManager.forceNextApiCallToServer();
		ApiManager.check(Player.game);
		// Past the tutorial, whose window would take the focus from the apology.
		Tutorial.quit();

		play.performClick();
		Player.waitFor(() -> Sorry.isOpen(), 60000);
		assertEquals("1", SSActivity.dcm.getGameStateProperty("sorryMessageShowed"));
		Player.click(R.id.button_continue);
		assertTrue(Sorry.isOpen());
		Player.idle(5000);
		Player.click(R.id.button_continue);
		assertFalse(Sorry.isOpen());
	}
}
