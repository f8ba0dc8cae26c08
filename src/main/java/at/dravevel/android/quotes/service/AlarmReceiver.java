/*
 * Schedules a daily wake-up alarm at the time saved under "pref_key_notification_time", cancels
 * it, and enables or disables the BootReceiver component to match. When the alarm fires, onReceive
 * queues the work for SchedulingService instead of doing it in the receiver. scheduleAlarm and
 * cancelAlarm build broadcast PendingIntents with the same request code 0 and an Intent for this
 * class, so the cancel matches the scheduled alarm.
 */
package at.dravevel.android.quotes.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.preference.PreferenceManager;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
	
	/**
	 * These keep the values from the latest scheduleAlarm or cancelAlarm call, and each call looks
	 * them up again.
	 */
	private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

	@Override
	public void onReceive(Context context, Intent intent) {

		// An empty Intent is queued, and SchedulingService's onHandleWork does not read it.
		SchedulingService.enqueueWork(context, new Intent(context, SchedulingService.class));

	}

	/**
	 * Cancels the app's alarm whichever instance set it: a broadcast PendingIntent for the same
	 * intent and request code as scheduleAlarm's matches it. BootReceiver is disabled in every case.
	 */
	public void cancelAlarm(Context context) {
		alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
		if (alarmManager != null) {
			alarmManager.cancel(alarmIntent);   		
		}

		// disable BootReceiver
		ComponentName receiver = new ComponentName(context, BootReceiver.class);
		PackageManager pm = context.getPackageManager();

		pm.setComponentEnabledSetting(receiver,
		                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
		                PackageManager.DONT_KILL_APP);
	}

	public void scheduleAlarm(Context context) {

		// the application's AlarmManager, as in cancelAlarm, whichever context the caller has
		alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		Intent alarmReceiverIntent = new Intent(context, AlarmReceiver.class);
		// FLAG_CANCEL_CURRENT drops any existing matching PendingIntent first, so the alarm is set
		// with a fresh one.
		alarmIntent = PendingIntent.getBroadcast(context, 0, alarmReceiverIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String notificationTime = prefs.getString("pref_key_notification_time", "07:30");
		// The value must have the form "HH:MM", with the hour before the colon and the minute
		// after it.
		String[] timeArray = notificationTime.split(":");
		int hour = Integer.valueOf(timeArray[0]);
		int minute = Integer.valueOf(timeArray[1]);

		// Only the hour and minute are replaced, so seconds and milliseconds keep the current
		// time's values.
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		// If today's slot has passed, the alarm starts tomorrow. At 08:00 with "07:30" the first
		// alarm is tomorrow at 07:30, and with "09:15" it is today at 09:15.
		if (cal.getTimeInMillis() < System.currentTimeMillis()) {
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}

		// The repeat is inexact, so the system may shift each delivery, and RTC_WAKEUP wakes the
		// device.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);

		// enable BootReceiver
		ComponentName receiver = new ComponentName(context, BootReceiver.class);
		PackageManager pm = context.getPackageManager();

		pm.setComponentEnabledSetting(receiver,
		                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
		                PackageManager.DONT_KILL_APP);
	}
}
