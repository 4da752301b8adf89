package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.soldarix.cigbasis.R;

import engine.SSActivity;

import gui.Tutorial;

import java.lang.reflect.Field;
import java.util.List;

import managers.AdManager;
import managers.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game API allows both video networks and an early in-game interstitial; the ad
 * networks here (stand-ins) never have an ad, so once the tutorial is over the HUD offers no video:
 * its video button stays hidden while the time-warp button beside it, shown under the same tutorial
 * rule, appears, and the interstitial that the game asks for never shows.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
	@Test
	public void withoutVideoTheHudOffersNone() {
		Player.start(null, () -> {
			SSActivity.dcm.setGameStateProperty("totalMinutesPlayed", 10);
			SSActivity.dcm.setApiProperty("allowVungleVideoReward", "true");
			SSActivity.dcm.setApiProperty("allowAdColonyVideoReward", "true");
			SSActivity.dcm.setApiProperty("ingame_interstitial_seconds_to_first", "1");
		});
		Player.waitFor(Tutorial::isOpen, 60000);
		View video = Player.view(R.id.button_video);
		assertFalse(video.isShown());
		assertEquals(2, ((List<?>) adManager("availableVideoProviders")).size());

		Tutorial.quit();
		WindowManager.closeAll();
		Player.waitFor(Player.view(R.id.button_timewarp)::isShown, 60000);
		Player.waitClosingPopups(() -> (long) adManager("interstitialsShown") > 0, 60000);
		Player.idle(2000);
		assertFalse(video.isShown());
	}

	private static Object adManager(String name) {
		try {
			Field field = AdManager.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
