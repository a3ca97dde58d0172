/*
 * Shows saved bookmarks grouped under headings in an expandable list, and each child row offers
 * delete, edit and open-PDF actions. HeadingName holds one entry per group, and each of the other
 * lists holds one inner ArrayList per group, indexed by child position. Click handlers copy the
 * values they need into adapter fields (del_string, dlg_upd_string, pos_book, pos_book1), and then
 * start an AsyncTask that reads those fields. Each task sends an HTTP GET to the LearningMaterial
 * service built from Constants and parses a "Success" flag into the shared stat. When that flag is
 * "true", the task reopens the Notes activity.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.analytics.AnalyticsTracker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brilevio.andorid.utils.Constants;
import com.brilevio.andorid.utils.CustomTextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Notes_Adap extends BaseExpandableListAdapter {
	/**
	 * Used to inflate rows, show dialogs and start activities. The update task's error path also
	 * casts it to Activity.
	 */
	Context _ctx;
	ArrayList<String> HeadingName = new ArrayList<String>();
	/**
	 * Each element is an ArrayList for one group, and it is read with the child index. The same
	 * shape holds for the lists below.
	 */
	ArrayList<Object> BookMarkSeqNo = new ArrayList<Object>();
	ArrayList<Object> BookMarkValue = new ArrayList<Object>();
	ArrayList<Object> LMSeqNo = new ArrayList<Object>();
	ArrayList<Object> PageNo = new ArrayList<Object>();
	ArrayList<Object> SubCategoryId = new ArrayList<Object>();
	ArrayList<Object> UserID = new ArrayList<Object>();
	
	/**
	 * Values handed from the click handlers to the tasks: the bookmark id to delete and the edited
	 * note text.
	 */
	String del_string,dlg_upd_string;
	/**
	 * Shared by both tasks. Each task's onPreExecute replaces it, and its onPostExecute dismisses
	 * whichever dialog is current.
	 */
	ProgressDialog progressDialog;
	/**
	 * Holds the Success value parsed by the running task. Each task empties it first, and empty
	 * compares unequal to "true" and is reported as a failure.
	 */
	String stat = "";
	Dialog dialog;
	/**
	 * Group and child index of the row whose update dialog was opened last. Notes_Async_Update
	 * reads the row from these fields, not from the handler's i and i1.
	 */
	int pos_book,pos_book1;

	public Notes_Adap(Context c, ArrayList<String> HeadingName,
			ArrayList<Object> BookMarkSeqNo, ArrayList<Object> BookMarkValue,
			ArrayList<Object> LMSeqNo, ArrayList<Object> PageNo, ArrayList<Object> SubCategoryId, ArrayList<Object> UserId) {
		_ctx = c;
		this.HeadingName = HeadingName;
		this.BookMarkSeqNo = BookMarkSeqNo;
		this.BookMarkValue = BookMarkValue;
		this.LMSeqNo = LMSeqNo;
		this.PageNo = PageNo;
		this.SubCategoryId = SubCategoryId;
		this.UserID = UserId;
	}

	@Override
	public int getGroupCount() {
		return HeadingName.size();
	}

	@Override
	public int getChildrenCount(int i) {
		// The child count comes from the PageNo inner list, so every other per-group list must
		// have at least as many entries at the same indices.
		return ((ArrayList<Object>) PageNo.get(i)).size();
	}

	@Override
	public Object getGroup(int i) {
		return null;
	}

	@Override
	public Object getChild(int i, int i1) {
		return null;
	}

	@Override
	public long getGroupId(int i) {
		return 0;
	}

	@Override
	public long getChildId(int i, int i1) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int i, boolean b, View view,
			ViewGroup viewGroup) {
		// A new view is inflated on every call, and the recycled view parameter is ignored.
		View gview = View.inflate(_ctx, R.layout.notes_adap_header, null);
		CustomTextView txt_header = (CustomTextView) gview
				.findViewById(R.id.txt_header);
		txt_header.setText(HeadingName.get(i));
		ExpandableListView mExpandableListView = (ExpandableListView) viewGroup;
		// Every group is expanded as it is drawn, so each redraw reopens a group even after the
		// user collapses it.
		mExpandableListView.expandGroup(i);
		return gview;
	}

	@Override
	public View getChildView(final int i, final int i1, boolean b, View view,
			ViewGroup viewGroup) {
		View cview = View.inflate(_ctx, R.layout.notes_adapter_child, null);
		CustomTextView txt_page = (CustomTextView) cview
				.findViewById(R.id.txt_page_no);
		CustomTextView txt_desc = (CustomTextView) cview
				.findViewById(R.id.txt_desc);

		// The casts require the stored page numbers and bookmark texts to be Strings or other
		// CharSequences.
		txt_page.setText((CharSequence)((ArrayList<Object>) PageNo.get(i)).get(i1));
		txt_desc.setText((CharSequence)((ArrayList<Object>) BookMarkValue.get(i)).get(i1));

		LinearLayout lin_update_notes = (LinearLayout)cview.findViewById(R.id.lin_update_notes);
		LinearLayout lin_pdf = (LinearLayout)cview.findViewById(R.id.lin_pdf);
		LinearLayout lin_del = (LinearLayout)cview.findViewById(R.id.lin_del);
		
		//Delete a BookMark....
		lin_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This row's BookMarkSeqNo value is what the delete request sends as BookMarkId.
				del_string = (String)((ArrayList<Object>) BookMarkSeqNo.get(i)).get(i1);
				new Notes_Async_Delete().execute();
				
			}
		});
		
		//To Update a BookMark....
		lin_update_notes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog = new Dialog(_ctx);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dlg_update);
				Button update = (Button)dialog.findViewById(R.id.btn_update);
				Button cancel = (Button)dialog.findViewById(R.id.btn_cancel);
				final EditText notes = (EditText)dialog.findViewById(R.id.txt_string);
				update.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dlg_upd_string = notes.getText().toString();
						// Empty input shows a toast and sends no request, and the dialog stays
						// open.
						if (dlg_upd_string.length()!=0) {
							new Notes_Async_Update().execute();
						}
						else
						{
							Toast.makeText(_ctx, "Please Enter Text", 5).show();
						}
						
					}
				});
				
				cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
					}
				});
				dialog.show();
				// The indices are saved when the dialog opens. The update button can only be
				// pressed after this handler returns, so the task reads this row.
				pos_book = i;
				pos_book1 = i1;
			}
		});
		
		
		//OPen particular PDF... 
		lin_pdf.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds <filesDir>/<id>/<id>.pdf from the row's SubCategoryId; for example, id
				// "7" gives files//7/7.pdf, and File collapses the doubled separator.
				File fil = new File(_ctx.getFilesDir().getAbsolutePath()+File.separator+"/"+(String)((ArrayList<Object>) SubCategoryId.get(i)).get(i1)+File.separator+(String)((ArrayList<Object>) SubCategoryId.get(i)).get(i1)+".pdf");
				if(fil.exists()){
				Uri uri = Uri.fromFile(fil);
				
				Intent intent = new Intent(_ctx,MuPDFActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.setAction(Intent.ACTION_VIEW);   
				intent.setDataAndType(uri, "application/pdf");
				// setFlags replaces the flags added above, so only FLAG_ACTIVITY_CLEAR_TOP remains
				// on the intent.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("Title", HeadingName.get(i));
				intent.putExtra("pdf", (String)((ArrayList<Object>) SubCategoryId.get(i)).get(i1));
				// The page number string goes in the "a" extra, beside the title and the PDF id.
				intent.putExtra("a", (String)((ArrayList<Object>) PageNo.get(i)).get(i1));
				Log.v("Notes", (String)((ArrayList<Object>) PageNo.get(i)).get(i1));
				// The static Learn.pdf_name is set before the viewer starts.
				Learn.pdf_name = (String)((ArrayList<Object>) SubCategoryId.get(i)).get(i1);
				_ctx.startActivity(intent);
				}
				else{
					Toast.makeText(_ctx, "Pdf Not Found"+(String)((ArrayList<Object>) SubCategoryId.get(i)).get(i1), 5).show();
				}
			}
		});
		
		return cview;
	}

	@Override
	public boolean isChildSelectable(int i, int i1) {
		return true;
	}
	
	//asynctask to delete a bookmark.....
	class Notes_Async_Delete extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected void onPreExecute() {
			// Created on the UI thread. Cancelling it only hides it; the background request keeps
			// running.
			progressDialog = new ProgressDialog(_ctx);
			progressDialog.setMessage("loading...");
			progressDialog.setCancelable(true);
			progressDialog.show();
			stat = "";
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// equalsIgnoreCase means "True" from the service also counts as success.
			if (stat.equalsIgnoreCase("true")) {
				// Notes is reopened so the list is rebuilt from fresh server data.
				_ctx.startActivity(new Intent(_ctx,Notes.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
				Toast.makeText(_ctx, "BookMark Deleted", 5).show();
			}
			else
			{
				Toast.makeText(_ctx, "BookMark Delete Fail", 5).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try 
			{
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet();
				// del_string and the Constants values are concatenated without encoding. A value
				// that is not URI-safe makes the URI constructor throw, the catch swallows it, and
				// the failure toast is shown.
				httpget.setURI(new URI(Constants.url + "LearningMaterial.svc/DeleteBookMark?UserId="+Constants.uid+"&BookMarkId="+del_string+"&SessionId="+Constants.sid));
				// The logged URL leaves out the SessionId parameter.
				Log.v("Notes", "delete url" + Constants.url + "LearningMaterial.svc/DeleteBookMark?UserId="+Constants.uid+"&BookMarkId="+del_string);
				HttpResponse response = httpclient.execute(httpget);
				InputStream inputStream = response.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream, "UTF-8"));
				StringBuilder stringBuilder = new StringBuilder();
				String bufferedStrChunk = null;
				// Each non-empty line is appended and the whole text so far is parsed as JSON, and
				// the first empty line ends the loop. The reply must be one JSON object with a
				// "Success" key on one line. Otherwise the parse or getString throws and stat
				// stays empty.
				while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
					stringBuilder.append(bufferedStrChunk);
					if (bufferedStrChunk.length() != 0) {
						JSONObject content = new JSONObject(
								stringBuilder.toString());
						stat = content.getString("Success");
					} else {
						break;
					}
				}
			} catch (Exception e) {
				// After any failure, onPostExecute still runs and reports the failure because stat
				// stays empty.
				e.printStackTrace();
			}
			return null;
		}
	}
	
	//asynctask to update a bookmark....
	class Notes_Async_Update extends AsyncTask<Void, Void, Void>{
		/**
		 * Set only in the catch block, to report a failed update.
		 */
		Tracker t ;
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(_ctx);
			progressDialog.setMessage("loading...");
			progressDialog.setCancelable(true);
			progressDialog.show();
			stat = "";
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (stat.equalsIgnoreCase("true")) {
				_ctx.startActivity(new Intent(_ctx,Notes.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
				Toast.makeText(_ctx, "BookMark Saved", 5).show();
			}
			else{
				Toast.makeText(_ctx, "BookMark Not Saved", 5).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet();
				// Only the note text is encoded, so "a b&c" is sent as a+b%26c. The row values
				// come from pos_book and pos_book1, and this request carries no SessionId.
				httpget.setURI(new URI(Constants.url+"/LearningMaterial.svc/SaveBookMark?BookMarkSeqNo="+(String)((ArrayList<Object>) BookMarkSeqNo.get(pos_book)).get(pos_book1)+"&LMSeqNo="+(String)((ArrayList<Object>) LMSeqNo.get(pos_book)).get(pos_book1)+"&PageNo="+(String)((ArrayList<Object>) PageNo.get(pos_book)).get(pos_book1)+"&BookMarkValue="+URLEncoder.encode(dlg_upd_string)+"&UserId="+Constants.uid));
				HttpResponse response = httpclient.execute(httpget);
				InputStream inputStream = response.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream, "UTF-8"));
				StringBuilder stringBuilder = new StringBuilder();
				String bufferedStrChunk = null;
				// Reads the reply the same way as the delete task: one JSON object with "Success"
				// on a single line.
				while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
					stringBuilder.append(bufferedStrChunk);
					if (bufferedStrChunk.length() != 0) {
						JSONObject content = new JSONObject(
								stringBuilder.toString());
						stat = content.getString("Success");
					} else {
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// This runs on the background thread and needs _ctx to be an Activity whose
				// Application is an AnalyticsTracker; otherwise the cast throws out of
				// doInBackground.
				t = ((AnalyticsTracker) ((Activity) _ctx).getApplication())
						.getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);
				t.enableExceptionReporting(true);
				GoogleAnalytics.getInstance(_ctx).enableAutoActivityReports(
						((Activity) _ctx).getApplication());
				// Each failed update is sent as a fatal exception hit with a fixed description.
				t.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								"Notes Update in Notes_Adap")
						.setFatal(true).build());
			}
			return null;
		}

	}
}
