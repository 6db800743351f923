/*
 * Schedules a daily broadcast to BackupUtil at the hour and minute set in resources, each time
 * this receiver is triggered.
 */
package com.example.backup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelmefen.godnames.R;

import java.util.Calendar;

public class Boot_Receiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Set the alarm here.
		Intent backupIntent = new Intent(context, BackupUtil.class);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// The request code is 0 and the flags are 0 on an equal intent, so a later call gets the
		// same PendingIntent, and setRepeating replaces the earlier alarm instead of adding a
		// second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				backupIntent, 0);

		Calendar alarmDate = Calendar.getInstance();
		Calendar now = Calendar.getInstance();

		alarmDate.set(Calendar.HOUR_OF_DAY,
				context.getResources().getInteger(R.integer.hour));
		alarmDate.set(Calendar.MINUTE,
				context.getResources().getInteger(R.integer.minute));
		alarmDate.set(Calendar.SECOND, 0);
		long intendedTime = alarmDate.getTimeInMillis();

		long currentTime = now.getTimeInMillis();

		// If that time is still ahead today, repeats start today; otherwise a day is added first.
		// For example, with 03:00 set and the time now 10:00, the first alarm is 03:00 tomorrow
		// and then every INTERVAL_DAY after, waking the device.
		if (intendedTime >= currentTime) {
			// set from today
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, intendedTime,
					AlarmManager.INTERVAL_DAY, pendingIntent);
		} else {
			// set from next day
			alarmDate.add(Calendar.DAY_OF_MONTH, 1);
			intendedTime = alarmDate.getTimeInMillis();
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, intendedTime,
					AlarmManager.INTERVAL_DAY, pendingIntent);
		}
	}
}
