/*
 * Declares the contract for scheduling an alarm through Android's AlarmManager and PendingIntent,
 * and for posting and clearing status-bar notifications identified by an integer id and a
 * Constants.NotificationId type. It also declares a push-notification on/off switch and
 * bookkeeping of allowed, sent and shown notification ids.
 */
package interfaces;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import common.Constants;

import java.util.ArrayList;

public interface Alarm {
	public AlarmManager getAlarmManager(Context context);

	public PendingIntent getPendingIntent(Context context);

	public void create(Context context);

	public void reset(Context context);

	public void showMessageInStatusbar(CharSequence message);

	/**
	 * Reports success as a boolean, alongside the id and type that identify the notification.
	 */
	public boolean showNotification(Context context, Integer notificationId, Constants.NotificationId type, CharSequence message);

	public void removeNotificationsFromStatusBar(Context context);

	public boolean pushNotificationsEnabled();

	public void togglePushNotifications();

	public void turnPushNotificationsOff();

	public void turnPushNotificationsOn();
	
	public boolean pushNotificationIsAllowed(int id);

	public void pushNotificationIsSent(int id);

	public ArrayList<Integer> getShownNotificationIdList();

}
