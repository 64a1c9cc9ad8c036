package dev.velnolio.geezer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import anywheresoftware.b4a.objects.ServiceHelper;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import server.ApiServer;

/** Plays Android's part for the app under Robolectric: a fresh process, the API stand-in, the services asked for. */
public class AppHost {
	public final ApiServer server = new ApiServer();
	public final Map<Class<?>, ServiceController<?>> services = new HashMap<Class<?>, ServiceController<?>>();
	public ActivityController<main> activity;
	private int startId;

	/** Monday 2 March 2026, 12:00 UTC: the tests' start time. */
	public static final long MONDAY_NOON = 1772452800000L;

	public AppHost() throws Exception {
		this(MONDAY_NOON);
	}

	/** A new process at this time (UTC): the starter service holds http, pointed at a fresh API stand-in. */
	public AppHost(long now) throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		SystemClock.setCurrentTimeMillis(now);
		main.processGlobalsRun = false;
		main.processBA = null;
		main.mostCurrent = null;
		starter.processBA = null;
		monitorservice.processBA = null;
		monitorservice.mostCurrent = null;
		ServiceHelper.StarterHelper.starterCreated = false;
		ServiceHelper.StarterHelper.waitingForLayout.clear();
		int port = server.start();
		services.put(starter.class, Robolectric.buildService(starter.class).create());
		starter._http._api = "http://127.0.0.1:" + port + "/?route=";
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Launches main as the launcher would, and runs what it set going. */
	public main launch() {
		Intent in = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		activity = Robolectric.buildActivity(main.class, in).setup();
		settle();
		return activity.get();
	}

	/** Runs the main looper and creates and starts the services the app asked for, until nothing is left. */
	public void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent in;
		while ((in = shadowOf(app()).getNextStartedService()) != null) {
			ServiceController<?> sc = service(in);
			sc.withIntent(in).startCommand(0, ++startId);
			shadowOf(Looper.getMainLooper()).idle();
		}
		while ((in = shadowOf(app()).getNextStoppedService()) != null) {
			ServiceController<?> sc = services.remove(classOf(in));
			if (sc != null)
				sc.destroy();
		}
	}

	private ServiceController<?> service(Intent in) {
		Class<?> c = classOf(in);
		if (!services.containsKey(c))
			services.put(c, Robolectric.buildService(c.asSubclass(android.app.Service.class), in).create());
		return services.get(c);
	}

	private static Class<?> classOf(Intent in) {
		try {
			return Class.forName(in.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the HTTP jobs in flight, running the main looper, until the condition holds. */
	public void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 2000; i++) {
			settle();
			if (condition.getAsBoolean())
				return;
			java.util.concurrent.locks.LockSupport.parkNanos(5_000_000L);
		}
		throw new AssertionError("timed out waiting for " + what + "; screen: " + screen() + " label=" + main.mostCurrent._lblstatus.getText() + " log=" + server.log);
	}

	/** Waits until no HTTP job is running and the main looper has nothing due. */
	public void quiet() throws InterruptedException {
		waitFor("jobs in flight", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("httpjob"))
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}

	public void stop() {
		server.stop();
	}

	/** main's status label, where its subs show outcomes. */
	public static String label() {
		return main.mostCurrent._lblstatus.getText();
	}

	/** Logs in from main's form and waits for the outcome on the label. */
	public void loginFromForm(String phone, String pin) throws Exception {
		main.mostCurrent._etphone.setText(phone);
		main.mostCurrent._etpin.setText(pin);
		String before = label();
		main.mostCurrent._btnlogin.getObject().performClick();
		waitFor("login", () -> !label().equals(before));
		quiet();
	}

	/** Another phone's call to the API stand-in: the body of the reply, or {"status": N, "error": ...}. */
	public JSONObject device(String route, String token, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(starter._http._api + route).openConnection();
		c.setRequestProperty("Authorization", "Bearer " + token);
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		int status = c.getResponseCode();
		InputStream in = status < 300 ? c.getInputStream() : c.getErrorStream();
		return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).put("status", status);
	}

	/** Registers an account from another phone and returns its id. */
	public int account(String name, String phone, String pin, String role) throws Exception {
		return device("auth/register", "", new JSONObject().put("name", name).put("phone", phone).put("pin", pin).put("role", role)).getInt("id");
	}

	/** Logs another phone in and returns its token. */
	public String token(String phone, String pin) throws Exception {
		return device("auth/login", "", new JSONObject().put("phone", phone).put("pin", pin)).getString("token");
	}

	/** Links a senior and a family member through an invite the first creates and the second accepts. */
	public void link(String inviterToken, String accepterToken) throws Exception {
		String code = device("invite/create", inviterToken, new JSONObject()).getString("code");
		device("invite/accept", accepterToken, new JSONObject().put("code", code));
	}

	/** The texts of main's visible views, one per line. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		if (main.mostCurrent != null)
			collect((ViewGroup) main.mostCurrent._activity.getObject(), sb);
		return sb.toString();
	}

	private static void collect(ViewGroup g, StringBuilder sb) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v.getVisibility() != View.VISIBLE || !(v instanceof TextView))
				continue;
			TextView t = (TextView) v;
			if (t.getText().length() == 0 && t.getHint() == null)
				continue;
			sb.append(v.getClass().getSimpleName()).append(": ").append(t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]").append('\n');
		}
	}

	/** Title and text of each posted notification, one per line. */
	public static String notifications() {
		StringBuilder sb = new StringBuilder();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications())
			sb.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" | ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
		return sb.toString();
	}
}
