/*
 * On any broadcast it gets, schedules a wake-up alarm. The alarm fires at the next 10:10 local
 * time and then every day, sending JuReceiver an isopen value of "1" so that it posts its
 * notification.
 */
package com.jaltaren.kdyj;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SetAlarm(context);
	}
	private void SetAlarm(Context context) {

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		calendar.set(Calendar.HOUR_OF_DAY, 10);
		calendar.set(Calendar.MINUTE, 10);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);	

		long now = System.currentTimeMillis();
		long nexttime = calendar.getTimeInMillis();

		// At 11:00 today's 10:10 has passed, so the first alarm is tomorrow at 10:10; at exactly
		// 10:10 it stays today.
		if (now > nexttime) {
		    nexttime += AlarmManager.INTERVAL_DAY;
		}

		Intent intent = new Intent(context, JuReceiver.class);
		intent.putExtra("isopen", "1");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(nexttime-now), AlarmManager.INTERVAL_DAY, pendingIntent);
	}
}
