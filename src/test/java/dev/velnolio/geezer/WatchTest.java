/*
 * Tests the family side's polling of the server for a linked senior's alerts and requests. Each
 * test starts from a launched app and two accounts on the test server, a paid senior and a family
 * member linked to each other. The family member logs in from the form, the main looper is idled
 * to run the minute polls, and the assertions read posted notifications, the wake lock and the
 * notified markers kept in localdb settings.
 */
package dev.velnolio.geezer;

import static dev.velnolio.geezer.AppHost.label;
import static dev.velnolio.geezer.SeniorHost.notification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {
	AppHost host;
	http h;
	int seniorId;
	String senior;

	@Before
	public void start() throws Exception {
		host = new AppHost();
		host.launch();
		h = starter._http;
		seniorId = host.account("Aino", "0401", "1234", "senior");
		senior = host.token("0401", "1234");
		host.account("Eero", "0402", "5678", "family");
		host.link(host.token("0402", "5678"), senior);
		host.server.accounts.get(seniorId).paid = true;
	}

	@After
	public void stop() {
		host.stop();
	}

	/**
	 * Posts an alert as the senior with notes n and the current time, and returns the id the
	 * server gave it.
	 */
	private int seniorAlert(String type, String severity) throws Exception {
		return host.device("alert", senior, new JSONObject().put("type", type).put("severity", severity).put("notes", "n")
				.put("occurred_at", anywheresoftware.b4a.keywords.DateTime.getNow())).getInt("id");
	}

	/** The next watch poll, a minute on. */
	private void poll() throws InterruptedException {
		// 61 rather than 60 seconds, so a poll due exactly a minute later falls inside the idled
		// span.
		advance(61);
	}

	private void advance(int seconds) throws InterruptedException {
		// idleFor moves Robolectric's main-looper clock ahead and runs the messages that fall due
		// within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		host.quiet();
	}

	/**
	 * Rethrows as unchecked so callers need not declare or catch Exception.
	 */
	private static String setting(String key) {
		try {
			return localdb._getsetting(null, key);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void cancel(int id) {
		((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}

	@Test
	public void newAlertsAfterTheBaselineAreNotifiedOnceAndCriticalWakesTheScreen() throws Exception {
		int old = seniorAlert("low_battery", "WARNING");
		host.loginFromForm("0402", "5678");
		// An alert already on the server at login becomes the baseline: its id is stored as
		// notified and it gets no notice.
		host.waitFor("baseline", () -> String.valueOf(old).equals(setting("alert_notified_id")));
		// Alert notices use id 200 plus the alert id modulo 100; alert 107 gives notice 207.
		assertNull(notification(200 + old % 100));
		assertEquals("Geezer | Hälytykset tulevat tähän puhelimeen · yhteys 12:00", notification(1));

		int fall = seniorAlert("fall", "CRITICAL");
		poll();
		host.waitFor("alert notice", () -> notification(200 + fall % 100) != null);
		assertEquals("fall – Aino | klo 12:00 · n", notification(200 + fall % 100));
		// A critical alert holds a wake lock, which must be released again within the next 20
		// seconds.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		host.waitFor("alert list reloaded", () -> label().startsWith("Hälytykset: {\"alerts\":[{"));
		advance(20);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		cancel(200 + fall % 100);
		poll();
		// Waits for the third watch request so the poll after the cancel has run; the notice
		// staying absent shows that each alert is notified only once.
		host.waitFor("next poll", () -> host.server.log.stream().filter(l -> l.equals("GET watch fi")).count() == 3);
		host.settle();
		assertNull(notification(200 + fall % 100));
	}

	@Test
	public void unlinkAndDeleteRequestsAreNotifiedOnceUntilHandled() throws Exception {
		host.loginFromForm("0402", "5678");
		int familyId = host.server.findByPhone("0402").id;
		host.device("contact/remove", senior, new JSONObject().put("caregiver_id", familyId));
		host.server.addDeleteRequest(seniorId);
		poll();
		// Request notices use 400 and 450 plus the senior id modulo 50, keeping the unlink and
		// delete ranges apart; senior 3 gives 403 and 453.
		host.waitFor("request notices", () -> notification(400 + seniorId % 50) != null && notification(450 + seniorId % 50) != null);
		assertEquals("Poistopyyntö | Aino pyytää poistamaan sinut omaisistaan. Valvonta jatkuu, kunnes hyväksyt pyynnön.", notification(400 + seniorId % 50));
		assertEquals("Tilin poisto | Aino haluaa poistaa Geezer-tilinsä. Valvonta jatkuu, kunnes vahvistat poiston.", notification(450 + seniorId % 50));
		host.waitFor("dashboard reloaded", () -> label().startsWith("Yleiskatsaus: "));
		host.quiet();

		cancel(400 + seniorId % 50);
		cancel(450 + seniorId % 50);
		poll();
		host.settle();
		assertNull(notification(400 + seniorId % 50));

		// Handling both requests and then polling must empty the unlink_notified and
		// delete_notified settings.
		h._keepcontact(seniorId, 0);
		host.waitFor("kept", () -> label().equals("Yhteys säilytetty"));
		h._decideseniordelete(seniorId, true);
		host.waitFor("decided", () -> label().startsWith("Poistopäätös tallennettu"));
		poll();
		host.waitFor("lists rebuilt", () -> setting("unlink_notified").equals("") && setting("delete_notified").equals(""));

		// A new unlink request after the earlier one was handled must be notified again.
		host.device("contact/remove", senior, new JSONObject().put("caregiver_id", familyId));
		poll();
		host.waitFor("asked again", () -> notification(400 + seniorId % 50) != null && label().startsWith("Yleiskatsaus: "));
		h._removecontact(seniorId, 0);
		host.waitFor("removed", () -> label().equals("Yhteys poistettu"));
	}
}
