/*
 * Checks where the splash screen leads: to Login on a first run, and to MainActivity once
 * Constants.first_Reg has recorded a registration on the application. Each call of
 * startedAfterSplash builds a new splash and advances the main looper past its delay.
 */
package com.brilevio.andorid.catprep;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brilevio.andorid.utils.Constants;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SplashScreenTest {

	private String startedAfterSplash() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Advancing the paused main looper by 2 seconds runs the splash's delayed start, so the
		// next line can read the started intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		return next.getComponent().getClassName();
	}

	@Test
	public void firstRunOpensLoginAndARegisteredUserMainActivity() {
		assertEquals(Login.class.getName(), startedAfterSplash());
		Constants.first_Reg(RuntimeEnvironment.getApplication());
		assertEquals(MainActivity.class.getName(), startedAfterSplash());
	}
}
