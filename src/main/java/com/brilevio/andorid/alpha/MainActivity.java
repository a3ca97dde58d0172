/*
 * Keeps a filtered view of the shared list Constants.word. Each text change reruns filter over the
 * whole list. filter fills the adapter with the matching words and, in step, fills found with
 * their indexes. A tap turns the row position back into the word's index through found, so found
 * and the adapter rows must always be rebuilt together.
 */
package com.brilevio.andorid.alpha;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.brilevio.andorid.catprep.R;
import com.brilevio.andorid.catprep.wordList;
import com.brilevio.andorid.utils.Constants;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Word search: lists the loaded words (Constants.word) that begin with the typed text, and opens
 * wordList on the word picked, its list index in the "pressed" extra.
 */
public class MainActivity extends Activity {
	EditText edt_search;
	ListView list_search;
	ArrayAdapter<String> adapter;
	/** Index in Constants.word of each row shown. */
	ArrayList<Integer> found = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alpha_search);

		edt_search = (EditText) findViewById(R.id.edt_search);
		list_search = (ListView) findViewById(R.id.list_search);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list_search.setAdapter(adapter);
		// An empty prefix matches every word, so the screen opens listing all of Constants.word.
		filter("");

		edt_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so each keystroke rescans the full list.
				filter(s.toString());
			}
		});

		list_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(MainActivity.this, wordList.class)
						.putExtra("pressed", String.valueOf(found.get(position))));
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
	}

	/** Shows the words that begin with the text, ignoring case and surrounding blanks. */
	void filter(String text) {
		// For example " Ab " becomes "ab", which matches "Abate" and "abbey" but not "cab". A
		// fixed locale keeps case folding the same on every device.
		String prefix = text.trim().toLowerCase(Locale.US);
		// found is emptied before the scan so that it ends with exactly one index per row added
		// below.
		found.clear();
		ArrayList<String> rows = new ArrayList<>();
		for (int i = 0; i < Constants.word.size(); i++) {
			if (Constants.word.get(i).toLowerCase(Locale.US).startsWith(prefix)) {
				found.add(i);
				rows.add(Constants.word.get(i));
			}
		}
		adapter.clear();
		adapter.addAll(rows);
	}
}
