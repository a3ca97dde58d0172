/*
 * Shows one ListView that switches between a Facebook page feed and a Twitter user timeline, each
 * fetched by AsyncTasks. Facebook posts load on creation and on the Facebook button: GetFBStat
 * reads the Graph API feed in the background and installs a new FB_Adap on the UI thread. The
 * Twitter button runs GetBearerTokenTask, which trades consumer credentials for a bearer token and
 * then starts GetFeedTask with that token and the timeline URL. GetFeedTask fills four parallel
 * lists and installs a Twit_Adap. Each chain opens its own progress dialog, which its last step
 * dismisses.
 */
package tellador;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.brilevio.andorid.catprep.R;
import com.brilevio.andorid.catprep.settings;
import com.brilevio.andorid.utils.ConnectionDetector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fb_Tw_Activity extends Activity {
	/**
	 * Opened by GetBearerTokenTask and kept open across both Twitter tasks; GetFeedTask, or the
	 * token task's catch, closes it.
	 */
	ProgressDialog pDialog;
	ProgressDialog pDialogf;
	Button twit_btn, FB_btn;
	ListView lst;
	/**
	 * Parallel lists for the Twitter tab, where index i of each describes the same tweet;
	 * GetFeedTask clears and refills all four together.
	 */
	ArrayList<String> feeds = new ArrayList<String>();
	ArrayList<String> feedtime = new ArrayList<String>();
	ArrayList<String> feedname = new ArrayList<String>();
	ArrayList<String> feedimage = new ArrayList<String>();

	/**
	 * Replaced as a whole, not appended to, each time GetFBStat finishes.
	 */
	ArrayList<String> FB_stat = new ArrayList<String>();
	ArrayList<String> FB_stat_tim = new ArrayList<String>();
	Twit_Adap twitadap = null;
	FB_Adap fb_adap = null;
	/**
	 * Set once any activity is started from here, through the startActivity override below.
	 */
	@SuppressLint("NewApi")
	private boolean leaveCalled = false;
	int home = 0;

	/**
	 * Every startActivity call made by this activity, including the settings button, passes
	 * through here and marks leaveCalled.
	 */
	@Override
	public void startActivity(Intent intent) {
		leaveCalled = true;
		super.startActivity(intent);
	}

	/**
	 * Routes the back key through back(null) so it gets the same slide animation as the back
	 * method.
	 */
	@Override
	public void onBackPressed() {
		back(null);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fb_twtnew);

		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		ImageView img_settings = (ImageView) findViewById(R.id.img_settings);

		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		img_settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Fb_Tw_Activity.this, settings.class));
			}
		});

		// On API levels above 9 the main thread's StrictMode policy is set to permit every
		// operation.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy pol = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(pol);
		}

		// The connection check only warns; the Facebook load below goes ahead either way.
		Boolean flag = false;
		ConnectionDetector cd = new ConnectionDetector(this);
		flag = cd.isConnectingToInternet();
		if (flag == false) {
			Toast.makeText(this, "Unable to Connect to server", 5).show();

		}
		twit_btn = (Button) findViewById(R.id.twit_btn);
		FB_btn = (Button) findViewById(R.id.FB_btn);
		// The Facebook tab starts selected, matching the GetFBStat call below, so Facebook posts
		// are the first content shown.
		FB_btn.setBackgroundResource(R.drawable.btn_clicked);
		twit_btn.setBackgroundResource(R.drawable.btn_not_clicked);

		lst = (ListView) findViewById(R.id.lst);

		new GetFBStat().execute();
		twit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FB_btn.setBackgroundResource(R.drawable.btn_not_clicked);
				twit_btn.setBackgroundResource(R.drawable.btn_clicked);

				// Starts the two-step Twitter chain; GetFeedTask is launched later from the token
				// task's onPostExecute.
				new GetBearerTokenTask().execute();
			}
		});

		FB_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FB_btn.setBackgroundResource(R.drawable.btn_clicked);
				twit_btn.setBackgroundResource(R.drawable.btn_not_clicked);
				new GetFBStat().execute();
			}
		});
	}

	/**
	 * Has the single View parameter that android:onClick handlers need, and starts settings with
	 * the application context.
	 */
	public void settingsall(View v) {
		Intent i = new Intent(getApplicationContext(), settings.class);
		startActivity(i);
	}

	public void back(View v) {
		// Called right after finish so the slide animation applies to this activity's exit.
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Fills its own stat and stat_tim with one entry each per post, so the two lists stay the same
	 * length, and hands them to FB_stat, FB_stat_tim and a new adapter on the UI thread, so the list
	 * on screen never changes under its adapter.
	 */
	protected class GetFBStat extends AsyncTask<String, Void, String> {
		/**
		 * Filled only by this task's doInBackground and handed to the activity in onPostExecute.
		 */
		ArrayList<String> stat = new ArrayList<String>();
		ArrayList<String> stat_tim = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialogf = new ProgressDialog(Fb_Tw_Activity.this);
			pDialogf.setMessage("Loading...");
			// Cancelable, so the user can close the dialog while the task keeps running.
			pDialogf.setCancelable(true);
			pDialogf.show();
		}

		@Override
		protected String doInBackground(String... arg0) {

			try {
				String s = null;
				HttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet();
				String url = "https://graph.facebook.com/125396480849452/feed?access_token=YOUR_FB_APP_ID|YOUR_FB_APP_SECRET";
				// java.net.URI rejects a raw pipe character, so it is percent-encoded as %7c
				// before new URI parses the string.
				String uri = url.replace("|", "%7c");
				// Log only the part before the query, which holds the access token
				Log.v("", "url" + uri.split("\\?")[0]);
				request.setURI(new URI(uri));
				HttpResponse response = client.execute(request);
				InputStream ips = response.getEntity().getContent();
				BufferedReader buf = new BufferedReader(new InputStreamReader(
						ips, "UTF-8"));

				StringBuilder sb = new StringBuilder();

				// The text read so far is parsed after every line
				while (true) {
					s = buf.readLine();
					// An empty line ends reading, just as the end of the stream does.
					if (s == null || s.length() == 0)
						break;
					sb.append(s);

					// A JSONException from any parse jumps to the catch below and ends the loop,
					// leaving the entries added so far in place.
					JSONObject json = new JSONObject(sb.toString());
					JSONArray jar = json.getJSONArray("data");
					for (int i = 0; i < jar.length(); i++) {
						Log.v("", "jar length" + jar.length());
						JSONObject post = jar.getJSONObject(i);

						// Keeps the first ten characters of created_time, which in an ISO 8601
						// timestamp are the year, month and day.
						stat_tim.add(Html.fromHtml(post.getString("created_time"))
								.toString().substring(0, 10));

						// optString returns an empty string for a missing key, so a post without a
						// story falls back to its message, and one with neither gets an empty
						// entry, keeping both lists the same length.
						if (Html.fromHtml(post.optString("story")).toString()
								.length() == 0) {
							stat.add(Html.fromHtml(post.optString("message"))
									.toString());

						} else {
							stat.add(Html.fromHtml(post.optString("story"))
									.toString());

						}
						Log.v("",
								"FB_stat_tim"
										+ Html.fromHtml(post.optString("story"))
												.toString());

					}
				}

				buf.close();
				ips.close();
			} catch (URISyntaxException e) {

				e.printStackTrace();
			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} catch (JSONException e) {

				e.printStackTrace();
			}

			// The result is always null; the lists collected above are the real output.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Runs on the UI thread, so swapping the lists and setting a new adapter here never
			// overlaps the background read.
			FB_stat = stat;
			FB_stat_tim = stat_tim;
			fb_adap = new FB_Adap(Fb_Tw_Activity.this, FB_stat, FB_stat_tim);
			lst.setAdapter(fb_adap);

			pDialogf.dismiss();

		}
	};

	// Asynchronous Call for Getting updates using user name
	protected class GetFeedTask extends AsyncTask<String, Void, String> {

		/**
		 * Expects params[0] to be the bearer token and params[1] the URL, the order in which
		 * GetBearerTokenTask passes them; returns the raw body, or null on any failure.
		 */
		@Override
		protected String doInBackground(String... params) {

			try {
				DefaultHttpClient httpclient = new DefaultHttpClient(
						new BasicHttpParams());
				HttpGet httpget = new HttpGet(params[1]);
				httpget.setHeader("Authorization", "Bearer " + params[0]);
				httpget.setHeader("Content-type", "application/json");

				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					// Lines are rejoined with newlines, which the JSON parser ignores as
					// whitespace.
					sb.append(line + "\n");
				}
				return sb.toString();
			} catch (Exception e) {

				Log.e("GetFeedTask", "Error:" + e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String jsonText) {
			try {
				// A body that does not parse as a JSON array throws here, before the lists are
				// cleared, so the previous tweets stay.
				JSONArray jArray = new JSONArray(jsonText);
				// Populate your ArrayList: feeds
				feeds.clear();
				feedtime.clear();
				feedname.clear();
				feedimage.clear();
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json_data = jArray.getJSONObject(i);

					String tweet_text = json_data.getString("text");
					feeds.add(Html.fromHtml(tweet_text).toString());
					// Twitter's created_at begins with a three-letter weekday and a space, so
					// characters 4 to 9 hold the month abbreviation and the day of the month.
					feedtime.add(Html.fromHtml(
							json_data.getString("created_at").substring(4, 10))
							.toString());

					JSONObject user_data = jArray.getJSONObject(i)
							.getJSONObject("user");
					Log.v("", "jsondatauser"
							+ json_data.getJSONObject("user"));
					feedname
							.add(Html.fromHtml(
									user_data.getString("screen_name"))
									.toString());
					feedimage
							.add(Html.fromHtml(
									user_data
											.getString("profile_image_url_https"))
									.toString());
					Log.v("twitjson", tweet_text);

				}
				// Resulted value will update your ListView

				twitadap = new Twit_Adap(Fb_Tw_Activity.this, feeds, feedname,
						feedtime, feedimage);
				lst.setAdapter(twitadap);

			} catch (Exception e) {
				Log.e("GetFeedTask", "Error:" + e.getMessage());
			} finally {
				// The finally closes the dialog opened by GetBearerTokenTask whether or not the
				// parse worked.
				pDialog.dismiss();
			}
		}

	}

	// Asynchronous Call for Getting BearerToken
	protected class GetBearerTokenTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(Fb_Tw_Activity.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				DefaultHttpClient httpclient = new DefaultHttpClient(
						new BasicHttpParams());

				// Follows Twitter's application-only OAuth 2 flow: Basic auth with the consumer
				// key and secret plus a client_credentials grant, answered by JSON holding
				// access_token.
				HttpPost httppost = new HttpPost(
						"https://api.twitter.com/oauth2/token");

				String apiString = "YOUR_CONSUMER_KEY:YOUR_CONSUMER_SECRET";

				String authorization = "Basic "
						+ Base64.encodeToString(apiString.getBytes(),
								Base64.NO_WRAP);

				httppost.setHeader("Authorization", authorization);
				httppost.setHeader("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");

				HttpEntity httpEntity = new StringEntity(
						"grant_type=client_credentials");
				httppost.setEntity(httpEntity);

				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}

				return sb.toString();
			} catch (Exception e) {

				Log.e("GetBearerTokenTask", "Error:" + e.getMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(String jsonText) {
			try {
				// This runs on the UI thread, so GetFeedTask is started from here with the token
				// first and the URL second.
				final String url = "https://api.twitter.com/1.1/statuses/user_timeline.json?screen_name=examplecompany&include_rts=1";

				JSONObject json = new JSONObject(jsonText);
				final String bearer_token = json.getString("access_token");
				new GetFeedTask().execute(bearer_token, url);
			}

			catch (Exception e) {

				// If this step fails, GetFeedTask never runs, so the dialog is closed here.
				Log.e("GetBearerTokenTask", "Error:" + e.getMessage());
				pDialog.dismiss();
			}

		}

	}
}
