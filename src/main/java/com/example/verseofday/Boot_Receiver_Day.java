/*
 * Schedules a daily broadcast to Verse_Of_Day at the hour and minute held in resources, starting
 * from the next time that clock time comes round.
 */
package com.example.verseofday;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelmefen.godnames.R;

import java.util.Calendar;

public class Boot_Receiver_Day extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent verseIntent = new Intent(context,Verse_Of_Day.class);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Flags 0 with request code 0 return the same PendingIntent each time, so setRepeating
        // replaces an earlier schedule rather than adding a second one.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, verseIntent, 0);
        Calendar calendar = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, context.getResources().getInteger(R.integer.verse_of_day_hour));
        calendar.set(Calendar.MINUTE, context.getResources().getInteger(R.integer.verse_of_day_minute));
        calendar.set(Calendar.SECOND, 0);
        long currentTime = now.getTimeInMillis();
        long alarmTime = calendar.getTimeInMillis();
        // Example: with 8:00 configured and this running at 9:15, today's 8:00 has passed, so the
        // first alarm is tomorrow at 8:00 and it then repeats every day.
        if(alarmTime < currentTime)
        {
            // today's time has passed, start tomorrow
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            alarmTime = calendar.getTimeInMillis();
        }
        am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_DAY, sender);
    }
}
