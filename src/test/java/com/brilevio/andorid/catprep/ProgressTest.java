/*
 * Tests the Progress screen, which shows two category bars with percent labels and a
 * ProgressWheel, against a freshly started service. newUser registers and signs in a new account
 * and returns its profile id and session. submit posts answers in the FreeExam shape, and report
 * reads back the scores the service computed. settle waits until every screen has a score, its
 * wheel has refilled to that score's arc and both bar threads have ended. assertShows then
 * compares the bars, labels and wheel with the report.
 */
package com.brilevio.andorid.catprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brilevio.andorid.utils.Constants;
import com.brilevio.andorid.utils.inapp.Utils;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import progressbar.ProgressWheel;
import standin.ServiceStandIn;

@RunWith(AppTestRunner.class)
public class ProgressTest {

	@Before
	public void setUp() {
		Constants.url = ServiceStandIn.start().url();
	}

	/** Registers and signs in a new user: {ProfileID, SessionID}. */
	private static String[] newUser() throws Exception {
		String mail = UUID.randomUUID() + "@example.com";
		Utils.getJSONString(Constants.url + "UserRegistration.svc/SaveReg?Id=0&Name=Pat&Email=" + mail + "&PWD=pw1");
		JSONObject in = new JSONObject(Utils.getJSONString(Constants.url
				+ "Authentication.svc/GetLogin?UserName=" + mail + "&Password=pw1&DeviceID=null"));
		return new String[] { in.getJSONArray("mGetCredentialResult").getJSONObject(0).getString("ProfileID"),
				in.getString("SessionID") };
	}

	/** Submits answers to a paper set the way Practice_Answer does. */
	private static void submit(String[] user, String paper, String... answers) throws Exception {
		JSONArray items = new JSONArray();
		for (int i = 0; i < answers.length; i++) {
			// Item ids are the paper id, then 0, then the question number, e.g. 120101 for the
			// first question of 1201; the whole object goes out as the Text query parameter.
			items.put(new JSONObject().put("ID", paper + "0" + (i + 1)).put("Time", "00:00:30").put("Ans", answers[i]));
		}
		JSONObject text = new JSONObject().put("PaperSet", new JSONObject().put("ItemCollection", items)
				.put("TotalMark", "0.0").put("PaperSetid", paper).put("UserID", user[0]));
		String reply = Utils.getJSONString(Constants.url + "OngoingTest.svc/FreeExam?Text=" + text + "&SessionId=" + user[1]);
		assertEquals("true", new JSONObject(reply).getString("Success"));
	}

	private static String[] report(String[] user) throws Exception {
		JSONArray a = new JSONObject(Utils.getJSONString(Constants.url + "ProgressReport.svc/GetProgressReport?Exam=CAT&UserID="
				+ user[0] + "&SessionId=" + user[1])).getJSONArray("GetProgressReportResult");
		String[] scores = new String[a.length()];
		for (int i = 0; i < scores.length; i++) {
			scores[i] = a.getJSONObject(i).getString("Score");
		}
		return scores;
	}

	private static int wheel(Progress p) {
		return ((ProgressWheel) p.findViewById(R.id.prog_circle)).getProgress();
	}

	/** Until both bars are done and the wheel, after filling and emptying, has refilled to the score. */
	private static void settle(Progress... ps) {
		Host.until(() -> {
			for (Progress p : ps) {
				// A prog_val of 0 means no score has arrived yet; the arc is prog_val*360/100
				// capped at 360, so a score of 75 waits for 270.
				if (p.prog_val == 0 || wheel(p) < Math.min(360, p.prog_val * 360 / 100)
						|| p.thread_prog_1.isAlive() || p.thread_prog_2.isAlive()) {
					return false;
				}
			}
			return true;
		});
	}

	/** Bars show scores 0 and 1 with their percent; the wheel the arc of the last score plus one. */
	private static void assertShows(Progress p, String[] scores) {
		assertEquals(Integer.parseInt(scores[0]), p.progressBar1.getProgress());
		assertEquals(Integer.parseInt(scores[1]), p.progressBar2.getProgress());
		assertEquals(scores[0] + "%", p.txt_prog1.getText().toString());
		assertEquals(scores[1] + "%", p.txt_prog2.getText().toString());
		// 4-degree steps; one step more when r1's first step lands before r's setProgress(360).
		int arc = Math.min(360, (Integer.parseInt(scores[scores.length - 1]) + 1) * 360 / 100);
		// For a last score of 75 the arc is 76*360/100 = 273 in integer division, and the wheel
		// may read 273 to 280.
		assertTrue("wheel " + wheel(p) + " for arc " + arc, wheel(p) >= arc && wheel(p) < Math.min(361, arc + 8));
	}

	@Test
	public void submittedResultsReachTheBarsAndTheWheel() throws Exception {
		String[] user = newUser();
		// From the report, 1201's answers give 75 in the first category and 2101's give 25 in the
		// second.
		submit(user, "1201", "A", "C", "B,F");
		submit(user, "2101", "E", "A", "B", "C");
		String[] scores = report(user);
		assertEquals("75", scores[0]);
		assertEquals("25", scores[1]);
		// The screen reads the user from the static uid and sid.
		Constants.uid = user[0];
		Constants.sid = user[1];
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.img_prog).performClick();
		Progress p = Host.next(home);
		settle(p);
		assertShows(p, scores);
	}

	@Test
	public void aFailedFetchStartsNothingAndADecimalScoreOverLinesFillsTheBar() throws Exception {
		Throwable[] crash = { null };
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions on background threads land here; none may occur when the fetch is refused for
		// an expired session.
		Thread.setDefaultUncaughtExceptionHandler((th, e) -> crash[0] = e);
		String[] user = newUser();
		submit(user, "1201", "A", "C", "B,F"); // 75 in the first category and overall
		Constants.uid = user[0];
		Constants.sid = "expired";
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.img_prog).performClick();
		Host.next(home);
		// Two seconds of real time for any bar thread to start and fail.
		PracticeTest.idleFor(2000);
		assertNull(crash[0]);
		Constants.sid = user[1];
		// The relay spreads arrays over lines and turns 75 into 75.5; the bar still has to fill to
		// the whole part, 75.
		Constants.url = PracticeTest.relay(ServiceStandIn.start(), b -> b.replace("[", "[\n\n").replace("\"75\"", "\"75.5\""));
		home.findViewById(R.id.img_prog).performClick();
		Progress p = Host.next(home);
		settle(p);
		assertEquals(75, p.progressBar1.getProgress());
		assertNull(crash[0]);
		Thread.setDefaultUncaughtExceptionHandler(was);
	}
}
