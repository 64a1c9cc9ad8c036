package dev.velnolio.geezer;

import static dev.velnolio.geezer.AppHost.MONDAY_NOON;
import static dev.velnolio.geezer.AppHost.label;
import static dev.velnolio.geezer.SeniorHost.localAlerts;
import static dev.velnolio.geezer.SeniorHost.notification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SeniorTest {
	static final long MIN = 60000L, HOUR = 60 * MIN;
	SeniorHost host;
	/**
	 * The app's shared http instance, whose fields the tests read and set directly.
	 */
	http h;

	@Before
	public void start() throws Exception {
		host = new SeniorHost();
		h = starter._http;
	}

	@After
	public void stop() {
		host.stop();
	}

	private void paid() {
		host.server.accounts.get(host.seniorId).paid = true;
	}

	/** Waits until the server holds n alerts and the app has handled every answer. */
	private void alerts(int n) throws Exception {
		// The in-flight check makes the app finish its local handling of each answer before the
		// test goes on.
		host.waitFor(n + " alerts on the server", () -> host.server.alerts.size() == n && h._alertsinflight.getObject().isEmpty());
	}

	private static Intent connected(int type, String name) {
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		// The shadow's factory takes no type name, so it is set by reflection; the app reports it
		// in lower case, such as wifi or mobile.
		ReflectionHelpers.setField(ni, "mTypeName", name);
		return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ni);
	}

	private AlarmManager alarms() {
		return (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
	}

	@Test
	public void serviceStartSetsMonitoringGoingAndDestroyUndoesIt() throws Exception {
		host.login();
		Service svc = (Service) host.services.get(monitorservice.class).get();
		// Notification 1 is the foreground status; 12:00 is the time of the last contact with the
		// server.
		assertEquals("Geezer | Valvonta on päällä · yhteys 12:00", notification(1));
		assertEquals(1, shadowOf(svc).getLastForegroundNotificationId());
		// The start schedules the next start 15 minutes ahead.
		assertEquals(MONDAY_NOON + 15 * MIN, shadowOf(alarms()).peekNextScheduledAlarm().triggerAtTime, 1000);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(tracker._binitialized);
		assertFalse(shadowOf(SeniorHost.sensors()).getListeners().isEmpty());
		host.waitFor("background dashboard", () -> host.server.log.contains("GET dashboard fi"));
		assertTrue(monitorservice._remindertimer.getEnabled());

		// A start near the interval ticks: the day's row is saved and the next start moves on.
		host.jumpTo(MONDAY_NOON + 15 * MIN);
		host.fireAlarm();
		long ticked = monitorservice._lasttick;
		assertTrue(ticked >= MONDAY_NOON + 15 * MIN && ticked < MONDAY_NOON + 16 * MIN);
		assertEquals("Geezer | Valvonta on päällä · yhteys 12:15 · opettelee arkirytmiä 1/14", notification(1));
		assertEquals(ticked + 15 * MIN, shadowOf(alarms()).peekNextScheduledAlarm().triggerAtTime, 1000);
		assertEquals("2026-03-02", localdb._sql.ExecQuerySingleResult("SELECT date FROM daily_statistics"));
		// An early start does not tick.
		host.jumpTo(MONDAY_NOON + 20 * MIN);
		host.fireAlarm();
		assertEquals(ticked, monitorservice._lasttick);

		// Destroying the service unregisters the sensor listener, releases the wake lock and stops
		// the tracker.
		host.services.remove(monitorservice.class).destroy();
		assertTrue(shadowOf(SeniorHost.sensors()).getListeners().isEmpty());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(monitorservice._trackerstarted);
		assertFalse(tracker._binitialized);

		// Without credentials the schedule is cancelled and the service stops.
		h._forgetall();
		AppHost.app().startService(new Intent(AppHost.app(), monitorservice.class));
		host.settle();
		assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
		assertFalse(host.services.containsKey(monitorservice.class));
	}

	@Test
	public void statusNotificationText() throws Exception {
		host.login();
		// needslogin alone switches the status text to the expired-login message.
		h._needslogin = true;
		monitorservice._updatestatusnotification();
		assertEquals("Geezer | Kirjautuminen vanhentunut – avaa sovellus", notification(1));
		h._needslogin = false;
		// 36 hours after noon is midnight two days on; after the poll the status shows contact at
		// 00:00 and learning day 2.
		host.jumpTo(MONDAY_NOON + 36 * HOUR);
		host.waitFor("unread poll", () -> h._lastcontactok >= MONDAY_NOON + 36 * HOUR);
		monitorservice._updatestatusnotification();
		assertEquals("Geezer | Valvonta on päällä · yhteys 00:00 · opettelee arkirytmiä 2/14", notification(1));
	}

	@Test
	public void heartbeatCarriesDeviceBatteryNetworkAndLearning() throws Exception {
		host.login();
		// Level 45 on a scale of 50 is reported as 45 * 100 / 50 = 90 percent.
		host.battery(45, 50, false);
		AppHost.app().sendBroadcast(connected(ConnectivityManager.TYPE_WIFI, "WIFI"));
		host.shake(15);
		// Cleared first, so the wait sees only the heartbeat sent by this call.
		host.server.accounts.get(host.seniorId).heartbeat = null;
		h._heartbeat();
		host.waitFor("heartbeat", () -> host.server.accounts.get(host.seniorId).heartbeat != null);
		JSONObject hb = host.server.accounts.get(host.seniorId).heartbeat;
		assertEquals(h._deviceid, hb.getString("device_uuid"));
		assertEquals(90, hb.getInt("battery_level"));
		assertEquals("wifi", hb.getString("network_status"));
		assertEquals(1, hb.getInt("score"));
		assertEquals(MONDAY_NOON, hb.getLong("last_movement"), 1000);
		assertEquals(0, hb.getInt("active_minutes"));
		assertEquals(MONDAY_NOON, hb.getLong("learning_start"), 1000);
		assertEquals(0, hb.getInt("learning_data_days"));
	}

	@Test
	public void activityCountsSecondsMinutesHoursAndDays() throws Exception {
		host.login();
		host.shake(15);
		host.shake(15);
		// Five readings score 3: one point for each of the three seconds with a reading of 15, and
		// the reading of 5 adds nothing.
		host.shake(5);
		host.advance(Duration.ofSeconds(1));
		host.shake(15);
		host.advance(Duration.ofSeconds(1));
		host.shake(15);
		assertEquals(3, tracker._todayscore);
		assertEquals(1, tracker._todayactiveminutes);
		host.advance(Duration.ofMinutes(1));
		host.shake(15);
		// The hourly row holds hour 12, one active minute and score 3; the shake just made is not
		// in it yet.
		assertEquals("12:1:3", localdb._sql.ExecQuerySingleResult("SELECT hour || ':' || active_minutes || ':' || score FROM activity_hourly"));
		// Crossing midnight saves the first day at 1 minute and 4 points, starts the next day's
		// row at zero, and restarts the running score with the new shake.
		host.jumpTo(MONDAY_NOON + 12 * HOUR + MIN);
		host.shake(15);
		assertEquals("2026-03-02:1:4,2026-03-03:0:0", localdb._sql.ExecQuerySingleResult(
				"SELECT group_concat(date || ':' || active_minutes || ':' || activity_score, ',') FROM daily_statistics ORDER BY date"));
		assertEquals(1, tracker._todayscore);
	}

	private void impactAndStill() throws InterruptedException {
		// An impact of 30 starts the fall timer; the prompt comes only after 60 seconds, not at
		// 55.
		host.shake(30);
		assertTrue(monitorservice._falltimer.getEnabled());
		host.advance(Duration.ofSeconds(55));
		assertFalse(tracker._fallpending);
		host.advance(Duration.ofSeconds(5));
		assertTrue(tracker._fallpending);
	}

	@Test
	public void fallPromptImOkCancels() throws Exception {
		host.login();
		impactAndStill();
		assertEquals("Mahdollinen kaatuminen! | Hälytys lähtee omaisille 30 s kuluttua. Avaa ja paina Olen kunnossa.", notification(2));
		// The prompt shows notification 2, vibrates for 1500 ms and adds two buttons to main.
		assertEquals(1500, shadowOf((Vibrator) AppHost.app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(host.screen().contains("Button: Olen kunnossa\nButton: Tarvitsen apua\n"));
		// The OK button ends the pending fall and removes both prompts; 40 seconds later no alert
		// exists, and the motion log has suspected then cancelled.
		main.mostCurrent._btnimok.getObject().performClick();
		host.settle();
		assertFalse(tracker._fallpending);
		assertNull(notification(2));
		assertFalse(host.screen().contains("Olen kunnossa"));
		host.advance(Duration.ofSeconds(40));
		assertNull(localAlerts());
		assertEquals("fall_suspected,fall_cancelled", localdb._sql.ExecQuerySingleResult(
				"SELECT group_concat(event_type, ',') FROM motion_events WHERE event_type LIKE 'fall%' ORDER BY id"));
	}

	@Test
	public void fallWhileMainPausedShowsThePromptOnOpening() throws Exception {
		paid();
		host.login();
		// With main paused the buttons are not shown; resuming main brings them up, since the fall
		// is still pending.
		host.activity.pause();
		impactAndStill();
		assertFalse(host.screen().contains("Olen kunnossa"));
		host.activity.resume();
		assertTrue(host.screen().contains("Button: Olen kunnossa\nButton: Tarvitsen apua\n"));
		main.mostCurrent._btnimok.getObject().performClick();
		host.advance(Duration.ofSeconds(40));
		assertFalse(tracker._fallpending);
		assertTrue(host.server.alerts.isEmpty());
	}

	@Test
	public void fallConfirmSendsAtOnceAndNoAnswerSendsAfter30s() throws Exception {
		paid();
		host.login();
		impactAndStill();
		// Confirming sends the alert at once, with notes saying the senior confirmed it.
		main.mostCurrent._btnconfirmfall.getObject().performClick();
		alerts(1);
		assertEquals("Seniori vahvisti kaatumisen sovelluksessa", host.server.alerts.get(0).getString("notes"));
		impactAndStill();
		// With no answer nothing goes at 25 seconds, and the alert goes after 31, past the
		// 30-second limit.
		host.advance(Duration.ofSeconds(25));
		assertEquals(1, host.server.alerts.size());
		host.advance(Duration.ofSeconds(6));
		alerts(2);
		assertEquals("fall:CRITICAL:Kaatuminen havaittu, ei kuittausta 30 sekunnin kuluessa", host.server.alerts.get(1).getString("type") + ":"
				+ host.server.alerts.get(1).getString("severity") + ":" + host.server.alerts.get(1).getString("notes"));
		assertEquals(2, tracker._todayfalls);
	}

	@Test
	public void inactivityAlertOncePerIdleStretch() throws Exception {
		paid();
		host.login();
		// Over 3 hours with no movement, the next tick sends an inactivity alert.
		host.jumpTo(MONDAY_NOON + 3 * HOUR + MIN);
		host.fireAlarm();
		alerts(1);
		assertEquals("inactivity:Ei liikettä noin 3 tuntiin", host.server.alerts.get(0).getString("type") + ":" + host.server.alerts.get(0).getString("notes"));
		// A tick 15 minutes later sends nothing new; the shake then starts a new idle stretch, and
		// 3 hours on a second alert goes.
		host.jumpTo(MONDAY_NOON + 3 * HOUR + 15 * MIN);
		host.fireAlarm();
		host.shake(15);
		host.jumpTo(MONDAY_NOON + 6 * HOUR + 30 * MIN);
		host.fireAlarm();
		alerts(2);
	}

	@Test
	public void quietHoursWrapMidnight() throws Exception {
		long midnight = MONDAY_NOON - 12 * HOUR;
		// With the defaults, 23:00 and 06:00 are quiet and 07:00 is not.
		assertTrue(tracker._isquiettime(null, midnight + 23 * HOUR));
		assertTrue(tracker._isquiettime(null, midnight + 6 * HOUR));
		assertFalse(tracker._isquiettime(null, midnight + 7 * HOUR));
		// At 05:00 the last quiet end is 07:00 the day before (midnight minus 17 hours); at 09:00
		// it is 07:00 the same day.
		assertEquals(midnight - 17 * HOUR, tracker._lastquietend(null, midnight + 5 * HOUR));
		assertEquals(midnight + 7 * HOUR, tracker._lastquietend(null, midnight + 9 * HOUR));
		// Quiet hours from 8 to 20.5 cover noon but not 21:00.
		localdb._setsetting(null, "quiet_start", "8");
		localdb._setsetting(null, "quiet_end", "20.5");
		assertTrue(tracker._isquiettime(null, midnight + 12 * HOUR));
		assertFalse(tracker._isquiettime(null, midnight + 21 * HOUR));
		// When the end equals the start nothing is quiet, and the last quiet end comes back as 0.
		localdb._setsetting(null, "quiet_end", "8");
		assertFalse(tracker._isquiettime(null, midnight + 12 * HOUR));
		assertEquals(0, tracker._lastquietend(null, midnight + 12 * HOUR));
	}

	/** Ten earlier days of activity before noon, alternating around 60 minutes and 1200 points. */
	private void history(int minutesSpread, int scoreSpread) throws Exception {
		// The learning start is set 15 days back so the ten days of rows fall inside the learning
		// period.
		localdb._setlearningstart(null, MONDAY_NOON - 15 * 24 * HOUR);
		for (int d = 1; d <= 10; d++) {
			// Odd days get minus the spread and even days plus it, so with spread 10 the minutes
			// alternate 50 and 70 around 60.
			int sign = d % 2 == 0 ? 1 : -1;
			String day = anywheresoftware.b4a.keywords.DateTime.Date(MONDAY_NOON - d * 24 * HOUR);
			localdb._addhourly(null, day, 9, 60 + sign * minutesSpread, 1200 + sign * scoreSpread);
		}
	}

	@Test
	public void anomalyAfterLearningOncePerDayKeepsTheRunningScore() throws Exception {
		paid();
		history(10, 200);
		assertEquals(10, tracker._learningdatadays(null));
		host.login();
		assertTrue(tracker._learningready(null));
		host.shake(15);
		// The shake before noon is not counted as an active minute, so at 12:15 the tick finds 0
		// against a usual 60 and sends a WARNING at 75 %.
		host.jumpTo(MONDAY_NOON + 15 * MIN);
		host.fireAlarm();
		alerts(1);
		assertEquals("anomaly:WARNING:Poikkeaman todennäköisyys: 75 % (aktiivisia minuutteja klo 12 mennessä 0, tavallisesti noin 60)",
				host.server.alerts.get(0).getString("type") + ":" + host.server.alerts.get(0).getString("severity") + ":" + host.server.alerts.get(0).getString("notes"));
		// The day's running score stays what the sensor counted.
		assertEquals(1, tracker._todayscore);
		// A later tick the same day sends no second anomaly alert.
		host.jumpTo(MONDAY_NOON + 30 * MIN);
		host.fireAlarm();
		host.settle();
		assertEquals(1, host.server.alerts.size());
	}

	@Test
	public void anomalyBandsAndLearningPhase() throws Exception {
		history(5, 100);
		// Three days of learning is not enough, so checkanomaly stores no alert.
		localdb._setlearningstart(null, MONDAY_NOON - 3 * 24 * HOUR);
		host.login();
		assertFalse(tracker._learningready(null));
		tracker._checkanomaly(null);
		assertNull(localAlerts());
		localdb._setlearningstart(null, MONDAY_NOON - 15 * 24 * HOUR);
		tracker._checkanomaly(null);
		host.waitFor("answer", () -> h._alertsinflight.getObject().isEmpty());
		// With learning complete the same data gives a CRITICAL alert, marked sent once answered.
		assertEquals("anomaly:CRITICAL:1", localAlerts());
		// Fixed results for four argument sets: 50, two cases of 0, and 80.
		assertEquals(50, tracker._probability(null, 60, 20, 20, 30));
		assertEquals(0, tracker._probability(null, 60, 0, 0, 30));
		assertEquals(0, tracker._probability(null, 60, 20, 40, 30));
		assertEquals(80, tracker._probability(null, 100, 10, 20, 30));
	}

	@Test
	public void lowBatteryAlertRearmsWhenChargingOrAbove30() throws Exception {
		paid();
		host.login();
		// 14 % unplugged alerts; 13 stays silent, 31 rearms it, and 15 alerts again.
		host.battery(14, 100, false);
		alerts(1);
		assertEquals("Akun varaus 14 %", host.server.alerts.get(0).getString("notes"));
		host.battery(13, 100, false);
		host.battery(31, 100, false);
		host.battery(15, 100, false);
		alerts(2);
		// Charging also rearms it, so 10 % unplugged alerts once more; 16 % stays silent.
		host.battery(10, 100, true);
		host.battery(10, 100, false);
		alerts(3);
		host.battery(16, 100, false);
		host.settle();
		assertEquals(3, host.server.alerts.size());
	}

	@Test
	public void unpaidAlertIsMarkedAndNoticed() throws Exception {
		host.login();
		h._sendalert("test", "WARNING", "x");
		host.waitFor("paused notice", () -> notification(5) != null);
		assertEquals("Hälytys ei mennyt perille | Palvelu on tauolla, koska maksu puuttuu. Soita omaiselle tai hätätilanteessa 112.", notification(5));
		assertEquals("Hälytys ei mennyt perille: Palvelu on tauolla, koska maksu puuttuu.", label());
		assertEquals("test:WARNING:1", localAlerts());
		assertTrue(host.server.alerts.isEmpty());
	}

	@Test
	public void failedDeliveryRetriesExpiresAndResendsOnReconnect() throws Exception {
		paid();
		host.login();
		String api = h._api;
		// Port 9 on localhost gives no answer, so the alert stays unsent locally and the retry
		// timer is armed.
		h._api = "http://127.0.0.1:9/?route=";
		h._sendalert("test", "WARNING", "first");
		host.waitFor("retry armed", () -> h._retrytimer.getEnabled());
		assertEquals("test:WARNING:0", localAlerts());
		h._api = api;
		// With the api restored, the retry a minute later delivers it and flags the row sent 1.
		host.advance(Duration.ofSeconds(61));
		alerts(1);
		assertEquals("test:WARNING:1", localAlerts());

		h._api = "http://127.0.0.1:9/?route=";
		h._sendalert("test", "WARNING", "stale");
		host.waitFor("retry armed", () -> h._retrytimer.getEnabled());
		h._api = api;
		// Jumping 25 hours ahead flags the still-unsent alert with 2 without delivering it.
		host.jumpTo(MONDAY_NOON + 25 * HOUR);
		host.settle();
		assertEquals("test:WARNING:1,test:WARNING:2", localAlerts());

		h._api = "http://127.0.0.1:9/?route=";
		h._sendalert("test", "WARNING", "reconnect");
		host.waitFor("retry armed", () -> h._retrytimer.getEnabled());
		h._api = api;
		// With the retry timer off, only the connectivity broadcast can resend the alert, and the
		// network status becomes mobile.
		h._retrytimer.setEnabled(false);
		AppHost.app().sendBroadcast(connected(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
		alerts(2);
		assertEquals("mobile", tracker._networkstatus);
	}
}
