/*
 * All state is static, so one listener is served per process. isSupported must run before
 * startListening, because it stores the SensorManager that registration uses. Readings arrive at
 * sensorEventListener, which forwards each one and applies the shake test. stopListening
 * unregisters it and drops the listener. A new start first stops any running session and resets
 * the shake timer.
 */
package com.brilevio.andorid.catprep;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer for one AccelerometerListener: every reading goes to
 * onAccelerationChanged, and a shake to onShake(force).
 * A reading is a shake when its force, the distance of the acceleration from gravity
 * (|sqrt(x*x+y*y+z*z) - GRAVITY_EARTH| in m/s2), is at least THRESHOLD and at least INTERVAL ms have
 * passed since the last shake reported.
 */
public class AccelerometerManager {

	/** Force (m/s2 beyond gravity) a reading needs to count as a shake. */
	public static final float THRESHOLD = 12f;
	/** Least time (ms) between two reported shakes. */
	public static final long INTERVAL = 1000;

	private static SensorManager sensorManager;
	private static AccelerometerListener listener;
	private static boolean running = false;
	private static long lastShake;

	private static final SensorEventListener sensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			// Read once into a local, so a stopListening between the check and the calls cannot
			// leave a null listener in use.
			AccelerometerListener l = listener;
			if (l == null)
				return;
			l.onAccelerationChanged(x, y, z);

			// At rest the magnitude is near 9.81, giving a force of about 0. A reading of (20, 10,
			// 5) has a magnitude of about 22.9, so its force of about 13.1 passes the threshold.
			float force = Math.abs((float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
			long now = SystemClock.uptimeMillis();
			// lastShake is 0 when no shake has been reported since startListening, so the first
			// strong reading reports at once. After that, strong readings within a second of the
			// last report are ignored.
			if (force >= THRESHOLD && (lastShake == 0 || now - lastShake >= INTERVAL)) {
				lastShake = now;
				l.onShake(force);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/** True when the device has an accelerometer; keeps the context's SensorManager for startListening. */
	public static boolean isSupported(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return sensorManager != null && sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0;
	}

	public static boolean isListening() {
		return running;
	}

	/** Starts sending readings to the given listener (after isSupported); a listener already set is replaced. */
	public static void startListening(AccelerometerListener accelerometerListener) {
		if (running)
			stopListening();
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener = accelerometerListener;
		lastShake = 0;
		// running holds what registration returned, so isListening is false if the sensor could
		// not be registered.
		running = sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public static void stopListening() {
		running = false;
		if (sensorManager != null)
			sensorManager.unregisterListener(sensorEventListener);
		listener = null;
	}
}
