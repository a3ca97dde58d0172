/*
 * Shows one exam news item at a time, starting at the index passed in the "pos" intent extra. A
 * background task fetches the whole news list for the current exam and session and fills six
 * parallel lists. The header, description and image are then filled from the entry at that index.
 * The arrow buttons step the index forward or back with wraparound and reuse the lists already
 * fetched, and each image loads in its own background task. Screen views, clicks and download
 * failures are all sent through one shared analytics tracker.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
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
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class News_Activity extends Activity {
	
		ConnectionDetector connectionDetector;
		Intent intent;
		CustomTextView txt_desc,txt_header;
		ProgressDialog progressDialog;
		ImageView img_right,img_left;
		ScrollView scrollView;
		/**
		 * Index into the six parallel lists of the item on screen; set once from the intent extra,
		 * then moved by the arrow buttons.
		 */
		int pos;
		ImageView img_news;
		Tracker t;
		/**
		 * Six parallel lists where the same index describes one news item, appended in JSON array
		 * order by News_Async and cleared before each fetch.
		 */
		ArrayList<String> Description = new ArrayList<String>();
	    ArrayList<String> ImageName = new ArrayList<String>();
	    ArrayList<String> ImageUrl = new ArrayList<String>();
	    ArrayList<String> NewsDate = new ArrayList<String>();
	    ArrayList<String> NewsId = new ArrayList<String>();
	    ArrayList<String> NewsName = new ArrayList<String>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_desc);
		
		// The application object is cast to AnalyticsTracker to get the shared app tracker that
		// every hit in this screen goes through.
		t = ((AnalyticsTracker) getApplication()).getTracker(
                AnalyticsTracker.TrackerName.APP_TRACKER); // Send a screen view.
      t.setScreenName("NewsActivity");

      t.send(new HitBuilders.AppViewBuilder().build());
      
      // Constants.Read runs only when uid equals "0"; the news request below builds its URL from
      // Constants.url, ExamID and sid.
      if(Constants.uid=="0"){
			 Constants.Read(News_Activity.this);
		}
		txt_desc = (CustomTextView) findViewById(R.id.txt_desc);
		txt_header = (CustomTextView) findViewById(R.id.txt_header);
		img_left = (ImageView) findViewById(R.id.img_left);
		
		img_right = (ImageView) findViewById(R.id.img_rigt);
		img_news = (ImageView) findViewById(R.id.img_news);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		
		connectionDetector = new ConnectionDetector(News_Activity.this);
		intent = getIntent();
		// Fetching starts only when the extra exists and a connection is reported; otherwise only
		// a toast appears and the lists stay empty.
		if(intent.hasExtra("pos")){
			pos = Integer.parseInt(intent.getStringExtra("pos"));
			if (connectionDetector.isConnectingToInternet()) {
				new News_Async().execute();
			} else {
				Toast.makeText(News_Activity.this,
						"Please Connect To Internet", 5).show();
			}
		}else{
			Toast.makeText(News_Activity.this,
					"Please Try Again", 5).show();
		}
		
		img_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				t.send(new HitBuilders.EventBuilder()
                .setCategory("NewsActivity")
                .setAction("Click")
                .setLabel("Next News").build());
				try {
					// Wraps forward: with 3 items and pos 2, pos + 1 is 3, which is not below 3,
					// so pos becomes 0.
					if(pos + 1 <ImageName.size()){
						pos = pos + 1;
					}else{
						pos = 0;
					}
					
					// With empty lists pos is set to 0 above and this check fails, so nothing on
					// screen changes.
					if(pos < ImageName.size()){
					scrollView = (ScrollView)findViewById(R.id.scrollView);
					
					// Text is set at once while the image arrives later from its own task.
					txt_desc.setText(Description.get(pos));
					
					new DownloadImageTask(img_news)
			        .execute(ImageUrl.get(pos));
					txt_header.setText(NewsName.get(pos));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		img_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				t.send(new HitBuilders.EventBuilder()
                .setCategory("NewsActivity")
                .setAction("Click")
                .setLabel("Next News").build());
				
				try {
					// Wraps backward: with 3 items and pos 0, pos becomes 2.
					if(pos - 1 >= 0){
					pos = pos - 1;
					}else{
						pos = ImageName.size() - 1;
					}
					
					// With empty lists pos becomes -1 above, and this check skips the update.
					if(pos >=0){
						
					scrollView = (ScrollView)findViewById(R.id.scrollView);
					
					txt_desc.setText(Description.get(pos));
					
					new DownloadImageTask(img_news)
			        .execute(ImageUrl.get(pos));
					txt_header.setText(NewsName.get(pos));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		ImageView img_settings = (ImageView) findViewById(R.id.img_settings);
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// back starts MainActivity with the reverse slide animation, and finish then
				// removes this screen from the back stack.
				back();
				finish();
			}
		});
		
		img_settings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				t.send(new HitBuilders.EventBuilder()
                .setCategory("NewsActivity")
                .setAction("Click")
                .setLabel("Settings").build());
				Intent intent = new Intent(News_Activity.this, settings.class);
	        	startActivity(intent);
	      		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}
	
	public void back(){
		
		Intent i = new Intent(News_Activity.this,MainActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	@Override
	protected void onStop() {
	    // Lifecycle calls are forwarded to GoogleAnalytics so its automatic activity reports can
	    // track this screen.
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}
	@Override
	protected void onStart() {
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}
	/**
	 * Downloads and decodes one image URL off the UI thread, then sets the bitmap on the ImageView
	 * given to the constructor.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;

	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }

	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap bitmap = null;
	        try {
	            InputStream in = new URL(urldisplay).openStream();
	            bitmap = BitmapFactory.decodeStream(in);
	            in.close();
	        } catch (Exception e) {
	        	// On any failure the shared tracker gets exception reporting enabled and a hit
	        	// marked fatal; bitmap stays null, so the view is given a null bitmap.
	        	t.enableExceptionReporting(true);
				GoogleAnalytics.getInstance(News_Activity.this).enableAutoActivityReports(News_Activity.this.getApplication());
				t.send(new HitBuilders.ExceptionBuilder()
	            .setDescription("NewsActivity News Image Download Exception")
	            .setFatal(true)
	            .build());
	            Log.e("Error", e.getMessage());
	            e.printStackTrace();
	        }
	        
	        return bitmap;
	    }

	    protected void onPostExecute(Bitmap result) {
	        bmImage.setImageBitmap(result);
	    }
	}
	/**
	 * Fetches the news list; onPreExecute runs on the UI thread before doInBackground, so the
	 * lists are emptied before being refilled and a second fetch does not append duplicates.
	 */
	class News_Async extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(News_Activity.this);
			progressDialog.setMessage("loading...");
			// Cancelable lets the user dismiss the dialog, but nothing here cancels the running
			// task.
			progressDialog.setCancelable(true);
			progressDialog.show();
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
			// An out-of-range pos or an empty list, as after a failed fetch, is caught here,
			// leaving the screen unfilled, and the user is asked to try again.
			try {
				txt_desc.setText(Description.get(pos));
				new DownloadImageTask(img_news)
		        .execute(ImageUrl.get(pos));
				txt_header.setText(NewsName.get(pos));
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(News_Activity.this, "Please Try Again", 5).show();
			}
			// The dialog is dismissed after both the success and failure paths.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
        		HttpGet httpget = new HttpGet();
        	    // The request URL joins the Constants.url base with ExamId and SessionId query
        	    // parameters.
        	    httpget.setURI(new URI(Constants.url + "News.svc/GetExamNews?ExamId=" + Constants.ExamID + "&SessionId="+ Constants.sid));  
        	    HttpResponse response = httpclient.execute(httpget);
        	    InputStream inputStream = response.getEntity().getContent();
        		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        		StringBuilder stringBuilder = new StringBuilder();
        		String bufferedStrChunk = null;
        		// Each non-empty line is appended, and the whole accumulated text is parsed as an
        		// object holding a GetExamNewsResult array; an empty line ends reading early
        		// without error.
        		while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
        			if(bufferedStrChunk.length() != 0){
        				stringBuilder.append(bufferedStrChunk);
        				JSONObject jsonObject = new JSONObject(stringBuilder.toString());
        				JSONArray jsonArray = jsonObject.getJSONArray("GetExamNewsResult");
        				for(int i = 0;i<jsonArray.length();i++){
        					JSONObject jObj = jsonArray.getJSONObject(i);
        					// Description arrives as HTML; Html.fromHtml renders it, and toString
        					// keeps only the plain text.
        					Description.add(Html.fromHtml(jObj.getString("Description")).toString());
        					ImageName.add(jObj.getString("ImageName"));
        					ImageUrl.add(jObj.getString("ImageUrl"));
        					NewsDate.add(jObj.getString("NewsDate"));
        					NewsId.add(jObj.getString("NewsId"));
        					NewsName.add(jObj.getString("NewsName"));
        				}
        			}else{
        				return null;
        			}
        		}
			} catch (Exception e) {
				e.printStackTrace();
				t.enableExceptionReporting(true);
				GoogleAnalytics.getInstance(News_Activity.this).enableAutoActivityReports(News_Activity.this.getApplication());
			    t.send(new HitBuilders.ExceptionBuilder()
			    .setDescription("NewsActivity news Download Exception")
			    .setFatal(true)
			    .build());
			}
			// The task passes no result; onPostExecute reads the shared lists directly.
			return null;
		}
		
	}
}
