/*
 * Shows learning topics in an expandable list, grouped by category and read from a JSON file in
 * the app's internal storage. Read_Json shows a progress dialog, then read_json fills parallel
 * lists on a background thread: head_1 holds topic ids, head_2 names, head_3 statuses, with one
 * inner list per section, and cat_name holds category names. onPostExecute reverses all four lists
 * and hands them to Learn_Adapter. Tapping a topic picks an action by its status: open the local
 * PDF in MuPDFActivity, download it, or go to the cart. The two tab labels switch which of groups
 * 0 and 1 is expanded.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import com.brilevio.andorid.utils.CustomTextView;
import com.brilevio.andorid.utils.Download_Pdf;
import com.brilevio.andorid.utils.inapp.CartActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class Learn extends Activity
{

	/**
	 * Tab labels; each click handler expands one group, collapses the other and swaps the two
	 * tabs' backgrounds and text colours.
	 */
	CustomTextView txt_qty,txt_verbal;
	/**
	 * Set in onCreate before Read_Json starts, so read_json always sees a path.
	 */
	File json_file;
	String sdCard;
	ProgressDialog progressDialog;
	/**
	 * Id of the last tapped topic; it is also the local folder and file name and the FileId sent
	 * when downloading.
	 */
	public static String pdf_name;
	public static String sub_cat_na;
	ExpandableListView exp_learn;
	/**
	 * Distinct category names in the order first seen; its size is the adapter's group count.
	 */
	ArrayList<String> cat_name = new ArrayList<String>();
	/**
	 * Scratch lists that read_json replaces for each section; each new list is then owned by the
	 * head lists.
	 */
	ArrayList<String> sub_cat_id, sub_cat_nam, stat;
	/**
	 * head_1, head_2 and head_3 run in parallel: index i is a section, and the same inner index in
	 * all three is the same topic.
	 */
	ArrayList<Object> head_1 = new ArrayList<Object>();
	ArrayList<Object> head_2 = new ArrayList<Object>();
	ArrayList<Object> head_3 = new ArrayList<Object>();
	Tracker t;

	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn);
		sdCard = getFilesDir().getAbsolutePath();
		

		// The cast requires the application class to be an AnalyticsTracker, otherwise onCreate
		// throws ClassCastException.
		t = ((AnalyticsTracker) getApplication())
				.getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);

		t.setScreenName("Learn");
		t.send(new HitBuilders.AppViewBuilder().build());

		if (Constants.uid == "0") {
			Constants.Read(Learn.this);
		}
		exp_learn = (ExpandableListView) findViewById(R.id.exp_learn);
		txt_qty = (CustomTextView) findViewById(R.id.txt_qty);
		txt_verbal = (CustomTextView) findViewById(R.id.txt_verbal);

		txt_qty.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				t.send(new HitBuilders.EventBuilder().setCategory("Learn")
						.setAction("Click").setLabel("Toggle Quantity")
						.build());
				exp_learn.collapseGroup(0);
				exp_learn.expandGroup(1);
				txt_verbal.setBackgroundResource(R.drawable.select_left);
				txt_qty.setBackgroundResource(R.drawable.right_update);
				txt_verbal.setTextColor(Color.BLACK);
				txt_qty.setTextColor(Color.WHITE);
			}
		});

		// Mirror of the Quantity handler, but a failure here is logged and sent as an exception
		// hit instead of ending the app.
		txt_verbal.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				try{
				t.send(new HitBuilders.EventBuilder().setCategory("Learn")
						.setAction("Click").setLabel("Toggle Verbal").build());
				exp_learn.collapseGroup(1);
				exp_learn.expandGroup(0);
				txt_verbal.setBackgroundResource(R.drawable.left_update);
				txt_qty.setBackgroundResource(R.drawable.select_right);
				txt_verbal.setTextColor(Color.WHITE);
				txt_qty.setTextColor(Color.BLACK);
				}
				
				catch(Exception e)
				{
					e.printStackTrace();
					Constants.update_log(Learn.this, Constants.uid, getClass()
							.getName(), "oncreate", e);
					
					
					t.enableExceptionReporting(true);
					GoogleAnalytics.getInstance(Learn.this)
							.enableAutoActivityReports(
									Learn.this.getApplication());
					t.send(new HitBuilders.ExceptionBuilder()
							.setDescription("Learn Expandable List Exception")
							.setFatal(true).build());
				}
				
				
			}
		});

		try
		{
			// Expected at <filesDir>/Brilevio_json/Learning.json; if it is missing, read_json logs
			// the error and leaves the lists empty, so no adapter is set.
			json_file = new File(getFilesDir().getAbsolutePath()+File.separator+"Brilevio_json"+File.separator+"Learning.json");
			// The file is read off the main thread; this catch only sees errors raised while
			// starting the task, not while reading.
			new Read_Json().execute();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Constants.update_log(Learn.this, Constants.uid, getClass().getName(), "oncreate reading json", e);
			
			t.enableExceptionReporting(true);
			GoogleAnalytics.getInstance(Learn.this).enableAutoActivityReports(Learn.this.getApplication());
			t.send(new HitBuilders.ExceptionBuilder()
			.setDescription("Reading Learn File Exception")
			.setFatal(true).build());
		}
		
		// Looks up the id, name and status at the tapped group and child indexes, so the head
		// lists must stay aligned with what the adapter draws.
		exp_learn.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{

			@Override
			public boolean onChildClick(ExpandableListView listView, View view,
					int groupPosition, int childPosition, long id)
			{

				try
				{
				pdf_name = (String) ((ArrayList) head_1.get(groupPosition))
						.get(childPosition);
				sub_cat_na = (String) ((ArrayList) head_2.get(groupPosition))
						.get(childPosition);
				
				

				t.send(new HitBuilders.EventBuilder()
						.setCategory("Learn")
						.setAction("Click")
						.setLabel("Subcategegory :" + sub_cat_na)
						.build());
				ConnectionDetector cd = new ConnectionDetector(Learn.this);
				// Status is matched case-insensitively against "Free", "Buy" and "Purchased". Any
				// other status reaches the last branch, which opens an existing local copy but
				// never downloads.
				if (((String) ((ArrayList) head_3.get(groupPosition)).get(childPosition))
						.equalsIgnoreCase("Free"))
				{
					// Local copy lives in a folder named after the id and holds <id>.pdf, for
					// example id 42 gives files/42/42.pdf.
					File fil = new File(getFilesDir().getAbsolutePath()
							+ File.separator + "/" + pdf_name + File.separator
							+ pdf_name + ".pdf");
					if (fil.exists())
					{

						// The data Uri is built from a fixed name and is the same for every topic;
						// the "Title" and "pdf" extras carry the topic's name and id.
						File file = new File("content://assets/" + "a" + ".pdf");
						Uri path = Uri.fromFile(file);
						Intent intent = new Intent(Learn.this,
								MuPDFActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(path, "application/pdf");
						// setFlags replaces the flags added above, so the intent ends up with only
						// FLAG_ACTIVITY_CLEAR_TOP.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("Title", (String) ((ArrayList) head_2.get(groupPosition))
								.get(childPosition));
						intent.putExtra("pdf", (String) ((ArrayList) head_1.get(groupPosition))
								.get(childPosition));
						Log.v("Learn", (String) ((ArrayList) head_1.get(groupPosition))
								.get(childPosition));
						startActivity(intent);
					}
					else if (cd.isConnectingToInternet())
					{
						// Reached only when no local copy exists; offline, the tap does nothing.
						// The request carries the id as FileId and the session id from Constants.
						new Download_Pdf(Learn.this,Learn.this).execute(new String[] { Constants.url + "LearningMaterial.svc/DBPathWithEncrypt?FileId=" + pdf_name + "&SessionId=" + Constants.sid });
					}
				}

				else if (((String) ((ArrayList) head_3.get(groupPosition)).get(childPosition))
						.equalsIgnoreCase("Buy"))
				{
					
					// Buy always opens the cart, whether or not a local file exists.
					Intent inte = new Intent(Learn.this, CartActivity.class);
					startActivity(inte);

				}
				else if (((String) ((ArrayList) head_3.get(groupPosition)).get(childPosition))
						.equalsIgnoreCase("Purchased"))
				{

					File fil = new File(getFilesDir().getAbsolutePath()
							+ File.separator + "/" + pdf_name + File.separator
							+ pdf_name + ".pdf");
					if (fil.exists())
					{
						
						File file = new File("content://assets/" + "a" + ".pdf");
						Uri path = Uri.fromFile(file);
						Intent intent = new Intent(Learn.this,
								MuPDFActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(path, "application/pdf");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("Title", (String) ((ArrayList) head_2.get(groupPosition))
								.get(childPosition));
						intent.putExtra("pdf", (String) ((ArrayList) head_1.get(groupPosition))
								.get(childPosition));
						Log.v("Learn", (String) ((ArrayList) head_1.get(groupPosition))
								.get(childPosition));
						startActivity(intent);
						// Unlike the Free branch, this one also plays the slide-in animation.
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
					}
					else if (cd.isConnectingToInternet())
					{
						new Download_Pdf(Learn.this,Learn.this).execute(new String[] { Constants.url + "LearningMaterial.svc/DBPathWithEncrypt?FileId=" + pdf_name + "&SessionId=" + Constants.sid });
					}
				}
					else
					{
						File fil = new File(getFilesDir().getAbsolutePath()
								+ File.separator + "/" + pdf_name + File.separator
								+ pdf_name + ".pdf");
						if (fil.exists())
						{
							
							
							
							File file = new File("content://assets/" + "a" + ".pdf");
							Uri path = Uri.fromFile(file);
							Intent intent = new Intent(Learn.this,
									MuPDFActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(path, "application/pdf");
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("Title", (String) ((ArrayList) head_2.get(groupPosition))
									.get(childPosition));
							intent.putExtra("pdf", (String) ((ArrayList) head_1.get(groupPosition))
									.get(childPosition));
							Log.v("Learn", (String) ((ArrayList) head_1.get(groupPosition))
									.get(childPosition));
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);
						}
					}
				}
				
				catch(Exception e)
				{
					// Any failure, such as an index that is out of range for the lists, is logged
					// and reported as a fatal hit while the activity keeps running.
					e.printStackTrace();
					Constants.update_log(Learn.this, Constants.uid, getClass()
							.getName(), "oncreate exp click listener", e);
					t.enableExceptionReporting(true);
					GoogleAnalytics.getInstance(Learn.this)
							.enableAutoActivityReports(
									Learn.this.getApplication());
					t.send(new HitBuilders.ExceptionBuilder()
							.setDescription("Expandable list Exception")
							.setFatal(true).build());
					
				}

				// Returning false reports the click as not consumed.
				return false;
			}

			
		});
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		ImageView img_settings = (ImageView) findViewById(R.id.img_settings);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// back() starts MainActivity, then finish removes this screen from the stack.
				back();
				finish();
			}
		});
		img_settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				t.send(new HitBuilders.EventBuilder().setCategory("Learn")
						.setAction("Click").setLabel("Settings").build());
				Intent inte = new Intent(Learn.this, settings.class);
				startActivity(inte);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);

			}
		});

	}

	/**
	 * Parses {"sections":[{"topics":[{SubCategoryId, SubCategoryName, CategoryName, Status}]}]}
	 * and appends to the shared lists. It runs on Read_Json's worker thread. On an error partway
	 * through, sections already added stay in the lists.
	 */
	public void read_json()
	{
		try
		{
			InputStream is = new FileInputStream(json_file);
			int ctr;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Reads one byte at a time until read returns -1 at end of file.
			ctr = is.read();
			
			while (ctr != -1)
			{
				baos.write(ctr);
				ctr = is.read();
			}
			is.close();
			// toString decodes the bytes with the platform default charset.
			JSONObject jobj = new JSONObject(baos.toString());
			JSONArray jarr = jobj.getJSONArray("sections");
			
			for (int index = 0; index < jarr.length(); index++)
			{
				JSONObject obj_js = jarr.getJSONObject(index);
				JSONArray jsonArray = obj_js.getJSONArray("topics");
				sub_cat_id = new ArrayList<>();
				sub_cat_nam = new ArrayList<>();
				stat = new ArrayList<>();
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject explrObject = jsonArray.getJSONObject(j);
					sub_cat_id.add(explrObject.getString("SubCategoryId"));
					sub_cat_nam.add(explrObject.getString("SubCategoryName"));
					// A category is added only the first time it appears, so two sections whose
					// topics are all in one category give one name but two head entries.
					if(!cat_name.contains(explrObject.getString("CategoryName"))){
						cat_name.add(explrObject.getString("CategoryName"));
					}
					stat.add(explrObject.getString("Status"));
				}
				// One entry is added per section, even when the section has no topics.
				head_1.add(sub_cat_id);
				head_2.add(sub_cat_nam);
				head_3.add(stat);

				
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Constants.update_log(Learn.this, Constants.uid, getClass().getName(), "Read Json ", e);
		}
	}

	public void onBackPressed()
	{

		// Starts MainActivity before the default handling finishes this activity.
		back();
		super.onBackPressed();
	}

	public void back()
	{
		// Callers finish this activity themselves; back() only starts MainActivity and plays the
		// leftward slide.
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);

		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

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

	/**
	 * onPreExecute and onPostExecute run on the UI thread around doInBackground, so the adapter is
	 * built only after read_json has returned.
	 */
	class Read_Json extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute()
		{

			super.onPreExecute();
			progressDialog = new ProgressDialog(Learn.this);
			progressDialog.setMessage("Loading ...");
			progressDialog.show();

		}

		@Override
		protected void onPostExecute(Void result)
		{

			try
			{
			// Shows sections from last to first: sections [S1,S2] with categories [C1,C2] become
			// group 0 = S2/C2 and group 1 = S1/C1. This keeps names aligned when each section
			// brings one new category.
			Collections.reverse(head_1);
			Collections.reverse(head_2);
			Collections.reverse(head_3);
			Collections.reverse(cat_name);
			
			// With no sections read, the list stays empty. Otherwise it opens with group 1
			// expanded, the group the Quantity tab expands.
			if (head_1.size() > 0)
			{
			exp_learn.setAdapter(new Learn_Adapter(cat_name,head_1, head_2,head_3, Learn.this));
			exp_learn.expandGroup(1);
			}

			progressDialog.dismiss();
			}
			
			catch(Exception e)
			{
				e.printStackTrace();
				Constants.update_log(Learn.this, Constants.uid, getClass().getName(), "Read_Json ASYNC IN Learn", e);
				// Dismissed on both paths, so a parse or adapter error cannot leave the dialog on
				// screen.
				progressDialog.dismiss();
			}
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params)
		{

			read_json();

			return null;
		}

	}
	
	

}
