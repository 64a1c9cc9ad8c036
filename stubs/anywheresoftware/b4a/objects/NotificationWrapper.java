// Stand-in for the B4A runtime's NotificationWrapper, over Notification.Builder with one channel per importance.
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import anywheresoftware.b4a.BA;

public class NotificationWrapper {
	public static final int IMPORTANCE_LOW = NotificationManager.IMPORTANCE_LOW;
	public static final int IMPORTANCE_DEFAULT = NotificationManager.IMPORTANCE_DEFAULT;
	public static final int IMPORTANCE_HIGH = NotificationManager.IMPORTANCE_HIGH;
	private int importance;
	private String icon = "";
	private boolean ongoing, sound, vibrate, autoCancel;
	private CharSequence title = "", body = "";
	private PendingIntent contentIntent;

	private static NotificationManager manager() {
		return (NotificationManager) BA.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static String channelFor(int importance) {
		return "b4a_" + importance;
	}

	/** Creates the channels the notifications are posted on. */
	static void createChannels() {
		for (int i : new int[] {IMPORTANCE_LOW, IMPORTANCE_DEFAULT, IMPORTANCE_HIGH})
			manager().createNotificationChannel(new NotificationChannel(channelFor(i), "Geezer " + i, i));
	}

	public void Initialize() {
		Initialize2(IMPORTANCE_DEFAULT);
	}

	public void Initialize2(int importance) {
		this.importance = importance;
	}

	/** The name of a drawable resource. */
	public void setIcon(String name) {
		icon = name;
	}

	public void setOnGoingEvent(boolean value) {
		ongoing = value;
	}

	public void setSound(boolean value) {
		sound = value;
	}

	public void setVibrate(boolean value) {
		vibrate = value;
	}

	public void setAutoCancel(boolean value) {
		autoCancel = value;
	}

	public void SetInfoNew(BA ba, CharSequence title, CharSequence body, Object activity) {
		SetInfo2New(ba, title, body, "", activity);
	}

	/** Tapping the notification opens the activity with the tag in the "Notification_Tag" extra. */
	public void SetInfo2New(BA ba, CharSequence title, CharSequence body, CharSequence tag, Object activity) {
		this.title = title;
		this.body = body;
		Intent in = new Intent(ba.context, (Class<?>) activity).putExtra("Notification_Tag", tag.toString());
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		contentIntent = PendingIntent.getActivity(ba.context, tag.toString().hashCode(), in,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	@SuppressWarnings("deprecation")
	public Notification getObject() {
		Context ctx = BA.applicationContext;
		return new Notification.Builder(ctx, channelFor(importance))
				.setSmallIcon(ctx.getResources().getIdentifier(icon, "drawable", ctx.getPackageName()))
				.setContentTitle(title).setContentText(body).setContentIntent(contentIntent)
				.setOngoing(ongoing).setAutoCancel(autoCancel)
				.setDefaults((sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0))
				.build();
	}

	public void Notify(int id) {
		manager().notify(id, getObject());
	}

	public void Cancel(int id) {
		manager().cancel(id);
	}
}
