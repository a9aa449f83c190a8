/*
 * Schedules a repeating wake-up alarm that broadcasts to NotificationReciver every fifteen
 * minutes, starting immediately, and can cancel it again. Both methods share the static
 * AlarmManager and PendingIntent, so stopMsg does nothing until startMsg has run once.
 */
package com.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalbedor.NotificationReciver;

/**
 * 定时取短消息：闹钟定时广播给 NotificationReciver
 */
public class lztv_msg {
	static AlarmManager alarmManager = null;
	static PendingIntent pendingIntent = null;

	public static void startMsg(Context context) {
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, NotificationReciver.class), 0);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
	}

	public static void stopMsg() {
		if (alarmManager != null) {
			alarmManager.cancel(pendingIntent);
		}
	}
}
