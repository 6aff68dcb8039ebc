/*
 * Robolectric tests for the app's broadcast receivers: the boot receiver that schedules a daily
 * reminder, JuReceiver, which posts or skips the reminder notification, and the push callbacks.
 * The receivers' package is instrumented, so they read Robolectric's clock. bootAt moves that
 * clock to a chosen hour on the next day before sending the boot broadcast, and at1010 computes
 * the time the reminder is expected. Broadcasts are delivered by idling the main looper after
 * sending. The push test checks the bind flag in default shared preferences, the lines added to
 * Utils.logStringCache and the activity each push starts.
 */
package com.jaltaren;

import static com.jaltaren.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.jaltaren.kdyj.GoodsDetailActivity;
import com.jaltaren.kdyj.JuReceiver;
import com.jaltaren.kdyj.MainActivity;
import com.jaltaren.kdyj.TaobaoActivity;
import com.jaltaren.util.Utils;
import com.rp.hjkj.R;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Jobs 11 and 12: the daily reminder and push messages. The receivers are instrumented so that
 * their clock is Robolectric's, which the tests move.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jaltaren.kdyj")
public class ReceiversTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * sendBroadcast only queues the delivery. Idling the main looper runs the receivers before the
	 * caller asserts anything.
	 */
	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the clock on to the next hh:00 and boots; returns the alarm that the boot set. */
	private ShadowAlarmManager.ScheduledAlarm bootAt(int hour) {
		// Adding a day first means the clock is always moved forward. From 15:30 today, bootAt(9)
		// moves the clock to 09:00 tomorrow.
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(ShadowSystem.currentTimeMillis());
		at.add(Calendar.DAY_OF_MONTH, 1);
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, 0);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		ShadowSystemClock.advanceBy(Duration.ofMillis(at.getTimeInMillis() - ShadowSystem.currentTimeMillis()));
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Returns the alarm the boot receiver scheduled, which is the next one the shadow
		// AlarmManager holds.
		return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
	}

	/**
	 * 10:10:00.000 on the day that is daysAhead days after the current clock's date. 0 means the
	 * clock's own day.
	 */
	private static long at1010(int daysAhead) {
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(ShadowSystem.currentTimeMillis());
		at.add(Calendar.DAY_OF_MONTH, daysAhead);
		at.set(Calendar.HOUR_OF_DAY, 10);
		at.set(Calendar.MINUTE, 10);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		return at.getTimeInMillis();
	}

	@Test
	public void bootSetsTheDailyReminderWhoseAlarmPostsTheNotification() {
		ShadowAlarmManager.ScheduledAlarm alarm = bootAt(9);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// A boot at 09:00 comes before 10:10, so the first reminder is at 10:10 that same day. It
		// then repeats every INTERVAL_DAY.
		assertEquals(at1010(0), alarm.triggerAtTime);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		// The alarm's PendingIntent holds the intent that JuReceiver will receive, with isopen set
		// to "1".
		Intent reminder = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(JuReceiver.class.getName(), reminder.getComponent().getClassName());
		assertEquals("1", reminder.getStringExtra("isopen"));

		// Delivering that intent by hand stands in for the alarm firing. It must post notification
		// id 0.
		broadcast(reminder);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
		Notification notification = notifications.getNotification(0);
		assertEquals(R.drawable.icon, notification.icon);
		assertEquals("每日折扣", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("每日折扣：今日特卖已更新，快来看看吧", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		((NotificationManager) app.getSystemService(NotificationManager.class)).cancelAll();
		// After every notification is cancelled, an isopen of "0" must post none.
		broadcast(new Intent(app, JuReceiver.class).putExtra("isopen", "0"));
		assertEquals(0, notifications.size());
	}

	@Test
	public void bootAfterTenPastTenSetsTheFirstReminderTomorrow() {
		// A boot at 11:00 is already past 10:10, so the first reminder is at 10:10 the next day.
		long triggerAt = bootAt(11).triggerAtTime;
		assertEquals(at1010(1), triggerAt);
	}

	/**
	 * custom may be null, in which case the push carries no custom content.
	 */
	private void push(String action, String custom) {
		broadcast(new Intent(action).putExtra(FrontiaPushMessageReceiver.EXTRA_MESSAGE, "hello")
				.putExtra(FrontiaPushMessageReceiver.EXTRA_TITLE, "sale")
				.putExtra(FrontiaPushMessageReceiver.EXTRA_CUSTOM_CONTENT, custom));
	}

	@Test
	public void pushCallbacksRecordTheBindLogAndRouteByTheItemFields() {
		broadcast(new Intent(FrontiaPushMessageReceiver.ACTION_RESPONSE)
				.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, FrontiaPushMessageReceiver.METHOD_BIND)
				.putExtra(FrontiaPushMessageReceiver.EXTRA_APP_ID, "app").putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, "u1")
				.putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, "c1").putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, "r1"));
		// The bind callback sets bind_flag, writes a log line and starts the home screen.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("bind_flag", false));
		// The log line starts with three two-digit groups separated by dashes, followed by the
		// bind fields.
		assertTrue(Utils.logStringCache, Utils.logStringCache.matches(
				"\\d\\d-\\d\\d-\\d\\d: onBind errorCode=0 appid=app userId=u1 channelId=c1 requestId=r1"));
		Intent home = nextStarted();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The start comes from a receiver rather than an activity, and the intent carries
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// A message with no custom content opens the home screen.
		push(FrontiaPushMessageReceiver.ACTION_MESSAGE, null);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Custom content with num_id and the item fields opens the goods detail with that id and
		// price.
		push(FrontiaPushMessageReceiver.ACTION_MESSAGE, "{\"num_id\":\"1001\",\"title\":\"t\",\"name\":\"雪纺碎花连衣裙\","
				+ "\"pic_url\":\"http://img.shop.example/goods/1001.jpg\",\"price\":\"4.90@29.00@1.7\"}");
		Intent detail = nextStarted();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("id"));
		assertEquals("4.90@29.00@1.7", detail.getStringExtra("price"));

		// A notification click needs only num_id. It opens the web screen at tao_url, then 1001,
		// then yijia_url.
		push(FrontiaPushMessageReceiver.ACTION_NOTIFICATION_CLICK, "{\"num_id\":\"1001\"}");
		Intent web = nextStarted();
		assertEquals(TaobaoActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(MainActivity.tao_url + "1001" + MainActivity.yijia_url, web.getStringExtra("url"));

		// Custom content without num_id starts nothing.
		push(FrontiaPushMessageReceiver.ACTION_MESSAGE, "{\"title\":\"t\"}");
		assertNull(nextStarted());

		broadcast(new Intent(FrontiaPushMessageReceiver.ACTION_RESPONSE)
				.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, FrontiaPushMessageReceiver.METHOD_UNBIND));
		// Unbinding clears bind_flag. The default of true makes sure a missing key would fail the
		// check.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("bind_flag", true));
		// Six callbacks were sent: bind, three messages, one click and unbind. One log line for
		// each gives 6 lines.
		assertEquals(6, Utils.logStringCache.split("\n").length);
	}
}
