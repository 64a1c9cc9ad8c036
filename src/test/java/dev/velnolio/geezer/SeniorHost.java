package dev.velnolio.geezer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import java.time.Duration;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;

/** A senior's phone: the app with an accelerometer, and a senior account on the API stand-in. */
public class SeniorHost extends AppHost {
	public final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	public final int seniorId;

	public SeniorHost() throws Exception {
		shadowOf(sensors()).addSensor(accelerometer);
		launch();
		seniorId = account("Aino", "0401", "1234", "senior");
	}

	public void login() throws Exception {
		loginFromForm("0401", "1234");
		waitFor("first heartbeat", () -> server.accounts.get(seniorId).heartbeat != null);
	}

	public static SensorManager sensors() {
		return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
	}

	/** One accelerometer reading of this magnitude, now. */
	public void shake(float magnitude) throws InterruptedException {
		shadowOf(sensors()).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {magnitude, 0, 0}).setTimestamp(SystemClock.uptimeMillis()).build());
		quiet();
	}

	/** Lets time pass on the main looper, running the timers that fall due. */
	public void advance(Duration d) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(d);
		quiet();
	}

	/** Moves the clock forward to this time at once. */
	public void jumpTo(long millis) throws InterruptedException {
		SystemClock.setCurrentTimeMillis(millis);
		quiet();
	}

	/** Fires the alarm that monitorservice scheduled, which starts it again. */
	public void fireAlarm() throws Exception {
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		alarm.operation.send();
		quiet();
	}

	public void battery(int level, int scale, boolean plugged) throws InterruptedException {
		app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? 1 : 0));
		quiet();
	}

	/** "title | text" of the notification with this id, or null. */
	public static String notification(int id) {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(id);
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	/** The local alerts as "type:severity:sent", oldest first. */
	public static String localAlerts() {
		return localdb._sql.ExecQuerySingleResult("SELECT group_concat(type || ':' || severity || ':' || sent, ',') FROM alerts ORDER BY id");
	}
}
