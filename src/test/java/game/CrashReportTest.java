package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import engine.SSActivity;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An uncaught exception is reported to the error API with its stack trace and the game version,
 * and the player is told so in the status bar.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	@Test
	public void uncaughtExceptionIsReported() throws Exception {
		Player.startServer();
		Player.start();

		Thread thread = new Thread(() -> {
			throw new IllegalStateException("test crash");
		});
		thread.start();
		thread.join();

		assertTrue(server.GameServer.admin(new HashMap<String, String>()).contains("crashreport userKey=null version=" + SSActivity.getVersion() + " java.lang.IllegalStateException: test crash\n"));
		NotificationManager manager = (NotificationManager) Player.game.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertTrue(shadowOf(notification).getContentText().toString().startsWith("Game crashed!"));
	}
}
