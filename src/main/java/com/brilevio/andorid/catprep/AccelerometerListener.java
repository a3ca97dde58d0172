package com.brilevio.andorid.catprep;

/**
 * The listener that listen to events from the accelerometer listener.
 */
public interface AccelerometerListener {

	/**
	 * On Shake.
	 *
	 * @param force the force
	 */
	public void onShake(float force);

	/**
	 * On acceleration changed.
	 *
	 * @param x     The X-axis
	 * @param y     the Y-axis
	 * @param z     the Z-axis
	 */
	public void onAccelerationChanged(float x, float y, float z);

}
