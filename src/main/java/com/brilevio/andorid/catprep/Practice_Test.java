/*
 * Runs a timed practice test. It loads an answer-key JSON for the paper set named in
 * Practice_Inner, shows one question image at a time with option buttons A to F, grades each tap
 * against the key and, after the last question, offers to submit. Parallel lists filled by
 * read_json are all read at the current position count, and the map time keeps each question's
 * elapsed "mm:ss" under its image name. A Timer posts a Runnable to the main thread each second to
 * advance i, j and k and write them to txt_timer; changing question saves that text into time and
 * reloads the counters from the target's saved value. Submitting turns the lists into
 * Answer_Practice_Var entries in the static answer_practice_vars and opens Practice_Answer.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.analytics.AnalyticsTracker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brilevio.andorid.utils.Constants;
import com.brilevio.andorid.utils.CustomTextView;
import com.brilevio.andorid.utils.Signature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import pojo.Answer_Practice_Var;

public class Practice_Test extends Activity implements View.OnClickListener{
	/**
	 * Parallel lists, one entry per question in the order of the JSON array, filled by read_json
	 * and read at index count; NoofOptions holds the option count as text, and a MutipleAnswer of
	 * "N" marks a single-answer question.
	 */
	ArrayList<String> NoofOptions = new ArrayList<>();
	ArrayList<String> MutipleAnswer = new ArrayList<>();
	ArrayList<String>PaperSetId = new ArrayList<>();
	ArrayList<String> QuestionId = new ArrayList<>();
	ArrayList<String> RightAnswer = new ArrayList<>();
	ArrayList<String> QuestionImageName = new ArrayList<>();
	ArrayList<String> SolutionImageName = new ArrayList<>();
	ArrayList<String> PassageImageName = new ArrayList<>();
	ArrayList<String> GraphImageName = new ArrayList<>();
	ArrayList<String> Mark = new ArrayList<>();
	ArrayList<String> timer = new ArrayList<>();
	/**
	 * Rebuilt by a Submit handler just before Practice_Answer is started; the starting intent
	 * carries no extras, so the results travel only through this static list.
	 */
	public static ArrayList<Answer_Practice_Var> answer_practice_vars = new ArrayList<>();

	Button btn_a,btn_b,btn_c,btn_d,btn_e,btn_f,btn_passage;
	ImageView img_question,img_next_arrow,img_prev_arrow,img_sketch;
	DisplayMetrics displayMetrics = new DisplayMetrics();
	CustomTextView txt_timer;
	/** Ticks txt_timer once a second until this screen is destroyed. */
	Timer tick_timer;
	/**
	 * count is the index of the shown question and reaches PaperSetId.size() after the last
	 * answer; k is the total seconds on the shown question, j the minutes and i the seconds shown,
	 * and i may exceed 59 until the next tick normalises it.
	 */
	int count=0,i=0, j=0, k = 0;
	File json_file;
	Tracker t;
	/**
	 * Letters picked so far for the current question; reset whenever the question changes.
	 */
	String ans="";
	/**
	 * Per question, crct_ans is "0" until answered, then "crct" or "wrng"; app_ans is "" until
	 * answered, then the letter or a pair such as "B,D".
	 */
	ArrayList<String> crct_ans = new ArrayList<>();
	ArrayList<String> app_ans = new ArrayList<>();
	Signature signature;
	/**
	 * Question image name to time spent: "0" until the question is left, then the timer text
	 * "mm:ss" at that moment.
	 */
	HashMap<String,String> time= new HashMap<>();
	/**
	 * Set to the first question's PassageImageName whenever btn_passage is tapped.
	 */
	public static String pdf_name;
	CustomTextView txt_header;
	/**
	 * Taps so far on a multiple-answer question, 0 or 1.
	 */
	int ans_count=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_practice__test);
		// Screen size, used to give the question image a minimum width of the screen width less 20
		// pixels.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Obtain the shared Tracker instance.
		AnalyticsTracker application = (AnalyticsTracker) getApplication();
		t = application.getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);
		t.setScreenName("PracticeTest");
		t.send(new HitBuilders.AppViewBuilder().build());

		img_question = (ImageView) findViewById(R.id.img_quest);
		img_next_arrow = (ImageView) findViewById(R.id.img_next_arrow);
		img_prev_arrow = (ImageView) findViewById(R.id.img_back_arrow);
		btn_a = (Button) findViewById(R.id.btn_a);
		btn_b = (Button) findViewById(R.id.btn_b);
		btn_c = (Button) findViewById(R.id.btn_c);
		btn_d = (Button) findViewById(R.id.btn_d);
		btn_e = (Button) findViewById(R.id.btn_e);
		btn_f = (Button) findViewById(R.id.btn_f);
		btn_passage = (Button) findViewById(R.id.btn_passage);
		txt_timer = (CustomTextView) findViewById(R.id.txt_timer);
		signature = (Signature) findViewById(R.id.drawview);
		img_sketch = (ImageView) findViewById(R.id.img_sketch);
		txt_header = (CustomTextView) findViewById(R.id.header);

		// Optional header title passed by the starting screen under the key "papernam".
		if (getIntent().hasExtra("papernam")) {
			txt_header.setText(getIntent().getExtras().getString("papernam"));
		}

		// The passage button appears only when Practice's practice name is "Reading"; otherwise
		// INVISIBLE keeps its layout space without showing it.
		if (Practice.prac_name.equalsIgnoreCase("Reading")) {
			btn_passage.setVisibility(View.VISIBLE);
			btn_passage.getBackground().setAlpha(80);
		} else {
			btn_passage.setVisibility(View.INVISIBLE);
		}

		// The key lives at <files dir>/<paper set id>/<paper set id>.json; when it is absent every
		// list stays empty, the get calls below throw into the catch, and no question is shown.
		json_file = new File(getFilesDir().getAbsolutePath()+File.separator+Practice_Inner.ex_paper_set_id+File.separator+Practice_Inner.ex_paper_set_id+".json");
		if (json_file.exists()) {
			read_json();
		}
		try
		{
			// Buttons A to C always show; a NoofOptions value of "3" to "6" decides D to F, and
			// any other value leaves them as they were. The arrows and update_question repeat this
			// block.
			if (NoofOptions.get(count).equalsIgnoreCase("3")) {
				btn_d.setVisibility(View.GONE);
				btn_e.setVisibility(View.GONE);
				btn_f.setVisibility(View.GONE);
			}
			else if (NoofOptions.get(count).equalsIgnoreCase("4")) {
				btn_d.setVisibility(View.VISIBLE);
				btn_e.setVisibility(View.GONE);
				btn_f.setVisibility(View.GONE);
			}
			else if (NoofOptions.get(count).equalsIgnoreCase("5")) {
				btn_d.setVisibility(View.VISIBLE);
				btn_e.setVisibility(View.VISIBLE);
				btn_f.setVisibility(View.GONE);
			}
			else if (NoofOptions.get(count).equalsIgnoreCase("6")) {
				btn_d.setVisibility(View.VISIBLE);
				btn_e.setVisibility(View.VISIBLE);
				btn_f.setVisibility(View.VISIBLE);
			}

			// Question images sit beside the JSON in the paper set's folder.
			InputStream inputStream_bitmap = new FileInputStream(new File(getFilesDir().getAbsolutePath()+File.separator+Practice_Inner.ex_paper_set_id+File.separator+QuestionImageName.get(count)));
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream_bitmap);
			img_question.setImageBitmap(bitmap);
			// Minimum height is one and a half times the bitmap height, so a 200 px image reserves
			// 300 px.
			img_question.setMinimumHeight((int) (bitmap.getHeight() * 1.5));
			img_question.setMinimumWidth(displayMetrics.widthPixels - 20);

		}catch (Exception e){
			e.printStackTrace();
		}


		img_sketch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				t.send(new HitBuilders.EventBuilder().setCategory("PracticeTest").setAction("Click").setLabel("Sketch").build());
				// Lowers the drawing surface's background alpha to 50 of 255 so the question shows
				// through; each tap toggles it, and bringToFront keeps it above the image.
				signature.getBackground().setAlpha(50);
				if (signature.getVisibility()==View.VISIBLE){
					signature.setVisibility(View.GONE);
				}
				else {
					signature.setVisibility(View.VISIBLE);
					signature.bringToFront();
				}
			}
		});
		img_prev_arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// At the first question nothing is saved or moved; the options and image are
					// just redrawn.
					if (count > 0) {
						ans = "";
						ans_count = 0;
						// Past the last question there is no question to save the time under.
						if (count < QuestionImageName.size()) {
							time.put(QuestionImageName.get(count), txt_timer.getText().toString());
						}
						count--;

						// Restores the earlier question's clock: saved "01:05" gives k = 65, i =
						// 65 and j = 1, and the next tick, seeing i above 59, shows 01:05.
						k = seconds(time.get(QuestionImageName.get(count)));
						i = k;
						j = k / 60;
					}
					if (NoofOptions.get(count).equalsIgnoreCase("3")) {
						btn_d.setVisibility(View.GONE);
						btn_e.setVisibility(View.GONE);
						btn_f.setVisibility(View.GONE);
					} else if (NoofOptions.get(count).equalsIgnoreCase("4")) {
						btn_d.setVisibility(View.VISIBLE);
						btn_e.setVisibility(View.GONE);
						btn_f.setVisibility(View.GONE);
					} else if (NoofOptions.get(count).equalsIgnoreCase("5")) {
						btn_d.setVisibility(View.VISIBLE);
						btn_e.setVisibility(View.VISIBLE);
						btn_f.setVisibility(View.GONE);
					} else if (NoofOptions.get(count).equalsIgnoreCase("6")) {
						btn_d.setVisibility(View.VISIBLE);
						btn_e.setVisibility(View.VISIBLE);
						btn_f.setVisibility(View.VISIBLE);
					}

					InputStream inputStream_bitmap = new FileInputStream(new File(getFilesDir().getAbsolutePath() + File.separator + Practice_Inner.ex_paper_set_id + File.separator + QuestionImageName.get(count)));
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream_bitmap);
					img_question.setImageBitmap(bitmap);
					img_question.setMinimumHeight((int) (bitmap.getHeight() * 1.5));
					img_question.setMinimumWidth(displayMetrics.widthPixels - 20);
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		});
		img_next_arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Moves on while count is inside the list; the time saved here is what the
					// arrows bring back when the user returns to this question.
					if (count<PaperSetId.size()) {
						ans = "";
						ans_count = 0;
						time.put(QuestionImageName.get(count), txt_timer.getText().toString());

						count++;
						// A question not yet visited still holds "0" and so starts from zero
						// seconds.
						k = seconds(time.get(QuestionImageName.get(count)));
						i = k;
						j = k/60;

					}
					if (NoofOptions.get(count).equalsIgnoreCase("3")) {
						btn_d.setVisibility(View.GONE);
						btn_e.setVisibility(View.GONE);
						btn_f.setVisibility(View.GONE);
					} else if (NoofOptions.get(count).equalsIgnoreCase("4")) {
						btn_d.setVisibility(View.VISIBLE);
						btn_e.setVisibility(View.GONE);
						btn_f.setVisibility(View.GONE);
					} else if (NoofOptions.get(count).equalsIgnoreCase("5")) {
						btn_d.setVisibility(View.VISIBLE);
						btn_e.setVisibility(View.VISIBLE);
						btn_f.setVisibility(View.GONE);
					} else if (NoofOptions.get(count).equalsIgnoreCase("6")) {
						btn_d.setVisibility(View.VISIBLE);
						btn_e.setVisibility(View.VISIBLE);
						btn_f.setVisibility(View.VISIBLE);
					}

					InputStream inputStream_bitmap = new FileInputStream(new File(getFilesDir().getAbsolutePath() + File.separator + Practice_Inner.ex_paper_set_id + File.separator + QuestionImageName.get(count)));
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream_bitmap);
					img_question.setImageBitmap(bitmap);
					img_question.setMinimumHeight((int) (bitmap.getHeight() * 1.5));
					img_question.setMinimumWidth(displayMetrics.widthPixels - 20);
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		});
		btn_a.setOnClickListener(this);
		btn_b.setOnClickListener(this);
		btn_c.setOnClickListener(this);
		btn_d.setOnClickListener(this);
		btn_e.setOnClickListener(this);
		btn_f.setOnClickListener(this);

		btn_passage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					t.send(new HitBuilders.EventBuilder().setCategory("PracticeTest").setAction("Click").setLabel("Passage").build());
					// Uses the first question's passage for the whole paper, so every question in
					// the set opens the same file.
					pdf_name=PassageImageName.get(0);
					// Existence is checked on the copy in the paper set folder; the viewer gets
					// only the file name under the "pdf" extra, along with a title.
					final File fil = new File(getFilesDir().getAbsolutePath()+File.separator+"/"+ Practice_Inner.ex_paper_set_id +
							File.separator+PassageImageName.get(0));
					if (fil.exists()) {

						final File file = new File("content://assets/a.pdf");
						Uri uri = Uri.fromFile(file);
						Intent intent = new Intent(Practice_Test.this, MuPDFActivity_Passage.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "application/pdf");
						intent.putExtra("Title", "Reading Comprehension");
						intent.putExtra("pdf",PassageImageName.get(0));
						pdf_name = PassageImageName.get(0);
						startActivity(intent);
					}

				} catch (Exception e) {
					// Failures here go to Constants.update_log with the user id, class name and
					// this handler's name instead of only being printed.
					Constants.update_log(Practice_Test.this,Constants.uid,getClass().getName(),"btn_passage.setonclick",e);
				}
			}
		});

		// Timer runs its tasks on its own thread, so each tick is posted through a Handler created
		// on the main thread, where txt_timer may be changed.
		tick_timer = new Timer();
		final Handler handler = new Handler();
		final Runnable getData = new Runnable() {
			@Override
			public void run() {

				// Skips zero so a fresh clock never shows "00:00"; the first tick shows "00:01".
				if (i==0) {
					i++;
				}

				String ii = String.valueOf(i);
				String jj = String.valueOf(j);


				if (ii.length()==1){
					ii="0"+ii;
				}
				if (jj.length()==1){
					jj = "0"+jj;
				}

				txt_timer.setText(jj + ":" + ii );
				// Rollover from a fresh start: the 60th tick finds i = 60 and k = 59, so j = 59 /
				// 60 = 0, raised to 1, and i = 0, replacing the "00:60" just set with "01:00".
				if (i>59){
					j= k/60;
					i=i%60;
					if (j == 0 ) {
						j++;
					}

					ii = String.valueOf(i);
					jj= String.valueOf(j);


					if (ii.length()==1){
						ii="0"+ii;
					}
					if (jj.length()==1){
						jj="0"+jj;
					}
					txt_timer.setText(jj+":"+ii);
				}
				i++;
				k++;



			}
		};
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.post(getData);
			}
		};
		// First tick at once, then every 1000 ms until onDestroy cancels the timer.
		tick_timer.schedule(task, 0, 1000);

		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		ImageView img_settings = (ImageView) findViewById(R.id.img_settings);

		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back();
				startActivity(new Intent(Practice_Test.this,MainActivity.class));
			}
		});
		img_settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				t.send(new HitBuilders.EventBuilder().setCategory("PracticeTest").setAction("Click").setLabel("Settings").build());
				startActivity(new Intent(Practice_Test.this,settings.class));
			}
		});
	}

	/**
	 * Reads the whole key file one byte at a time into memory, decodes it with the default charset
	 * and appends one entry per element of the GREAnswerKey array to every list; only timer is
	 * cleared first, and onCreate calls this once.
	 */
	public void read_json(){
		// Clears the per-question list field named timer, not the Timer tick_timer.
		timer.clear();
		InputStream inputStream = null;

		// If the file cannot be opened the stream stays null, the read below throws inside its own
		// try, and the empty buffer then fails to parse, so the lists stay empty.
		try {
			inputStream = new FileInputStream(json_file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		int ctr;
		try {
			ctr = inputStream.read();
			while (ctr != -1) {
				bOut.write(ctr);
				ctr = inputStream.read();
			}
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Each element must carry all ten string fields; a missing one makes getString throw
			// and ends the loop part way through that element.
			JSONArray jArray = new JSONObject(bOut.toString()).getJSONArray("GREAnswerKey");
			for (int i = 0; i < jArray.length(); i++)
			{
				NoofOptions.add(jArray.getJSONObject(i).getString("NoofOptions"));
				MutipleAnswer.add(jArray.getJSONObject(i).getString("MutipleAnswer"));
				PaperSetId.add(jArray.getJSONObject(i).getString("PaperSetId"));
				QuestionId.add(jArray.getJSONObject(i).getString("QuestionId"));
				RightAnswer.add(jArray.getJSONObject(i).getString("RightAnswer"));
				QuestionImageName.add(jArray.getJSONObject(i).getString("QuestionImageName"));
				SolutionImageName.add(jArray.getJSONObject(i).getString("SolutionImageName"));
				PassageImageName.add(jArray.getJSONObject(i).getString("PassageImageName"));
				GraphImageName.add(jArray.getJSONObject(i).getString("GraphImageName"));
				Mark.add(jArray.getJSONObject(i).getString("Mark"));
				// Each question starts unanswered, as "0" and "", with zero time keyed by its
				// image name.
				timer.add(i,"0");
				crct_ans.add(i,"0");
				app_ans.add(i, "");
				time.put(jArray.getJSONObject(i).getString("QuestionImageName"), "0");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** The seconds of a time entry: the timer text "mm:ss" saved on leaving a question, or "0". */
	int seconds(String t) {
		// For example "02:07" splits into two parts and gives 127, while "0" has one part and is
		// parsed whole.
		String[] p = t.split(":");
		return p.length == 2 ? Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]) : Integer.parseInt(t);
	}

	/**
	 * Advances after an answer exactly like the next arrow: saves the current timer text, moves
	 * count on, then loads the new question's clock, options and image. After the last question
	 * count equals PaperSetId.size(), the lookups that follow throw into the catch, the last image
	 * stays, and onClick sees the end.
	 */
	public void update_question(){
		try
		{
			if (count<PaperSetId.size())
			{
				time.put(QuestionImageName.get(count), txt_timer.getText().toString());
				count++;
				k = seconds(time.get(QuestionImageName.get(count)));
				i = k;
				j = k/60;

			}
			if (NoofOptions.get(count).equalsIgnoreCase("3")) {
				btn_d.setVisibility(View.GONE);
				btn_e.setVisibility(View.GONE);
				btn_f.setVisibility(View.GONE);
			}
			else if (NoofOptions.get(count).equalsIgnoreCase("4")) {
				btn_d.setVisibility(View.VISIBLE);
				btn_e.setVisibility(View.GONE);
				btn_f.setVisibility(View.GONE);
			}
			else if (NoofOptions.get(count).equalsIgnoreCase("5")) {
				btn_d.setVisibility(View.VISIBLE);
				btn_e.setVisibility(View.VISIBLE);
				btn_f.setVisibility(View.GONE);
			}
			else if (NoofOptions.get(count).equalsIgnoreCase("6")) {
				btn_d.setVisibility(View.VISIBLE);
				btn_e.setVisibility(View.VISIBLE);
				btn_f.setVisibility(View.VISIBLE);
			}

			InputStream inputStream_bitmap = new FileInputStream(new File(getFilesDir().getAbsolutePath()+File.separator+Practice_Inner.ex_paper_set_id+File.separator+QuestionImageName.get(count)));
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream_bitmap);
			img_question.setImageBitmap(bitmap);
			img_question.setMinimumHeight((int) (bitmap.getHeight() * 1.5));
			img_question.setMinimumWidth(displayMetrics.widthPixels -20);
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		try {
			// Only the six option buttons are handled here; every other view has its own listener.
			if (view == btn_e || view == btn_f || view == btn_d || view == btn_c || view == btn_b || view == btn_a){
				// Tapping an option once the test has ended reopens the completion dialog.
				if (count>=PaperSetId.size()){
					final AlertDialog alertDialog = new AlertDialog.Builder(Practice_Test.this).create();
					alertDialog.setTitle("Test Completed");
					alertDialog.setMessage("Submit to review your answers");
					alertDialog.setCancelable(false);


					// Writes every chosen and graded answer to the verbose log before the dialog
					// shows.
					for (int ii=0;ii<app_ans.size();ii++){
						Log.v("Practice_Test","app_ans"+app_ans.get(ii));
						Log.v("Practice_Test","crct_ans"+crct_ans.get(ii));
					}

					// Cancel only closes the dialog; count stays at the end, so the next option
					// tap opens it again.
					alertDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							alertDialog.dismiss();
						}
					});
					alertDialog.setButton2("Submit", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							t.send(new HitBuilders.EventBuilder().setCategory("PracticeTest").setAction("Click").setLabel("TestSubmit").build());
							// Cleared first so a repeated submit does not add the results twice.
							answer_practice_vars.clear();
							// Runs time.size() times, which equals the question count only while
							// image names are distinct, since time is keyed by them.
							for (int _i = 0; _i < time.size(); _i++) {
								Answer_Practice_Var answer_practice_var = new Answer_Practice_Var();
								answer_practice_var.setDuration(time.get(QuestionImageName.get(_i)));

								// Only a "crct" question earns its Mark; wrong and unanswered ones
								// score "0.0", and an unanswered one reports its answer as "0".
								if (crct_ans.get(_i).equals("crct")) {
									answer_practice_var.setMark(Mark.get(_i));
								} else {
									answer_practice_var.setMark("0.0");
								}

								if (app_ans.get(_i).equals("")) {
									answer_practice_var.setAns("0");
								} else
									answer_practice_var.setAns(app_ans.get(_i));
								answer_practice_var.setCrct_ans(crct_ans.get(_i));
								answer_practice_var.setQuestion("Question " + String.valueOf(_i + 1));
								answer_practice_var.setRight_ans(RightAnswer.get(_i));
								answer_practice_var.setId(QuestionId.get(_i));
								answer_practice_var.setAns_name(SolutionImageName.get(_i));
								answer_practice_var.setQuest_name(QuestionImageName.get(_i));
								answer_practice_vars.add(answer_practice_var);
							}
							alertDialog.dismiss();
							startActivity(new Intent(Practice_Test.this, Practice_Answer.class));
						}
					});
					alertDialog.show();
				}
				// Single-answer questions: one tap picks the letter, grades it against RightAnswer
				// ignoring case, stores both results and moves on.
				if (MutipleAnswer.get(count).equalsIgnoreCase("N")) {
					if (view == btn_a)
						ans = "A";
					else if (view == btn_b)
						ans = "B";
					else if (view == btn_c)
						ans = "C";
					else if (view == btn_d)
						ans = "D";
					else if (view == btn_e)
						ans = "E";
					else if (view == btn_f)
						ans = "F";

					if (RightAnswer.get(count).equalsIgnoreCase(ans))
					{
						crct_ans.set(count, "crct");
					} else {
						crct_ans.set(count, "wrng");
					}
					app_ans.set(count,ans);
					ans = "";
					update_question();
				}
				else {
					// Multi-answer questions take exactly two taps. ans_count goes 0 to 1 and
					// back, so tapping B then D (or D then B) builds "B,D", in letter order as
					// RightAnswer lists them, compared case-insensitively with RightAnswer.
					if (ans_count<1)
					{
						if (view == btn_a) {
							ans += "A";
						} else if (view == btn_b) {
							ans += "B";
						} else if (view == btn_c) {
							ans += "C";
						} else if (view == btn_d) {
							ans += "D";
						} else if (view == btn_e) {
							ans += "E";
						} else if (view == btn_f) {
							ans += "F";
						}

						ans_count++;
					}
					else
					{

						if (view == btn_a)
							ans += ",A";
						else if (view == btn_b)
							ans += ",B";
						else if (view == btn_c)
							ans += ",C";
						else if (view == btn_d)
							ans += ",D";
						else if (view == btn_e)
							ans += ",E";
						else if (view == btn_f)
							ans += ",F";
						ans_count=0;
						// Positions 0 and 2 are the letters either side of the comma; the same
						// letter tapped twice stays as, say, "B,B".
						if (ans.charAt(0) > ans.charAt(2)) {
							ans = ans.charAt(2) + "," + ans.charAt(0);
						}
						if (RightAnswer.get(count).equalsIgnoreCase(ans))
						{
							crct_ans.set(count, "crct");
						} else {
							crct_ans.set(count, "wrng");
						}
						app_ans.set(count,ans);
						ans = "";
						update_question();

					}
				}
				// Reached right after the last question is answered, as update_question then
				// leaves count at PaperSetId.size().
				if (count==PaperSetId.size()){
					final AlertDialog alertDialog = new AlertDialog.Builder(Practice_Test.this).create();
					alertDialog.setTitle("Test Completed");
					alertDialog.setMessage("Submit to review your answers");
					alertDialog.setCancelable(false);


					for (int ii=0;ii<app_ans.size();ii++){
						Log.v("Practice_Test","app_ans"+app_ans.get(ii));
						Log.v("Practice_Test","crct_ans"+crct_ans.get(ii));
					}

					alertDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							alertDialog.dismiss();
						}
					});
					// Builds the same result list as the first dialog's Submit, but sends no
					// analytics event.
					alertDialog.setButton2("Submit", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {

							answer_practice_vars.clear();
							for (int _i = 0; _i < time.size(); _i++) {
								Answer_Practice_Var answer_practice_var = new Answer_Practice_Var();
								answer_practice_var.setDuration(time.get(QuestionImageName.get(_i)));

								if (crct_ans.get(_i).equals("crct")) {
									answer_practice_var.setMark(Mark.get(_i));
								} else {
									answer_practice_var.setMark("0.0");
								}

								if (app_ans.get(_i).equals("")) {
									answer_practice_var.setAns("0");
								} else
									answer_practice_var.setAns(app_ans.get(_i));
								answer_practice_var.setCrct_ans(crct_ans.get(_i));
								answer_practice_var.setQuestion("Question " + String.valueOf(_i + 1));
								answer_practice_var.setRight_ans(RightAnswer.get(_i));
								answer_practice_var.setId(QuestionId.get(_i));
								answer_practice_var.setAns_name(SolutionImageName.get(_i));
								answer_practice_var.setQuest_name(QuestionImageName.get(_i));
								answer_practice_vars.add(answer_practice_var);
							}

							alertDialog.dismiss();
							startActivity(new Intent(Practice_Test.this, Practice_Answer.class));
						}
					});
					alertDialog.show();
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Opens MainActivity with a slide animation, then super finishes this screen.
		back();

		super.onBackPressed();
	}
	public void back() {
		Intent i = new Intent(Practice_Test.this, MainActivity.class);
		startActivity(i);
		// Slides the new screen in from the left and this one out to the right.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	@Override
	protected void onDestroy() {
		// Cancelling stops the ticks, so no more Runnables are posted to the handler once the
		// screen is gone.
		tick_timer.cancel();
		super.onDestroy();
	}
	@Override
	protected void onStop() {
		// Stop the analytics tracking
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}
	@Override
	protected void onStart() {
		// Paired with reportActivityStop in onStop so analytics records when this screen is
		// visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}
}
