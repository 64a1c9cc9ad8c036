// Stand-in for the app's API server: a small in-memory HTTP server on 127.0.0.1 that answers the routes
// the app calls from its own state. Requests are "/?route=<route>&<params>" with a bearer token and a
// JSON or multipart body; errors are a status with {"error": "..."}. Accounts start unpaid and no
// route pays; reminders and account-delete requests have no app route and are added by Java calls.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
	public static class Account {
		public int id;
		public String name, phone, email, pin, role, lang;
		/** Alerts are delivered only for a paid account; nothing in the app's API sets this. */
		public boolean paid;
		public JSONObject heartbeat;
		public final List<JSONObject> reminders = new ArrayList<JSONObject>();
	}

	static class Request extends Exception {
		final int status;

		Request(int status, String error) {
			super(error);
			this.status = status;
		}
	}

	public final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	public final List<JSONObject> alerts = new ArrayList<JSONObject>();
	public final List<JSONObject> messages = new ArrayList<JSONObject>();
	public final List<JSONObject> photos = new ArrayList<JSONObject>();
	private final Map<Integer, byte[]> photoFiles = new HashMap<Integer, byte[]>();
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();
	private final Map<String, Integer> refreshTokens = new HashMap<String, Integer>();
	/** "seniorId:familyId" of each link. */
	private final TreeSet<String> links = new TreeSet<String>();
	private final Map<String, int[]> invites = new HashMap<String, int[]>();
	/** Unlink requests by "seniorId:familyId", and delete requests by senior, as their request times. */
	private final Map<String, Long> unlinkRequests = new LinkedHashMap<String, Long>();
	private final Map<Integer, Long> deleteRequests = new LinkedHashMap<Integer, Long>();
	private final TreeSet<String> deleteDecided = new TreeSet<String>();
	/** One line per request: method, route and Accept-Language. */
	public final List<String> log = new ArrayList<String>();
	private int nextId = 1;
	private HttpServer http;

	public int start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Adds a reminder to a senior's day; time is "HH:mm" and kind e.g. "medicine". */
	public synchronized int addReminder(int seniorId, String time, String kind, String title) throws JSONException {
		JSONObject r = new JSONObject().put("id", nextId++).put("time", time).put("kind", kind).put("title", title).put("done", false);
		accounts.get(seniorId).reminders.add(r);
		return r.getInt("id");
	}

	/** A senior asks for their account to be deleted; each linked family member decides. */
	public synchronized void addDeleteRequest(int seniorId) {
		deleteRequests.put(seniorId, System.currentTimeMillis());
	}

	public synchronized Account findByPhone(String phone) {
		for (Account a : accounts.values()) {
			if (a.phone.equals(phone))
				return a;
		}
		return null;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] out;
		String type = "application/json";
		try {
			Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
			String route = q.getOrDefault("route", "");
			log.add(ex.getRequestMethod() + " " + route + " " + ex.getRequestHeaders().getFirst("Accept-Language"));
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			JSONObject in = ct.startsWith("multipart/form-data") ? parseMultipart(body, ct, files)
					: body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
			if (route.equals("photo/file")) {
				out = photoFile(caller(ex), Integer.parseInt(q.getOrDefault("id", "0")));
				type = "image/jpeg";
			} else {
				out = route(route, q, in, files, ex).toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Request r) {
			status = r.status;
			out = error(r.getMessage());
		} catch (JSONException | NumberFormatException e) {
			status = 400;
			out = error("bad request: " + e.getMessage());
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static byte[] error(String text) {
		try {
			return new JSONObject().put("error", text).toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private Object route(String route, Map<String, String> q, JSONObject in, Map<String, byte[]> files, HttpExchange ex) throws Request, JSONException {
		switch (route) {
		case "auth/register":
			return register(in);
		case "auth/login":
			return login(in);
		case "auth/refresh": {
			Integer id = refreshTokens.get(in.optString("refresh_token"));
			if (id == null)
				throw new Request(401, "refresh token is not valid");
			return new JSONObject().put("token", newToken(tokens, id));
		}
		default:
			break;
		}
		Account me = caller(ex);
		switch (route) {
		case "auth/logout":
			refreshTokens.remove(in.optString("refresh_token"));
			tokens.values().removeIf(v -> v == me.id);
			return ok();
		case "device/heartbeat":
			me.heartbeat = in.put("received_at", System.currentTimeMillis());
			return ok();
		case "me/lang":
			me.lang = in.optString("lang", me.lang);
			return ok();
		case "alert":
			return alert(me, in);
		case "invite/create": {
			String code = String.valueOf(100000 + nextId++ * 7919 % 900000);
			invites.put(code, new int[] {me.id, 0});
			return new JSONObject().put("code", code);
		}
		case "invite/accept":
			return acceptInvite(me, in.optString("code"));
		case "invite/status": {
			int[] inv = invites.get(q.getOrDefault("code", ""));
			if (inv == null || inv[0] != me.id)
				throw new Request(404, "Kutsua ei löytynyt");
			return new JSONObject().put("status", inv[1] == 0 ? "pending" : "accepted");
		}
		case "dashboard":
			return dashboard(me);
		case "unread":
			return family(me, new JSONObject());
		case "watch":
			return watch(me, Long.parseLong(q.getOrDefault("after", "0")));
		case "alerts":
			return new JSONObject().put("alerts", alertList(me, -1, 0, null));
		case "anomaly_history": {
			int senior = Integer.parseInt(q.getOrDefault("user_id", "0"));
			long since = System.currentTimeMillis() - Long.parseLong(q.getOrDefault("days", "7")) * 86400000L;
			seniorFor(me, senior);
			return new JSONObject().put("items", alertList(me, senior, since, "anomaly"));
		}
		case "app/link":
			return new JSONObject().put("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/app.apk");
		case "photos":
			return photoList(me, Integer.parseInt(q.getOrDefault("senior_id", "0")), Integer.parseInt(q.getOrDefault("limit", "90")));
		case "photo/upload":
			return upload(me, in, files.get("file"));
		case "alert/ack":
			return ack(me, in);
		case "contact/remove":
			return removeContact(me, in);
		case "contact/keep": {
			int senior = in.optInt("senior_id");
			if (unlinkRequests.remove(senior + ":" + me.id) == null)
				throw new Request(404, "Poistopyyntöä ei löytynyt");
			return ok();
		}
		case "senior/delete_decide": {
			int senior = in.optInt("senior_id");
			if (!deleteRequests.containsKey(senior) || !links.contains(senior + ":" + me.id))
				throw new Request(404, "Poistopyyntöä ei löytynyt");
			deleteDecided.add(senior + ":" + me.id);
			return ok().put("approved", in.optInt("approve") == 1);
		}
		default:
			throw new Request(404, "unknown route: " + route);
		}
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("ok", true);
	}

	private static String newToken(Map<String, Integer> store, int id) {
		String t = Long.toHexString(Double.doubleToLongBits(Math.random())) + id;
		store.put(t, id);
		return t;
	}

	private Account caller(HttpExchange ex) throws Request {
		String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
		Integer id = tokens.get(auth.replaceFirst("^Bearer ", ""));
		if (id == null)
			throw new Request(401, "unauthorized");
		return accounts.get(id);
	}

	private JSONObject register(JSONObject in) throws Request, JSONException {
		String phone = in.optString("phone"), email = in.optString("email");
		if (phone.isEmpty() || in.optString("pin").isEmpty())
			throw new Request(400, "phone and pin are required");
		for (Account a : accounts.values()) {
			if (a.phone.equals(phone) || (!email.isEmpty() && a.email.equals(email)))
				throw new Request(409, "phone or email is taken");
		}
		Account a = new Account();
		a.id = nextId++;
		a.name = in.optString("name");
		a.phone = phone;
		a.email = email;
		a.pin = in.optString("pin");
		a.role = in.optString("role", "senior");
		a.lang = in.optString("lang", "fi");
		accounts.put(a.id, a);
		return ok().put("id", a.id);
	}

	private JSONObject login(JSONObject in) throws Request, JSONException {
		Account a = findByPhone(in.optString("phone"));
		if (a == null || !a.pin.equals(in.optString("pin")))
			throw new Request(401, "wrong phone or pin");
		return new JSONObject().put("token", newToken(tokens, a.id)).put("refresh_token", newToken(refreshTokens, a.id)).put("role", a.role);
	}

	private JSONObject alert(Account me, JSONObject in) throws Request, JSONException {
		if (!me.paid)
			throw new Request(402, "payment required");
		JSONObject a = new JSONObject().put("id", nextId++).put("senior_id", me.id).put("type", in.optString("type"))
				.put("severity", in.optString("severity")).put("notes", in.optString("notes"))
				.put("occurred_at", in.optLong("occurred_at", System.currentTimeMillis())).put("acked", false);
		alerts.add(a);
		return ok().put("id", a.getInt("id"));
	}

	private JSONObject acceptInvite(Account me, String code) throws Request, JSONException {
		int[] inv = invites.get(code);
		if (inv == null)
			throw new Request(404, "Kutsukoodia ei löytynyt");
		if (inv[1] != 0)
			throw new Request(409, "Kutsu on jo käytetty");
		Account other = accounts.get(inv[0]);
		boolean meSenior = me.role.equals("senior");
		if (meSenior == other.role.equals("senior"))
			throw new Request(400, "Kutsu yhdistää seniorin ja omaisen");
		inv[1] = me.id;
		links.add(meSenior ? me.id + ":" + other.id : other.id + ":" + me.id);
		return ok().put("name", other.name);
	}

	/** The senior ids the caller sees: their own, or those linked to them. */
	private List<Integer> seniorsOf(Account me) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String l : links) {
			String[] p = l.split(":");
			if (Integer.parseInt(p[1]) == me.id)
				ids.add(Integer.parseInt(p[0]));
		}
		if (me.role.equals("senior"))
			ids.add(me.id);
		return ids;
	}

	private Account seniorFor(Account me, int seniorId) throws Request {
		int id = seniorId > 0 ? seniorId : me.id;
		if (!seniorsOf(me).contains(id))
			throw new Request(403, "not linked to this senior");
		return accounts.get(id);
	}

	private JSONArray alertList(Account me, int onlySenior, long since, String type) throws JSONException {
		JSONArray out = new JSONArray();
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		List<Integer> seniors = seniorsOf(me);
		for (int i = alerts.size() - 1; i >= 0; i--) {
			JSONObject a = alerts.get(i);
			int s = a.getInt("senior_id");
			if (!seniors.contains(s) || (onlySenior > 0 && s != onlySenior) || a.getLong("occurred_at") < since
					|| (type != null && !type.equals(a.getString("type"))))
				continue;
			out.put(new JSONObject(a.toString()).put("label", a.getString("type")).put("senior_name", accounts.get(s).name)
					.put("time", hm.format(a.getLong("occurred_at"))));
		}
		return out;
	}

	private String linksSig(Account me) {
		StringBuilder sb = new StringBuilder("links:");
		for (String l : links) {
			if (l.startsWith(me.id + ":") || l.endsWith(":" + me.id))
				sb.append(l).append(',');
		}
		return sb.toString();
	}

	/** The messages and photos shared with the caller by others, and the caller's links signature. */
	private JSONObject family(Account me, JSONObject out) throws JSONException {
		List<Integer> seniors = seniorsOf(me);
		JSONObject latest = null;
		int unread = 0;
		for (JSONObject m : messages) {
			if (seniors.contains(m.getInt("senior_id")) && m.getInt("sender_id") != me.id) {
				unread++;
				latest = new JSONObject().put("id", m.getInt("id")).put("body", m.getString("body")).put("sender_name", m.getString("sender_name"));
			}
		}
		JSONArray recent = new JSONArray();
		for (int i = photos.size() - 1; i >= 0; i--) {
			JSONObject p = photos.get(i);
			if (seniors.contains(p.getInt("senior_id")) && p.getInt("uploader_id") != me.id)
				recent.put(new JSONObject().put("id", p.getInt("id")));
		}
		return out.put("unread_messages", unread).put("latest_message", latest == null ? JSONObject.NULL : latest)
				.put("unread_photos", recent.length()).put("recent_photos", recent).put("links_sig", linksSig(me));
	}

	private JSONObject dashboard(Account me) throws JSONException {
		JSONObject out = new JSONObject().put("name", me.name).put("role", me.role);
		if (me.role.equals("senior")) {
			out.put("today", new JSONArray(me.reminders.toString()));
		} else {
			JSONArray seniors = new JSONArray();
			for (int id : seniorsOf(me)) {
				Account s = accounts.get(id);
				seniors.put(new JSONObject().put("id", id).put("name", s.name).put("heartbeat", s.heartbeat == null ? JSONObject.NULL : s.heartbeat));
			}
			out.put("seniors", seniors);
		}
		return family(me, out);
	}

	private JSONObject watch(Account me, long after) throws JSONException {
		JSONArray all = alertList(me, -1, 0, null), fresh = new JSONArray();
		long max = 0;
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject a = all.getJSONObject(i);
			max = Math.max(max, a.getLong("id"));
			if (a.getLong("id") > after)
				fresh.put(a);
		}
		JSONArray unlink = new JSONArray(), delete = new JSONArray();
		for (Map.Entry<String, Long> r : unlinkRequests.entrySet()) {
			String[] p = r.getKey().split(":");
			if (Integer.parseInt(p[1]) == me.id)
				unlink.put(request(Integer.parseInt(p[0]), r.getValue()));
		}
		for (Map.Entry<Integer, Long> r : deleteRequests.entrySet()) {
			if (links.contains(r.getKey() + ":" + me.id) && !deleteDecided.contains(r.getKey() + ":" + me.id))
				delete.put(request(r.getKey(), r.getValue()));
		}
		return family(me, new JSONObject().put("alerts", fresh).put("max_alert_id", max).put("unlink_requests", unlink).put("delete_requests", delete));
	}

	private JSONObject request(int seniorId, long ts) throws JSONException {
		return new JSONObject().put("senior_id", seniorId).put("senior_name", accounts.get(seniorId).name).put("requested_ts", ts);
	}

	private JSONObject photoList(Account me, int seniorId, int limit) throws Request, JSONException {
		Account s = seniorFor(me, seniorId);
		JSONArray out = new JSONArray();
		for (int i = photos.size() - 1; i >= 0 && out.length() < limit; i--) {
			if (photos.get(i).getInt("senior_id") == s.id)
				out.put(photos.get(i));
		}
		return new JSONObject().put("photos", out);
	}

	private byte[] photoFile(Account me, int id) throws Request {
		for (JSONObject p : photos) {
			if (p.optInt("id") == id && seniorsOf(me).contains(p.optInt("senior_id")))
				return photoFiles.get(id);
		}
		throw new Request(404, "photo not found");
	}

	private JSONObject upload(Account me, JSONObject in, byte[] file) throws Request, JSONException {
		if (file == null)
			throw new Request(400, "file is required");
		Account s = seniorFor(me, in.optInt("senior_id"));
		JSONObject p = new JSONObject().put("id", nextId++).put("senior_id", s.id).put("uploader_id", me.id)
				.put("caption", in.optString("caption")).put("ts", System.currentTimeMillis());
		photos.add(p);
		photoFiles.put(p.getInt("id"), file);
		if (in.optString("as_message").equals("1"))
			messages.add(new JSONObject().put("id", nextId++).put("senior_id", s.id).put("sender_id", me.id)
					.put("sender_name", me.name).put("body", in.optString("caption")));
		return ok().put("id", p.getInt("id"));
	}

	private JSONObject ack(Account me, JSONObject in) throws Request, JSONException {
		int n = 0;
		for (JSONObject a : alerts) {
			if (seniorsOf(me).contains(a.getInt("senior_id")) && (in.optInt("id") == a.getInt("id") || in.optInt("senior_id") == a.getInt("senior_id"))) {
				a.put("acked", true);
				n++;
			}
		}
		if (n == 0)
			throw new Request(404, "alert not found");
		return ok().put("acked", n);
	}

	/** A senior's removal asks the family member; a family member's removal ends the link (accepting any request). */
	private JSONObject removeContact(Account me, JSONObject in) throws Request, JSONException {
		String link = me.role.equals("senior") ? me.id + ":" + in.optInt("caregiver_id") : in.optInt("senior_id") + ":" + me.id;
		if (!links.contains(link))
			throw new Request(404, "Yhteyttä ei löytynyt");
		if (me.role.equals("senior")) {
			unlinkRequests.put(link, System.currentTimeMillis());
			return ok().put("status", "requested");
		}
		links.remove(link);
		unlinkRequests.remove(link);
		return ok().put("status", "removed");
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null)
			return q;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	/** Text parts become fields of the result; file parts go into files by their field name. */
	private static JSONObject parseMultipart(byte[] body, String contentType, Map<String, byte[]> files) throws JSONException {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		String all = new String(body, StandardCharsets.ISO_8859_1);
		JSONObject fields = new JSONObject();
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0)
				continue;
			String head = part.substring(0, end);
			String content = part.substring(end + 4, part.length() - 2);
			String name = head.replaceFirst("(?s).*?; name=\"([^\"]*)\".*", "$1");
			if (head.contains("filename="))
				files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
			else
				fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return fields;
	}
}
