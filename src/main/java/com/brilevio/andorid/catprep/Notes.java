/*
 * Shows the user's CAT bookmarks, fetched from a web service, as an expandable list grouped by
 * heading, and sends edit and delete requests for single bookmarks. onCreate starts Notes_Async
 * when a connection is available; that task clears the lists, downloads and parses the bookmark
 * array off the main thread, builds per-heading lists, and its onPostExecute hands them to a new
 * Notes_Adap. Notes_Async_Update and Notes_Async_Delete read the fields pos_book, pos_book1,
 * dlg_upd_string and del_string, so these must be set before either task is executed. The three
 * tasks share progressDialog and stat, and each replaces both in onPreExecute.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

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
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Notes extends Activity {
    ExpandableListView lst_notes;
    Notes_Adap notes_Adap;
    ProgressDialog progressDialog;
    ConnectionDetector connectionDetector;

    /**
     * Group index (pos_book) and child index (pos_book1) of the bookmark to update;
     * Notes_Async_Update uses them to pick entries from the grouped lists such as BookMarkSeqNo1.
     */
    int pos_book,pos_book1;
    /**
     * Replacement bookmark text sent by Notes_Async_Update, which URL-encodes it.
     */
    String dlg_upd_string;
    /**
     * Bookmark id sent as BookMarkId by Notes_Async_Delete.
     */
    String del_string;
    /**
     * Flat lists hold one entry per response row in response order, and index i of every flat
     * list, HeadingName1 included, describes the same row. HeadingName instead holds each heading
     * once, in order of first appearance, and gives the groups.
     */
    ArrayList<String > BookMarkSeqNo = new ArrayList<String>();
    ArrayList<String > BookMarkValue = new ArrayList<String>();
    ArrayList<String > HeadingName = new ArrayList<String>();
    ArrayList<String > LMSeqNo = new ArrayList<String>();
    ArrayList<String > PageNo = new ArrayList<String>();
    ArrayList<String > SubCategoryId = new ArrayList<String>();
    ArrayList<String > UserID = new ArrayList<String>();
    /**
     * Grouped lists: entry g is an ArrayList<String> of the values for the rows under
     * HeadingName.get(g), so a (group, child) pair maps directly onto the list view's positions.
     */
    ArrayList<Object> BookMarkSeqNo1 = new ArrayList<Object>();
    ArrayList<Object> BookMarkValue1 = new ArrayList<Object>();
    ArrayList<Object> LMSeqNo1 = new ArrayList<Object>();
    ArrayList<Object> PageNo1 = new ArrayList<Object>();
    ArrayList<Object> SubCategoryId1 = new ArrayList<Object>();
    ArrayList<Object> UserID1 = new ArrayList<Object>();
    /**
     * Scratch lists for one heading during grouping; once filled they are stored inside the
     * grouped lists.
     */
    ArrayList<String > BookMarkSeqNo2 = new ArrayList<String>();
    ArrayList<String > BookMarkValue2 = new ArrayList<String>();
    ArrayList<String > HeadingName2 = new ArrayList<String>();
    ArrayList<String > LMSeqNo2 = new ArrayList<String>();
    ArrayList<String > PageNo2 = new ArrayList<String>();
    ArrayList<String > SubCategoryId2 = new ArrayList<String>();
    ArrayList<String > UserID2 = new ArrayList<String>();
    ArrayList<String > HeadingName1 = new ArrayList<String>();
    /**
     * Collects the per-heading lists of heading names built during grouping; nothing in this class
     * reads it.
     */
    ArrayList<Object> HeadingName3 = new ArrayList<Object>();
    Tracker t;
    Dialog dialog;
    /**
     * Value of "Success" from the last update or delete response; each of those tasks resets it to
     * "" first, so a request that fails before parsing reads as not true.
     */
    String stat = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);

        // Sends one screen view named "Notes" each time the activity is created.
        t = ((AnalyticsTracker) getApplication()).getTracker(
                AnalyticsTracker.TrackerName.APP_TRACKER);
        t.setScreenName("Notes");
        t.send(new HitBuilders.AppViewBuilder().build());

        lst_notes = (ExpandableListView)findViewById(R.id.lst_notes);
        connectionDetector = new ConnectionDetector(Notes.this);

        // When the user id still holds "0", Constants.Read is called with this activity before the
        // id goes into the request URL.
        if ("0".equals(Constants.uid)){
            Constants.Read(Notes.this);
        }

        // Without a connection no load is started and the list is left without an adapter.
        if (connectionDetector.isConnectingToInternet()){ new Notes_Async().execute(); }

        ImageView img_back = (ImageView)findViewById(R.id.img_back);
        ImageView img_settings = (ImageView)findViewById(R.id.img_settings);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back() starts MainActivity with a slide animation; finish() then removes this
                // activity.
                back();
                finish();
            }
        });

        img_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                t.send(new HitBuilders.EventBuilder()
                                .setCategory("Notes")
                                .setAction("Click")
                                .setLabel("Settings")
                                .build());
                startActivity(new Intent(Notes.this,settings.class));
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Same path as the back image: start MainActivity, then let the default handling finish
        // this activity.
        back();
        super.onBackPressed();
    }

    public void back(){
        Intent i = new Intent(Notes.this,MainActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onStop() {
        // Start and stop are reported to GoogleAnalytics so activity reports cover the time this
        // screen is visible.
        GoogleAnalytics.getInstance(Notes.this).reportActivityStop(Notes.this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        GoogleAnalytics.getInstance(Notes.this).reportActivityStart(Notes.this);
        super.onStart();
    }

    /**
     * Loads all bookmarks for the user and regroups them by heading; it runs at startup and again
     * after each successful update.
     */
    class Notes_Async extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Notes.this);
            progressDialog.setMessage("Loading  ...");
            progressDialog.setCancelable(true);
            progressDialog.show();
            // Each load starts from empty flat and grouped lists, so a reload after a save does
            // not add rows on top of the earlier ones. The headings and grouped lists are new
            // ones, so the adapter on screen keeps its own lists while this load fills these.
            UserID.clear();
            SubCategoryId.clear();
            PageNo.clear();
            LMSeqNo.clear();
            HeadingName = new ArrayList<String>();
            BookMarkValue.clear();
            BookMarkSeqNo.clear();
            HeadingName1.clear();
            BookMarkSeqNo1 = new ArrayList<Object>();
            BookMarkValue1 = new ArrayList<Object>();
            LMSeqNo1 = new ArrayList<Object>();
            PageNo1 = new ArrayList<Object>();
            SubCategoryId1 = new ArrayList<Object>();
            UserID1 = new ArrayList<Object>();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The adapter gets HeadingName as groups and the grouped lists as children, so the
            // children of group g are the entries of, for example, BookMarkSeqNo1.get(g).
            notes_Adap = new Notes_Adap(Notes.this, HeadingName, BookMarkSeqNo1, BookMarkValue1, LMSeqNo1, PageNo1, SubCategoryId1, UserID1);
            lst_notes.setAdapter(notes_Adap);
            notes_Adap.notifyDataSetChanged();
            progressDialog.dismiss();
            // No headings, from an empty result or from an exception before any row was read,
            // hides the list.
            if (HeadingName.size() == 0){
                lst_notes.setVisibility(View.GONE);
            }else {
                lst_notes.setVisibility(View.VISIBLE);
            }

            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try{
                HttpClient client = new DefaultHttpClient();
                HttpGet httpget = new HttpGet();
                // The query carries the user id, the fixed exam value CAT and the session id.
                httpget.setURI(new URI(Constants.url+ "LearningMaterial.svc/BookMark?UserId="+ Constants.uid+"&Exam=CAT" + "&SessionId=" + Constants.sid));
                HttpResponse response = client.execute(httpget);
                InputStream inputstream = response.getEntity().getContent();
                BufferedReader bf = new BufferedReader(new InputStreamReader(inputstream, "UTF-8"));
                StringBuilder stringbuilder = new StringBuilder();
                // Reading stops at end of stream or at the first empty line; each line is
                // appended, and all text read so far is parsed as a JSON object holding the array
                // GetBookMarksResult.
                for (String line = null; (line = bf.readLine()) != null; ) {
                    if (line.length() == 0) {
                        break;
                    }
                    stringbuilder.append(line);
                    JSONObject json = new JSONObject(stringbuilder.toString());
                    JSONArray jsonarray = json.getJSONArray("GetBookMarksResult");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject data = jsonarray.getJSONObject(i);

                        // A heading enters HeadingName only the first time it is seen, while
                        // HeadingName1 gets it for every row; the grouping below relies on both.
                        if (!HeadingName.contains(data.getString("HeadingName"))){
                            HeadingName.add(data.getString("HeadingName"));
                        }
                        HeadingName1.add(data.getString("HeadingName"));
                        UserID.add(data.getString("UserID"));
                        SubCategoryId.add((data.getString("SubCategoryId")));
                        PageNo.add(data.getString("PageNo"));
                        LMSeqNo.add(data.getString("LMSeqNo"));
                        BookMarkValue.add(data.getString("BookMarkValue"));
                        BookMarkSeqNo.add(data.getString("BookMarkSeqNo"));
                    }

                    // Group the bookmarks by heading
                    for (int i1 = 0;i1<HeadingName.size();i1++){
                        // New scratch lists are made for each heading; clearing and reusing them
                        // would empty the lists already stored in the grouped lists.
                        HeadingName2 = new ArrayList<String>();
                        LMSeqNo2 = new ArrayList<String>();
                        PageNo2 = new ArrayList<String>();
                        SubCategoryId2 = new ArrayList<String>();
                        UserID2 = new ArrayList<String>();
                        BookMarkValue2 = new ArrayList<String>();
                        BookMarkSeqNo2 = new ArrayList<String>();

                        // For rows with headings A, B, A, HeadingName is [A, B]; the scan picks
                        // rows 0 and 2 for A and row 1 for B, so LMSeqNo1 becomes [[LM0, LM2],
                        // [LM1]], and every grouped list takes the same shape.
                        for (int i2 = 0;i2<LMSeqNo.size();i2++){
                            if (HeadingName1.get(i2).equals(HeadingName.get(i1))){
                                HeadingName2.add(HeadingName.get(i1));
                                LMSeqNo2.add(LMSeqNo.get(i2));
                                PageNo2.add(PageNo.get(i2));
                                SubCategoryId2.add(SubCategoryId.get(i2));
                                UserID2.add(UserID.get(i2));
                                BookMarkValue2.add(BookMarkValue.get(i2));
                                BookMarkSeqNo2.add(BookMarkSeqNo.get(i2));
                                Log.v("Notes","Heading Name"+HeadingName.get(i1));
                            }
                        }
                        Log.v("Notes","LMSeqNo2"+LMSeqNo2.size());
                        // Each grouped list gets one entry per heading in HeadingName order, which
                        // keeps group indexes aligned with HeadingName.
                        HeadingName3.add(HeadingName2);
                        LMSeqNo1.add(LMSeqNo2);
                        PageNo1.add(PageNo2);
                        SubCategoryId1.add(SubCategoryId2);
                        UserID1.add(UserID2);
                        BookMarkValue1.add(BookMarkValue2);
                        BookMarkSeqNo1.add(BookMarkSeqNo2);
                    }
                }
            }catch (Exception e){
                // Any failure in the request or the parsing is sent to analytics as a fatal
                // exception hit; the task still returns, and onPostExecute shows whatever rows
                // were added before the failure.
                e.printStackTrace();
                t.enableExceptionReporting(true);

                GoogleAnalytics.getInstance(Notes.this).enableAutoActivityReports(
                        Notes.this.getApplication());
                t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        "Notes Download Exception")
                                .setFatal( true ).build());
            }
            return null;
        }
    }

    /**
     * Saves new text for one bookmark, chosen by pos_book and pos_book1, and reports the result in
     * a toast.
     */
    class Notes_Async_Update extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Notes.this);
            progressDialog.setMessage("loading...");
            progressDialog.setCancelable(true);
            progressDialog.show();
            stat = "";
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            // stat holds the "Success" value of this response ("" when it failed) and is compared
            // ignoring case.
            // On success the whole list is reloaded so it shows the saved text.
            if (stat.equalsIgnoreCase("true")){
                new Notes_Async().execute();

                Toast.makeText(Notes.this,"BookMark Saved",5).show();
            }else {
                Toast.makeText(Notes.this,"BookMark Not Saved",5).show();
            }
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet();
                // pos_book selects the heading group and pos_book1 the bookmark within it, so
                // pos_book 1 with pos_book1 0 sends the first bookmark under the second heading.
                // Only the user text is URL-encoded; the sequence numbers and page number come
                // unchanged from the loaded lists.
                get.setURI(new URI(Constants.url+ "/LearningMaterial.svc/SaveBookMark?BookMarkSeqNo="+(String)((ArrayList)BookMarkSeqNo1.get(pos_book)).get(pos_book1)+"&LMSeqNo="+(String)((ArrayList)LMSeqNo1.get(pos_book)).get(pos_book1)+"&PageNo="+(String)((ArrayList)PageNo1.get(pos_book)).get(pos_book1)+"&BookMarkValue="+ URLEncoder.encode(dlg_upd_string)+"&UserId="+Constants.uid));
                HttpResponse response = client.execute(get);
                InputStream inputstream = response.getEntity().getContent();
                BufferedReader bf = new BufferedReader(new InputStreamReader(inputstream, "UTF-8"));
                StringBuilder stringbuilder = new StringBuilder();
                for (String line = null; (line = bf.readLine()) != null; ) {
                    if (line.length() == 0) {
                        break;
                    }
                    stringbuilder.append(line);
                    JSONObject json = new JSONObject(stringbuilder.toString());
                    // stat keeps the Success value of the last line parsed; if the request or the
                    // parse throws, it stays "" and onPostExecute reports the save as failed.
                    stat = json.getString("Success");
                }

            }catch (Exception e ){
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Deletes the bookmark whose id is in del_string and reports the result in a toast.
     */
    class Notes_Async_Delete extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Notes.this);
            progressDialog.setMessage("loading...");
            progressDialog.setCancelable(true);
            progressDialog.show();
            stat = "";
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            // A Success value of "true" in any letter case counts as deleted; anything else,
            // including the empty reset value, shows the failure message.
            if (stat.equalsIgnoreCase("true")){
                Toast.makeText(Notes.this,"BookMark Deleted",5).show();
            }else {
                Toast.makeText(Notes.this,"BookMark Delete Fail",5).show();
            }
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet();
                // The bookmark is named by del_string, together with the user and session ids.
                get.setURI(new URI(Constants.url+ "LearningMaterial.svc/DeleteBookMark?UserId="+ Constants.uid+"&BookMarkId="+ del_string+"&SessionId="+ Constants.sid));
                Log.v("Notes","delete url"+ Constants.url+ "LearningMaterial.svc/DeleteBookMark?UserId="+ Constants.uid+"&BookMarkId="+ del_string);
                HttpResponse response = client.execute(get);
                InputStream inputstream = response.getEntity().getContent();
                BufferedReader bf = new BufferedReader(new InputStreamReader(inputstream, "UTF-8"));
                StringBuilder stringbuilder = new StringBuilder();
                for (String line = null; (line = bf.readLine()) != null; ) {
                    if (line.length() == 0) {
                        break;
                    }
                    stringbuilder.append(line);
                    JSONObject json = new JSONObject(stringbuilder.toString());
                    // As in the update task, a thrown exception leaves stat at "", which
                    // onPostExecute treats as a failed delete.
                    stat = json.getString("Success");
                }

            }catch (Exception e ){
                e.printStackTrace();
            }
            return null;
        }
    }
}
