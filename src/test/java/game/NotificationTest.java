package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.soldarix.cigbasis.R;

import common.F;

import engine.SSActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Leaving the game sets the hourly alarm; when it fires during the player's gold sale the
 * status bar tells of the sale, unless the settings' notification switch is off.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	@Test
	public void alarmNotifiesOnlyWhileSwitchedOn() {
		Player.start();
		Player.skipTutorial();
		NotificationManager notifications = (NotificationManager) Player.game.getSystemService(Context.NOTIFICATION_SERVICE);

		// The player's gold sale has begun (hours after its scheduling).
		SSActivity.dcm.setGameStateProperty("SaleManager_SaleStartDateTime", F.getYYYYMMDDHHSS(-3600));
		SSActivity.dcm.setGameStateProperty("SaleManager_EndStartDateTime", F.getYYYYMMDDHHSS(3600));
		SSActivity.dcm.setGameStateProperty("SaleManager_SaleType", "gold");

		// Switched off: the alarm fires and nothing shows.
		toggleNotifications(R.string.option_push_notifications_off);
		fireAlarm();
		assertEquals(0, shadowOf(notifications).size());

		// Switched on: the sale shows.
		toggleNotifications(R.string.option_push_notifications_on);
		fireAlarm();
		assertEquals(1, shadowOf(notifications).size());
		Notification sale = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(Player.game.getString(R.string.sale_gold_description), sale.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/**
	 * Settings (once the popups that came meanwhile are closed) -> notifications, which then reads
	 * as expected, and close.
	 */
	private static void toggleNotifications(int expected) {
		Buildings.hud(R.id.button_settings);
		Player.click(R.id.button_pushnotifications);
		assertEquals(Player.game.getString(expected), Player.text(R.id.button_pushnotifications));
		Player.click(R.id.close);
	}

	/**
	 * The player leaves the game, the alarm set then fires, and the player comes back.
	 */
	private static void fireAlarm() {
		Player.controller.pause();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) Player.game.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
		assertTrue(alarm.operation.isBroadcast());
		alarms.fireAlarm(alarm);
		Player.idle(300);
		Player.controller.resume();
		Player.idle(300);
	}
}
