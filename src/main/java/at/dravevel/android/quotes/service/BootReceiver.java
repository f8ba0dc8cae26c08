package at.dravevel.android.quotes.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules the daily notification again after a reboot. AlarmReceiver enables this receiver
 * while an alarm is scheduled.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		new AlarmReceiver().scheduleAlarm(context);
	}
}
