/*
 * Shows the home screen, a set of image tiles that each open another screen of the app. onCreate
 * gets the app-wide tracker from the Application, records a screen view, looks up every tile and
 * registers this activity as the click listener for all of them. onClick finds which tile was
 * clicked, sends a Click event labelled for that tile and starts the matching activity with a
 * slide transition. The back key sends the user to the device home screen, and onStart and onStop
 * report this screen's visibility to the analytics library.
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
import com.brilevio.andorid.utils.inapp.CartActivity;

public class MainActivity extends Activity implements View.OnClickListener{

	/**
	 * Tile views set in onCreate. onClick compares the clicked view against these exact
	 * references, so a tile must be looked up here before a click on it can be matched.
	 */
	ImageView img_prog, img_soc, img_prac, img_learn, img_word, img_notes, img_buy;
	ImageView img_news, img_videos;
	/**
	 * Shared tracker for the screen view and every click event. It is set in onCreate, so onClick
	 * relies on onCreate having run first.
	 */
	Tracker t;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// The cast requires the app's Application class to be an AnalyticsTracker; otherwise it
		// throws ClassCastException when the screen is created.
		t = ((AnalyticsTracker)getApplication()).getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);
		t.setScreenName("HomeScreen");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		img_prog = (ImageView) findViewById(R.id.img_prog);
		img_soc = (ImageView) findViewById(R.id.img_social);
		img_prac = (ImageView) findViewById(R.id.img_prac);
		img_learn = (ImageView) findViewById(R.id.img_learn);
		img_word = (ImageView) findViewById(R.id.img_word);
		img_notes = (ImageView) findViewById(R.id.img_notes);
		img_buy = (ImageView) findViewById(R.id.img_buy);
		img_news = (ImageView) findViewById(R.id.img_news);
		img_videos = (ImageView) findViewById(R.id.img_videos);

		
		// One listener serves all tiles, so every click goes through onClick below.
		img_prog.setOnClickListener(this);
		img_soc.setOnClickListener(this);
		img_prac.setOnClickListener(this);
		img_learn.setOnClickListener(this);
		img_word.setOnClickListener(this);
		img_notes.setOnClickListener(this);
		img_buy.setOnClickListener(this);
		img_news.setOnClickListener(this);
		img_videos.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Views are matched by reference, not by id. Only the first matching branch runs, and a
		// view outside this chain is ignored with no event sent.
		if(v==img_prog){
			t.send(new HitBuilders.EventBuilder().setCategory("Home").setAction("Click").setLabel("Progess").build());
			startActivity(new Intent(this, Progress.class));
			// overridePendingTransition is called right after startActivity so the new screen
			// slides in from the right while this one slides out to the left.
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}else if(v==img_soc){
			t.send(new HitBuilders.EventBuilder().setCategory("Home").setAction("Click").setLabel("Social").build());
			startActivity(new Intent(this, Social.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}else if(v==img_prac){
			t.send(new HitBuilders.EventBuilder().setCategory("Home").setAction("Click").setLabel("Practice").build());
			startActivity(new Intent(this, Practice.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}else if(v==img_learn){
			t.send(new HitBuilders.EventBuilder().setCategory("Home").setAction("Click").setLabel("Learn").build());
			startActivity(new Intent(this, Learn.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}else if(v==img_word){
			t.send(new HitBuilders.EventBuilder().setCategory("Home").setAction("Click").setLabel("WordList").build());
			startActivity(new Intent(this, wordList.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}else if(v==img_notes){
			t.send(new HitBuilders.EventBuilder().setCategory("Home").setAction("Click").setLabel("Notes").build());
			startActivity(new Intent(this, Notes.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}else if(v==img_buy){
			t.send(new HitBuilders.EventBuilder().setCategory("Home").setAction("Click").setLabel("Market Place").build());
			// Unlike the other tiles, the cart is started with the CLEAR_TOP and CLEAR_TASK flags
			// added to its intent.
			startActivity(new Intent(this, CartActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}else if(v==img_news){
			t.send(new HitBuilders.EventBuilder().setCategory("Home").setAction("Click").setLabel("News").build());
			startActivity(new Intent(this, News.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}else if(v==img_videos){
			t.send(new HitBuilders.EventBuilder().setCategory("Home").setAction("Click").setLabel("Videos").build());
			startActivity(new Intent(this, Video_first.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}

	}

	/**
	 * Starts the launcher's home screen in a new task, which moves the app to the background.
	 */
	public void back() {

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// back() starts the home screen first; the super call then applies the default back
		// handling to this activity.
		back();
		super.onBackPressed();
	}
	
	@Override
	protected void onStop() {
		// Paired with reportActivityStart in onStart so the analytics library can track when this
		// screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();

	}

	@Override
	protected void onStart() {
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();

	}

}
