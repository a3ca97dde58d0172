/*
 * onCreate reports the screen view and wires back, settings and the four tiles. All tiles share
 * one onClick, which logs a Click event labelled with the choice and starts the matching screen.
 * Badge and refer-by-mail finish this screen first, while feeds and refer-a-contact keep it under
 * the new screen. onStart and onStop report the screen's visible span to Google Analytics.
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
import com.brilevio.andorid.utils.SendEmailActivity;

import tellador.Fb_Tw_Activity;

/**
 * The social hub: badges, the Facebook and Twitter feeds, refer a friend by mail and refer a
 * contact from the phone.
 */
public class Social extends Activity implements View.OnClickListener {

	View soc_badge, soc_feeds, soc_mail, soc_contact;
	Tracker t;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social);

		// The cast requires the app's Application class to be AnalyticsTracker. The tracker is
		// kept for every event this screen sends.
		t = ((AnalyticsTracker) getApplication()).getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);
		t.setScreenName("Social");
		t.send(new HitBuilders.AppViewBuilder().build());

		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		ImageView img_settings = (ImageView) findViewById(R.id.img_settings);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		img_settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				t.send(new HitBuilders.EventBuilder().setCategory("Social").setAction("Click").setLabel("Settings").build());
				startActivity(new Intent(Social.this, settings.class));
			}
		});

		soc_badge = findViewById(R.id.soc_badge);
		soc_feeds = findViewById(R.id.soc_feeds);
		soc_mail = findViewById(R.id.soc_mail);
		soc_contact = findViewById(R.id.soc_contact);
		soc_badge.setOnClickListener(this);
		soc_feeds.setOnClickListener(this);
		soc_mail.setOnClickListener(this);
		soc_contact.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Tiles are matched by identity against the views found in onCreate.
		if (v == soc_badge) {
			t.send(new HitBuilders.EventBuilder().setCategory("Social").setAction("Click").setLabel("Badges").build());
			// Badge's back opens a new Social, so this one is not kept under it.
			finish();
			startActivity(new Intent(this, Badge.class));
		} else if (v == soc_feeds) {
			t.send(new HitBuilders.EventBuilder().setCategory("Social").setAction("Click").setLabel("Feeds").build());
			startActivity(new Intent(this, Fb_Tw_Activity.class));
		} else if (v == soc_mail) {
			t.send(new HitBuilders.EventBuilder().setCategory("Social").setAction("Click").setLabel("Refer by mail").build());
			// SendEmailActivity's back opens a new Social, as Badge's does.
			finish();
			startActivity(new Intent(this, SendEmailActivity.class));
		} else if (v == soc_contact) {
			t.send(new HitBuilders.EventBuilder().setCategory("Social").setAction("Click").setLabel("Refer a contact").build());
			// This screen stays below, so ReferPhoneContact's back icon, which only finishes,
			// returns here.
			startActivity(new Intent(this, ReferPhoneContact.class));
		} else {
			// Any other view returns before the transition.
			return;
		}
		// All four choices slide the new screen in from the right.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}
}
