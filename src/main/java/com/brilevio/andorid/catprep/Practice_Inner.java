/*
 * Lists the paper sets of one exam sub-category and lets the user open, download or buy each one.
 * On create, a network check picks a loader: the online task fetches the sets as JSON and caches
 * them in DbStore, and the offline task reads that cache. Both loaders refill four parallel lists
 * (ExamSubCatID, PaperName, PaperSetID, Status), where index i describes list row i. The click
 * listener relies on that shared index to find the paper set. A paper whose file already exists
 * opens in Practice_Test, and otherwise its status picks a download or the cart.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import com.brilevio.andorid.utils.CustomTextView;
import com.brilevio.andorid.utils.DbStore;
import com.brilevio.andorid.utils.DownloadFile;
import com.brilevio.andorid.utils.inapp.CartActivity;

import java.io.BufferedReader;
import java.io.File;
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

import pojo.Practice_Inner_Var;

public class Practice_Inner extends Activity {

    ListView lst_inner_prac;
    Prac_Inner_Adapter prac_inner_adapter;
    ConnectionDetector connectionDetector;
    CustomTextView txt_header;
    ProgressDialog progressDialog;
    String ex_sub_cat_id = "", ex_sub_cat_nam = "";
    /**
     * Static, so the chosen paper set id can be read without an instance of this activity; it is
     * set on every row click.
     */
    public static String ex_paper_set_id = "";
    ArrayList<String> ExamSubCatID = new ArrayList<String>();
    ArrayList<String> PaperName = new ArrayList<String>();
    ArrayList<String> PaperSetID = new ArrayList<String>();
    ArrayList<String> Status = new ArrayList<String>();
    /**
     * Filled only by the online loader and passed whole to DbStore for the offline cache.
     */
    ArrayList<Practice_Inner_Var> practice_inner_vars = new ArrayList<Practice_Inner_Var>();


    Tracker t;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice__inner);
        t = ((AnalyticsTracker) getApplication()).getTracker(
                AnalyticsTracker.TrackerName.APP_TRACKER);
        t.setScreenName("PracticeInnerList");
        t.send(new HitBuilders.AppViewBuilder().build());


        // When uid still holds "0", Constants.Read is called before any request below puts uid
        // into a URL.
        if ("0".equals(Constants.uid))
            Constants.Read(Practice_Inner.this);

        lst_inner_prac = (ListView) findViewById(R.id.lst_inner_prac);
        txt_header = (CustomTextView) findViewById(R.id.txt_header);


        Intent intent = getIntent();
        ex_sub_cat_id = intent.getStringExtra("sub_cat_id");
        ex_sub_cat_nam = intent.getStringExtra("sub_cat_nam");

        connectionDetector = new ConnectionDetector(this);
        Log.v("Practice_Inner", "ex_sub_cat_id length" + ex_sub_cat_id

        );
        // Loading and the header happen only for a non-empty sub-category name; with an empty name
        // the list stays without an adapter.
        if (ex_sub_cat_nam.length() != 0) {
            txt_header.setText(ex_sub_cat_nam);
            txt_header.setSelected(true);

            // The choice is made once, at create time: online fetches fresh data, offline falls
            // back to what an earlier online load cached.
            if (connectionDetector.isConnectingToInternet())
                new Pract_Inner_Async().execute();
            else new Pract_Inner_Async_Offline().execute();
        }


        lst_inner_prac.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the parallel lists, so it is valid only while they still match
                // the rows the adapter was built from.
                ex_paper_set_id = PaperSetID.get(position);


                Log.v("Practice_Inner", "PaperSet_id" + ex_paper_set_id

                );
                // The existence of a file named by the paper set id in the app files directory
                // decides whether the paper opens directly or is fetched.
                File f = new File(getFilesDir().getAbsolutePath() + File.separator + File.separator + ex_paper_set_id);
                if (!f.exists()) {
                    // With no file and no connection, a click does nothing.
                    if (connectionDetector.isConnectingToInternet()) {
                        // The status decides the action: "free" (any case) downloads, "buy" opens
                        // the cart, and any other value also downloads. Each branch sends its own
                        // analytics label.
                        if (Status.get(position).equalsIgnoreCase("free")) {
                            Log.v("Practice_Inner", "urls" + Constants.url + "PaperSet.svc/GREPaperSet?PaperSetId=" + PaperSetID.get(position) + "&FileExt=zip"

                            );


                            t.send(new HitBuilders.EventBuilder().setCategory("PracticeInnerList").setAction("Item Click").setLabel("Free Item Download :" + getIntent().getStringExtra("sub_cat_nam") + ":" + PaperName.get(position)).build());

                            // The download URL holds the paper set id and session id and asks for
                            // the zip form of the paper.
                            new DownloadFile(Practice_Inner.this, Practice_Inner.this).execute(Constants.url + "PaperSet.svc/GREPaperSet?PaperSetId=" + PaperSetID.get(position) + "&FileExt=zip&SessionId=" + Constants.sid
                            );

                        } else if (Status.get(position).equalsIgnoreCase("buy")) {

                            startActivity(new Intent(Practice_Inner.this, CartActivity.class));
                            t.send(new HitBuilders.EventBuilder().setCategory("PracticeInnerList").setAction("Item Click").setLabel("Purchase Item :" + getIntent().getStringExtra("sub_cat_nam") + ":" + PaperName.get(position)).build());
                        } else {
                            t.send(new HitBuilders.EventBuilder().setCategory("PracticeInnerList").setAction("Item Click").setLabel("Downloading Paperset :" + getIntent().getStringExtra("sub_cat_nam") + ":" + PaperName.get(position)).build());

                            new DownloadFile(Practice_Inner.this, Practice_Inner.this).execute(Constants.url + "PaperSet.svc/GREPaperSet?PaperSetId=" + PaperSetID.get(position) + "&FileExt=zip&SessionId=" + Constants.sid);
                        }

                    }
                } else {
                    t.send(new HitBuilders.EventBuilder().setCategory("PracticeInnerList").setAction("Item Click").setLabel(getIntent().getStringExtra("sub_cat_nam")).build());
                    // The paper name goes to Practice_Test as the "papernam" extra.
                    startActivity(new Intent(Practice_Inner.this, Practice_Test.class).putExtra("papernam", PaperName.get(position)));
                }
            }


        });


        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        ImageView img_settings = (ImageView) findViewById(R.id.img_settings);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                t.send(new HitBuilders.EventBuilder().setCategory("PracticeInnerList").setAction("Click").setLabel("Settings").build());
                startActivity(new Intent(Practice_Inner.this, settings.class));
            }
        });

    }


    @Override
    public void onBackPressed() {

        // MainActivity is started before super finishes this activity, so back always leads to the
        // main screen with a slide-right animation.
        back();

        super.onBackPressed();
    }

    public void back() {
        Intent i = new Intent(this, MainActivity.class);

        startActivity(i);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onStop() {
        // Pairs with reportActivityStart in onStart so analytics sees this screen's visible span.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    /**
     * Getting the values for lst inner prac
     */
    class Pract_Inner_Async extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Cleared on the UI thread before the background fill, so a reload replaces the rows
            // instead of adding to them.
            ExamSubCatID.clear();
            PaperName.clear();
            PaperSetID.clear();
            Status.clear();
            progressDialog = new ProgressDialog(Practice_Inner.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(true);
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet();
                // Examid is Constants.ExamID. The sub-category, user and session ids are concatenated
                // into the query without encoding.
                httpGet.setURI(new URI(Constants.url + "PaperSet.svc/GetPaperSet?Examid=" + Constants.ExamID + "&ExamSubCatID=" + ex_sub_cat_id + "&UserID=" + Constants.uid + "&SessionId=" + Constants.sid));

                Log.v("Practice_Inner", Constants.url + "PaperSet.svc/GetPaperSet?Examid=" + Constants.ExamID + "&ExamSubCatID=" + ex_sub_cat_id + "&UserID=" + Constants.uid

                );
                HttpResponse httpResponse = httpClient.execute(httpGet);
                InputStream is = httpResponse.getEntity().getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // The whole reply is read, over any number of lines, blank ones too, and parsed
                // once as one object holding a GetPaperSetResult array.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                // An empty reply skips parsing and leaves the lists empty, so onPostExecute shows
                // an empty list.
                if (sb.length() != 0) {
                    JSONObject jsonObject = new JSONObject(sb
                            .toString());

                    JSONArray jsonArray = jsonObject
                            .getJSONArray("GetPaperSetResult");
                    // Each element must have ExamSubCatID, PaperName, PaperSetID, Status and Type.
                    // A missing key throws out of the loop, keeping only the rows read before it.
                    // For example, a 3-element array gives 3 rows, and row 1 opens
                    // PaperSetID.get(1).
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Practice_Inner_Var practice_inner_var = new Practice_Inner_Var();
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        ExamSubCatID.add(jsonObject1.getString("ExamSubCatID"));
                        PaperName.add(jsonObject1.getString("PaperName"));
                        PaperSetID.add(jsonObject1.getString("PaperSetID"));
                        Status.add(jsonObject1.getString("Status"));
                        practice_inner_var.setExamSubCatID(jsonObject1.getString("ExamSubCatID"));
                        practice_inner_var.setPaperName(jsonObject1.getString("PaperName"));
                        practice_inner_var.setPaperSetID(jsonObject1.getString("PaperSetID"));
                        practice_inner_var.setStatus(jsonObject1.getString("Status"));
                        // Type is read after the four lists have been appended, so a missing Type
                        // leaves an entry in those lists but none in practice_inner_vars.
                        practice_inner_var.setType(jsonObject1.getString("Type"));
                        practice_inner_vars.add(practice_inner_var);

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();

                // On any failure in the fetch or parse, exception reporting is turned on and a
                // fatal exception hit is sent.
                t.enableExceptionReporting(true);
                GoogleAnalytics.getInstance(Practice_Inner.this).enableAutoActivityReports(Practice_Inner.this.getApplication());
                t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription("Download PracticeInnerList Exception")
                                .setFatal(true)
                                .build()

                );

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            try {

                // The adapter gets only names and statuses; ids stay in this activity for the
                // click handler.
                prac_inner_adapter = new Prac_Inner_Adapter(PaperName, Status, Practice_Inner.this);
                lst_inner_prac.setAdapter(prac_inner_adapter);
                DbStore db_store = new DbStore(Practice_Inner.this, "", null, 1);
                // Caches the parsed sets for Pract_Inner_Async_Offline, after the list is set so
                // rows show before the write.
                db_store.insert_inner_prac(practice_inner_vars);
                progressDialog.dismiss();

            } catch (Exception e) {
                // A failure here is logged through Constants.update_log, and any step after the
                // failing one in the try is skipped.
                Constants.update_log(Practice_Inner.this, Constants.uid, this.getClass().getName(), "Pract_Inner_Async", e);
            }

            super.onPostExecute(aVoid);
        }
    }

    /**
     * Offline counterpart of Pract_Inner_Async; it fills the same four lists from DbStore but
     * leaves practice_inner_vars untouched.
     */
    class Pract_Inner_Async_Offline extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            ExamSubCatID.clear();
            PaperName.clear();
            PaperSetID.clear();
            Status.clear();
            progressDialog = new ProgressDialog(Practice_Inner.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(true);
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                DbStore Db_store = new DbStore(Practice_Inner.this, "", null, 1);
                // Only rows cached under the current sub-category id are read.
                ArrayList<Practice_Inner_Var> practice_inner_vars1 = Db_store.read_prac_inner(ex_sub_cat_id);
                Log.v("Practice_Inner", "practice_inner_vars1.size()" + String.valueOf(practice_inner_vars1.size()));
                for (int i = 0; i < practice_inner_vars1.size(); i++) {

                    ExamSubCatID.add(practice_inner_vars1.get(i).getExamSubCatID());
                    PaperName.add(practice_inner_vars1.get(i).getPaperName());
                    PaperSetID.add(practice_inner_vars1.get(i).getPaperSetID());
                    Status.add(practice_inner_vars1.get(i).getStatus());
                }


            } catch (Exception e) {
                // A read failure is only printed, so the list shows whatever rows were added
                // before it.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // No try block here, unlike the online task, so an exception while building the
            // adapter is not caught in this method.
            prac_inner_adapter = new Prac_Inner_Adapter(PaperName, Status, Practice_Inner.this);
            lst_inner_prac.setAdapter(prac_inner_adapter);
            progressDialog.dismiss();

            super.onPostExecute(aVoid);
        }
    }

}
