/*
 * Robolectric tests that drive the Login screen against a service started fresh before each test.
 * setUp puts that service's URL into the static Constants.url. signIn sets the device's
 * ANDROID_ID, builds a new Login, types the email and password through RegisterTest.type and
 * clicks sign-in. started waits through Host.until for the next started activity and returns its
 * class name. The tests cover a first sign-in from an unknown device, rejected input, a wrong
 * password, an unreachable service and the forgot-password dialog.
 */
package com.brilevio.andorid.catprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.EditText;

import com.brilevio.andorid.utils.Constants;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

@RunWith(AppTestRunner.class)
public class LoginTest {
	/**
	 * Set in setUp; tests read back the devices and users it holds after a sign-in.
	 */
	ServiceStandIn service;
	Application app;

	@Before
	public void setUp() {
		service = ServiceStandIn.start();
		// Constants.url is static and one test overwrites it with an unreachable address, so every
		// test depends on this reset.
		Constants.url = service.url();
		app = RuntimeEnvironment.getApplication();
	}

	/** Signs in from a fresh Login on the device with that ANDROID_ID. */
	static Login signIn(String device, String email, String password) {
		// Written before the activity is built, so the Login built next sees this value as the
		// device id; a value the service has not seen makes the device new.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, device);
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		RegisterTest.type(login, R.id.edt_email, email);
		RegisterTest.type(login, R.id.edt_pass, password);
		login.findViewById(R.id.btn_sign).performClick();
		return login;
	}

	static String started(Login login) {
		// Polls until a start is recorded, then consumes it with getNextStartedActivity, so a
		// second call on the same Login waits for a further start.
		Host.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void signInOnANewDeviceAddsItAndOpensHome() throws Exception {
		// nanoTime gives an id the service has not seen before, so the New Device dialog appears.
		String device = "dev-" + System.nanoTime();
		Login login = signIn(device, "student@example.com", "Study2026");
		// The progress shown during sign-in is itself an AlertDialog, so the test waits until the
		// latest one is no longer a ProgressDialog to reach the device prompt.
		Host.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New Device", shadowOf(dialog).getTitle());
		// The negative button accepts the device here: afterwards Home starts, the dialog is
		// closed and the service lists the device for user 1.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(MainActivity.class.getName(), started(login));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(service.devices("1").contains(device));

		SharedPreferences prefs = app.getSharedPreferences("brilevio14", 0);
		// Joining uid, primary email and name with spaces checks all three preference values in
		// one assertion against the name the service holds.
		assertEquals("1 student@example.com " + service.user("student@example.com").getString("Name"),
				prefs.getString("uid", "") + " " + prefs.getString("primaryemail", "") + " "
						+ prefs.getString("name", ""));
		assertFalse(Constants.is_Reg(app));
		// Sign-in also stored the learning material under the files directory; only its sections
		// key is checked.
		File json = new File(app.getFilesDir(), "Brilevio_json/Learning.json");
		assertTrue(new JSONObject(new String(Files.readAllBytes(json.toPath()), "UTF-8")).has("sections"));

		// the device is known now: the next sign-in goes straight home
		assertEquals(MainActivity.class.getName(), started(signIn(device, "student@example.com", "Study2026")));
	}

	@Test
	public void badInputAndAWrongPasswordStayOnLogin() {
		// An empty email is caught before any request and gives the all-fields toast; an address
		// with no dot-domain gives the validity toast.
		Login login = signIn("dev-wrong", "", "Study2026");
		assertEquals("Please Enter All Fields", ShadowToast.getTextOfLatestToast());
		login = signIn("dev-wrong", "student@example", "Study2026");
		assertEquals("Please Enter Valid", ShadowToast.getTextOfLatestToast());

		// A wrong password shows the service's failure text as a toast, closes the progress
		// dialog, starts nothing and stores no uid.
		Login wrong = signIn("dev-wrong", "student@example.com", "Study2025");
		Host.until(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(wrong).getNextStartedActivity());
		assertEquals("", app.getSharedPreferences("brilevio14", 0).getString("uid", ""));

		// Nothing listens on loopback port 1, so the request fails at once.
		Constants.url = "http://127.0.0.1:1/"; // the service cannot be reached
		int toasts = ShadowToast.shownToastCount();
		Login offline = signIn("dev-wrong", "student@example.com", "Study2026");
		Host.until(() -> "Something Went Wrong, Please Try Again".equals(ShadowToast.getTextOfLatestToast()));
		// The count must rise by exactly one, which proves no later toast came from a download or
		// device check.
		assertEquals(toasts + 1, ShadowToast.shownToastCount()); // sign-in failed: no download or device check
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(offline).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordReachesTheService() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.txt_pass_forgot).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText mail = (EditText) dialog.findViewById(R.id.edt_mail_forgot);
		// A badly formed address is refused locally; an unknown one gets the service's error
		// toast; a known one gets the success toast while message1 keeps the service's fuller
		// text.
		mail.setText("student@example");
		dialog.findViewById(R.id.btn_submit).performClick();
		assertEquals("Please Enter Valid Email", ShadowToast.getTextOfLatestToast());
		mail.setText("nobody@example.com");
		dialog.findViewById(R.id.btn_submit).performClick();
		Host.until(() -> "No account for that email".equals(ShadowToast.getTextOfLatestToast()));
		mail.setText("student@example.com");
		dialog.findViewById(R.id.btn_submit).performClick();
		Host.until(() -> "Password has been sent your mail".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Password has been sent to student@example.com", login.message1);
	}
}
