/*
 * main runs the single test through JUnitCore, prints every failure trace and exits with status 0
 * or 1. The test walks from splash through login to home, and it answers the new-device prompt
 * when sign-in shows one. shot draws each screen's decor view into a bitmap and writes it as a
 * PNG.
 */
package com.brilevio.andorid.catprep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.brilevio.andorid.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ServiceStandIn;

/**
 * The start: runs the app under Robolectric against the service stand-in on 127.0.0.1, from
 * SplashScreen through sign-in to the home screen, and saves each screen it reaches as a PNG in
 * target/screens/. Run it with: mvn -q test-compile exec:exec@start
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		// JUnitCore honours the RunWith runner, so the test still gets its Robolectric environment
		// when started from main.
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// The exit status lets a build tool see whether the walk-through succeeded.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Constants.url = ServiceStandIn.start().url();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		shot(splash, "1-splash");
		Login login = Host.next(splash);
		((EditText) login.findViewById(R.id.edt_email)).setText("student@example.com");
		((EditText) login.findViewById(R.id.edt_pass)).setText("Study2026");
		shot(login, "2-login");
		login.findViewById(R.id.btn_sign).performClick();
		// The wait ends either when home has started or when the latest dialog is no longer the
		// progress dialog, meaning sign-in answered with a prompt instead.
		Host.until(() -> shadowOf(login).peekNextStartedActivity() != null
				|| !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// No start recorded means a prompt is showing; its negative button is pressed, and then
		// the test waits for home.
		if (shadowOf(login).peekNextStartedActivity() == null) {
			AlertDialog newDevice = ShadowAlertDialog.getLatestAlertDialog();
			newDevice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			Host.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		}
		shot(Host.next(login), "3-home");
	}

	private static void shot(Activity activity, String name) throws Exception {
		// One more second of looper time lets layout and animations settle before drawing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View decor = activity.getWindow().getDecorView();
		// The decor view must already be laid out, because createBitmap rejects a width or height
		// of 0.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		try {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			// The finally block closes the file even when compress throws.
			out.close();
		}
		System.out.println("screen: target/screens/" + name + ".png");
	}
}
