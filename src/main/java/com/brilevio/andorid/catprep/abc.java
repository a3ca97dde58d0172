/*
 * Shows an alphabet index whose letters each open wordList at a fixed position. Each letter view
 * and the "full" view share one click listener, which maps the tapped view to a number, subtracts
 * one and passes it as the "pressed" extra. Back navigation also opens wordList, with no extra,
 * and analytics screen and activity start/stop events are reported to Google Analytics.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.analytics.AnalyticsTracker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brilevio.andorid.utils.CustomTextView;

public class abc extends Activity implements View.OnClickListener {
	/**
	 * One clickable view per letter plus txt_full. onClick identifies the tapped view by comparing
	 * references with these fields.
	 */
	CustomTextView txt_a, txt_b, txt_c, txt_d, txt_e, txt_f, txt_g, txt_h, txt_i, txt_j, txt_k, txt_l, txt_m, txt_n, txt_o, txt_p, txt_q, txt_r, txt_s, txt_t, txt_u, txt_v, txt_w, txt_x, txt_y, txt_z, txt_full;
	/**
	 * Holds the number chosen by the last click, kept as a string because it is sent as a string
	 * extra.
	 */
	String pressed;
	Tracker t;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abc);
		t = ((AnalyticsTracker) getApplication())
				.getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);
		t.setScreenName("AlphabetView");
		t.send(new HitBuilders.AppViewBuilder().build());

		txt_a = (CustomTextView) findViewById(R.id.txt_a);
		txt_b = (CustomTextView) findViewById(R.id.txt_b);
		txt_c = (CustomTextView) findViewById(R.id.txt_c);
		txt_d = (CustomTextView) findViewById(R.id.txt_d);
		txt_e = (CustomTextView) findViewById(R.id.txt_e);
		txt_f = (CustomTextView) findViewById(R.id.txt_f);
		txt_g = (CustomTextView) findViewById(R.id.txt_g);
		txt_h = (CustomTextView) findViewById(R.id.txt_h);
		txt_i = (CustomTextView) findViewById(R.id.txt_i);
		txt_j = (CustomTextView) findViewById(R.id.txt_j);
		txt_k = (CustomTextView) findViewById(R.id.txt_k);
		txt_l = (CustomTextView) findViewById(R.id.txt_l);
		txt_m = (CustomTextView) findViewById(R.id.txt_m);
		txt_n = (CustomTextView) findViewById(R.id.txt_n);
		txt_o = (CustomTextView) findViewById(R.id.txt_o);
		txt_p = (CustomTextView) findViewById(R.id.txt_p);
		txt_q = (CustomTextView) findViewById(R.id.txt_q);
		txt_r = (CustomTextView) findViewById(R.id.txt_r);
		txt_s = (CustomTextView) findViewById(R.id.txt_s);
		txt_t = (CustomTextView) findViewById(R.id.txt_t);
		txt_u = (CustomTextView) findViewById(R.id.txt_u);
		txt_v = (CustomTextView) findViewById(R.id.txt_v);
		txt_w = (CustomTextView) findViewById(R.id.txt_w);
		txt_x = (CustomTextView) findViewById(R.id.txt_x);
		txt_y = (CustomTextView) findViewById(R.id.txt_y);
		txt_z = (CustomTextView) findViewById(R.id.txt_z);
		txt_full = (CustomTextView) findViewById(R.id.txt_full);

		txt_a.setOnClickListener(this);
		txt_b.setOnClickListener(this);
		txt_c.setOnClickListener(this);
		txt_d.setOnClickListener(this);
		txt_e.setOnClickListener(this);
		txt_f.setOnClickListener(this);
		txt_g.setOnClickListener(this);
		txt_h.setOnClickListener(this);
		txt_i.setOnClickListener(this);
		txt_j.setOnClickListener(this);
		txt_k.setOnClickListener(this);
		txt_l.setOnClickListener(this);
		txt_m.setOnClickListener(this);
		txt_n.setOnClickListener(this);
		txt_o.setOnClickListener(this);
		txt_p.setOnClickListener(this);
		txt_q.setOnClickListener(this);
		txt_r.setOnClickListener(this);
		txt_s.setOnClickListener(this);
		txt_t.setOnClickListener(this);
		txt_u.setOnClickListener(this);
		txt_v.setOnClickListener(this);
		txt_w.setOnClickListener(this);
		txt_x.setOnClickListener(this);
		txt_y.setOnClickListener(this);
		txt_z.setOnClickListener(this);
		txt_full.setOnClickListener(this);

		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		ImageView img_settings = (ImageView) findViewById(R.id.img_settings);

		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		img_settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The settings tap is recorded as an analytics event before settings opens.
				t.send(new HitBuilders.EventBuilder().setCategory("AlphabetView").setAction("Click").setLabel("Settings").build());
				startActivity(new Intent(abc.this, settings.class));
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
	}

	@Override
	public void onClick(View v) {

		// Only these 27 views use this listener, so one branch always assigns pressed before it is
		// parsed. txt_full maps to the same value as txt_a.
		if (v == txt_a)
			pressed = "1";
		else if (v == txt_b)
			pressed = "323";
		else if (v == txt_c)
			pressed = "457";
		else if (v == txt_d)
			pressed = "763";
		else if (v == txt_e)
			pressed = "1035";
		else if (v == txt_f)
			pressed = "1248";
		else if (v == txt_g)
			pressed = "1410";
		else if (v == txt_h)
			pressed = "1523";
		else if (v == txt_i)
			pressed = "1614";
		else if (v == txt_j)
			pressed = "1886";
		else if (v == txt_k)
			pressed = "1908";
		else if (v == txt_l)
			pressed = "1923";
		else if (v == txt_m)
			pressed = "2028";
		else if (v == txt_n)
			pressed = "2222";
		else if (v == txt_o)
			pressed = "2274";
		else if (v == txt_p)
			pressed = "2372";
		else if (v == txt_q)
			pressed = "2731";
		else if (v == txt_r)
			pressed = "2761";
		else if (v == txt_s)
			pressed = "2977";
		else if (v == txt_t)
			pressed = "3309";
		else if (v == txt_u)
			pressed = "3455";
		else if (v == txt_v)
			pressed = "3520";
		else if (v == txt_w)
			pressed = "3622";
		else if (v == txt_x)
			pressed = "3678";
		else if (v == txt_y)
			pressed = "3679";
		else if (v == txt_z)
			pressed = "3686";
		else if (v == txt_full)
			pressed = "1";

		// The mapped value is shifted down by one, so txt_c's "457" is sent as "456" and txt_a or
		// txt_full send "0".
		pressed = String.valueOf(Integer.parseInt(pressed) - 1);

		// wordList reads the start position from the "pressed" extra; the slide animation runs in
		// the back direction.
		startActivity(new Intent(abc.this, wordList.class).putExtra(
				"pressed", pressed));
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

	}

	@Override
	public void onBackPressed() {
		// back() starts wordList first; super then finishes this activity so it leaves the back
		// stack.
		back();
		super.onBackPressed();
	}

	/**
	 * Opens wordList without a "pressed" extra, unlike onClick. It is shared by the back image and
	 * the system back button.
	 */
	public void back() {
		Intent i = new Intent(abc.this, wordList.class);
		startActivity(i);

		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	@Override
	protected void onStop() {
		// The stop report pairs with the start report in onStart, so Google Analytics sees when
		// this screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}
}
