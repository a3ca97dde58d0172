/*
 * Shows the user's badges in one list with two tabs, unlocked and locked. onCreate builds both
 * service URLs from the user and session IDs in Constants and, when a connection is present,
 * starts MyTask for the unlocked badges. On a non-empty reply, MyTask parses them into five
 * parallel arrays and then starts MyTaskLocked, which fills the matching arrays suffixed 1 and
 * shows the unlocked tab. The tab handlers only rebuild the list from those stored arrays and swap
 * the button backgrounds.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.AnalyticsTracker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brilevio.andorid.utils.ConnectionDetector;
import com.brilevio.andorid.utils.Constants;
import com.brilevio.andorid.utils.inapp.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Badge extends Activity{
	
	ArrayList<NewsItem> results = new ArrayList<NewsItem>();
	Button lockedb, unlockedb;

	
	int home = 0;
	/**
	 * Created and shown by MyTask; dismissed by MyTaskLocked, or by MyTask when its reply is
	 * empty.
	 */
	ProgressDialog pDialog;

	String sUserId;
	String sFSessionID;

	/**
	 * Static, so each onCreate overwrites these for every instance; MyTask reads urllocked when it
	 * chains the second request.
	 */
	private static String urllocked;
	private static String urlUnlocked;

	Tracker t;
	
    // ImageUrl and ImageUrl1 start empty, so a tab shows no badges until its list has loaded.
    String [] ImageUrl = new String[0];
    /**
     * Parallel arrays for unlocked badges: entry i of each describes one badge, and all are
     * allocated together with the length of the same JSON array.
     */
    String [] BadgeName;
    String [] ImageName;
    String [] BadgeDescription;
    String [] BadgeID;
    
    /**
     * Same layout as the arrays above, holding the locked badges that MyTaskLocked parses.
     */
    String [] ImageUrl1 = new String[0];
    String [] BadgeName1;
    String [] ImageName1;
    String [] BadgeDescription1;
    String [] BadgeID1;
	
	/**
	 * Becomes true once this activity starts another through the startActivity override below.
	 */
	private boolean leaveCalled = false;

	 @Override
	 public void startActivity(Intent intent) {
	  leaveCalled = true;
	  super.startActivity(intent);
	 }

	 @Override
	 public void onBackPressed() {
	  // super is not called, so back() replaces the default finish: it finishes and also opens
	  // Social.
	  back(null);
	 }
	 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.badge);
		
		t = ((AnalyticsTracker) getApplication())
				.getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);
		t.setScreenName("Badge");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// When the stored user ID is "0", Constants.Read runs before uid and sid are copied below,
		// so any values it sets go into the URLs.
		if(Constants.uid=="0")
		{
			Constants.Read(Badge.this);
		}
		
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
	ImageView img_settings = (ImageView) findViewById(R.id.img_settings);
		
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The back arrow only finishes, unlike the back key, which also opens Social.
				Badge.this.finish();
			}
		});
		
		img_settings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				t.send(new HitBuilders.EventBuilder()
				.setCategory("Badge")
				.setAction("Click")
				.setLabel("Settings")
				.build());
				Intent mainIntent = new Intent(Badge.this,
						settings.class);
				Badge.this.startActivity(mainIntent);
			
			}
		});

		sUserId = Constants.uid;
		sFSessionID = Constants.sid;
		lockedb=(Button)findViewById(R.id.locked);
		unlockedb=(Button)findViewById(R.id.unlocked);
		// The unlocked tab starts out marked, matching the tab loadList shows once the requests
		// return.
		lockedb.setBackgroundResource(R.drawable.btn_not_clicked);
		unlockedb.setBackgroundResource(R.drawable.btn_clicked);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Badge.this);

		// IDs are inserted as they are; with uid 42 and sid abc the locked query ends in
		// Exam=CAT&UserID=42&SessionId=abc.
		urllocked = Constants.url+"Badges.svc/GetBadgesLocked?Exam=CAT&UserID=" + sUserId + "&SessionId=" + sFSessionID;
		urlUnlocked = Constants.url+"Badges.svc/GetBadgesUNLocked?Exam=CAT&UserID=" + sUserId + "&SessionId=" + sFSessionID;

		Boolean isInternetPresent = false;
		ConnectionDetector cd;
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();

		// Only the unlocked request starts here; MyTask starts the locked one. Without a
		// connection no task runs and the list never gets an adapter.
		if (isInternetPresent)
			new MyTask().execute(urlUnlocked);
		else
			Toast.makeText(Badge.this, "Unable to connect to server", 5).show();
	}

	/**
	 * Marks the unlocked tab and sets a fresh adapter built from the unlocked arrays; no request
	 * is made, so it shows whatever MyTask last parsed.
	 */
	public void loadList() {
		lockedb.setBackgroundResource(R.drawable.btn_not_clicked);
		unlockedb.setBackgroundResource(R.drawable.btn_clicked);
		ArrayList<NewsItem> image_details = getListData();
		final ListView lv1 = (ListView) findViewById(R.id.custom_list);
		lv1.setAdapter(new CustomListAdapterBadge(this, image_details));
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				Object o = lv1.getItemAtPosition(position);
				NewsItem fullObject = (NewsItem) o;
				
				
			}
		});
	}

public void loadListL() {
		
		lockedb.setBackgroundResource(R.drawable.btn_clicked);
		unlockedb.setBackgroundResource(R.drawable.btn_not_clicked);
		ArrayList<NewsItem> image_details = getListDataL();
		final ListView lv1 = (ListView) findViewById(R.id.custom_list);
		lv1.setAdapter(new CustomListAdapterBadge(this, image_details));
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				Object o = lv1.getItemAtPosition(position);
				NewsItem fullObject = (NewsItem) o;
				

			}
		});
	}
	
	/**
	 * Maps each badge onto a NewsItem: name to headline, description to reporter name, ID to date,
	 * image URL to url. The loop is bounded by ImageUrl, so before any reply it returns an empty
	 * list without reading the still-null sibling arrays.
	 */
	private ArrayList<NewsItem> getListData() {
		
		ArrayList<NewsItem> results = new ArrayList<NewsItem>();

		for (int i = 0; i < ImageUrl.length; i++) {
			NewsItem newsData = new NewsItem();
			newsData.setHeadline(BadgeName[i]);
			newsData.setReporterName(BadgeDescription[i]);
			newsData.setDate(BadgeID[i]);
			newsData.setUrl(ImageUrl[i]);
			results.add(newsData);
		}

		return results;
	}

private ArrayList<NewsItem> getListDataL() {
		
		ArrayList<NewsItem> resultsL = new ArrayList<NewsItem>();

		// Bounded by ImageUrl1 for the same reason; three locked badges give three items in server
		// order.
		for (int i = 0; i < ImageUrl1.length; i++) {
			NewsItem newsDataL = new NewsItem();
			newsDataL.setHeadline(BadgeName1[i]);
			newsDataL.setReporterName(BadgeDescription1[i]);
			newsDataL.setDate(BadgeID1[i]);
			newsDataL.setUrl(ImageUrl1[i]);
			resultsL.add(newsDataL);
		}

		return resultsL;
	}

	public void settingsall(View v) {
		Intent i = new Intent(getApplicationContext(), settings.class);
		startActivity(i);
	}

	/**
	 * Takes a View so it can serve as a click handler; it redraws from stored data and then logs
	 * the tab click.
	 */
	public void Unlocked(View v) {
		loadList();
		t.send(new HitBuilders.EventBuilder()
		.setCategory("Badge")
		.setAction("Click")
		.setLabel("unlocked")
		.build());
	}

	public void locked(View v) {
		loadListL();
		t.send(new HitBuilders.EventBuilder()
		.setCategory("Badge")
		.setAction("Click")
		.setLabel("Locked")
		.build());
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Finishes this screen, then starts Social with request code 500 and a slide animation;
	 * onBackPressed passes null because v is not read.
	 */
	public void back(View v) {
		finish();
		Intent ii = new Intent(getApplicationContext(), Social.class);
		startActivityForResult(ii, 500);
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

	/**
	 * The dialog opens on the UI thread, the fetch runs on a worker thread, and the reply is
	 * parsed back on the UI thread.
	 */
	class MyTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			pDialog = new ProgressDialog(Badge.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return Utils.getJSONString(params[0]);
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is left showing on purpose. MyTaskLocked dismisses it once the second
			// request returns; without a reply that task never starts, so the dialog closes here.

			if (result == null || result.length() == 0) {
				pDialog.dismiss();
				showToast("No Services");
			} else {

				try {

					// Expected reply: an object whose GetBadgesUNLockedResult array holds objects
					// with BadgeDescription, BadgeID, BadgeName, ImageName and ImageUrl strings; a
					// missing key throws JSONException.
					JSONObject Jobject = new JSONObject(result);
					JSONArray jsonArray = Jobject
							.getJSONArray("GetBadgesUNLockedResult");
					BadgeDescription = new String[jsonArray.length()];
					BadgeID = new String[jsonArray.length()];
					BadgeName = new String[jsonArray.length()];
					ImageName = new String[jsonArray.length()];
					ImageUrl = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject ob = jsonArray.getJSONObject(i);
						BadgeDescription[i] = ob
								.getString("BadgeDescription");
						BadgeID[i] = ob.getString("BadgeID");
						BadgeName[i] = ob.getString("BadgeName");
						ImageName[i] = ob.getString("ImageName");
						ImageUrl[i] = ob.getString("ImageUrl");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					
					// Runs whether parsing succeeded or threw, so any non-empty reply leads on to
					// the locked request.
					new MyTaskLocked().execute(urllocked);
					
				}
			}

		}

	}
	
	/**
	 * Second request in the chain; it opens no dialog of its own and relies on the one MyTask left
	 * showing.
	 */
	class MyTaskLocked extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
					}

		@Override
		protected String doInBackground(String... params) {
			return Utils.getJSONString(params[0]);
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is cancelable, so the user may already have closed it; the check skips
			// dismissing it then.
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			if (result == null || result.length() == 0) {
				showToast("No Services");
				// The unlocked badges that MyTask loaded still show.
				loadList();
			} else {

				try {

					JSONObject Jobject = new JSONObject(result);
					JSONArray jsonArray = Jobject
							.getJSONArray("GetBadgesLockedResult");
					BadgeDescription1 = new String[jsonArray.length()];
					BadgeID1 = new String[jsonArray.length()];
					BadgeName1 = new String[jsonArray.length()];
					ImageName1 = new String[jsonArray.length()];
					ImageUrl1 = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject ob = jsonArray.getJSONObject(i);
						BadgeDescription1[i] = ob
								.getString("BadgeDescription");
						BadgeID1[i] = ob.getString("BadgeID");
						BadgeName1[i] = ob.getString("BadgeName");
						ImageName1[i] = ob.getString("ImageName");
						ImageUrl1[i] = ob.getString("ImageUrl");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// This shows the unlocked tab. It reads ImageUrl and its sibling arrays, which
					// MyTask filled before this task started, or left empty if its reply did not parse.
					loadList();
					

				}
			}

		}

	}

	/**
	 * loadList touches views, so this runnable must run on the UI thread.
	 */
	class splashhandler implements Runnable {
		public void run() {
			loadList();
		}
	}

}
