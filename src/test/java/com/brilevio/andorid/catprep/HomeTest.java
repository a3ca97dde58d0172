package com.brilevio.andorid.catprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brilevio.andorid.utils.Constants;
import com.brilevio.andorid.utils.inapp.CartActivity;

import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.ServiceStandIn;

@RunWith(AppTestRunner.class)
public class HomeTest {
	ServiceStandIn service;
	Application app;

	@Before
	public void setUp() {
		service = ServiceStandIn.start();
		Constants.url = service.url();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Clicks the view and returns the class name of the activity it started. The intent is
	 * consumed, so the next call sees only its own start; if nothing started, the call throws.
	 */
	static String clickAndSee(android.app.Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void eachTileOpensItsScreenAndBackLeavesForTheDeviceHome() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tiles and screens are paired by index.
		int[] tiles = { R.id.img_prog, R.id.img_social, R.id.img_prac, R.id.img_learn, R.id.img_word,
				R.id.img_notes, R.id.img_buy, R.id.img_news, R.id.img_videos };
		Class<?>[] screens = { Progress.class, Social.class, Practice.class, Learn.class, wordList.class,
				Notes.class, CartActivity.class, News.class, Video_first.class };
		for (int i = 0; i < tiles.length; i++) {
			assertEquals(screens[i].getName(), clickAndSee(home, tiles[i]));
		}
		home.onBackPressed();
		// Back on home starts the device's home screen instead of returning to an earlier screen.
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void editProfileChangesNameAndMobileAndKeepsThePasswordOnTheService() throws Exception {
		// nanoTime makes the email unique, so registration never collides with an earlier user.
		String email = "eddie" + System.nanoTime() + "@example.com";
		new URL(service.url() + "UserRegistration.svc/SaveReg?Id=0&Name=Eddie+Editor&Email=" + email
				+ "&PWD=Editing2026&Mobile=5550111&City=Austin&State=Texas&Zip=73301&Country=United+States"
				+ "&DGI=UG&CI=Canada&UDID=edit-dev&UDNAME=Phone&Year=2027&ExamId=2&Version=4.0").openStream().close();
		Login login = LoginTest.signIn("edit-dev", email, "Editing2026");
		// Login signs in in the background; wait until it has started its next screen.
		Host.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivity home = Host.next(login);
		home.findViewById(R.id.img_news).performClick();
		News news = Host.next(home);
		Constants.pass = "Reading2026"; // typed in Reg_2 by a registration earlier in this run
		news.findViewById(R.id.img_settings).performClick();
		settings menu = Host.next(news);
		menu.findViewById(R.id.btn_edit_profile).performClick();
		Reg_3 r3 = Host.next(menu);
		// The assertion below shows that Reg_3 shows the name in the edt_email field.
		EditText name = (EditText) r3.findViewById(R.id.edt_email);
		assertEquals("Eddie Editor", name.getText().toString());
		name.setText("Eddie Edited");
		RegisterTest.type(r3, R.id.edt_phone, "5550222");
		r3.findViewById(R.id.img_reg_next).performClick();
		Reg_4 r4 = Host.next(r3);
		assertEquals("Austin", ((EditText) r4.findViewById(R.id.edt_city)).getText().toString());
		// Picks the country by typing the prefix shown.
		RegisterTest.pickCountry(r4, "United S");
		r4.findViewById(R.id.img_reg_next).performClick();
		Reg_5 r5 = Host.next(r4);
		r5.findViewById(R.id.img_reg_next).performClick();
		Reg_6 r6 = Host.next(r5);
		((CheckBox) r6.findViewById(R.id.chk_agre)).setChecked(true);
		r6.findViewById(R.id.btn_submit).performClick();
		// Submitting works in the background; wait until Reg_6 starts its next screen before
		// reading the service.
		Host.until(() -> shadowOf(r6).peekNextStartedActivity() != null);

		JSONObject user = service.user(email);
		// The password must still be Editing2026 although Constants.pass was changed above, so the
		// edit path must not overwrite the stored password with it.
		assertEquals("Eddie Edited 5550222 Austin 2027 Editing2026", user.getString("Name") + " " + user.getString("MobileNo")
				+ " " + user.getString("City") + " " + user.getString("ExamYear") + " " + user.getString("Password"));
	}

	@Test
	public void settingsOpensAboutAndLogoutClearsTheStoredProfile() {
		// Saves a profile, marks registration done and loads it into Constants, so settings opens
		// for a signed-in user.
		Constants.insert_reg_dtls(app, "7", "s7", "Austin", "United States", "Canada", "UG", "2", "2027",
				"5550111", "Lee", "Logout2026", "lee@example.com", "7", "Texas", "dev", "4.0", "73301", "s7");
		Constants.first_Reg(app);
		Constants.Read(app);
		settings menu = Robolectric.buildActivity(settings.class).setup().get();
		assertEquals(About_page.class.getName(), clickAndSee(menu, R.id.btn_about));
		assertEquals(Login.class.getName(), clickAndSee(menu, R.id.btn_logout));

		// Expected "0||": uid reset to "0", name stored as "" (a missing key would read "?"), and
		// Constants.name cleared.
		assertEquals("0||", app.getSharedPreferences("brilevio14", 0).getString("uid", "") + "|"
				+ app.getSharedPreferences("brilevio14", 0).getString("name", "?") + "|" + Constants.name);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Two seconds of looper time let the splash finish its wait; with uid "0" it must go to
		// Login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(Login.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anExceptionPassedToUpdateLogArrivesAtTheServiceLog() {
		// An empty user id reaches the log as user "0", and the message keeps its "&" intact.
		Constants.update_log(app, "", "HomeTest", "updateLog", new IllegalStateException("disk full & more"));
		List<Map<String, String>> logs = service.logs();
		Map<String, String> log = logs.get(logs.size() - 1);
		assertEquals("0 HomeTest updateLog disk full & more", log.get("UserId") + " " + log.get("PrgName") + " "
				+ log.get("Method") + " " + log.get("message"));
		assertTrue(log.get("stacktrace").startsWith("java.lang.IllegalStateException: disk full & more"));
		Constants.update_log(app, "", "HomeTest", "noMessage", new NullPointerException());
		// An exception with no message still adds an entry; index logs.size() is the one after the
		// previous last.
		assertEquals("noMessage", service.logs().get(logs.size()).get("Method"));
	}
}
