/*
 * Tests the Notes screen, which lists a user's bookmarks grouped by learning-material heading,
 * against a freshly started service. ownUser registers a new account through LearnTest.get, signs
 * it in and saves three bookmarks in two topics. loaded waits for the adapter, row builds one
 * control of a child row, and reloaded waits for Notes to restart itself after an edit or delete.
 * One test queues every AsyncTask on its own executor and runs Notes_Async_Update stage by stage
 * to check the save toast, the pending reload and the offline failure.
 */
package com.brilevio.andorid.catprep;

import static com.brilevio.andorid.catprep.LearnTest.files;
import static com.brilevio.andorid.catprep.LearnTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.brilevio.andorid.utils.Constants;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

@RunWith(AppTestRunner.class)
public class NotesTest {
	@Before
	public void setUp() throws Exception {
		Constants.url = ServiceStandIn.start().url();
		// Removing the file makes the missing-pdf test find nothing, and the pdf test has to
		// download it itself.
		new File(files(), "101/101.pdf").delete();
	}

	/** A user of this test's own with bookmarks in two topics, signed in. */
	private static void ownUser() throws Exception {
		// nanoTime makes the email unique, so only this test's bookmarks belong to the user.
		String email = "notes" + System.nanoTime() + "@example.com";
		get("UserRegistration.svc/SaveReg?Id=0&Name=Nora&Email=" + email + "&PWD=pw1&Mobile=1&City=A&State=B&Zip=1"
				+ "&Country=C&DGI=MBA&CI=C&UDID=null&UDNAME=x&Year=2026&ExamId=1&Version=1");
		LearnTest.signIn(email, "pw1");
		// Each string supplies LMSeqNo, page and value: 401 gets two bookmarks and 501 one, giving
		// two headings, with Idea before Tone in the first even though Idea's page is higher.
		for (String b : new String[] { "401&PageNo=3&BookMarkValue=Idea", "501&PageNo=1&BookMarkValue=Ratios",
				"401&PageNo=2&BookMarkValue=Tone" }) {
			get("LearningMaterial.svc/SaveBookMark?BookMarkSeqNo=0&UserId=" + Constants.uid + "&LMSeqNo=" + b);
		}
	}

	private static Notes loaded(Notes n) {
		Host.until(() -> n.notes_Adap != null);
		return n;
	}

	private static View row(Notes n, int g, int c, int id) {
		// A null convertView makes the adapter build a fresh row; the id then picks the edit,
		// delete or pdf control inside it.
		return n.notes_Adap.getChildView(g, c, false, null, n.lst_notes).findViewById(id);
	}

	private static Notes reloaded(Notes n) {
		// After an edit or delete Notes starts a new instance of itself; that instance is built
		// and waited on until its adapter exists.
		Host.until(() -> shadowOf(n).peekNextStartedActivity() != null);
		return loaded(Host.next(n));
	}

	private static Dialog edit(Notes n, String text) {
		// Child 1 of group 0 is the second bookmark under the first heading.
		row(n, 0, 1, R.id.lin_update_notes).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.txt_string)).setText(text);
		d.findViewById(R.id.btn_update).performClick();
		return d;
	}

	@Test
	public void listsBookmarksByHeadingEditsDeletesAndOpensAPdfAtItsPage() throws Exception {
		ownUser();
		Notes notes = loaded(LearnTest.fromHome(R.id.img_notes));
		assertEquals(Arrays.asList("Reading Comprehension Basics", "Number Systems"), notes.HeadingName);
		assertEquals(Arrays.asList("Idea", "Tone"), notes.BookMarkValue1.get(0));

		// The ampersand must survive the request's query string, so the service's own bookmark
		// list is checked for the exact text.
		edit(notes, "Tone & mood");
		Notes edited = reloaded(notes);
		assertEquals(Arrays.asList("Idea", "Tone & mood"), edited.BookMarkValue1.get(0));
		assertTrue(get("LearningMaterial.svc/BookMark?Exam=CAT&UserId=" + Constants.uid + "&SessionId="
				+ Constants.sid).contains("Tone & mood"));

		// Deleting the only bookmark under the second heading removes that heading from the list.
		row(edited, 1, 0, R.id.lin_del).performClick();
		Notes deleted = reloaded(edited);
		assertEquals(Arrays.asList("Reading Comprehension Basics"), deleted.HeadingName);

		File pdf = new File(files(), "101/101.pdf");
		pdf.getParentFile().mkdirs();
		// The pdf is copied straight from the service into files/101/101.pdf, where the pdf row
		// looks for it.
		try (InputStream in = new URL(Constants.url + "LearningMaterial.svc/DBPathWithEncrypt?FileId=101&SessionId="
				+ Constants.sid).openStream()) {
			Files.copy(in, pdf.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		row(deleted, 0, 1, R.id.lin_pdf).performClick();
		MuPDFActivity viewer = Host.next(deleted);
		assertEquals("Reading Comprehension Basics", viewer.pdf_view.getTitle().toString());
		// Pages are counted from 0, so page 2 is index 1.
		assertEquals(1, viewer.pdf_view.getPage()); // the bookmark's page 2
	}

	@Test
	public void aReloadLeavesTheShownListWholeAndAFailedSaveAfterASavedOneSaysNotSaved() throws Exception {
		ownUser();
		Notes notes = loaded(Robolectric.buildActivity(Notes.class).setup().get());
		ArrayList<Runnable> tasks = new ArrayList<>();
		// Every AsyncTask is queued instead of run, so each stage runs by hand: first the save,
		// then the reload it schedules.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		notes.dlg_upd_string = "Gist";
		notes.new Notes_Async_Update().execute();
		tasks.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle(); // saved; the reload waits to run
		assertEquals("BookMark Saved", ShadowToast.getTextOfLatestToast());
		// Between the save and the reload the list still shows both groups, so it is not emptied
		// while the reload waits.
		assertEquals(2, notes.lst_notes.getExpandableListAdapter().getGroupCount());
		tasks.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Gist", "Tone"), notes.BookMarkValue1.get(0));

		// Without a reachable service the save fails, the Not Saved toast shows and no reload task
		// is queued.
		Constants.url = "http://127.0.0.1:1/"; // offline
		notes.new Notes_Async_Update().execute();
		tasks.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("BookMark Not Saved", ShadowToast.getTextOfLatestToast());
		assertTrue(tasks.isEmpty());
		notes.findViewById(R.id.img_back).performClick();
		assertTrue(notes.isFinishing());
	}

	@Test
	public void anEmptyNoteIsRefusedAndAMissingPdfSaysPdfNotFound() throws Exception {
		LearnTest.signIn("student@example.com", "Study2026");
		Notes notes = loaded(Robolectric.buildActivity(Notes.class).setup().get());
		// An empty text is refused locally: the dialog stays open and Notes does not restart.
		Dialog d = edit(notes, "");
		assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		assertNull(shadowOf(notes).getNextStartedActivity());

		row(notes, 0, 0, R.id.lin_pdf).performClick();
		// The toast text ends in the file id, and no folder is created for it.
		assertEquals("Pdf Not Found101", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(notes).getNextStartedActivity());
		assertFalse(new File(files(), "101").exists());
	}
}
