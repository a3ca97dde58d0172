/*
 * Shows a static about screen and reports it as a screen view to the analytics tracker held by the
 * application. The back arrow closes the screen with a slide animation. The settings icon logs a
 * click event and opens settings. The system back key starts MainActivity before the default
 * handling finishes this screen, and onStart and onStop report the activity's start and stop to
 * GoogleAnalytics.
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

public class About_page extends Activity {

	Tracker t;
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_page);
		// The cast requires the application object to be an AnalyticsTracker; any other
		// application class makes this throw ClassCastException.
		t = ((AnalyticsTracker) getApplication())
				.getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);
		t.setScreenName("About_Page");
		t.send(new HitBuilders.AppViewBuilder().build());
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		ImageView img_settings = (ImageView) findViewById(R.id.img_settings);
		
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				About_page.this.finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		
		img_settings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				t.send(new HitBuilders.EventBuilder()
				.setCategory("About_Page")
				.setAction("Click")
				.setLabel("Settings")
				.build());
				Intent mainIntent = new Intent(About_page.this,
						settings.class);
				About_page.this.startActivity(mainIntent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// MainActivity is started before super finishes this activity, so back lands there rather
		// than on the screen that opened this one.
		back();
		super.onBackPressed();
	}
	
	public void back(){
		Intent i=new Intent(About_page.this, MainActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	protected void onStop() {
	    // Stop the analytics tracking
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	    super.onStop();
	}
	
	@Override
	protected void onStart() {
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
            super.onStart();
	}
		
}
