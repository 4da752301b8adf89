/*
 * Checks both referrer paths: a VIEW launch whose link carries a referrer query parameter, read
 * back from the game-state property INSTALL_REFERRER, and an install-referrer broadcast whose
 * URL-encoded campaign string is split into the ReferralParamsFile shared preferences.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import engine.SSActivity;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A launch through a link keeps its referrer in the game state; Play's install-referrer
 * broadcast stores its campaign (utm_*) parameters, leaving out empty ones.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {
	@Test
	public void referrersAreStored() throws Exception {
		// No hook runs before loading; start returns only once the HUD shows, so the launch intent
		// has been handled.
		Player.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example/play?referrer=friend42")), null);
		assertEquals("friend42", SSActivity.dcm.getGameStateProperty("INSTALL_REFERRER"));

		Context app = RuntimeEnvironment.getApplication();
		Intent install = new Intent("com.android.vending.INSTALL_REFERRER");
		// The string is URL-encoded as the broadcast carries it; utm_term has an empty value so
		// the last assertion can check it is skipped.
		install.putExtra("referrer", URLEncoder.encode("utm_source=news&utm_medium=email&utm_term=&utm_campaign=spring", "UTF-8"));
		app.sendBroadcast(install);
		// Idling runs the main looper so the receiver has stored the parameters before the
		// preferences are read.
		Player.idle(300);
		SharedPreferences campaign = app.getSharedPreferences("ReferralParamsFile", Context.MODE_PRIVATE);
		assertEquals("news", campaign.getString("utm_source", null));
		assertEquals("email", campaign.getString("utm_medium", null));
		assertEquals("spring", campaign.getString("utm_campaign", null));
		assertFalse(campaign.contains("utm_term"));
	}
}
