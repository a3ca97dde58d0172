package com.brilevio.andorid.alpha;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.brilevio.andorid.catprep.AppTestRunner;
import com.brilevio.andorid.catprep.R;
import com.brilevio.andorid.catprep.wordList;
import com.brilevio.andorid.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

	@After
	public void forgetWords() {
		Constants.word = new ArrayList<>();
	}

	@Test
	public void typedTextMatchesTheStartOfWordsInAnyCase() {
		Constants.word = new ArrayList<>(Arrays.asList("apple", "Apricot", "banana", "grape"));
		MainActivity search = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText box = search.findViewById(R.id.edt_search);
		ListView list = search.findViewById(R.id.list_search);
		assertEquals(4, list.getAdapter().getCount());
		box.setText(" AP");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Apricot", list.getAdapter().getItem(1));
		box.setText("x");
		assertEquals(0, list.getAdapter().getCount());
		box.setText("gra");
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(wordList.class.getName(), open.getComponent().getClassName());
		assertEquals("3", open.getStringExtra("pressed"));
	}
}
