// Stand-in for the B4A runtime's Phone library: sensors, wake locks and the vibrator.
package anywheresoftware.b4a.phone;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import anywheresoftware.b4a.BA;

public class Phone {
	/** Raises "<event>_sensorchanged(values)" for each reading of one sensor type. */
	public static class PhoneSensors {
		public static final int TYPE_ACCELEROMETER = Sensor.TYPE_ACCELEROMETER;
		private int type;
		private int sensorDelay;
		private SensorEventListener listener;

		public void Initialize2(int sensorType, int sensorDelay) {
			this.type = sensorType;
			this.sensorDelay = sensorDelay;
		}

		private static SensorManager manager(BA ba) {
			return (SensorManager) ba.context.getSystemService(Context.SENSOR_SERVICE);
		}

		public boolean StartListening(final BA ba, String eventName) {
			final String event = eventName.toLowerCase() + "_sensorchanged";
			listener = new SensorEventListener() {
				public void onSensorChanged(SensorEvent e) {
					ba.raiseEvent(PhoneSensors.this, event, (Object) e.values.clone());
				}

				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			};
			Sensor s = manager(ba).getDefaultSensor(type);
			return s != null && manager(ba).registerListener(listener, s, sensorDelay);
		}

		public void StopListening(BA ba) {
			if (listener != null)
				manager(ba).unregisterListener(listener);
			listener = null;
		}
	}

	public static class PhoneWakeState {
		private PowerManager.WakeLock partial, keepAlive;

		private static PowerManager power(BA ba) {
			return (PowerManager) ba.context.getSystemService(Context.POWER_SERVICE);
		}

		/** Keeps the processor running while the screen is off. */
		public void PartialLock(BA ba) {
			if (partial == null)
				partial = power(ba).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "b4a:partial");
			if (!partial.isHeld())
				partial.acquire();
		}

		public void ReleasePartialLock() {
			if (partial != null && partial.isHeld())
				partial.release();
		}

		/** Turns the screen on and keeps it on, bright or dimmed. */
		@SuppressWarnings("deprecation")
		public void KeepAlive(BA ba, boolean brightScreen) {
			ReleaseKeepAlive();
			int level = brightScreen ? PowerManager.SCREEN_BRIGHT_WAKE_LOCK : PowerManager.SCREEN_DIM_WAKE_LOCK;
			keepAlive = power(ba).newWakeLock(level | PowerManager.ACQUIRE_CAUSES_WAKEUP, "b4a:keepalive");
			keepAlive.acquire();
		}

		public void ReleaseKeepAlive() {
			if (keepAlive != null && keepAlive.isHeld())
				keepAlive.release();
		}
	}

	public static class PhoneVibrate {
		public void Vibrate(BA ba, long milliseconds) {
			Vibrator v = (Vibrator) ba.context.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
		}
	}
}
