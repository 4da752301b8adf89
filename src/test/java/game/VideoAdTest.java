package game;

import static org.junit.Assert.assertFalse;

import android.view.View;

import com.soldarix.cigbasis.R;

import gui.Tutorial;

import managers.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * G5: the video ad networks here (stand-ins) never have a video, so once the tutorial is over the
 * HUD offers none: its video button stays hidden while the time-warp button beside it, shown under
 * the same tutorial rule, appears.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
	@Test
	public void withoutVideoTheHudOffersNone() {
		Player.start();
		Player.waitFor(Tutorial::isOpen, 60000);
		View video = Player.view(R.id.button_video);
		assertFalse(video.isShown());

		Tutorial.quit();
		WindowManager.closeAll();
		Player.waitFor(Player.view(R.id.button_timewarp)::isShown, 60000);
		Player.idle(2000);
		assertFalse(video.isShown());
	}
}
