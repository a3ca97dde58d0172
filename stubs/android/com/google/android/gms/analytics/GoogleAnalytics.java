/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), which is not served here.
 * It keeps the members the app calls, records what it is given and sends nothing.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;
	/** The activities reported as started and stopped, in order, as "start:Name" and "stop:Name". */
	public final List<String> reports = new ArrayList<String>();

	/**
	 * The context is ignored here, while the library builds its single instance from the context's
	 * application.
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	/** The app reports its activities itself; nothing more to record. */
	public void enableAutoActivityReports(Application application) {
	}

	public void reportActivityStart(Activity activity) {
		reports.add("start:" + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		reports.add("stop:" + activity.getClass().getSimpleName());
	}
}
