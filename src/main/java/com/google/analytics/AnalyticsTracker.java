/*
 * Caches trackers lazily in a map keyed by TrackerName: the first request for a name creates a
 * tracker for the fixed property id, and every later request returns that same instance.
 */
package com.google.analytics;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The app's Application: hands out one analytics Tracker per tracker name.
 */
public class AnalyticsTracker extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private static final String PROPERTY_ID = "UA-CATPREP-1";

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized so two threads asking at once cannot both create a tracker for one name.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}
