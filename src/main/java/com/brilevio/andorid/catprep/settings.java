/*
 * Every button first logs a Settings Click event labelled with its text, then navigates; back only
 * finishes with the reverse slide and logs nothing. This screen stays on the stack under Reg_3 and
 * About_page, so their back returns here, while Logout replaces the whole task.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.analytics.AnalyticsTracker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brilevio.andorid.utils.Constants;

/**
 * Opened by the settings icon of every screen: Edit Profile runs Reg_3..Reg_6 in edit mode, About
 * opens About_page, Logout clears the stored profile and returns to Login.
 */
public class settings extends Activity {

	Tracker t;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		// Requires the Application class to be AnalyticsTracker.
		t = ((AnalyticsTracker) getApplication())
				.getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);
		t.setScreenName("Settings");
		t.send(new HitBuilders.AppViewBuilder().build());

		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		Button btn_edit = (Button) findViewById(R.id.btn_edit_profile);
		Button btn_about = (Button) findViewById(R.id.btn_about);
		Button btn_logout = (Button) findViewById(R.id.btn_logout);

		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				// This is the reverse of the slide used when opening Reg_3 and About_page.
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});

		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				t.send(new HitBuilders.EventBuilder().setCategory("Settings")
						.setAction("Click").setLabel("Edit Profile").build());
				startActivity(new Intent(settings.this, Reg_3.class).putExtra("edit", "edit"));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		btn_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				t.send(new HitBuilders.EventBuilder().setCategory("Settings")
						.setAction("Click").setLabel("About").build());
				startActivity(new Intent(settings.this, About_page.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		btn_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				t.send(new HitBuilders.EventBuilder().setCategory("Settings")
						.setAction("Click").setLabel("Logout").build());
				// Runs before Login starts, so Login sees the state that logout leaves.
				Constants.logout(settings.this);
				startActivity(new Intent(settings.this, Login.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
				finish();
			}
		});
	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		// Analytics start and stop are reported in onStart and onStop, so this screen's visible
		// span is measured.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}
}
