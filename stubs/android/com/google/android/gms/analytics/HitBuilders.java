/*
 * Stand-in for the Google Analytics hit builders: each builds the map of fields that
 * Tracker.send records.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class HitBuilder<T extends HitBuilder<T>> {
		protected final Map<String, String> fields = new HashMap<String, String>();

		protected HitBuilder(String type) {
			// Keys here lack the '&' prefix the library puts on hit parameters, so "t" stands
			// where the library's map holds "&t".
			fields.put("t", type);
		}

		@SuppressWarnings("unchecked")
		protected T put(String key, String value) {
			fields.put(key, value);
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(fields);
		}
	}

	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
		public AppViewBuilder() {
			super("screenview");
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			super("event");
		}

		public EventBuilder setCategory(String category) {
			return put("ec", category);
		}

		public EventBuilder setAction(String action) {
			return put("ea", action);
		}

		public EventBuilder setLabel(String label) {
			return put("el", label);
		}
	}

	public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
		public ExceptionBuilder() {
			super("exception");
		}

		public ExceptionBuilder setDescription(String description) {
			return put("exd", description);
		}

		public ExceptionBuilder setFatal(boolean fatal) {
			return put("exf", fatal ? "1" : "0");
		}
	}
}
