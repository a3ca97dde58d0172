/*
 * Tests the word-list flashcards. It covers loading words, meanings and usages into static lists
 * on Constants, and opening the list from home, from search and from the letter index. It also
 * covers card flips, stopping at both ends, speech, moving by refresh and by shake, and leaving to
 * home. at() loads the full list once and reuses it through those static lists, so tests in the
 * same JVM share it.
 */
package com.brilevio.andorid.catprep;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilevio.andorid.utils.Constants;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(AppTestRunner.class)
public class WordListTest {

	static String shown(wordList w) {
		return ((TextView) w.findViewById(R.id.txt_word1)).getText().toString();
	}

	/** Taps a view of the list and lets its animations finish. */
	static void tap(wordList w, int id) {
		w.findViewById(id).performClick();
		// One second of looper time lets the flip and slide animations finish before the shown
		// word is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A word list opened on index pos (the list loaded once per JVM). */
	static wordList at(int pos) {
		// Fewer than 3000 words means the full list of 3690 is not loaded, so the lists are
		// cleared and loaded by building one activity.
		if (Constants.word.size() < 3000) {
			Constants.word = new ArrayList<>();
			Robolectric.buildActivity(wordList.class).setup();
			Host.until(() -> Constants.word.size() > 0);
		}
		// The "pressed" extra carries the index as a string.
		return Robolectric.buildActivity(wordList.class,
				new android.content.Intent().putExtra("pressed", String.valueOf(pos))).setup().get();
	}

	@Test
	public void homeOpensTheListOnItsFirstWordAndSearchOpensItOnTheWordFound() {
		// Clearing the list makes home's path do the loading.
		Constants.word = new ArrayList<>();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.img_word).performClick();
		wordList w = Host.next(home);
		Host.until(() -> Constants.word.size() > 0);
		assertEquals(3690, Constants.word.size());
		assertEquals("abandoned", shown(w));

		w.findViewById(R.id.img_search).performClick();
		com.brilevio.andorid.alpha.MainActivity search = Host.next(w);
		((EditText) search.findViewById(R.id.edt_search)).setText("zigz");
		ListView list = search.findViewById(R.id.list_search);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		wordList again = Host.next(search);
		assertEquals("zigzag", shown(again));
		// assertSame checks that the screen uses the same static list instance.
		assertSame(Constants.meaning, again.meaning);
	}

	@Test
	public void readWordTakesWordMeaningAndUsageFromTheirColumns() {
		Constants.word = new ArrayList<>();
		Constants.meaning = new ArrayList<>();
		Constants.usage = new ArrayList<>();
		// read_word runs synchronously here and fills all three lists.
		new Constants().read_word(RuntimeEnvironment.getApplication());
		assertEquals(3690, Constants.usage.size());
		assertEquals("abandoned|free from constraint|an abandoned sadness born of grief",
				Constants.word.get(0) + "|" + Constants.meaning.get(0) + "|" + Constants.usage.get(0));
	}

	@Test
	public void cardFlipsNextAndPreviousStopAtTheEndsAndAudioSpeaks() {
		wordList w = at(0);
		// Previous on index 0 must leave the first word.
		tap(w, R.id.img_prev);
		assertEquals(Constants.word.get(0), shown(w));
		// A tap on the card shows meaning and usage and hides the word; a second tap turns it
		// back.
		tap(w, R.id.lin_word);
		assertEquals(View.VISIBLE, w.findViewById(R.id.lin_mean).getVisibility());
		assertEquals(View.GONE, w.findViewById(R.id.lin_word1).getVisibility());
		assertEquals(Constants.meaning.get(0), ((TextView) w.findViewById(R.id.txt_meaning)).getText().toString());
		assertEquals(Constants.usage.get(0), ((TextView) w.findViewById(R.id.txt_usage)).getText().toString());
		tap(w, R.id.lin_word);
		assertEquals(View.GONE, w.findViewById(R.id.lin_mean).getVisibility());
		assertEquals(View.VISIBLE, w.findViewById(R.id.lin_word1).getVisibility());
		tap(w, R.id.img_next);
		assertEquals(Constants.word.get(1), shown(w));
		w.findViewById(R.id.img_audio).performClick();
		assertEquals(Constants.word.get(1), shadowOf(w.textToSpeech).getLastSpokenText());

		int last = Constants.word.size() - 1;
		wordList end = at(last);
		// Next on the last index must leave the last word.
		tap(end, R.id.img_next);
		assertEquals(Constants.word.get(last), shown(end));
		tap(end, R.id.img_prev);
		assertEquals(Constants.word.get(last - 1), shown(end));
	}

	@Test
	public void refreshAndShakeMoveToAnotherWord() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		wordList w = at(0);
		assertTrue(AccelerometerManager.isListening());
		// The app ignores a random pick of 1 or size-1, so each try may leave the word: a few tries.
		for (int i = 0; i < 4 && w.pos == 0; i++)
			tap(w, R.id.img_ref);
		// The assertion also fails if all four tries left pos at 0.
		assertTrue(w.pos >= 2 && w.pos <= Constants.word.size() - 2);
		assertEquals(Constants.word.get(w.pos), shown(w));

		int before = w.pos;
		// A gentle reading (x 0, z 0.5) must not count as a shake.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9.8f, 0.5f}).build());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(before, w.pos);
		for (int i = 0; i < 4 && w.pos == before; i++) {
			// A strong reading (x 25, z 4) counts as a shake, repeated because a random pick may
			// be ignored.
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {25, 9.8f, 4}).build());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertNotEquals(before, w.pos);
		assertEquals(Constants.word.get(w.pos), shown(w));
	}

	@Test
	public void pressed1OpensItsWordAndLeavingStartsHomeOnceAndStopsTheSpeech() {
		at(0);
		int last = Constants.word.size() - 1;
		// The "pressed1" extra also opens the list at the given index.
		wordList w = Robolectric.buildActivity(wordList.class,
				new android.content.Intent().putExtra("pressed1", String.valueOf(last))).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Constants.word.get(last), shown(w));
		// Pass 0 leaves through the back key, pass 1 through the back image.
		for (int back = 0; back < 2; back++) {
			ActivityController<wordList> c = Robolectric.buildActivity(wordList.class).setup();
			if (back == 0)
				c.get().onBackPressed();
			else
				c.get().findViewById(R.id.img_back).performClick();
			assertEquals(MainActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
			// A second read is null, so MainActivity was started exactly once.
			assertNull(shadowOf(c.get()).getNextStartedActivity());
			assertTrue(c.get().isFinishing());
			// destroy runs onDestroy, which must shut the speech engine down.
			assertTrue(shadowOf(c.destroy().get().textToSpeech).isShutdown());
		}
	}

	@Test
	public void eachLetterOpensTheListAtItsFirstWord() {
		// Ensures the full list is loaded before the index positions are checked.
		at(0);
		abc index = Robolectric.buildActivity(abc.class).setup().get();
		char previous = 0;
		for (char c = 'a'; c <= 'z'; c++) {
			// Letter ids txt_a to txt_z are found by name through getId.
			index.findViewById(getId("txt_" + c)).performClick();
			int pos = Integer.parseInt(shadowOf(index).getNextStartedActivity().getStringExtra("pressed"));
			assertEquals(c, Constants.word.get(pos).charAt(0));
			// Checks that each letter's first word directly follows the last word of the letter
			// before, so the list is sorted and every letter has words.
			assertTrue(pos == 0 || Constants.word.get(pos - 1).charAt(0) == previous);
			previous = c;
		}
		index.findViewById(R.id.txt_m).performClick();
		// Tapping m opens the list at index 2027.
		assertEquals(Constants.word.get(2027), shown(Host.next(index)));
	}

	static int getId(String name) {
		Context c = RuntimeEnvironment.getApplication();
		// getIdentifier returns 0 for an unknown name, and findViewById(0) then yields null.
		return c.getResources().getIdentifier(name, "id", c.getPackageName());
	}
}
