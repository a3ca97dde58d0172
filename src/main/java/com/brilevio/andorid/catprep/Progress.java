/*
 * Shows the user's progress report as one circular wheel and two horizontal bars. When the device
 * is online, an AsyncTask fetches a JSON list of category scores into Score and CategoryName. If
 * at least two scores arrive, onPostExecute starts three worker threads. One drives the wheel
 * through a chain of runnables: fill to full, drain to empty while swapping colours, then fill to
 * the last score. The other two count the bars up to the first and second scores, posting each
 * step to the main thread. The fields progress, prog_bar_stat and prog_bar_2_stat carry this
 * animation state between the threads and the UI.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.analytics.AnalyticsTracker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brilevio.andorid.utils.ConnectionDetector;
import com.brilevio.andorid.utils.Constants;
import com.brilevio.andorid.utils.CustomTextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import progressbar.ProgressWheel;

public class Progress extends Activity {

	ProgressBar progressBar1, progressBar2;
	int prog_size;
	/**
	 * Value bar 1 has reached; the worker thread raises it by 1 per step and the posted runnables
	 * read it when they run.
	 */
	int prog_bar_stat = 0;
	int prog_bar_2_stat = 0;
	Handler handler = new Handler();
	Handler handler1 = new Handler();
	ProgressDialog progressDialog;
	Thread thread_prog_1, thread_prog_2;

	ProgressWheel progressWheel;
	/**
	 * Wheel position in degrees, moved by 4 per increment or decrement call and handed on from r
	 * to r1 to r2.
	 */
	int progress = 0;
	int prog_val = 0;
	Runnable r;
	DisplayMetrics displayMetrics;
	ImageView img_settings;
	CustomTextView txt_prog1, txt_prog2;

	/**
	 * Set true for the length of each wheel runnable's loop and false when it ends.
	 */
	boolean running;
	ConnectionDetector connectionDetector;
	/**
	 * Filled in step with Score by doInBackground, so index i in both lists comes from the same
	 * JSON element.
	 */
	ArrayList<String> CategoryName = new ArrayList<String>();

	/**
	 * Raw score strings, parsed as floats only where an animation reads them.
	 */
	ArrayList<String> Score = new ArrayList<String>();

	Tracker t;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_progress);

		// Get the tracker for this app using the name defined in the AnalyticsTracker class.
		t = ((AnalyticsTracker) getApplication()).getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);

		// Set a screen name to be tracked by the tracker
		t.setScreenName("Progress");

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		// When uid holds "0", Constants.Read is called with this activity before uid and sid go
		// into the request URL.
		if ((Constants.uid == "0")) {
			Constants.Read(Progress.this);

		}

		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
		progressWheel = (ProgressWheel) findViewById(R.id.prog_circle);
		txt_prog1 = (CustomTextView) findViewById(R.id.txt_prog1);
		txt_prog2 = (CustomTextView) findViewById(R.id.txt_prog2);
		img_settings = (ImageView) findViewById(R.id.img_settings);

		displayMetrics = new DisplayMetrics();

		connectionDetector = new ConnectionDetector(Progress.this);
		// Offline, only the toast appears and no animation starts, since every animation is
		// started from onPostExecute.
		if (connectionDetector.isConnectingToInternet()) {

			new Prog_Async().execute();
		}

		else {

			Toast.makeText(Progress.this, "Requires Internet Connection", 5).show();
		}
		
		img_settings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				t.send(new HitBuilders.EventBuilder().setCategory("Progress")
		                .setAction("Click")
		                .setLabel("Settings")
		                .build());
				startActivity(new Intent(Progress.this,settings.class));
			}
		});

		ImageView img_back = (ImageView) findViewById(R.id.img_back);

		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The wheel becomes a square one third of the screen height, e.g. 1920 px tall gives 640
		// by 640.
		prog_size = (displayMetrics.heightPixels / 3);
		progressWheel.setLayoutParams(new LinearLayout.LayoutParams(prog_size, prog_size));

		// Fills the wheel up to the last score (in percent)
		final Runnable r2 = new Runnable() {

			@Override
			public void run() {
				running = true;

				// Takes the last score in the list and truncates it, so "72.9" becomes 72.
				prog_val = (int) Float.parseFloat(Score.get(Score.size() - 1));

				// Adds one before converting, so 72 becomes 73, which gives 73 * 360 / 100 = 262
				// degrees.
				prog_val++;
				// Reached only when the truncated score was -1; it is raised to 1.
				if (prog_val == 0) {
					prog_val = 1;
				}

				// Percent to degrees, multiplied first so integer division keeps precision: 50
				// gives 50 * 360 / 100 = 180. A score of 100 stops at the full circle.
				int temp = Math.min(prog_val * 360 / 100, 360);
				// Steps of 4 stop at the first multiple of 4 not below temp, because r1 leaves
				// progress at 0; a target of 262 stops at 264.
				while (progress < temp) {

					progressWheel.incrementProgress();
					progress += 4;

					try {
						// 15 ms per 4-degree step, so a full turn of 90 steps takes about 1.35 s
						// plus drawing time.
						Thread.sleep(15);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				running = false;
			}
		};

		// Empties the wheel, swaps its colours, then starts r2
		final Runnable r1 = new Runnable() {

			@Override
			public void run() {
				running = true;

				while (progress > 0) {

					progressWheel.decrementProgress();
					progress -= 4;

					try {
						Thread.sleep(15);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				running = false;
				// After draining, the bar and rim colours are the reverse of those set at the end
				// of r, so the refill draws in the other colour.
				progressWheel.setBarColor(Color.WHITE);

				progressWheel.setRimColor(Color.parseColor("#ADDA34"));
				Thread thread = new Thread(r2);
				thread.start();
			}
		};

		// Fills the whole wheel, then starts r1
		r = new Runnable() {

			@Override
			public void run() {
				running = true;
				while (progress < 360) {

					progressWheel.incrementProgress();
					progress += 4;

					try {
						Thread.sleep(15);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				running = false;
				// Hands off to r1 on a new thread; r1 starts from the 360 left here and drains by
				// the same steps.
				Thread thread = new Thread(r1);
				thread.start();
				progressWheel.setProgress(360);
				progressWheel.setRimColor(Color.WHITE);

				progressWheel.setBarColor(Color.parseColor("#ADDA34"));
			}
		};

		// Built here but started only in onPostExecute, once Score has at least two entries.
		thread_prog_1 = new Thread(new Runnable() {
			@Override
			public void run() {
				// The first bar climbs by 1 every 20 ms up to Score index 0, which is parsed on
				// every pass and cut to an int like the wheel's, so "72.9" stops at 72.
				while (prog_bar_stat < (int) Float.parseFloat(Score.get(0))) {
					prog_bar_stat += 1;
					// Views may only be changed on the main thread, so each step is posted through
					// a Handler created when the activity was constructed.
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressBar1.setProgress(prog_bar_stat);
							txt_prog1.setText(String.valueOf(prog_bar_stat) + "%");
						}

					});
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread_prog_2 = new Thread(new Runnable() {
			@Override
			public void run() {
				// Same count-up as the first bar, using Score index 1, the second category.
				while (prog_bar_2_stat < (int) Float.parseFloat(Score.get(1))) {
					prog_bar_2_stat += 1;
					handler1.post(new Runnable() {
						@Override
						public void run() {
							progressBar2.setProgress(prog_bar_2_stat);
							txt_prog2.setText(String.valueOf(prog_bar_2_stat) + "%");
						}

					});
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * Opens MainActivity with a slide-back transition before the activity finishes.
	 */
	public void onBackPressed() {
		back();
		super.onBackPressed();
	}

	public void back() {
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();

	}

	protected void onStart() {
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();

	}

	class Prog_Async extends AsyncTask<Void, Void, Void> {

		protected void onPreExecute() {

			progressDialog = new ProgressDialog(Progress.this);

			// Clears both lists so that a new run fills them from empty.
			CategoryName.clear();
			Score.clear();
			super.onPreExecute();

		}

		protected void onPostExecute(Void result) {
			// Animations start only after the fetch because every one of them reads Score, and
			// only when it brought both bars' scores; after a failed fetch they stay at zero.
			if (Score.size() > 1) {
				Thread thread = new Thread(r);
				thread.start();

				thread_prog_1.start();
				thread_prog_2.start();
			}

			super.onPostExecute(result);

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet();

				// The query carries the exam code with the user and session ids taken from
				// Constants.
				httpget.setURI(new URI(Constants.url
						+ "ProgressReport.svc/GetProgressReport?Exam=CAT&UserID="
						+ Constants.uid + "&SessionId=" + Constants.sid + ""));
				HttpResponse reportResponse = httpclient.execute(httpget);
				InputStream reportContent = reportResponse.getEntity()
						.getContent();
				BufferedReader reportReader = new BufferedReader(
						new InputStreamReader(reportContent, "UTF-8"));

				StringBuilder sbReport = new StringBuilder();
				String sReportLine;

				// The whole reply is read, over any number of lines, blank ones too, and parsed
				// once.
				while ((sReportLine = reportReader.readLine()) != null) {
					sbReport.append(sReportLine);
				}
				// An empty reply leaves Score empty, so onPostExecute starts no animation.
				if (sbReport.length() != 0) {
					JSONObject jsonObjectReport = new JSONObject(
							sbReport.toString());

					JSONArray jsonArrayReport = jsonObjectReport
							.getJSONArray("GetProgressReportResult");
					// Each element must hold "Score" and "CategoryName"; if one is missing,
					// getString throws, and the entries added before it are kept.
					for (int i = 0; i < jsonArrayReport.length(); i++) {

						JSONObject scoreJSON = jsonArrayReport
								.getJSONObject(i);

						Score.add(scoreJSON.getString("Score"));
						CategoryName.add(scoreJSON
								.getString("CategoryName"));

					}
				}

			} catch (Exception e) {
				// Network and JSON failures are printed and swallowed, and the lists keep whatever
				// was added before the failure.
				e.printStackTrace();
			}
			return null;
		}

	}
}
