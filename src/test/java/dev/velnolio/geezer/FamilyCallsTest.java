package dev.velnolio.geezer;

import static dev.velnolio.geezer.AppHost.label;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import anywheresoftware.b4a.objects.collections.Map;
import java.io.File;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FamilyCallsTest {
	AppHost host;
	/**
	 * The http instance the running app itself uses, taken from starter, so its token, api and
	 * timers are the ones under test.
	 */
	http h;
	int seniorId;
	String senior;

	@Before
	public void start() throws Exception {
		host = new AppHost();
		host.launch();
		h = starter._http;
		seniorId = host.account("Aino", "0401", "1234", "senior");
		// A token fetched for the senior's phone and PIN, used to act as the senior's device in
		// host.device calls alongside the family session.
		senior = host.token("0401", "1234");
		host.account("Eero", "0402", "5678", "family");
		// Logged in last, so h._token ends up holding the family account's token.
		host.loginFromForm("0402", "5678");
	}

	@After
	public void stop() {
		host.stop();
	}

	/** Waits until main's label starts with the prefix, and returns it. */
	private String shown(String prefix) throws Exception {
		// The label can still hold an earlier answer, so callers pass a prefix long enough that
		// only the awaited answer matches it.
		host.waitFor(prefix, () -> label().startsWith(prefix));
		return label();
	}

	private int seniorAlert(String type) throws Exception {
		host.server.accounts.get(seniorId).paid = true;
		return host.device("alert", senior, new JSONObject().put("type", type).put("severity", "WARNING").put("notes", "n")).getInt("id");
	}

	/**
	 * Builds a B4A Map from alternating keys and values, so kv must have an even length; an odd
	 * length reads past the array and throws.
	 */
	private Map map(Object... kv) {
		Map m = new Map();
		m.Initialize();
		for (int i = 0; i < kv.length; i += 2)
			m.Put(kv[i], kv[i + 1]);
		return m;
	}

	@Test
	public void invitesCreateAcceptAndStatus() throws Exception {
		h._createinvite();
		// 13 is the length of "Kutsu luotu: ", so the rest is the JSON answer holding the new
		// code.
		String code = new JSONObject(shown("Kutsu luotu: ").substring(13)).getString("code");
		h._invitestatus(code);
		assertEquals("Kutsun tila: {\"status\":\"pending\"}", shown("Kutsun tila"));
		// The senior accepts on the device route, so the next status reads accepted and a later
		// family accept of the same code fails as already used.
		host.device("invite/accept", senior, new JSONObject().put("code", code));
		h._invitestatus(code);
		// The longer prefix skips the pending status still on the label from the earlier check.
		assertEquals("Kutsun tila: {\"status\":\"accepted\"}", shown("Kutsun tila: {\"status\":\"acc"));
		h._acceptinvite(code);
		assertEquals("Kutsun hyväksyntä epäonnistui: Kutsu on jo käytetty", shown("Kutsun hyväksyntä"));
		h._acceptinvite("000000");
		// The prefix reaches past the shared failure text, so the previous already-used failure
		// cannot satisfy the wait.
		assertEquals("Kutsun hyväksyntä epäonnistui: Kutsukoodia ei löytynyt", shown("Kutsun hyväksyntä epäonnistui: Kutsuk"));
		String senior2 = host.token("0401", "1234");
		// The reverse direction: the senior creates the invite and the family accepts it, and the
		// answer carries the senior's name.
		String code2 = host.device("invite/create", senior2, new JSONObject()).getString("code");
		h._acceptinvite(code2);
		assertEquals("Kutsu hyväksytty: {\"ok\":true,\"name\":\"Aino\"}", shown("Kutsu hyväksytty"));
		h._token = "bad";
		h._createinvite();
		assertEquals("Kutsun luonti epäonnistui: väärä puhelinnumero tai PIN", shown("Kutsun luonti"));
	}

	@Test
	public void dashboardAlertsAnomalyHistoryAndDataFailed() throws Exception {
		// Links the family and senior accounts so the dashboard, alert and history calls see the
		// senior's data.
		host.link(h._token, senior);
		seniorAlert("anomaly");
		h._getdashboard();
		assertTrue(shown("Yleiskatsaus: ").contains("\"name\":\"Aino\""));
		h._getalerts();
		assertTrue(shown("Hälytykset: ").contains("\"type\":\"anomaly\",\"severity\":\"WARNING\""));
		h._getanomalyhistory(seniorId);
		host.waitFor("anomaly history", () -> host.server.log.contains("GET anomaly_history fi"));
		// With the server down, the next fetch fails with the connection-error text, not a server
		// message.
		host.server.stop();
		h._getalerts();
		assertEquals("Tietojen haku epäonnistui: ei yhteyttä palvelimeen. Tarkista verkkoyhteys.", shown("Tietojen haku"));
	}

	@Test
	public void familyGetPostAndMePost() throws Exception {
		host.link(h._token, senior);
		seniorAlert("fall");
		h._familyget("photos", seniorId);
		assertEquals("photos: {\"photos\":[]}", shown("photos: "));
		h._familyget("photos", 9999);
		assertEquals("Epäonnistui fam_get:photos: tätä toimintoa ei voi tehdä tällä tilillä", shown("Epäonnistui fam_get"));
		// acked is 1 because seniorAlert created exactly one alert for this senior.
		h._familypost("alert/ack", map("senior_id", seniorId));
		assertEquals("Tallennettu alert/ack: {\"ok\":true,\"acked\":1}", shown("Tallennettu alert/ack"));
		h._mepost("me/lang", map("lang", "fi"));
		assertEquals("Tallennettu me/lang: {\"ok\":true}", shown("Tallennettu me/lang"));
		h._mepost("me/nothing", map());
		assertEquals("Epäonnistui me/nothing: unknown route: me/nothing", shown("Epäonnistui me/"));
	}

	@Test
	public void uploadAndLoadPhotos() throws Exception {
		host.link(h._token, senior);
		java.io.ByteArrayOutputStream img = new java.io.ByteArrayOutputStream();
		// Encodes a real 8 by 6 JPEG, so the bytes loaded back can be compared with what was sent.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", img);
		byte[] jpeg = img.toByteArray();
		String dir = AppHost.app().getFilesDir().toString();
		Files.write(new File(dir, "up.jpg").toPath(), jpeg);
		// The upload takes a directory and a file name, so the file is first written into the
		// app's files dir.
		h._uploadphoto(seniorId, dir, "up.jpg", "Terveisiä", true);
		// 26 is the length of "Tallennettu photo/upload: ", so the rest is the JSON answer with
		// the new photo id.
		int id = new JSONObject(shown("Tallennettu photo/upload: ").substring(26)).getInt("id");
		assertEquals("Terveisiä", host.server.messages.get(0).getString("body"));
		h._loadphoto(id, true);
		// With true the photo is cached under a name ending in _t; the cached bytes match the
		// upload, and the ImageView gets a drawable.
		assertEquals("Kuva ladattu: ph_" + id + "_t.jpg", shown("Kuva ladattu"));
		assertArrayEquals(jpeg, Files.readAllBytes(new File(AppHost.app().getCacheDir(), "ph_" + id + "_t.jpg").toPath()));
		assertNotNull(((ImageView) main.mostCurrent._imgphoto.getObject()).getDrawable());
		h._loadphoto(9999, false);
		// With false the name has no _t suffix, and an unknown id fails with that file name.
		assertEquals("Kuvan lataus epäonnistui: ph_9999.jpg", shown("Kuvan lataus"));
	}

	@Test
	public void ackAlert() throws Exception {
		host.link(h._token, senior);
		int id = seniorAlert("fall");
		h._ackalert(id, 0);
		shown("Hälytys kuitattu");
		assertTrue(host.server.alerts.get(0).getBoolean("acked"));
		h._ackalert(9999, 0);
		assertEquals("Kuittaus epäonnistui: alert not found", shown("Kuittaus"));
	}

	@Test
	public void keepAndRemoveContactAndDecideDelete() throws Exception {
		host.link(h._token, senior);
		int familyId = host.server.findByPhone("0402").id;
		// The senior asks to remove the family contact, which creates the removal request that
		// keepcontact answers.
		host.device("contact/remove", senior, new JSONObject().put("caregiver_id", familyId));
		h._keepcontact(seniorId, 0);
		shown("Yhteys säilytetty");
		h._keepcontact(seniorId, 0);
		// The first keep used up the request, so a second keep finds none.
		assertEquals("Yhteyden muutos epäonnistui: Poistopyyntöä ei löytynyt", shown("Yhteyden muutos"));
		host.server.addDeleteRequest(seniorId);
		h._decideseniordelete(seniorId, true);
		assertEquals("Poistopäätös tallennettu: {\"ok\":true,\"approved\":true}", shown("Poistopäätös"));
		h._removecontact(seniorId, 0);
		shown("Yhteys poistettu");
		h._decideseniordelete(seniorId, false);
		// The approval consumed the request, so a second decision fails, under a different failure
		// prefix than keepcontact's.
		assertEquals("Toiminto epäonnistui: Poistopyyntöä ei löytynyt", shown("Toiminto"));
	}

	@Test
	public void appLinkAndWebBase() throws Exception {
		h._getapplink();
		String base = h._webbase();
		// The link is the web base followed by app.apk, with each slash escaped as backslash-slash
		// in the label's JSON text.
		assertEquals("Sovelluslinkki: {\"url\":\"" + base.replace("/", "\\/") + "app.apk\"}", shown("Sovelluslinkki"));
		// The web base is the api URL with the ?route= query removed.
		assertEquals(h._api.replace("?route=", ""), base);
	}
}
