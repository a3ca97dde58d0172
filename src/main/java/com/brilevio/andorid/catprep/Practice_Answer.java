/*
 * Shows the answers from a practice test in a list, reports the accuracy, and submits the answers
 * to the server. builtJson walks the shared answer list once, building one JSON item per answer,
 * summing marks into Cmark and counting answers marked "crct" into crct. onCreate formats accuracy
 * from crct right after that call, so the call must come first. Tapping a row loads the question
 * and solution images, stored under the folder named Practice_Inner.ex_paper_set_id, into a
 * dialog.
 */
package com.brilevio.andorid.catprep;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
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
import com.brilevio.andorid.utils.inapp.Utils;
import com.brilevio.andorid.utils.CustomTextView;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import pojo.Answer_Practice_Var;

public class Practice_Answer extends Activity {
	ArrayList<Answer_Practice_Var> answer_practice_vars = new ArrayList<Answer_Practice_Var>();
	ListView lst_result;
	Practice_Answer_Adapter practice_answer_adapter;
	CustomTextView txt_accuracy;
	/**
	 * Cmark is the sum of all marks and crct the number of correct answers; only builtJson adds to
	 * them.
	 */
	Double Cmark = 0.0, crct = 0.0;
	Dialog dialog;
	ImageView img_ans, img_qs;

	Tracker t;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_practice__answer);
		t = ((AnalyticsTracker) getApplication())
				.getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);
		t.setScreenName("PracticeAnswer");
		t.send(new HitBuilders.AppViewBuilder().build());

		if (Constants.uid == "0") {
			Constants.Read(Practice_Answer.this);
		}

		lst_result = (ListView) findViewById(R.id.lst_result);
		// Plain assignment, so this activity and Practice_Test share one list object.
		answer_practice_vars = Practice_Test.answer_practice_vars;
		practice_answer_adapter = new Practice_Answer_Adapter(
				Practice_Answer.this, answer_practice_vars);
		txt_accuracy = (CustomTextView) findViewById(R.id.txt_accuracy);

		// Built once and reused; each row click replaces both images.
		dialog = new Dialog(Practice_Answer.this);
		dialog.setContentView(R.layout.dlg_q_ans);
		dialog.setTitle("Question And Solutions");
		img_ans = (ImageView) dialog.findViewById(R.id.img_ans);
		img_qs = (ImageView) dialog.findViewById(R.id.img_qs);

		Log.v("Practice_Answer", "size" + answer_practice_vars.size());
		lst_result.setAdapter(practice_answer_adapter);
		// permitAll lifts StrictMode's checks on the main thread, where builtJson runs; its
		// submit goes to the network on a thread of its own.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		for (int i = 0; i < answer_practice_vars.size(); i++) {
			Log.v("Practice_Answer",
					"duration" + answer_practice_vars.get(i).getDuration());
		}
		builtJson();
		try {
			DecimalFormat mDecimalFormat = new DecimalFormat("####0.00");
			// Accuracy is correct over total times 100: 7 correct of 20 gives 35.00. With no
			// answers, 0.0/0 is NaN rather than an exception.
			String accuracy_val = mDecimalFormat.format(((crct / answer_practice_vars
					.size()) * 100));
			txt_accuracy.append("   " + accuracy_val + " %");
		} catch (Exception e) {
		}
		Log.v("Practice_Answer", "correct marks" + crct);

		lst_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				t.send(new HitBuilders.EventBuilder()
						.setCategory("PracticeAnswer").setAction("ItemClick")
						.setLabel("AnswerView").build());
				try {
					// Reads the question image from the app files directory at
					// <ex_paper_set_id>/<quest_name>.
					FileInputStream in = new FileInputStream(new File(
									getFilesDir().getAbsolutePath()
											+ File.separator
											+ Practice_Inner.ex_paper_set_id
											+ File.separator
											+ answer_practice_vars
													.get(position)
													.getQuest_name()));
					// decodeStream returns null for data it cannot decode, which leaves the view
					// empty.
					Bitmap bmp = BitmapFactory.decodeStream(in);
					in.close();
					img_qs.setImageBitmap(bmp);
					// The dialog is shown before the solution loads, so if that file fails, only
					// the question appears and the error is printed.
					dialog.show();
					Log.v("Practice_Answer", "CLICKED IN LISTVIEW");
					in = new FileInputStream(
							new File(getFilesDir().getAbsolutePath()
									+ File.separator
									+ Practice_Inner.ex_paper_set_id
									+ File.separator
									+ answer_practice_vars.get(position)
											.getAns_name()));
					bmp = BitmapFactory.decodeStream(in);
					in.close();
					img_ans.setImageBitmap(bmp);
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
				back();
				finish();
			}
		});

		img_settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				t.send(new HitBuilders.EventBuilder()
						.setCategory("PracticeAnswer").setAction("Click")
						.setLabel("Settings").build());
				startActivity(new Intent(Practice_Answer.this,
						com.brilevio.andorid.catprep.settings.class));
			}
		});
	}

	// json builder for result
	public void builtJson() {
		JSONArray itemArray = new JSONArray();

		for (int i = 0; i < answer_practice_vars.size(); i++) // one entry per
																// answer
		{
			JSONObject item = new JSONObject();

			// Set Each Property one by one to the item JSON Object
			try {
				// Duration must parse as minutes:seconds; it is re-emitted with "00:" in front, so
				// "03:07" is sent as "00:03:07".
				SimpleDateFormat df = new SimpleDateFormat("mm:ss");
				Date date = df.parse(answer_practice_vars.get(i).getDuration());
				Log.v("Practice_Answer",
						"Time"
								+ new SimpleDateFormat("mm:ss").format(date));
				item.put("ID", answer_practice_vars.get(i).getId());
				item.put("Time",
						"00:" + new SimpleDateFormat("mm:ss").format(date));
				item.put("Ans", answer_practice_vars.get(i).getAns());
				item.put("CorrectAnswer", answer_practice_vars.get(i).getRight_ans());
				item.put("Mark", answer_practice_vars.get(i).getMark());
				// Mark must parse as a number; if it throws, this answer is left out of itemArray
				// and its correctness is not counted, although any earlier answers keep their
				// marks.
				Cmark = Cmark + Double.parseDouble((answer_practice_vars.get(i).getMark()));
				if (answer_practice_vars.get(i).getCrct_ans().equals("crct")) {
					crct++;
				}
				itemArray.put(item);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		JSONObject resultObj = new JSONObject();
		JSONObject paperSetObj = new JSONObject();
		try {
			// TotalMark goes as the double's string form, for example "12.5".
			paperSetObj.put("ItemCollection", itemArray);
			paperSetObj.put("TotalMark", Double.toString(Cmark));
			paperSetObj.put("PaperSetid", Practice_Inner.ex_paper_set_id);
			paperSetObj.put("UserID", Constants.uid);

			resultObj.put("PaperSet", paperSetObj);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Final Output
		String res_dat_json = resultObj.toString();
		Log.v("Practice_Answer", res_dat_json);

		System.out.print(resultObj.toString());
		Log.v("", "jordan" + resultObj.toString());
		ConnectionDetector cd = new ConnectionDetector(Practice_Answer.this);
		Boolean isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent)

		{
			try {
				// The whole result JSON is placed in the Text query parameter unencoded, followed
				// by the session id.
				final String Resultjson = Constants.url + "OngoingTest.svc/FreeExam?Text="
						+ resultObj.toString() + "&SessionId=" + Constants.sid;

				Log.v("Practice_Answer", "Resultjson" + Constants.url + "OngoingTest.svc/FreeExam?Text="
						+ resultObj.toString());
				// Sends the request on a separate thread and ignores the reply.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Utils.getJSONString(Resultjson);
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onBackPressed() {
		// The back key returns to Practice, whereas the back icon goes to MainActivity.
		startActivity(new Intent(Practice_Answer.this, Practice.class));
		super.onBackPressed();
	}

	public void back() {
		Intent back = new Intent(this, MainActivity.class);
		startActivity(back);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onStart() {
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}
}
