/*
 * Checks AccelerometerManager against Robolectric's shadow SensorManager. Support appears only
 * once an accelerometer is added; every reading reaches onAccelerationChanged with its x, before
 * any shake for that same reading; a shake is reported with its strength past gravity once that
 * passes a threshold lying between 11.7 and 12.2; and a second shake within the interval is
 * withheld. The interval is over 600 ms and at most 1000 ms. After stopListening the listener is
 * gone from the manager and events add nothing.
 */
package com.brilevio.andorid.catprep;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(AppTestRunner.class)
public class AccelerometerManagerTest {

	@Test
	public void aShakeIsAStrongReadingAtMostOncePerInterval() {
		Context app = RuntimeEnvironment.getApplication();
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// No accelerometer has been added to the shadow yet, so support must be false.
		assertFalse(AccelerometerManager.isSupported(app));
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(sensor);
		assertTrue(AccelerometerManager.isSupported(app));

		final List<String> heard = new ArrayList<>();
		AccelerometerManager.startListening(new AccelerometerListener() {
			public void onShake(float force) {
				heard.add("shake " + Math.round(force));
			}

			public void onAccelerationChanged(float x, float y, float z) {
				heard.add("reading " + x);
			}
		});
		assertTrue(AccelerometerManager.isListening());
		// Strengths past gravity (9.8): 0, 11.7, 12.2 and 20.2.
		float[][] readings = {{0, 9.8f, 0}, {0, 21.5f, 0}, {0, 22f, 0}, {30, 0, 0}};
		for (float[] r : readings) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, r).build());
			// Readings are spaced 600 ms apart by advancing the main looper's clock.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		}
		// rest: no shake; 21.5 is 11.7 past gravity: none; 22 is 12.2: a shake; 30 came 600 ms later: none
		assertEquals("[reading 0.0, reading 0.0, reading 0.0, shake 12, reading 30.0]", heard.toString());
		// Now 600 + 400 = 1000 ms after the shake at 22, the same reading counts: 30 - 9.8 = 20.2,
		// rounded to 20.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, readings[3]).build());
		assertEquals("shake 20", heard.get(heard.size() - 1));

		AccelerometerManager.stopListening();
		assertFalse(AccelerometerManager.isListening());
		// Stopping must unregister from the SensorManager, not only clear a flag.
		assertFalse(shadowOf(sm).getListeners().iterator().hasNext());
		int count = heard.size();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, readings[3]).build());
		assertEquals(count, heard.size());
	}
}
