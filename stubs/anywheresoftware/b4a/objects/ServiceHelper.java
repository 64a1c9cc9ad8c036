// Stand-in for the B4A runtime's ServiceHelper: foreground state, and the starter service's ordering.
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import anywheresoftware.b4a.BA;
import java.util.ArrayList;
import java.util.HashSet;

public class ServiceHelper {
	private final Service service;
	/** Set by the service module; this runtime starts foreground only when the module asks. */
	public int AutomaticForegroundMode;

	public ServiceHelper(Service service) {
		this.service = service;
	}

	/** Runs once per process, before the first service's create event. */
	public static void init() {
		NotificationWrapper.createChannels();
	}

	public void StartForeground(int id, Notification notification) {
		service.startForeground(id, notification);
	}

	public void StopForeground(int id) {
		service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
	}

	/**
	 * The starter service is created before any other component's create and start events run: until
	 * it has been, those events wait in a queue, and the starter runs them once its create is done.
	 */
	public static class StarterHelper {
		public static boolean starterCreated;
		public static final ArrayList<Runnable> waitingForLayout = new ArrayList<Runnable>();
		private static final HashSet<BA> createPending = new HashSet<BA>();

		public static void startServiceFromReceiver(Context context, Intent intent, boolean foreground, Class<?> baClass) {
			if (foreground)
				context.startForegroundService(intent);
			else
				context.startService(intent);
		}

		/** True when the create event can be raised now; otherwise the starter is started first. */
		public static boolean startFromServiceCreate(BA processBA, boolean isStarter) {
			if (isStarter || starterCreated)
				return true;
			createPending.add(processBA);
			Context ctx = processBA.context;
			ctx.startService(new Intent().setClassName(ctx, ctx.getPackageName() + ".starter"));
			return false;
		}

		/** Runs the start now, unless the component's create is still waiting for the starter. */
		public static boolean onStartCommand(BA processBA, Runnable handleStart) {
			if (createPending.contains(processBA))
				return false;
			handleStart.run();
			return true;
		}

		public static void addWaitForLayout(Runnable r) {
			waitingForLayout.add(r);
			if (starterCreated)
				runWaitForLayouts();
		}

		public static void removeWaitForLayout() {
			createPending.clear();
		}

		/** Called by the starter once its create event has run. */
		public static void runWaitForLayouts() {
			starterCreated = true;
			while (!waitingForLayout.isEmpty())
				waitingForLayout.remove(0).run();
		}

		/** The intent the service was started with, or the one a receiver passed on inside it. */
		public static IntentWrapper handleStartIntent(Intent intent, ServiceHelper helper, BA processBA) {
			IntentWrapper iw = new IntentWrapper();
			Intent inner = intent == null ? null : (Intent) intent.getParcelableExtra("b4a_internal_intent");
			iw.setObject(inner != null ? inner : intent);
			return iw;
		}
	}
}
