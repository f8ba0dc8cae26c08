package at.dravevel.android.quotes.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

/**
 * Schedules the daily notification again after a reboot. AlarmReceiver enables this receiver
 * while an alarm is scheduled.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
				&& PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_notification", false)) {
			new AlarmReceiver().scheduleAlarm(context);
		}
	}
}
