/*
 * Robolectric tests of what a launch does with and without stored sign-in data. A fresh launch
 * must show only the login form and start no monitorservice. With a senior's phone and refresh
 * token seeded in starter._http's key-value store, the launch must start monitorservice, show just
 * the wordmark and leave a scheduled alarm. Firing that alarm after the service is destroyed must
 * bring the service back with its tracker started.
 */
package dev.velnolio.geezer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	AppHost host;

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void freshAppShowsTheLoginForm() throws Exception {
		host = new AppHost();
		host.launch();
		assertNotNull(starter._http);
		assertEquals("TextView: geezer\nEditText: [Puhelinnumero]\nEditText: [PIN]\nButton: Kirjaudu\n", host.screen());
		assertTrue(!host.services.containsKey(monitorservice.class));
	}

	@Test
	public void storedCredentialsStartMonitoringAndTheAlarmStartsItAgain() throws Exception {
		host = new AppHost();
		host.account("Aino", "0401", "1234", "senior");
		String refresh = host.device("auth/login", "", new JSONObject().put("phone", "0401").put("pin", "1234")).getString("refresh_token");
		starter._http._kv._put("last_role", "senior");
		starter._http._kv._put("phone_senior", "0401");
		starter._http._kv._put("refresh_senior", refresh);
		starter._http._loadrole("senior");
		host.launch();
		assertTrue(host.services.containsKey(monitorservice.class));
		assertEquals("TextView: geezer\n", host.screen());
		host.quiet();

		AlarmManager am = (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertNotNull(alarm);
		// The service must be taken out of host.services first, or the containsKey check after the
		// alarm would pass without any restart.
		host.services.remove(monitorservice.class).destroy();
		alarm.operation.send();
		host.settle();
		assertTrue(host.services.containsKey(monitorservice.class));
		assertTrue(monitorservice._trackerstarted);
	}
}
