/*
 * Shows the news list for the current exam. onCreate records a screen view, may load stored values
 * through Constants.Read, and runs News_Async only when a network connection is detected.
 * News_Async works in three steps: before the fetch it shows a progress dialog and empties the six
 * parallel lists, in the background it fetches the exam news JSON and appends one entry per item
 * to each list, and afterwards it hands the lists to a NewAdapter and dismisses the dialog.
 * Tapping a row opens News_Activity with the row position. The header icons either finish this
 * screen or open settings.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.analytics.AnalyticsTracker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brilevio.andorid.utils.ConnectionDetector;
import com.brilevio.andorid.utils.Constants;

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

public class News extends Activity{

	/**
	 * Parallel lists filled by News_Async and passed to NewAdapter as the same objects. Index i in
	 * each list describes the same news item.
	 */
	ArrayList<String> Description = new ArrayList<String>();
	ArrayList<String> ImageName = new ArrayList<String>();
	ArrayList<String> ImageUrl = new ArrayList<String>();
	ArrayList<String> NewsDate = new ArrayList<String>();
	ArrayList<String> NewsId = new ArrayList<String>();
	ArrayList<String> NewsName = new ArrayList<String>();
 
	
	ListView lst_news;
	/**
	 * Created in onPreExecute, and dismissed after the list is bound or in the error path.
	 */
	ProgressDialog pd;
	ConnectionDetector connectionDetector;
	
	NewAdapter newsAdapter;

	Tracker t;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		
		t = ((AnalyticsTracker) getApplication()).getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);
		t.setScreenName("News");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// This check runs before the fetch, whose URL is built from Constants fields.
		if (Constants.uid == "0") {
			Constants.Read(News.this);
		}
		
		lst_news = (ListView) findViewById(R.id.lst_news);
		connectionDetector = new ConnectionDetector(News.this);
		// With no connection, no adapter is set, the list stays empty and no message is shown.
		if (connectionDetector.isConnectingToInternet()) {
			new News_Async().execute();
		}
		
		lst_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos,
					long id) {
				t.send(new HitBuilders.EventBuilder().setCategory("News").setAction("Click").setLabel("news"+String.valueOf(pos)).build());
				// News_Activity receives only the row position, as the string extra "pos"; no item
				// data is put in the intent.
				Intent i = new Intent(News.this, News_Activity.class).putExtra("pos", String.valueOf(pos));
				startActivity(i);
				
			}
		});
		
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		ImageView img_settings = (ImageView) findViewById(R.id.img_settings);
		
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The header back icon only finishes this screen, unlike the back key, which also
				// starts MainActivity.
				finish();
				
			}
		});
		
		img_settings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				t.send(new HitBuilders.EventBuilder().setCategory("News").setAction("Click").setLabel("Settings").build());
				startActivity(new Intent(News.this, settings.class));
				
			}
		});
		
	}
	public void back() {
		// Starts MainActivity with a slide-from-left transition; onBackPressed then lets the
		// default handling finish this screen.
		Intent i = new Intent(News.this, MainActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		back();
		super.onBackPressed();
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
	
	class News_Async extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(News.this);
			pd.setMessage("loading...");
			pd.setCancelable(true);
			pd.show();
			// The lists are cleared on the UI thread before the background step appends to them,
			// so a repeated run does not duplicate items.
			NewsName.clear();
			NewsId.clear();
			NewsDate.clear();
			ImageUrl.clear();
			ImageName.clear();
			Description.clear();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// A new adapter is built on every run over the same list objects. This also runs after
			// a failed fetch and binds whatever was appended before the failure.
			newsAdapter = new NewAdapter(News.this, Description, ImageName, ImageUrl, NewsDate, NewsId, NewsName);
			lst_news.setAdapter(newsAdapter);
			if (pd.isShowing() && pd != null) {

				pd.dismiss();
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpClient hc = new DefaultHttpClient();
				HttpGet hg = new HttpGet();
				// ExamId comes from Constants.ExamID and the session from Constants.sid.
				hg.setURI(new URI(Constants.url + "News.svc/GetExamNews?ExamId=" + Constants.ExamID + "&SessionId=" + Constants.sid));
				HttpResponse hr = hc.execute(hg);
				InputStream is = hr.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));

				StringBuilder sb = new StringBuilder();
				String l = "";
				// Each line is appended to sb, and the whole buffer is parsed as one JSON object.
				// Reading stops at the end of the stream or at the first empty line. For example,
				// a one-line reply {"GetExamNewsResult":[{...},{...}]} makes the loop run once and
				// append two entries to each list.
				while ((l = br.readLine()) != null && l.length() != 0) {

					sb.append(l);
					String data = sb.toString();
					JSONObject jso = new JSONObject(data);
					JSONArray ja = jso.getJSONArray("GetExamNewsResult");

					for (int i = 0; i < ja.length(); i++) {
						JSONObject jso_news = ja.getJSONObject(i);

						// Description may contain HTML; Html.fromHtml turns it into plain text
						// before it is stored.
						Description.add(Html.fromHtml(jso_news.getString("Description")).toString());
						ImageName.add(jso_news.getString("ImageName"));
						ImageUrl.add(jso_news.getString("ImageUrl"));
						NewsDate.add(jso_news.getString("NewsDate"));
						NewsId.add(jso_news.getString("NewsId"));
						NewsName.add(jso_news.getString("NewsName"));
					}
				}
				
				

			} catch (Exception e) {

				e.printStackTrace();
				if (pd != null) {
					pd.dismiss();
				}
				t.enableExceptionReporting(true);
				GoogleAnalytics.getInstance(News.this).enableAutoActivityReports(getApplication());
				t.send(new HitBuilders.ExceptionBuilder().setDescription("News Download Exception").setFatal(true).build());

			}
			// Returning null on both success and failure lets onPostExecute run and bind the lists
			// either way.
			return null;
		}
		
	}
}
