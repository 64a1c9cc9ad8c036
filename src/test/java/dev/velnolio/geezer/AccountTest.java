package dev.velnolio.geezer;

import static dev.velnolio.geezer.AppHost.label;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	AppHost host;
	http h;

	@Before
	public void start() throws Exception {
		host = new AppHost();
		host.launch();
		// The client that the starter built for this process; the tests call its subs and set its
		// fields directly.
		h = starter._http;
	}

	@After
	public void stop() {
		host.stop();
	}

	private Object stored(String key) throws Exception {
		return h._kv._getdefault(key, "<none>");
	}

	@Test
	public void registerShowsSuccessAndTakenPhone() throws Exception {
		h._register("Aino", "0401", "aino@example.org", "1234", "senior");
		host.waitFor("register", () -> label().equals("Rekisteröinti onnistui"));
		// Same phone with a different email, so the server refuses it, and the label shows the
		// text friendlyErrorTexts expects for status 409.
		h._register("Toinen", "0401", "other@example.org", "1234", "family");
		host.waitFor("taken", () -> label().equals("Rekisteröinti epäonnistui: puhelinnumero tai sähköposti on jo käytössä"));
	}

	@Test
	public void loginFromFormStoresCredentialsPerRoleAndStartsMonitoring() throws Exception {
		host.account("Aino", "0401", "1234", "senior");
		// The wrong PIN comes first, so the 401 text is checked before the successful login.
		host.loginFromForm("0401", "9999");
		assertEquals("Kirjautuminen epäonnistui: väärä puhelinnumero tai PIN", label());
		host.loginFromForm("0401", "1234");
		assertEquals("Kirjautuminen onnistui: senior", label());
		assertTrue(host.services.containsKey(monitorservice.class));
		// Only two lines are left: the form and the fall buttons are hidden, and the photo view is
		// not a TextView.
		assertEquals("TextView: geezer\nTextView: Kirjautuminen onnistui: senior\n", host.screen());
		assertEquals(h._token, stored("token_senior"));
		assertEquals("0401", stored("phone_senior"));
		assertEquals("senior", stored("last_role"));
		// The refresh token replaces the PIN.
		assertEquals(h._refreshtoken, stored("refresh_senior"));
		assertEquals("<none>", stored("pin_senior"));
		// The language goes after login and on every request.
		host.waitFor("me/lang", () -> host.server.log.contains("POST me/lang fi"));
		assertTrue(host.server.log.contains("POST device/heartbeat fi"));
		assertEquals("fi", host.server.findByPhone("0401").lang);
	}

	@Test
	public void restoreByRefreshTokenSendsHeartbeatAndQueuedAlerts() throws Exception {
		host.account("Aino", "0401", "1234", "senior");
		// Marks the account as paid on the server before login.
		host.server.findByPhone("0401").paid = true;
		host.loginFromForm("0401", "1234");
		// An alert is queued locally before the token is dropped, so it has to be sent after the
		// session is restored.
		localdb._addalert(null, "fall", "CRITICAL", "queued");
		// An empty token makes the next heartbeat restore the session first.
		h._token = "";
		h._heartbeat();
		host.waitFor("restored", () -> label().equals("Yhteys palautettu"));
		host.waitFor("resent", () -> host.server.alerts.size() == 1);
		assertTrue(host.server.log.contains("POST auth/refresh fi"));
		assertTrue(host.server.findByPhone("0401").heartbeat != null);
	}

	@Test
	public void restoreByPhoneAndPinWhenNoRefreshToken() throws Exception {
		host.account("Aino", "0401", "1234", "family");
		// With no refresh token set in this fresh process, the relogin can only use phone and PIN.
		h._setrole("family");
		h._phone = "0401";
		h._pin = "1234";
		h._relogin();
		host.waitFor("restored", () -> label().equals("Yhteys palautettu"));
		// The relogin posts to auth/login but is handled as a relogin: no LoginSuccess.
		assertTrue(host.server.log.contains("POST auth/login fi"));
		assertEquals(h._refreshtoken, stored("refresh_family"));
		// The PIN is not kept in memory once a refresh token has replaced it.
		assertEquals("", h._pin);
	}

	@Test
	public void rejectedRefreshFallsBackToPinAndRejectedPinNeedsLogin() throws Exception {
		host.account("Aino", "0401", "1234", "family");
		h._setrole("family");
		h._phone = "0401";
		// Both credentials fail: the refresh token is revoked and the PIN is wrong.
		h._pin = "0000";
		h._refreshtoken = "revoked";
		h._relogin();
		host.waitFor("needs login", () -> h._needslogin);
		// Settling after needslogin lets any extra retry reach the server log before the count
		// below.
		host.settle();
		// refresh 401 -> phone + PIN relogin 401 -> stop, without another try.
		assertEquals(2, host.server.log.stream().filter(l -> l.matches("POST auth/(refresh|login) fi")).count());
		assertEquals("", h._pin);
		assertEquals("", h._refreshtoken);
		assertFalse(h._relogininprogress);
	}

	@Test
	public void expiredLoginShowsTheFormOnOpening() throws Exception {
		host.account("Aino", "0401", "1234", "family");
		host.loginFromForm("0401", "1234");
		// Pausing first means the expiry happens while the activity is in the background.
		host.activity.pause();
		h._token = "";
		h._refreshtoken = "revoked";
		h._heartbeat();
		host.waitFor("needs login", () -> h._needslogin);
		assertFalse(host.screen().contains("Kirjaudu"));
		host.activity.resume();
		// The form comes back with the phone and PIN still filled in.
		assertTrue(host.screen().endsWith("EditText: 0401\nEditText: 1234\nButton: Kirjaudu\n"));
	}

	@Test
	public void unauthorizedJobDropsTokenAndRelogsOnce() throws Exception {
		host.account("Aino", "0401", "1234", "family");
		host.loginFromForm("0401", "1234");
		// A stale token makes both of the following jobs fail with 401.
		h._token = "stale";
		h._getdashboard();
		h._getalerts();
		host.waitFor("restored", () -> label().equals("Yhteys palautettu"));
		host.settle();
		// Two failed jobs lead to only one refresh request.
		assertEquals(1, host.server.log.stream().filter(l -> l.startsWith("POST auth/refresh")).count());
		assertFalse(h._token.equals("stale"));
	}

	@Test
	public void logoutKeepsPhoneAndRoleAndForgetAllClearsAll() throws Exception {
		host.account("Aino", "0401", "1234", "family");
		host.loginFromForm("0401", "1234");
		String refresh = h._refreshtoken;
		h._logout();
		host.waitFor("logout", () -> host.server.log.contains("POST auth/logout fi"));
		assertEquals("", stored("token_family"));
		assertEquals("<none>", stored("refresh_family"));
		assertEquals("0401", stored("phone_family"));
		assertEquals("family", h._role);
		assertFalse(h._hascredentials());
		// The old refresh token is rejected by the server after logout.
		assertEquals(401, host.device("auth/refresh", "", new org.json.JSONObject().put("refresh_token", refresh)).getInt("status"));

		// The role is trimmed and lowercased before it is stored.
		h._setrole("  Senior ");
		assertEquals("senior", stored("last_role"));
		h._forgetall();
		assertEquals("<none>", stored("phone_family"));
		assertEquals("", h._role);
		// After forgetall the device id still has the form digits, a dash and six digits.
		assertTrue(h._deviceid.matches("\\d+-\\d{6}"));
	}

	@Test
	public void friendlyErrorTexts() throws Exception {
		// Status 0 gets the no-connection text; a status with no mapping of its own, such as 500,
		// returns the server's text unchanged.
		assertEquals("ei yhteyttä palvelimeen. Tarkista verkkoyhteys.", h._friendlyerror(0, "x"));
		assertEquals("väärä puhelinnumero tai PIN", h._friendlyerror(401, "x"));
		assertEquals("tätä toimintoa ei voi tehdä tällä tilillä", h._friendlyerror(403, "x"));
		assertEquals("puhelinnumero tai sähköposti on jo käytössä", h._friendlyerror(409, "x"));
		assertEquals("liian monta yritystä, odota 15 minuuttia", h._friendlyerror(429, "x"));
		assertEquals("raw text", h._friendlyerror(500, "raw text"));
		assertEquals("server says", h._errortext("{\"error\":\"server says\"}"));
		// Text that does not parse as JSON is returned as it is.
		assertEquals("{broken", h._errortext("{broken"));
	}
}
