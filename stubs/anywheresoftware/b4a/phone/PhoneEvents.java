// Stand-in for the B4A runtime's PhoneEvents: battery and connectivity broadcasts raised as events.
package anywheresoftware.b4a.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.IntentWrapper;

public class PhoneEvents {
	private BA ba;
	private BroadcastReceiver receiver;

	/**
	 * Raises "<event>_batterychanged(level, scale, plugged, intent)" and
	 * "<event>_connectivitychanged(networkType, state, intent)".
	 */
	@SuppressWarnings("deprecation")
	public void Initialize(BA ba, String eventName) {
		this.ba = ba;
		final BA target = ba;
		final String event = eventName.toLowerCase();
		receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				IntentWrapper iw = new IntentWrapper();
				iw.setObject(intent);
				if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
					target.raiseEvent(PhoneEvents.this, event + "_batterychanged", intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0),
							intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0), intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0, iw);
					return;
				}
				NetworkInfo ni = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				if (ni == null)
					ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				target.raiseEvent(PhoneEvents.this, event + "_connectivitychanged", ni == null ? "" : ni.getTypeName(),
						ni == null ? "DISCONNECTED" : ni.getState().toString(), iw);
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		ba.context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
	}

	public void StopListening() {
		if (receiver != null)
			ba.context.unregisterReceiver(receiver);
		receiver = null;
	}
}
