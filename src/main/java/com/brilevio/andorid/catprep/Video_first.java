/*
 * Lists video subcategories for the exam and opens Video_second_filter for the one tapped. When
 * online, MyTaskVideo fetches the category list in the background, parses it into the parallel
 * SubCategory and SubCategoryid lists plus Videos objects, and stores those objects in DbStore.
 * When offline, the lists are rebuilt from DbStore.get_videos. Both paths finish in loadList,
 * which binds SubCategory to the ListView. The click handler indexes SubCategoryid by the same
 * position, so the two lists must stay aligned.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.brilevio.andorid.utils.DbStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pojo.Videos;

public class Video_first extends Activity{
	ListView listv;
	ListView listw;
	ListView listq;
	Tracker t;
	/**
	 * SubCategory and SubCategoryid are always appended together, so an index in one matches the
	 * same index in the other. videos_arl holds the same entries as objects for the database.
	 */
	ArrayList<String> MaterialList = new ArrayList<String>();
	ArrayList<String> SubCategory = new ArrayList<String>();
	ArrayList<String> SubCategoryid = new ArrayList<String>();
	ArrayList<Videos> videos_arl = new ArrayList<Videos>();
	private boolean leaveCalled = false;
	String urlVideo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_first);
		t = ((AnalyticsTracker) getApplication()).getTracker(
    			AnalyticsTracker.TrackerName.APP_TRACKER);
    		    t.setScreenName("VideoFirst");
    		    t.send(new HitBuilders.AppViewBuilder().build());
    		    // Reloads the shared Constants values when uid holds "0", before the session id is
    		    // used in the request URL below.
    		    if(Constants.uid=="0"){
    		    	Constants.Read(this);
    		    }
		ImageView img_back =(ImageView)findViewById(R.id.img_back);
		ImageView img_settings =(ImageView)findViewById(R.id.img_settings);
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
				t.send(new HitBuilders.EventBuilder()
				.setCategory("VideoFirst").setAction("Click").setLabel("Settings").build());
				Intent som = new Intent(Video_first.this, settings.class);
				startActivity(som); 
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		// The session id from Constants is embedded in the request, so it must be populated before
		// this line runs.
		urlVideo= Constants.url+"LearningMaterial.svc/LMVideoFileCategory?Exam=CAT&SessionId="+Constants.sid;
		ConnectionDetector cd = new ConnectionDetector(this);
		if(cd.isConnectingToInternet()){
		new Video_first.MyTaskVideo().execute(urlVideo);
		}else{
		  // Offline path: copies each cached Videos entry into the two parallel lists in order,
		  // then binds them. No network task runs.
		  DbStore dbutils = new DbStore(this, "qusicent.db", null, 1);
		  videos_arl= dbutils.get_videos();
		  for (int i = 0; i < videos_arl.size(); i++) {
				SubCategory.add(videos_arl.get(i).getSubCategory());
				SubCategoryid.add(videos_arl.get(i).getSubCategoryid());
		  }
		  loadList();
		}
	}
	class MyTaskVideo extends AsyncTask<String, Void, String> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clears videos_arl so that the cache insert in onPostExecute holds only this fetch's
			// entries. The two name lists are not cleared here.
			videos_arl.clear();
			pDialog = new ProgressDialog(Video_first.this);
			pDialog.setMessage("Loading...");
			// Because the dialog can be cancelled, the user may dismiss it. The task still
			// finishes and loads the list.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			return Utils.getJSONString(urls[0]);
		}

		@Override
		protected void onPostExecute(String _result) {
			super.onPostExecute(_result);

			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// A null or empty reply shows a toast and returns without touching the cache or the
			// list.
			if (_result == null || _result.length() == 0) {
				showToast("No Services");
			} else {
				try {
					// Each array element adds to both parallel lists and to videos_arl in the same
					// step, keeping their indices matched.
					JSONObject obj = new JSONObject(_result);
					JSONArray array = obj.getJSONArray("GetVideoFileCatetegoryListResult");
					for (int i = 0; i < array.length(); i++) {
						JSONObject ob = array.getJSONObject(i);
						Videos videos = new Videos();
						SubCategory.add(ob.getString("SubCategory"));
						SubCategoryid.add(ob.getString("SubCategoryid"));
						videos.setSubCategory(ob.getString("SubCategory"));
						videos.setSubCategoryid(ob.getString("SubCategoryid"));
						videos_arl.add(videos);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs after a JSONException as well, so any entries parsed before the error
					// are still cached and shown.
					DbStore dbutils = new DbStore(Video_first.this, "brilevio.db", null, 1);
					dbutils.insert_videos(videos_arl);
					dbutils.close();
					loadList();
				}
			}
		}
	}
/**
 * Builds a new adapter over the current SubCategory contents each time it is called. The click
 * listener maps a position straight to both lists.
 */
public void loadList(){
	CustomList_Video_First adapter = new CustomList_Video_First(Video_first.this,SubCategory);
	listv= (ListView) findViewById(R.id.list);
	listv.setAdapter(adapter);
	listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				// An index outside either list throws here. That exception is caught and reported
				// to Analytics as fatal instead of crashing the screen.
				try {
					Intent i = new Intent(getApplicationContext(), Video_second_filter.class);
					i.putExtra("SubCategoryid",SubCategoryid.get(position)); 
					i.putExtra("SubCategory",SubCategory.get(position)); 
					startActivity(i);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}catch (Exception e) {
					e.printStackTrace();
					t.enableExceptionReporting(true);
			    	GoogleAnalytics.getInstance(Video_first.this)
					.enableAutoActivityReports(getApplication());			    				    	
					t.send(new HitBuilders.ExceptionBuilder()
					.setDescription("Video Download in VideoFirst class Exception" )
					.setFatal(true).build());
				}
			}
	});
}
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	/**
	 * Starts MainActivity with the reverse slide. The back button handler then calls finish() to
	 * close this screen.
	 */
	public void back(){
		Intent i = new Intent(Video_first.this,MainActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
    @Override
    protected void onStop()  {
	  // Paired with reportActivityStart in onStart so that Analytics can measure this screen's
	  // visible time.
	  GoogleAnalytics.getInstance(Video_first.this).reportActivityStop(Video_first.this);
     super.onStop();
    }

	@Override
	  protected void onStart() {
	    GoogleAnalytics.getInstance(Video_first.this).reportActivityStart(Video_first.this);
	    super.onStart();
	  }
	int home = 0;
}
