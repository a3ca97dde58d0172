/*
 * Drives sign-up under Robolectric against a service started fresh for each test. It covers the
 * full path from Login through Reg_1 to Reg_6, then a sign-in with the new account. It also covers
 * the message each step shows when its input is rejected, and the terms dialog. setUp points the
 * static Constants.url at the service and gives the device an ANDROID_ID. Host.next yields the
 * activity the given one started, and Host.until waits for a condition while background work runs.
 */
package com.brilevio.andorid.catprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.brilevio.andorid.utils.Constants;

import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

@RunWith(AppTestRunner.class)
public class RegisterTest {
	/**
	 * Replaced before every test, so each test gets its own URL and its own user lookup through
	 * service.user.
	 */
	ServiceStandIn service;

	@Before
	public void setUp() {
		service = ServiceStandIn.start();
		// Constants.url is static state that the activities read for the service address, so it
		// must be set before any activity is built.
		Constants.url = service.url();
		// every real device has an ANDROID_ID; Robolectric's has none until set
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "reg-device");
	}

	/**
	 * Throws ClassCastException if the view with this id is not an EditText.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types the start of a country and picks the first suggestion, as a user does. */
	static void pickCountry(Activity a, String start) {
		// The country must come from the suggestion list: typing the name directly is rejected by
		// Reg_4, as eachStepStopsWithItsOwnMessage shows.
		AutoCompleteTextView country = (AutoCompleteTextView) a.findViewById(R.id.auto_country);
		country.requestFocus();
		country.setText(start);
		// The wait ends once the adapter holds fewer than 5 entries, which shows that filtering on
		// "United S" has been applied.
		Host.until(() -> country.getAdapter().getCount() < 5);
		country.showDropDown();
		// The newest popup is the drop-down, and its content view is the ListView of suggestions.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Row 0 after filtering "United S" is the country that is later stored as "United States".
		list.performItemClick(list.getChildAt(0), 0, 0);
	}

	@Test
	public void newUserRegistersThroughAllSteps() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.btn_crt_acc).performClick();
		Reg_1 r1 = Host.next(login);
		r1.findViewById(R.id.img_reg_next).performClick();
		Reg_2 r2 = Host.next(r1);
		type(r2, R.id.edt_name, "Robin Reader");
		type(r2, R.id.edt_pass, "Reading2026");
		type(r2, R.id.edt_pass1, "Reading2026");
		r2.findViewById(R.id.img_reg_next).performClick();
		Reg_3 r3 = Host.next(r2);
		// nanoTime makes an address the service cannot already hold, so registration is never
		// refused as a duplicate.
		String email = "robin+" + System.nanoTime() + "@mail-example.com";
		type(r3, R.id.edt_email, email);
		type(r3, R.id.edt_phone, "+1 555 0100");
		r3.findViewById(R.id.img_reg_next).performClick();
		Reg_4 r4 = Host.next(r3);
		type(r4, R.id.edt_city, "New York");
		type(r4, R.id.edt_state, "New York");
		type(r4, R.id.edt_zip, "10001");
		pickCountry(r4, "United S");
		r4.findViewById(R.id.img_reg_next).performClick();
		Reg_5 r5 = Host.next(r4);
		type(r5, R.id.edt_ex_yr, "2027");
		((Spinner) r5.findViewById(R.id.spin_deg_interest)).setSelection(1);
		type(r5, R.id.edt_country_inter, "United Kingdom");
		r5.findViewById(R.id.img_reg_next).performClick();
		Reg_6 r6 = Host.next(r5);
		((CheckBox) r6.findViewById(R.id.chk_agre)).setChecked(true);
		r6.findViewById(R.id.btn_submit).performClick();
		// Submitting reaches the service in the background, so the test waits until an activity
		// start has been recorded; peek leaves that start in place for the next line.
		Host.until(() -> shadowOf(r6).peekNextStartedActivity() != null);

		// getNextStartedActivity takes the recorded start off the queue, unlike the peek used in
		// the wait.
		assertEquals(Login.class.getName(), shadowOf(r6).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Registration successful, please sign in", ShadowToast.getTextOfLatestToast());
		JSONObject user = service.user(email);
		// Joining the ten stored fields lets one assertion compare them all and show every
		// mismatch in a single failure message.
		assertEquals("Robin Reader|Reading2026|+1 555 0100|New York|New York|10001|United States|PG|United Kingdom|2027",
				String.join("|", user.optString("Name"), user.optString("Password"), user.optString("MobileNo"),
						user.optString("City"), user.optString("State"), user.optString("ZipCode"),
						user.optString("Country"), user.optString("DegreeInterested"),
						user.optString("CountryInterested"), user.optString("ExamYear")));
		// The same device id set in setUp is used, and the welcome toast proves the stored name
		// and password work for sign-in.
		LoginTest.signIn("reg-device", email, "Reading2026");
		Host.until(() -> "Welcome Robin Reader".equals(ShadowToast.getTextOfLatestToast()));
	}

	static String error(Activity a, int id) {
		// String.valueOf turns a missing error into the text "null", so a field without an error
		// fails the comparison instead of throwing.
		return String.valueOf(((EditText) a.findViewById(id)).getError());
	}

	@Test
	public void eachStepStopsWithItsOwnMessage() {
		Reg_1 r1 = Robolectric.buildActivity(Reg_1.class).setup().get();
		r1.findViewById(R.id.img_reg_back).performClick();
		assertTrue(r1.isFinishing());

		Reg_2 r2 = Robolectric.buildActivity(Reg_2.class).setup().get();
		type(r2, R.id.edt_pass, "Reading2026");
		type(r2, R.id.edt_pass1, "Reading2026");
		r2.findViewById(R.id.img_reg_next).performClick();
		// The passwords are valid here, so only the blank name can cause this message.
		assertEquals("Name Cannot be Blank", error(r2, R.id.edt_name));
		type(r2, R.id.edt_name, "Robin");
		// "Read202" has 7 characters, one short of the required 8.
		type(r2, R.id.edt_pass, "Read202");
		type(r2, R.id.edt_pass1, "Read202");
		r2.findViewById(R.id.img_reg_next).performClick();
		assertEquals("Password must have 8 characters", error(r2, R.id.edt_pass));
		// Only the first field changes, so the confirmation still holds "Read202" and the match
		// check now fails.
		type(r2, R.id.edt_pass, "Reading2026");
		r2.findViewById(R.id.img_reg_next).performClick();
		assertEquals("Password Not Matching", error(r2, R.id.edt_pass1));
		assertNull(shadowOf(r2).getNextStartedActivity());

		Reg_3 r3 = Robolectric.buildActivity(Reg_3.class).setup().get();
		// Reg_3 reports a bad email with a toast rather than a field error, so the toast text is
		// checked.
		type(r3, R.id.edt_email, "robin@example");
		type(r3, R.id.edt_phone, "5550100");
		r3.findViewById(R.id.img_reg_next).performClick();
		assertEquals("Please Enter Valid Email", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(r3).getNextStartedActivity());

		Reg_4 r4 = Robolectric.buildActivity(Reg_4.class).setup().get();
		type(r4, R.id.edt_city, "Paris");
		type(r4, R.id.edt_state, "Ile-de-France");
		type(r4, R.id.edt_zip, "75001");
		// Typing the name, rather than picking it from suggestions, is rejected.
		type(r4, R.id.auto_country, "France");
		r4.findViewById(R.id.img_reg_next).performClick();
		assertEquals("Please Select Valid Country", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(r4).getNextStartedActivity());

		Reg_6 r6 = Robolectric.buildActivity(Reg_6.class).setup().get();
		// The checkbox starts unchecked, so submitting straight away must stop.
		r6.findViewById(R.id.btn_submit).performClick();
		assertEquals("Please Agree to Terms and Conditions", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(r6).getNextStartedActivity());
	}

	@Test
	public void termsLinkOpensTheTermsPage() throws Exception {
		Reg_6 r6 = Robolectric.buildActivity(Reg_6.class).setup().get();
		r6.findViewById(R.id.txt_terms).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String url = shadowOf((WebView) dialog.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals("file:///android_asset/TermsAndConditions.htm", url);
		// Dropping the asset prefix turns the loaded URL into an AssetManager path; the "\A"
		// delimiter makes Scanner read the whole stream as one token.
		Scanner page = new Scanner(r6.getAssets().open(url.substring("file:///android_asset/".length())), "UTF-8");
		assertTrue(page.useDelimiter("\\A").next().contains("<h1>Terms and Conditions</h1>"));
	}
}
