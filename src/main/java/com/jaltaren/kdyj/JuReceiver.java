/*
 * Posts the app's reminder notification when a broadcast arrives whose isopen extra is "1", as the
 * alarm set by BootReceiver sends. The notification uses the app name as ticker and title, plays
 * the default sound, clears itself when tapped and opens MainActivity.
 */
package com.jaltaren.kdyj;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rp.hjkj.R;

import java.util.Calendar;

public class JuReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String isopen = intent.getStringExtra("isopen");
		// Any other value posts nothing.
		if(isopen.equals("1")){
			showNoti(context);
		}
	}
	private void showNoti(Context context) {
		NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL; 
		notification.icon = R.drawable.icon;
		notification.tickerText = context.getResources().getString(R.string.app_name);
		String title = context.getResources().getString(R.string.app_name);
		// The body is the app name followed by the receivercont text.
		String message = title+context.getResources().getString(R.string.receivercont);
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.audioStreamType= Notification.STREAM_DEFAULT;
		Intent intent = new Intent(context, MainActivity.class);
		// FLAG_ONE_SHOT lets this PendingIntent be sent only once, which is enough because the
		// notification is removed on tap.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_ONE_SHOT);
		notification.setLatestEventInfo(context, title, message, pIntent);
		// Id 0 every time, so a new reminder replaces one still shown rather than adding another.
		nMgr.notify(0, notification);
	}
	private void SetAlarm(Context context, String isopen) {

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		calendar.set(Calendar.HOUR_OF_DAY, 12);
		calendar.set(Calendar.MINUTE, 15);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);	

		long now = System.currentTimeMillis();
		long nexttime = calendar.getTimeInMillis();

		if (now > nexttime) {
		    nexttime += AlarmManager.INTERVAL_DAY;
		}

		Intent intent = new Intent(context, JuReceiver.class);
		intent.putExtra("isopen", isopen);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(nexttime-now), pendingIntent);
	}
}
