package dev.velnolio.geezer;

import static dev.velnolio.geezer.AppHost.MONDAY_NOON;
import static dev.velnolio.geezer.AppHost.label;
import static dev.velnolio.geezer.SeniorHost.notification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeniorNoticesTest {
	static final long MIN = 60000L;
	SeniorHost host;

	@Before
	public void start() throws Exception {
		host = new SeniorHost();
		host.server.accounts.get(host.seniorId).paid = true;
	}

	@After
	public void stop() {
		host.stop();
	}

	private long dashboards() {
		return host.server.log.stream().filter(l -> l.equals("GET dashboard fi")).count();
	}

	@Test
	public void remindersNotifyOnceInTheirWindowAndMissedMedicineAlertsAfterARefresh() throws Exception {
		// At noon only the two medicine reminders due at 11:50 notify; the 08:00 one does not, and
		// the 11:30 one (index 3) is already marked done.
		int pills = host.server.addReminder(host.seniorId, "11:50", "medicine", "Lääkkeet");
		int vitamins = host.server.addReminder(host.seniorId, "11:50", "medicine", "Vitamiinit");
		int morning = host.server.addReminder(host.seniorId, "08:00", "medicine", "Aamu");
		int walk = host.server.addReminder(host.seniorId, "11:30", "other", "Kävely");
		host.server.accounts.get(host.seniorId).reminders.get(3).put("done", true);
		host.login();
		host.waitFor("reminder", () -> notification(100 + pills) != null);
		assertEquals("Muistutus: Lääkkeet | Klo 11:50 · avaa ja merkitse tehdyksi", notification(100 + pills));
		assertEquals("Muistutus: Vitamiinit | Klo 11:50 · avaa ja merkitse tehdyksi", notification(100 + vitamins));
		assertNull(notification(100 + morning));
		assertNull(notification(100 + walk));
		((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(100 + pills);
		host.advance(Duration.ofSeconds(61));
		assertNull(notification(100 + pills));

		// Marked done meanwhile: the stale data is refreshed before a missed dose is alerted.
		host.server.accounts.get(host.seniorId).reminders.get(1).put("done", true);
		long before = dashboards();
		// An hour after 11:50 the app refetches the dashboard first, then alerts only the pills,
		// which are still not done.
		host.jumpTo(MONDAY_NOON + 50 * MIN);
		host.waitFor("missed alert", () -> host.server.alerts.size() == 1);
		host.settle();
		assertEquals(before + 1, dashboards());
		assertEquals(1, host.server.alerts.size());
		JSONObject a = host.server.alerts.get(0);
		assertEquals("reminder_missed:WARNING:Lääkkeet klo 11:50 jäi kuittaamatta", a.getString("type") + ":" + a.getString("severity") + ":" + a.getString("notes"));
		// A further minute brings no second alert for the same missed dose.
		host.advance(Duration.ofSeconds(61));
		assertEquals(1, host.server.alerts.size());
	}

	@Test
	public void familyMessagesPhotosAndLinkChanges() throws Exception {
		int familyId = host.account("Eero", "0402", "5678", "family");
		String family = host.token("0402", "5678");
		host.link(family, host.token("0401", "1234"));
		host.login();
		host.server.messages.add(new JSONObject().put("id", 900).put("senior_id", host.seniorId).put("sender_id", familyId).put("sender_name", "Eero").put("body", "Hei"));
		host.advance(Duration.ofSeconds(61));
		// While main is shown, a new message appears on its label after the next poll, about a
		// minute later.
		host.waitFor("message in main", () -> label().equals("Uusi viesti: Eero: Hei"));

		// While main is paused: a notification, and the app is brought to front.
		host.activity.pause();
		host.server.messages.add(new JSONObject().put("id", 901).put("senior_id", host.seniorId).put("sender_id", familyId).put("sender_name", "Eero").put("body", "Kuva tulossa"));
		host.server.photos.add(new JSONObject().put("id", 902).put("senior_id", host.seniorId).put("uploader_id", familyId));
		host.advance(Duration.ofSeconds(61));
		host.waitFor("message notice", () -> notification(3) != null);
		assertEquals("Uusi viesti: Eero | Kuva tulossa", notification(3));
		assertEquals("Uusia kuvia | 1 uusi kuva", notification(4));
		// The message notice also starts main, with the msgs tag and geezer_wake 1 in the intent's
		// extras.
		Intent front = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals("msgs/1", front.getStringExtra("Notification_Tag") + "/" + front.getStringExtra("geezer_wake"));
		assertEquals(main.class.getName(), front.getComponent().getClassName());

		// With the popup turned off, only the notification.
		localdb._setsetting(null, "msg_popup", "0");
		host.server.messages.add(new JSONObject().put("id", 903).put("senior_id", host.seniorId).put("sender_id", familyId).put("sender_name", "Eero").put("body", "Hei taas"));
		host.advance(Duration.ofSeconds(61));
		host.waitFor("message notice", () -> notification(3).endsWith("Hei taas"));
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());

		// A change in links reloads main's dashboard.
		host.activity.resume();
		long before = dashboards();
		// The family removes the link through the device route; at the next check the app reloads
		// main's dashboard, adding one fetch.
		host.device("contact/remove", family, new JSONObject().put("senior_id", host.seniorId));
		host.jumpTo(MONDAY_NOON + 6 * MIN);
		host.waitFor("dashboard reload", () -> label().startsWith("Yleiskatsaus: "));
		assertEquals(before + 1, dashboards());
	}
}
