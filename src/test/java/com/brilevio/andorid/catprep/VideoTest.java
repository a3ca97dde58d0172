/*
 * Tests the video section. It covers the category and video lists fetched from the service, the
 * download of a zip that is unpacked into mingle_video2zip and played, and the reuse of a stored
 * mp4 without downloading again. It also covers offline lists served from what online visits
 * stored, the dropping of an empty stored file, and an unpack stopped by an entry that points
 * outside the folder. Before each test the service is started and user 1 is signed in through the
 * static Constants fields. files is the app's files directory, where the screens keep their zip
 * and unpacked videos.
 */
package com.brilevio.andorid.catprep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.brilevio.andorid.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.ServiceStandIn;

@RunWith(AppTestRunner.class)
public class VideoTest {
	private final File files = RuntimeEnvironment.getApplication().getFilesDir();

	@Before
	public void signedIn() {
		ServiceStandIn service = ServiceStandIn.start();
		Constants.url = service.url();
		Constants.uid = "1";
		Constants.sid = service.session("1");
	}

	private static String rows(Activity a) {
		ListView list = a.findViewById(R.id.list);
		// The list is filled in the background, so the test waits for an adapter before reading
		// it.
		Host.until(() -> list.getAdapter() != null);
		ListAdapter ad = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++) {
			// Each title ends with ';', so two rows give "A;B;" and an empty list gives "".
			sb.append(((TextView) ad.getView(i, null, list).findViewById(R.id.title)).getText()).append(';');
		}
		return sb.toString();
	}

	private static void tap(Activity a, int row) {
		((ListView) a.findViewById(R.id.list)).performItemClick(null, row, row);
	}

	private static Video_second_filter category(String id) {
		// The SubCategoryid extra chooses which category's videos the screen lists.
		return Robolectric.buildActivity(Video_second_filter.class,
				new Intent().putExtra("SubCategoryid", id)).setup().get();
	}

	private File mp4(String name) {
		return new File(files, "mingle_video2zip/" + name + ".mp4");
	}

	private static void offline() {
		// A null active network makes the screens treat the device as offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void aFileIsDownloadedUnpackedAndPlayedThenPlayedFromStore() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.img_videos).performClick();
		Video_first first = Host.next(home);
		assertEquals("Quant Shortcuts;Reading Strategies;", rows(first));
		tap(first, 0);
		Video_second_filter second = Host.next(first);
		assertEquals("Percentages_in_5_minutes;Time_and_Work;", rows(second));

		tap(second, 0);
		// Download and unpack run in the background, so the test waits until ViewVideo has been
		// started.
		Host.until(() -> shadowOf(second).peekNextStartedActivity() != null);
		ViewVideo view = Host.next(second);
		File mp4 = mp4("Percentages_in_5_minutes");
		assertEquals(mp4.getPath(), shadowOf((VideoView) view.findViewById(R.id.video_view)).getVideoPath());
		// The unpacked file must match the clip.mp4 resource byte for byte.
		assertArrayEquals(getClass().getResourceAsStream("/standin/media/clip.mp4").readAllBytes(),
				java.nio.file.Files.readAllBytes(mp4.toPath()));

		File zip = new File(files, "mingle_videozip");
		// With the zip deleted, a second tap that re-created it would show a new download.
		assertTrue(zip.delete());
		tap(second, 0);
		// The start is read without waiting, so playing a stored file starts ViewVideo at once,
		// with the mp4 path in the videofilename extra.
		Intent again = shadowOf(second).getNextStartedActivity();
		assertEquals(mp4.getPath(), again.getStringExtra("videofilename"));
		assertFalse(zip.exists());
	}

	@Test
	public void offlineListsComeFromWhatTheOnlineVisitsStored() {
		Video_first first = Robolectric.buildActivity(Video_first.class).setup().get();
		String categories = rows(first);
		String quant = rows(category("31"));
		// Category 32 is visited only so that its list gets stored; offline it must show its
		// single video.
		rows(category("32"));

		offline();
		assertEquals(categories, rows(Robolectric.buildActivity(Video_first.class).setup().get()));
		assertEquals(quant, rows(category("31")));
		assertEquals("Skimming_a_passage;", rows(category("32")));
		Video_second_filter second = category("31");
		tap(second, 0);
		// A condition that is always true only lets pending work run once before the check.
		Host.until(() -> true);
		// Offline, with the video not stored, a tap starts nothing.
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	@Test
	public void anEmptyStoredFileIsDroppedAndTheNextTapDownloadsAgain() throws Exception {
		Video_second_filter second = category("31");
		rows(second);
		File mp4 = mp4("Time_and_Work");
		mp4.getParentFile().mkdirs();
		// A zero-length file stands where the downloaded video would be.
		assertTrue(mp4.createNewFile());
		tap(second, 1);
		// Tapping finds the file empty, deletes it and starts nothing.
		assertNull(shadowOf(second).getNextStartedActivity());
		assertFalse(mp4.exists());

		// Because the empty file is gone, the next tap downloads and plays.
		tap(second, 1);
		Host.until(() -> shadowOf(second).peekNextStartedActivity() != null);
		assertEquals(ViewVideo.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		assertTrue(mp4.length() > 0);
	}

	@Test
	public void anEntryOutsideTheFolderStopsTheUnpackAndNothingPlays() throws Exception {
		offline();
		Video_second_filter second = category("31");
		// Running AsyncTasks on the calling thread makes unzip finish before the assertions.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		String[][] cases = { { "Lesson.mp4" }, { "Lesson.mp4", "../escaped.mp4" } };
		for (String[] entries : cases) {
			// These fields are what unzip reads for the zip path, the target folder and the file
			// to play, so they are set directly instead of through a tap.
			second.StorezipFileLocation = new File(files, "mingle_videozip").getPath();
			second.DirectoryName = new File(files, "mingle_video2zip").getPath() + File.separator;
			second.location = mp4("Lesson").getPath();
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(second.StorezipFileLocation));
			for (String name : entries) {
				zip.putNextEntry(new ZipEntry(name));
				// Each entry's bytes are its name, so the unpacked file is never empty.
				zip.write(name.getBytes());
			}
			zip.close();
			second.unzip();
			Host.until(() -> true);
			// Only the single-entry case may play. When an entry escapes, the unpack stops
			// entirely, and even the earlier Lesson.mp4 must not be left behind.
			boolean good = entries.length == 1;
			assertEquals(good, shadowOf(second).getNextStartedActivity() != null);
			assertEquals(good, mp4("Lesson").exists());
			// escaped.mp4 would land one level above mingle_video2zip, in the files directory
			// itself.
			assertFalse(new File(files, "escaped.mp4").exists());
			// Deleting the file lets the next case start without it.
			mp4("Lesson").delete();
		}
	}
}
