/*
 * Lists practice categories that expand into their subcategories, and opens the chosen one in
 * Practice_Inner. With a connection, Prac_Async downloads the purchase list as JSON, groups its
 * rows by category name and stores them via dbStore.insert_prac. Without one, Prac_Async_Offline
 * rebuilds the same grouping from dbStore.read_prac. Both tasks fill three parallel lists: temp_ar
 * with the distinct category names, head_1 with each category's child names and head_2 with its
 * subcategory ids. They reverse all three together before building Prac_Exp_Adapter, and the child
 * click listener relies on that alignment to pick a name and id by position.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.google.analytics.AnalyticsTracker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brilevio.andorid.utils.ConnectionDetector;
import com.brilevio.andorid.utils.Constants;
import com.brilevio.andorid.utils.DbStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import pojo.PracticeSet;

public class Practice extends Activity {
	/**
	 * One list per group, index-aligned with temp_ar; unlike the flat lists below, neither task's
	 * onPreExecute clears these two.
	 */
	ArrayList<Object> head_1 = new ArrayList<Object>();
	ArrayList<Object> head_2 = new ArrayList<Object>();
	/**
	 * child_ar, head_ar and sub_id share index j for one JSON or database row, while temp_ar holds
	 * each category name once, in first-seen order.
	 */
	ArrayList<String> child_ar = new ArrayList<String>();
	ArrayList<String> head_ar = new ArrayList<String>();
	ArrayList<String> temp_ar = new ArrayList<String>();
	ArrayList<String> sub_id = new ArrayList<String>();

	/**
	 * Each group gets fresh lists, so after grouping sub_id1 still points at the last group's ids,
	 * which is the list both tasks pass to the adapter.
	 */
	ArrayList<String> child_ar1 = new ArrayList<String>();
	ArrayList<String> head_ar1 = new ArrayList<String>();
	ArrayList<String> sub_id1 = new ArrayList<String>();
	/**
	 * Maps a category name to its child names; only the online task fills it.
	 */
	HashMap<String, ArrayList<String>> hash_db = new HashMap<String, ArrayList<String>>();

	ExpandableListView exp_practice;
	DbStore dbStore = null;
	ConnectionDetector cd = null;
	ArrayList<PracticeSet> practiceSets = new ArrayList<PracticeSet>();
	ProgressDialog progressDialog;
	/**
	 * Static, so the value from the last click stays readable after this instance goes; "Reading"
	 * is set only for the first child of the first group shown.
	 */
	public static String prac_name = "";
	Tracker t;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_practice);
		t = ((AnalyticsTracker) getApplication()).getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);
		t.setScreenName("Practice");
		t.send(new HitBuilders.AppViewBuilder().build());

		exp_practice = (ExpandableListView) findViewById(R.id.exp_practice);

		cd = new ConnectionDetector(this);
		dbStore = new DbStore(this, "brilevio.db", null, 1);

		// uid and sid both go into the download URL, so they are reloaded before either task
		// starts.
		if (Constants.uid == "0") { // reload the user id & session id when
									// not set
			Constants.Read(this);
		}

		if (cd.isConnectingToInternet()) { // checking whether net connection
											// exists
			new Prac_Async().execute();
		} else {
			new Prac_Async_Offline().execute();
		}

		// setting the on click listener for the child items of the group
		exp_practice.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Positions refer to the reversed lists, so group 0 is the category seen last in
				// the data.
				if (childPosition == 0 && groupPosition == 0) {
					prac_name = "Reading";
				} else {
					prac_name = "  ";
				}
				t.send(new HitBuilders.EventBuilder().setCategory("Practice")
						.setAction("Item Click")
						.setLabel(String.valueOf(((ArrayList) head_1.get(groupPosition)).get(childPosition))).build());
				// The id comes from head_2 and the name from head_1 at the same positions; they
				// match because both were built in one loop and reversed together.
				startActivity(new Intent(Practice.this, Practice_Inner.class).putExtra(
						"sub_cat_id", (String) ((ArrayList) head_2.get(groupPosition)).get(childPosition))
						.putExtra("sub_cat_nam",
								String.valueOf(((ArrayList) head_1.get(groupPosition)).get(childPosition))));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);// animation while switching between two activities
				// Returning false leaves the click unconsumed.
				return false;
			}
		});

		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		ImageView img_settings = (ImageView) findViewById(R.id.img_settings);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
				finish();
			}
		});

		img_settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				t.send(new HitBuilders.EventBuilder().setCategory("Practice")
						.setAction("Click").setLabel("Settings").build());
				startActivity(new Intent(Practice.this,
						com.brilevio.andorid.catprep.settings.class));
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// MainActivity is started first, then the default handling finishes this activity.
		back();
		super.onBackPressed();
	}

	public void back() {
		Intent back = new Intent(this, MainActivity.class);
		startActivity(back);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Runs the download off the UI thread; onPostExecute reads the shared lists on the UI thread
	 * only after doInBackground returns.
	 */
	class Prac_Async extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() { // reinitialize the data structures
										// before execution
			temp_ar.clear();
			child_ar.clear();
			head_ar.clear();
			practiceSets.clear();
			sub_id.clear();
			progressDialog = new ProgressDialog(Practice.this);
			progressDialog.setMessage("Loading...");
			// Cancelling hides the dialog but does not stop the task.
			progressDialog.setCancelable(true);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// All three are reversed together to keep index i aligned: categories seen as A
				// then B give temp_ar [A,B] and head_1 [[A's children],[B's children]], which
				// become [B,A] and [[B's],[A's]].
				Collections.reverse(head_1);
				Collections.reverse(head_2);
				Collections.reverse(temp_ar);
				// Stores the downloaded rows so Prac_Async_Offline can rebuild this list later
				// without a connection.
				dbStore.insert_prac(practiceSets);

				// An empty reply or a failed parse leaves temp_ar empty, and the list is then
				// hidden.
				if (temp_ar.size() == 0) {
					exp_practice.setVisibility(View.GONE);
				} else {
					exp_practice.setVisibility(View.VISIBLE);
				}

				exp_practice.setAdapter(new Prac_Exp_Adapter(Practice.this,
						temp_ar, head_1, sub_id1, head_2));
				progressDialog.dismiss();
			} catch (Exception e) {t.enableExceptionReporting(true);
			GoogleAnalytics.getInstance(Practice.this).
			enableAutoActivityReports(getApplication());
			t.send(new HitBuilders.ExceptionBuilder().setDescription("Practice set download Exception").setFatal(true).build());
				Constants.update_log(Practice.this, Constants.uid, this
						.getClass().getName(), "Prac_Async", e);
			}
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) { // accessing the url to
														// download the practice
														// set json
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet();
				// The exam is fixed in the query, and the user and session ids are appended as
				// they are, without encoding.
				request.setURI(new URI
						(Constants.url + "PaperSet.svc/GetGroupPurchase?Exam=CAT&UserID="
								+ Constants.uid + "&SessionId=" + Constants.sid));
				HttpResponse response = client.execute(request);
				InputStream atomInputStream = response.getEntity().getContent();
				BufferedReader in = new BufferedReader(new InputStreamReader(atomInputStream, "UTF-8"));
				String line = in.readLine();
				StringBuilder xml = new StringBuilder();

				// The whole reply is read, over any number of lines, blank ones too, and parsed
				// once.
				while (line != null) {
					xml.append(line);
					line = in.readLine();
				}
				// An empty body skips parsing, so every list stays empty.
				if (xml.length() != 0) {
					JSONObject jsonResponse = new JSONObject(xml.toString());
					// Every element needs the string keys CategoryName, SubCategoryName and
					// SubCategoryID; a missing key throws and ends parsing at that row, leaving
					// the earlier rows in the lists.
					JSONArray result = jsonResponse.getJSONArray("GetGroupPurchaseResult"); // reading the result array
					for (int i = 0; i < result.length(); i++) { // looping the array
						JSONObject Rec = result.getJSONObject(i); // initializing from an array element
						// contains is an exact match, so temp_ar lists each distinct spelling
						// once, while the grouping below matches names ignoring case.
						if (!temp_ar.contains(Rec.getString("CategoryName"))) { // adding the group header values
							temp_ar.add(Rec.getString("CategoryName"));
						}
						child_ar.add(Rec.getString("SubCategoryName")); // adding the child values
						sub_id.add(Rec.getString("SubCategoryID")); // adding the sub child category id
						head_ar.add(Rec.getString("CategoryName")); // storing the heading
																	// values for checking
					}

					// For each category, scans every row and keeps the matching ones in their
					// original order: rows (A,x,1), (B,y,2), (A,z,3) give A children [x,z] with
					// ids [1,3], and B [y] with [2].
					for (int i = 0; i < temp_ar.size(); i++) { // creating the group values
						child_ar1 = new ArrayList<String>(); 
						head_ar1 = new ArrayList<String>();
						sub_id1 = new ArrayList<String>();

						for (int j = 0; j < child_ar.size(); j++) { // child
																	// values
							if (temp_ar.get(i).equalsIgnoreCase(head_ar.get(j))) { // comparing
																					// child
																					// and
																					// heading
																					// value
								PracticeSet practiceSet = new PracticeSet();
								child_ar1.add(child_ar.get(j));
								head_ar1.add(head_ar.get(j));
								sub_id1.add(sub_id.get(j));

								// Each matched row also becomes one PracticeSet, which insert_prac
								// stores in onPostExecute.
								practiceSet.setHeader(temp_ar.get(i));
								practiceSet.setChild(child_ar.get(j));
								practiceSet.setSub_id(sub_id.get(j));
								practiceSets.add(practiceSet);
								Log.v("Practice", "ENTERED IN I IF LOOP" + sub_id.get(j));
							}
							Log.v("Practice", "ENTERED IN I FOR LOOP" + child_ar.get(j));
						}
						hash_db.put(temp_ar.get(i), child_ar1);

						head_1.add(child_ar1);
						head_2.add(sub_id1);
					}
				}
			} catch (Exception e) {t.enableExceptionReporting(true);
			GoogleAnalytics.getInstance(Practice.this).
			enableAutoActivityReports(getApplication());
			t.send(new HitBuilders.ExceptionBuilder().setDescription("Practice set download Exception:217").setFatal(true).build());
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Offline counterpart of Prac_Async: it reads the stored rows instead of downloading and
	 * stores nothing back.
	 */
	class Prac_Async_Offline extends AsyncTask<Void, Void, Void> { 
		@Override
		protected void onPreExecute() {
			temp_ar.clear();
			child_ar.clear();
			head_ar.clear();
			practiceSets.clear();
			sub_id.clear();
			progressDialog = new ProgressDialog(Practice.this);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(true);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// The same reversal as online keeps temp_ar, head_1 and head_2 aligned for the click
			// listener.
			Collections.reverse(head_1); // reversing the data
			Collections.reverse(head_2);
			Collections.reverse(temp_ar);
			Log.v("Practice", "size of temp_ar,head_1,head_2:" + temp_ar.size()
					+ ":" + head_1.size() + ":" + head_2.size());
			exp_practice.setAdapter(new Prac_Exp_Adapter(Practice.this, temp_ar,
					head_1, sub_id1, head_2));
			progressDialog.dismiss();
			if (temp_ar.size() == 0) {
				exp_practice.setVisibility(View.GONE);
			} else {
				exp_practice.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Replaces the cleared list with the rows last saved by insert_prac, each holding
			// header, child and sub id.
			practiceSets = dbStore.read_prac(); // reading the stored values
													// from the database
			for (int i = 0; i < practiceSets.size(); i++) {
				if (!temp_ar.contains(practiceSets.get(i).getHeader())) {
					temp_ar.add(practiceSets.get(i).getHeader());
				}
				child_ar.add(practiceSets.get(i).getChild());
				sub_id.add(practiceSets.get(i).getSub_id());
				head_ar.add(practiceSets.get(i).getHeader());
				Log.v("Practice",
						"size of sub_id" + String.valueOf(sub_id.size()));
			}

			// Same grouping as the online task, but no PracticeSet rows are collected and hash_db
			// is left untouched.
			for (int i = 0; i < temp_ar.size(); i++) {
				child_ar1 = new ArrayList<String>();
				head_ar1 = new ArrayList<String>();
				sub_id1 = new ArrayList<String>();
				for (int j = 0; j < child_ar.size(); j++) {
					if (temp_ar.get(i).equalsIgnoreCase(head_ar.get(j))) {
						child_ar1.add(child_ar.get(j));
						head_ar1.add(head_ar.get(j));
						sub_id1.add(sub_id.get(j));
						Log.v("Practice", "ENTERED IN I IF LOOP"
								+ sub_id.get(j));
					}
					Log.v("Practice", "ENTERED IN I FOR LOOP" + child_ar.get(j));
				}

				head_1.add(child_ar1);
				head_2.add(sub_id1);
			}

			return null;
		}
	}

	@Override
	protected void onStart() {
		// Reports this screen's start and stop to Google Analytics' activity tracking.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

}
