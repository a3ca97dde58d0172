/*
 * Stand-in for the Google Analytics Tracker: records each hit it is sent, with the screen
 * name set at the time, and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final String trackingId;
	private String screenName;
	/** Every hit sent, in order. */
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/** The app sends its caught exceptions itself; nothing more to record. */
	public void enableExceptionReporting(boolean enable) {
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		// As in the builders, these keys have no '&' prefix, unlike the library's "&tid" and
		// "&cd".
		hit.put("tid", trackingId);
		if (screenName != null) {
			hit.put("cd", screenName);
		}
		hits.add(hit);
	}
}
