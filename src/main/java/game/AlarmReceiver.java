/*
 * Schedules an inexact hourly broadcast that comes back to onReceive, and posts notifications on
 * one channel that open the Game activity when tapped. The ids already shown live in one
 * comma-joined game-state string: getShownNotificationIdList parses it, pushNotificationIsSent
 * appends to it and writes it back, and removeNotificationsFromStatusBar empties it. As a result,
 * showNotification posts each id at most once between two clearings.
 */
package game;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.soldarix.cigbasis.R;

import common.Constants;
import common.F;

import engine.SSActivity;

import interfaces.Alarm;

import java.util.ArrayList;

/**
 * The alarm and its receiver in one: an hourly AlarmManager broadcast to this receiver, which lets
 * Tasks.alarmReceived pick a notification. The push switch and the ids shown since the status bar
 * was last cleared are game-state properties, so they outlive the process.
 */
public class AlarmReceiver extends BroadcastReceiver implements Alarm {

	private static final String CHANNEL = "game";

	@Override
	public void onReceive(Context context, Intent intent) {
		Tasks.alarmReceived(this, context);
	}

	@Override
	public AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	@Override
	public PendingIntent getPendingIntent(Context context) {
		// Request code 0 and the same explicit intent yield a matching PendingIntent on every
		// call, which is what lets reset cancel the alarm that create scheduled.
		return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	public void create(Context context) {
		// The first broadcast is due about an hour from now; RTC does not wake a sleeping device,
		// so a due broadcast can wait until the device wakes.
		getAlarmManager(context).setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, getPendingIntent(context));
	}

	@Override
	public void reset(Context context) {
		getAlarmManager(context).cancel(getPendingIntent(context));
	}

	/**
	 * Shown whatever the push switch says, under id 0.
	 */
	@Override
	public void showMessageInStatusbar(CharSequence message) {
		notify(SSActivity.instance, 0, message);
	}

	/**
	 * Each id is shown once until the status bar is cleared.
	 */
	@Override
	public boolean showNotification(Context context, Integer notificationId, Constants.NotificationId type, CharSequence message) {
		if (!pushNotificationIsAllowed(notificationId))
			return false;

		// The id is recorded only after the notification is posted. A second call with the same id
		// then returns false until the list is cleared.
		notify(context, notificationId, message);
		pushNotificationIsSent(notificationId);
		return true;
	}

	private void notify(Context context, int id, CharSequence message) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Registering a channel that already exists keeps that channel, so creating it on every
		// post is harmless, and the builder below needs the channel to exist.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.GAME_TITLE), NotificationManager.IMPORTANCE_DEFAULT));
		// A later notify with the same id replaces the notification shown under it; auto-cancel
		// removes it when tapped.
		manager.notify(id, new Notification.Builder(context, CHANNEL)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.GAME_TITLE))
				.setContentText(message)
				.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, Game.class), PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true)
				.build());
	}

	@Override
	public void removeNotificationsFromStatusBar(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// An empty stored list lets every id be shown again.
		SSActivity.dcm.setGameStateProperty("shownNotifications", "");
	}

	@Override
	public boolean pushNotificationsEnabled() {
		// A missing property defaults to "1", and any stored value except "0" counts as on, so
		// pushes start enabled.
		return !SSActivity.dcm.getGameStateProperty("pushNotifications", "1").equals("0");
	}

	@Override
	public void togglePushNotifications() {
		if (pushNotificationsEnabled())
			turnPushNotificationsOff();
		else
			turnPushNotificationsOn();
	}

	@Override
	public void turnPushNotificationsOff() {
		SSActivity.dcm.setGameStateProperty("pushNotifications", "0");
	}

	@Override
	public void turnPushNotificationsOn() {
		SSActivity.dcm.setGameStateProperty("pushNotifications", "1");
	}

	@Override
	public boolean pushNotificationIsAllowed(int id) {
		// The int is boxed, so the check compares by value: id 5 matches a stored 5.
		return !getShownNotificationIdList().contains(id);
	}

	@Override
	public void pushNotificationIsSent(int id) {
		ArrayList<Integer> ids = getShownNotificationIdList();
		ids.add(id);
		// For example, a stored "3,7" plus id 9 is written back as "3,7,9".
		SSActivity.dcm.setGameStateProperty("shownNotifications", TextUtils.join(",", ids));
	}

	@Override
	public ArrayList<Integer> getShownNotificationIdList() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// Empty pieces are skipped, so a cleared property yields no ids.
		for (String id : SSActivity.dcm.getGameStatePropertyAsArrayList("shownNotifications", ","))
			if (!id.equals(""))
				ids.add(F.toInt(id, 0));
		return ids;
	}

}
