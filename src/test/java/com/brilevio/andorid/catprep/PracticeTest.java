/*
 * Tests the practice flow: categories on Practice, paper sets on Practice_Inner, downloading a
 * free set, taking it on Practice_Test and scoring it on Practice_Answer. setUp signs the known
 * student in directly through the service and stores uid 1 and the session in Constants. openSet
 * walks from Home to one set's paper list. tapRow clears the last toast first, so a wait for any
 * toast sees only that tap's. offline removes the active network so the screens fall back to their
 * cache, and relay serves the service's replies with their text rewritten.
 */
package com.brilevio.andorid.catprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilevio.andorid.utils.Constants;
import com.brilevio.andorid.utils.inapp.CartActivity;
import com.brilevio.andorid.utils.inapp.Utils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pdfviewer.PdfPageView;
import standin.ServiceStandIn;

@RunWith(AppTestRunner.class)
public class PracticeTest {
	ServiceStandIn service;

	@Before
	public void signIn() throws Exception {
		service = ServiceStandIn.start();
		Constants.url = service.url();
		// Only SessionID is taken from the reply; uid is set to 1 for this known student.
		JSONObject login = new JSONObject(Utils.getJSONString(Constants.url
				+ "Authentication.svc/GetLogin?UserName=student@example.com&Password=Study2026&DeviceID=t"));
		Constants.uid = "1";
		Constants.sid = login.getString("SessionID");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** From the home tile: the categories list; a tap on a set opens its paper sets. */
	static Practice_Inner openSet(int group, int child) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.img_prac);
		Practice p = Host.next(main);
		ExpandableListView exp = (ExpandableListView) p.findViewById(R.id.exp_practice);
		Host.until(() -> exp.getExpandableListAdapter() != null);
		exp.expandGroup(group);
		// The click uses the child's flat position, which it has only while its group is expanded,
		// so the group is expanded first.
		exp.performItemClick(null, exp.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		Practice_Inner inner = Host.next(p);
		ListView lst = (ListView) inner.findViewById(R.id.lst_inner_prac);
		Host.until(() -> lst.getAdapter() != null);
		return inner;
	}

	/** Taps a paper set row; a first tap of a free set downloads it, a later one opens its test. */
	static void tapRow(Practice_Inner inner, int row) {
		ShadowToast.reset();
		((ListView) inner.findViewById(R.id.lst_inner_prac)).performItemClick(null, row, 0);
	}

	static String rows(Practice_Inner inner) {
		ListAdapter a = ((ListView) inner.findViewById(R.id.lst_inner_prac)).getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			// Rows are built fresh from the adapter and their names joined with ';' so the whole
			// list compares as one string; an empty list gives "".
			sb.append(((TextView) a.getView(i, null, null).findViewById(R.id.txt_paper)).getText()).append(';');
		}
		return sb.toString();
	}

	static String groups(ExpandableListView exp) {
		ExpandableListAdapter a = exp.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// Each group is written as its header and a colon followed by each child and a comma,
			// e.g. Verbal:Reading Comprehension,Verbal Ability,.
			sb.append(((TextView) a.getGroupView(g, true, null, exp).findViewById(R.id.txt_header)).getText()).append(':');
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				sb.append(((TextView) a.getChildView(g, c, false, null, exp).findViewById(R.id.txt_child)).getText()).append(',');
			}
		}
		return sb.toString();
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static File paper(String id) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), id);
	}

	/** A service that answers as the stand-in does, each reply's text passed through edit. */
	static String relay(ServiceStandIn service, UnaryOperator<String> edit) throws IOException {
		// Port 0 lets the system pick a free loopback port, and backlog 0 uses the default.
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.createContext("/", ex -> {
			// The request URI without its leading slash, query included, is appended to the
			// service URL, so each path is forwarded unchanged.
			byte[] b = edit.apply(Utils.getJSONString(service.url() + ex.getRequestURI().toString().substring(1)))
					.getBytes(StandardCharsets.UTF_8);
			// The length sent is the byte count of the edited UTF-8 reply, not its character
			// count.
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		return "http://127.0.0.1:" + s.getAddress().getPort() + "/";
	}

	static void idleFor(long ms) {
		// A wall-clock wait written as a Host.until condition.
		long end = System.currentTimeMillis() + ms;
		Host.until(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void practiceSetsListOnlineThenFromTheCacheOffline() {
		Practice_Inner inner = openSet(0, 0);
		assertEquals("Reading Comprehension", text(inner, R.id.txt_header));
		assertEquals("Reading Set 1;Reading Set 2;Reading Set 3;", rows(inner));
		// Row 1 is a paid set, so the tap opens the cart.
		tapRow(inner, 1); // Buy
		assertEquals(CartActivity.class.getName(), shadowOf(inner).getNextStartedActivity().getComponent().getClassName());

		offline();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.img_prac);
		Practice p = Host.next(main);
		ExpandableListView exp = (ExpandableListView) p.findViewById(R.id.exp_practice);
		Host.until(() -> exp.getExpandableListAdapter() != null);
		assertEquals("Verbal:Reading Comprehension,Verbal Ability,Quantitative:Arithmetic,Algebra,", groups(exp));
		// Reading the cache a second time must still give four sets, each listed once.
		assertEquals(4, p.dbStore.read_prac().size()); // a second read lists each set once
		inner = openSet(0, 0);
		assertEquals("Reading Set 1;Reading Set 2;Reading Set 3;", rows(inner));
	}

	@Test
	public void listsLoadWhenTheServiceSpreadsItsJsonOverLines() throws Exception {
		// Blank lines after every '[' check that the lists parse JSON spread over lines.
		Constants.url = relay(service, b -> b.replace("[", "[\n\n"));
		assertEquals("Reading Set 1;Reading Set 2;Reading Set 3;", rows(openSet(0, 0)));
	}

	@Test
	public void offlineEachSetListsItsOwnCachedRowsAndOnlyDownloadedPapersOpen() throws Exception {
		// The first visit caches Algebra with set 3 as Buy; the second visit, unedited, reports
		// Purchased, which the offline check expects the cache to have taken.
		Constants.url = relay(service, b -> b.replace("Purchased", "Buy")); // set 3 not yet bought
		openSet(1, 1);
		Constants.url = service.url();
		Practice_Inner inner = openSet(1, 1); // Algebra: Free, Buy, Purchased
		tapRow(inner, 0);
		Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
		offline();
		inner = openSet(1, 1);
		assertEquals("Algebra Set 1;Algebra Set 2;Algebra Set 3;", rows(inner));
		assertEquals("[Free, Buy, Purchased]", inner.Status.toString()); // the cache took the new status
		// Set 3 is purchased but was never downloaded, so offline nothing opens; set 1 was
		// downloaded and opens its test.
		tapRow(inner, 2);
		assertNull(shadowOf(inner).getNextStartedActivity());
		tapRow(inner, 0);
		assertEquals(Practice_Test.class.getName(), shadowOf(inner).getNextStartedActivity().getComponent().getClassName());
		// Arithmetic's list was never fetched, so its cache has no rows offline.
		assertEquals("", rows(openSet(1, 0))); // Arithmetic was never listed online
	}

	@Test
	public void aReadingTestIsTakenSubmittedAndReviewed() throws Exception {
		Practice_Inner inner = openSet(0, 0);
		// A first tap downloads the free set into files/1101 and ends with a toast; a second tap
		// opens the test.
		tapRow(inner, 0);
		Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(new File(paper("1101"), "1101.json").isFile());
		assertTrue(new File(paper("1101"), "passage.pdf").isFile());
		tapRow(inner, 0);
		ActivityController<Practice_Test> c = Robolectric.buildActivity(Practice_Test.class,
				shadowOf(inner).getNextStartedActivity()).setup();
		Practice_Test test = c.get();
		assertEquals("Reading Set 1", text(test, R.id.header));
		assertNotNull(((ImageView) test.findViewById(R.id.img_quest)).getDrawable());
		assertEquals(View.VISIBLE, test.findViewById(R.id.btn_d).getVisibility());
		assertEquals(View.GONE, test.findViewById(R.id.btn_e).getVisibility());
		// The zero-padded mm:ss text compares correctly as a string, so this waits for at least
		// two seconds of counting up.
		Host.until(() -> text(test, R.id.txt_timer).compareTo("00:02") >= 0); // mm:ss, counting up

		View pad = test.findViewById(R.id.drawview);
		click(test, R.id.img_sketch);
		assertEquals(View.VISIBLE, pad.getVisibility());
		// The sketch pad opens translucent (alpha under 60) and hides on a second tap.
		assertTrue(pad.getBackground().getAlpha() < 60);
		click(test, R.id.img_sketch);
		assertEquals(View.GONE, pad.getVisibility());

		click(test, R.id.btn_passage);
		MuPDFActivity_Passage pdf = Host.next(test);
		PdfPageView passage = (PdfPageView) ((ViewGroup) pdf.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Reading Comprehension", passage.getTitle().toString());
		assertEquals(3, passage.getPageCount());

		// The option buttons follow the current question: E is hidden on the first and third
		// questions and shown on the second.
		click(test, R.id.btn_b); // right
		assertEquals(View.VISIBLE, test.findViewById(R.id.btn_e).getVisibility());
		click(test, R.id.btn_a);
		// A two-answer question takes two taps, here A then D.
		click(test, R.id.btn_d); // A,D: right
		assertEquals(View.GONE, test.findViewById(R.id.btn_e).getVisibility());
		int before = service.results("1").size();
		click(test, R.id.btn_b); // wrong, C is right
		// After the last answer a dialog offers Submit; its negative button submits and starts
		// Practice_Answer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.until(() -> shadowOf(test).peekNextStartedActivity() != null);
		// The thread holds the service's monitor until done is counted down or 5 seconds pass. If
		// Practice_Answer waited for its submit, Host.next would block and late would turn true.
		CountDownLatch held = new CountDownLatch(1), done = new CountDownLatch(1);
		boolean[] late = { false };
		new Thread(() -> {
			synchronized (service) { // busy until done
				held.countDown();
				try {
					late[0] = !done.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		}).start();
		held.await();
		Practice_Answer answer = Host.next(test);
		assertFalse(late[0]); // the screen did not wait for its submit
		done.countDown();

		// Accuracy counts questions, so two right of three is 66.67 %; the marks recorded are
		// separate: 6 earned of 9 possible.
		assertEquals("Accuracy:   66.67 %", text(answer, R.id.txt_accuracy));
		ListView lst = (ListView) answer.findViewById(R.id.lst_result);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lst.getAdapter().getCount(); i++) {
			View row = lst.getAdapter().getView(i, null, lst);
			sb.append(((TextView) row.findViewById(R.id.txt_ans)).getText()).append('/')
					.append(((TextView) row.findViewById(R.id.txt_crct_answer)).getText()).append(';');
		}
		assertEquals("B/B;A,D/A,D;B/C;", sb.toString());
		// Tapping the wrong answer's row opens a dialog with the question and answer images.
		lst.performItemClick(null, 2, 0);
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		assertNotNull(((ImageView) dlg.findViewById(R.id.img_qs)).getDrawable());
		assertNotNull(((ImageView) dlg.findViewById(R.id.img_ans)).getDrawable());

		// The submit completes after the screen shows, so the new result is awaited.
		Host.until(() -> service.results("1").size() == before + 1);
		JSONObject r = service.results("1").get(before);
		assertEquals("1101", r.optString("PaperSetid"));
		assertEquals(6.0, r.optDouble("Earned"), 0);
		assertEquals(9.0, r.optDouble("Possible"), 0);

		// After the activity is destroyed the timer text must stop changing; the first 100 ms let
		// pending updates land before it is sampled.
		c.pause().stop().destroy();
		idleFor(100);
		String shown = text(test, R.id.txt_timer);
		idleFor(1500);
		assertEquals(shown, text(test, R.id.txt_timer)); // the timer stopped with its screen
	}

	@Test
	public void aFailedDownloadLeavesNothingAndTheNextTapRetries() {
		Practice_Inner inner = openSet(1, 1); // Algebra
		String sid = Constants.sid;
		Constants.sid = "expired";
		// An expired session makes the download fail: the toast begins Download failed, the files
		// directory stays empty and no test opens.
		tapRow(inner, 0);
		Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download failed"));
		assertEquals(0, paper("").list().length);
		assertNull(shadowOf(inner).getNextStartedActivity());
		Constants.sid = sid;
		// With the session restored, the same tap retries and this time downloads the paper.
		tapRow(inner, 0);
		Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(new File(paper("2201"), "q4.png").isFile());
		tapRow(inner, 0);
		assertEquals(Practice_Test.class.getName(), shadowOf(inner).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void answersAreScoredInOrderAndOnlyTheLastOneOffersSubmit() {
		// The right answers are E, C, A with F, and B.
		Practice_Inner inner = openSet(1, 0); // Arithmetic: E, C, A+F, B
		tapRow(inner, 0);
		Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
		tapRow(inner, 0);
		Practice_Test test = Host.next(inner);
		ShadowAlertDialog.reset();
		assertEquals(View.INVISIBLE, test.findViewById(R.id.btn_passage).getVisibility());
		click(test, R.id.btn_a); // wrong
		assertEquals(View.GONE, test.findViewById(R.id.btn_e).getVisibility());
		// Going back and answering again replaces the first, wrong answer.
		click(test, R.id.img_back_arrow); // back to the first question, answered again
		assertEquals(View.VISIBLE, test.findViewById(R.id.btn_e).getVisibility());
		click(test, R.id.btn_e); // right
		// The skipped question is later scored 0 with mark 0.0.
		click(test, R.id.img_next_arrow); // second left unanswered
		click(test, R.id.btn_c);
		// After C the question waits for a second choice; leaving it drops that half choice, and
		// the order F then A scores like A,F.
		assertEquals(View.VISIBLE, test.findViewById(R.id.btn_f).getVisibility()); // waits for a second tap
		click(test, R.id.img_next_arrow); // leaving drops the half-made choice
		click(test, R.id.img_back_arrow);
		click(test, R.id.btn_f);
		click(test, R.id.btn_a); // F,A: the same as A,F, right
		assertEquals(View.GONE, test.findViewById(R.id.btn_d).getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		click(test, R.id.btn_b); // right, the last
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// In this dialog the positive button is Cancel: it closes, and nothing starts.
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Cancel
		Host.until(() -> !dlg.isShowing());
		assertNull(shadowOf(test).getNextStartedActivity());
		click(test, R.id.img_back_arrow); // steps back from past the last question
		click(test, R.id.img_back_arrow);
		assertEquals(View.VISIBLE, test.findViewById(R.id.btn_f).getVisibility());
		click(test, R.id.img_next_arrow);
		click(test, R.id.img_next_arrow);
		// Answering the last question again reopens the Submit dialog but keeps the recorded B.
		click(test, R.id.btn_c); // offers Submit again, records nothing
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.until(() -> shadowOf(test).peekNextStartedActivity() != null);
		int before = service.results("1").size();
		Practice_Answer answer = Host.next(test);
		// Three right of four gives 75.00 %; the recorded marks are 7 earned of 8 possible.
		assertEquals("Accuracy:   75.00 %", text(answer, R.id.txt_accuracy));
		StringBuilder sb = new StringBuilder();
		// answer_practice_vars is static on Practice_Test, so it can still be read after the
		// answer screen has started.
		for (pojo.Answer_Practice_Var v : Practice_Test.answer_practice_vars) {
			sb.append(v.getAns()).append('/').append(v.getMark()).append(';');
		}
		assertEquals("E/2;0/0.0;A,F/3;B/2;", sb.toString());
		JSONObject r = service.results("1").get(before);
		assertEquals(7.0, r.optDouble("Earned"), 0);
		assertEquals(8.0, r.optDouble("Possible"), 0);
	}
}
