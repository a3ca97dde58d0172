package com.brilevio.andorid.catprep;

import android.content.Context;

// SKELETON: to be written
public class AccelerometerManager {
	public static boolean isSupported(Context c) { return false; }
	public static boolean isListening() { return false; }
	public static void startListening(AccelerometerListener l) {}
	public static void stopListening() {}
}
