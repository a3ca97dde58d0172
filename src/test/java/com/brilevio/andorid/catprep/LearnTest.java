/*
 * Exercises the Learn screen against a ServiceStandIn. setUp signs in by calling the service
 * directly, writes its learning-material answer to Brilevio_json/Learning.json in the app's files
 * directory, and deletes any earlier download of topic 201 so each test starts without it. Tests
 * open Learn from the home tile, wait for its list adapter, and read or tap rows by group and
 * child index. A free topic downloads on the first tap and opens in MuPDFActivity on the next; a
 * paid topic opens the cart; a session the service no longer accepts makes the download fail and
 * leaves no file.
 */
package com.brilevio.andorid.catprep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brilevio.andorid.utils.Constants;
import com.brilevio.andorid.utils.inapp.CartActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

@RunWith(AppTestRunner.class)
public class LearnTest {
	static File files() {
		return RuntimeEnvironment.getApplication().getFilesDir();
	}

	static String get(String call) throws Exception {
		// Reads the whole body as UTF-8; try-with-resources closes the stream.
		try (InputStream in = new URL(Constants.url + call).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Signs in as Login does and saves Learning.json where Login saves it. */
	static void signIn(String email, String password) throws Exception {
		// DeviceID is sent as the literal text "null".
		JSONObject r = new JSONObject(get("Authentication.svc/GetLogin?UserName=" + email + "&Password=" + password
				+ "&DeviceID=null"));
		Constants.sid = r.getString("SessionID");
		// The user id is the ProfileID of the first credential entry.
		Constants.uid = r.getJSONArray("mGetCredentialResult").getJSONObject(0).getString("ProfileID");
		File json = new File(files(), "Brilevio_json/Learning.json");
		// Creates Brilevio_json if missing; writeString replaces any older file.
		json.getParentFile().mkdirs();
		Files.writeString(json.toPath(), get("LearningMaterial.svc/LearningMaterialCatetegory?Exam=CAT&UserId="
				+ Constants.uid + "&SessionId=" + Constants.sid));
	}

	static <T extends Activity> T fromHome(int tile) {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(tile).performClick();
		return Host.next(home);
	}

	@Before
	public void setUp() throws Exception {
		Constants.url = ServiceStandIn.start().url();
		signIn("student@example.com", "Study2026");
		// The result of delete is ignored, so a missing file is fine.
		new File(files(), "201/201.pdf").delete();
	}

	private Learn open() {
		Learn learn = fromHome(R.id.img_learn);
		// The adapter appears only after Learn has read its data, so its presence marks the screen
		// as ready.
		Host.until(() -> learn.exp_learn.getExpandableListAdapter() != null);
		return learn;
	}

	private static String topic(Learn l, int g, int c) {
		// Builds the child view with no recycled view and reads its text as the screen would draw
		// it.
		View v = l.exp_learn.getExpandableListAdapter().getChildView(g, c, false, null, l.exp_learn);
		return ((TextView) v.findViewById(R.id.txt_child)).getText().toString();
	}

	private static void tap(Learn l, int g, int c) {
		l.exp_learn.performItemClick(null,
				l.exp_learn.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
	}

	@Test
	public void listsTopicsDownloadsAFreeTopicOnTheFirstTapAndOpensItOnTheNext() {
		Learn learn = open();
		// The last section of the file (Verbal) is group 0; the screen opens on Quantitative.
		assertEquals(2, learn.exp_learn.getExpandableListAdapter().getGroupCount());
		// Group 1 (Quantitative) is the one expanded on opening.
		assertTrue(learn.exp_learn.isGroupExpanded(1));
		assertEquals("Number Systems", topic(learn, 1, 0));
		assertEquals("Percentages and Ratios", topic(learn, 1, 2));

		tap(learn, 1, 0);
		// The first tap only downloads: a toast and a file, but no activity.
		Host.until(() -> "Pdf Downloaded".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(files(), "201/201.pdf").length() > 0);
		assertNull(shadowOf(learn).getNextStartedActivity());

		tap(learn, 1, 0);
		// Peeking leaves the intent in place for Host.next to build.
		Intent i = shadowOf(learn).peekNextStartedActivity();
		assertEquals("201", i.getStringExtra("pdf"));
		MuPDFActivity pdf = Host.next(learn);
		assertEquals("Number Systems", pdf.pdf_view.getTitle().toString());
		assertEquals(0, pdf.pdf_view.getPage());
		// The viewer opens at page 0 of a 3-page file.
		assertEquals(3, pdf.pdf_view.getPageCount());
	}

	@Test
	public void tabsSwitchGroupsAndABuyTopicOpensTheCart() {
		Learn learn = open();
		learn.txt_verbal.performClick();
		assertTrue(learn.exp_learn.isGroupExpanded(0));
		assertFalse(learn.exp_learn.isGroupExpanded(1));
		assertEquals("Para Jumbles", topic(learn, 0, 1));
		tap(learn, 0, 1);
		assertEquals(CartActivity.class.getName(),
				shadowOf(learn).getNextStartedActivity().getComponent().getClassName());
		// A buy topic downloads nothing, so not even its folder 102 is created.
		assertFalse(new File(files(), "102").exists());

		learn.txt_qty.performClick();
		assertTrue(learn.exp_learn.isGroupExpanded(1));
		assertFalse(learn.exp_learn.isGroupExpanded(0));
	}

	@Test
	public void aRefusedDownloadLeavesNoFileAndOpensNothing() {
		Learn learn = open();
		Constants.sid = "expired";
		tap(learn, 1, 0);
		Host.until(() -> "Pdf Download Failed".equals(ShadowToast.getTextOfLatestToast()));
		// A failed download leaves no file behind, not even a partial one.
		assertFalse(new File(files(), "201/201.pdf").exists());
		assertNull(shadowOf(learn).getNextStartedActivity());
	}
}
