// Stand-in for the B4A runtime's Common keywords: the built-in subs and constants the modules call.
package anywheresoftware.b4a.keywords;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.BitmapWrapper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class Common {
	public static final boolean True = true;
	public static final boolean False = false;
	public static final Object Null = null;
	/** The scale passed to shell-mode create events; this runtime has no shell mode. */
	public static final float Density = 1f;
	public static final anywheresoftware.b4a.objects.streams.File File = new anywheresoftware.b4a.objects.streams.File();
	public static final DateTime DateTime = new DateTime();
	private static final Random random = new Random();

	public static class Gravity {
		public static final int CENTER = android.view.Gravity.CENTER;
		public static final int LEFT = android.view.Gravity.LEFT;
		public static final int CENTER_VERTICAL = android.view.Gravity.CENTER_VERTICAL;
	}

	public static class Bit {
		public static int Or(int a, int b) {
			return a | b;
		}
	}

	public static class Regex {
		public static String[] Split(String pattern, String text) {
			return java.util.regex.Pattern.compile(pattern).split(text);
		}
	}

	public static class Typeface {
		public static final android.graphics.Typeface DEFAULT_BOLD = android.graphics.Typeface.DEFAULT_BOLD;
		private static android.graphics.Typeface materialIcons;

		/** The Material Icons font, loaded once from the app's assets. */
		public static android.graphics.Typeface getMATERIALICONS() {
			if (materialIcons == null)
				materialIcons = android.graphics.Typeface.createFromAsset(BA.applicationContext.getAssets(), "materialicons.ttf");
			return materialIcons;
		}
	}

	public static class Application {
		public static String getPackageName() {
			return BA.applicationContext.getPackageName();
		}
	}

	public static boolean Not(boolean value) {
		return !value;
	}

	public static void LogImpl(String line, String message, int color) {
		Log.i("B4A", message);
	}

	public static Throwable LastException(BA ba) {
		return ba.getLastException();
	}

	public static boolean IsNumber(String text) {
		try {
			Double.parseDouble(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static List ArrayToList(Object[] items) {
		List l = new List();
		l.setObject(new ArrayList<Object>(Arrays.asList(items)));
		return l;
	}

	public static double Sqrt(double v) {
		return Math.sqrt(v);
	}

	public static double Max(double a, double b) {
		return Math.max(a, b);
	}

	public static double Min(double a, double b) {
		return Math.min(a, b);
	}

	public static double Floor(double v) {
		return Math.floor(v);
	}

	public static long Round(double v) {
		return Math.round(v);
	}

	/** A random integer from min (inclusive) to max (exclusive). */
	public static int Rnd(int min, int max) {
		return min + random.nextInt(max - min);
	}

	public static char Chr(int code) {
		return (char) code;
	}

	public static String NumberFormat(double number, int minimumIntegers, int maximumFractions) {
		java.text.NumberFormat f = java.text.NumberFormat.getInstance();
		f.setMinimumIntegerDigits(minimumIntegers);
		f.setMaximumFractionDigits(maximumFractions);
		return f.format(number);
	}

	public static int DipToCurrent(int dip) {
		return Math.round(dip * BA.applicationContext.getResources().getDisplayMetrics().density);
	}

	public static BitmapWrapper LoadBitmap(String dir, String fileName) {
		BitmapWrapper b = new BitmapWrapper();
		b.setObject(android.graphics.BitmapFactory.decodeFile(new java.io.File(dir, fileName).toString()));
		return b;
	}

	/** The BA that a component (a module's class or a class instance) raises its events on. */
	private static BA componentBA(Object component) {
		if (component instanceof B4AClass)
			return ((B4AClass) component).getBA();
		try {
			return (BA) ((Class<?>) component).getField("processBA").get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A paused activity, or a service that is not running, counts as paused. */
	public static boolean IsPaused(BA ba, Object component) {
		BA target = componentBA(component);
		return target == null || target.isActivityPaused();
	}

	private static Object callSub(BA ba, Object component, String sub, Object... args) {
		if (!(component instanceof B4AClass) && IsPaused(ba, component))
			return "";
		return componentBA(component).raiseEvent(null, sub, args);
	}

	public static Object CallSubNew(BA ba, Object component, String sub) {
		return callSub(ba, component, sub);
	}

	public static Object CallSubNew2(BA ba, Object component, String sub, Object arg) {
		return callSub(ba, component, sub, arg);
	}

	public static Object CallSubNew3(BA ba, Object component, String sub, Object arg1, Object arg2) {
		return callSub(ba, component, sub, arg1, arg2);
	}

	private static Intent componentIntent(BA ba, Object component) {
		return component instanceof Intent ? (Intent) component : new Intent(ba.context, (Class<?>) component);
	}

	public static void StartService(BA ba, Object service) {
		ba.context.startService(componentIntent(ba, service));
	}

	public static void StopService(BA ba, Object service) {
		ba.context.stopService(componentIntent(ba, service));
	}

	public static void StartActivity(BA ba, Object activity) {
		ba.context.startActivity(componentIntent(ba, activity));
	}

	/** The alarm reaches the service through its receiver, "<service>$<service>_BR". */
	private static PendingIntent receiverIntent(BA ba, Object service) throws ClassNotFoundException {
		Class<?> cls = (Class<?>) service;
		Intent in = new Intent(ba.context, Class.forName(cls.getName() + "$" + cls.getSimpleName() + "_BR"));
		return PendingIntent.getBroadcast(ba.context, 1, in, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static void StartServiceAt(BA ba, Object service, long time, boolean duringSleep) throws ClassNotFoundException {
		AlarmManager am = (AlarmManager) ba.context.getSystemService(Context.ALARM_SERVICE);
		if (duringSleep)
			am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, receiverIntent(ba, service));
		else
			am.set(AlarmManager.RTC, time, receiverIntent(ba, service));
	}

	public static void CancelScheduledService(BA ba, Object service) throws ClassNotFoundException {
		((AlarmManager) ba.context.getSystemService(Context.ALARM_SERVICE)).cancel(receiverIntent(ba, service));
	}
}
