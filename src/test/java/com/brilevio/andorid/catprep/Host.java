/*
 * Turns the intent a screen started into the next built activity, so tests walk screens as a user
 * would. until polls a condition, idling the main looper and then sleeping briefly between checks,
 * which lets the app's background threads progress and their posted results run.
 */
package com.brilevio.andorid.catprep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * The host's part in tests: builds the activity that another one started, and waits for the
 * app's background tasks while the main looper runs.
 */
public final class Host {
	private Host() {
	}

	/** Builds (create, start, resume) the activity that {@code from} started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		// getNextStartedActivity consumes the intent, so a second next for the same start fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		return (T) open(intent);
	}

	/** Builds the activity that the intent names. */
	public static Activity open(Intent intent) {
		try {
			// The class is resolved from the intent's component, so the intent must be explicit.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// The intent is passed on so the new activity's getIntent carries its extras.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void until(BooleanSupplier condition) {
		// A wall-clock deadline: 10 s of real time, not looper time.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last idle so messages posted along with the change are handled before the caller
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
