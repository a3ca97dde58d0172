/*
 * Shows one vocabulary entry at a time (word, meaning and usage) and lets the user step through,
 * jump at random, flip the card and hear the word spoken. On first use a background task reads a
 * tab-separated asset into parallel lists and publishes them to Constants; later launches reuse
 * those lists directly. The index pos selects the entry: next, previous, the refresh button, a
 * shake and the launch extras change it, then call onSwipeLeft or onSwipeRight, which read pos
 * once the outgoing animation ends. Tapping the card flips between the word side and the meaning
 * side, tracked by meaning_shown. Accelerometer listening runs from onResume until onStop, and
 * analytics start and stop reports are paired in onStart and onStop.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.AnalyticsTracker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brilevio.andorid.utils.Constants;
import com.brilevio.andorid.utils.CustomTextView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.Scanner;

/**
 * It will give the list of words along with description
 */

public class wordList extends Activity implements AccelerometerListener {

    /**
     * Static, so it outlives this activity and is shared by every instance; with meaning and usage
     * it forms three parallel lists where the same index always describes one entry.
     */
    public static ArrayList<String> word = new ArrayList<>();
    ArrayList<String> meaning = new ArrayList<>();
    ArrayList<String> usage = new ArrayList<>();
    ArrayList<String> lines = new ArrayList<>();
    ViewPager word_pager;
    PagerAdapter pagerAdapter;
    Intent intent;
    Tracker t;

    ImageView img_aud;
    ImageView img_next,img_prev;
    ImageView img_abc,img_srch;
    /**
     * Index into the three lists; every change is followed by a swipe whose animation end reads
     * the value current at that moment.
     */
    int pos=0;

    LinearLayout lin_mean;
    LinearLayout lin_word;
    ImageView img_ref;
    CustomTextView txt_meaning,txt_word,txt_usage;

    TextToSpeech textToSpeech;
    ProgressDialog progressDialog;

    /**
     * Set from Constants.word.size() just before each getRandom call, which reads it to choose its
     * formula.
     */
    public int word_count=0;

    String itm_count;
    ArrayList<String> item_pos=new ArrayList<>();
    ArrayList<String> item_pos1=new ArrayList<>();

    LinearLayout lin_word1;
    CustomTextView txt_word1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_list);

        //For google analytics
        t = ((AnalyticsTracker) getApplication()).getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);
        t.setScreenName("WordList");
        t.send(new HitBuilders.AppViewBuilder().build());

        img_aud = (ImageView) findViewById(R.id.img_audio);
        img_next=(ImageView) findViewById(R.id.img_next);
        img_prev=(ImageView) findViewById(R.id.img_prev);

        img_abc=(ImageView) findViewById(R.id.img_abc);
        img_srch=(ImageView) findViewById(R.id.img_search);
        lin_word=(LinearLayout) findViewById(R.id.lin_word);

        txt_word=(CustomTextView) findViewById(R.id.txt_word);
        txt_usage=(CustomTextView) findViewById(R.id.txt_usage);
        txt_meaning=(CustomTextView) findViewById(R.id.txt_meaning);
        img_ref=(ImageView) findViewById(R.id.img_ref);
        lin_word1=(LinearLayout) findViewById(R.id.lin_word1);
        txt_word1=(CustomTextView) findViewById(R.id.txt_word1);
        lin_mean=(LinearLayout) findViewById(R.id.lin_mean);
        intent=getIntent();


        ImageView img_back=(ImageView) findViewById(R.id.img_back);
        ImageView img_settings=(ImageView) findViewById(R.id.img_settings);

        // An empty Constants.word means no load has been published yet, because onPostExecute
        // assigns the Constants lists only when displaying the first entry succeeds.
        if(Constants.word.size()==0) {
            //Read the data from text file
            new Read_From_Asyn().execute();
        }
        else
        {
            //Reuse the already loaded lists
            word = Constants.word;
            usage = Constants.usage;
            meaning = Constants.meaning;

            // The "pressed" start index is honoured only on this branch; on the loading branch pos
            // stays 0 unless "pressed1" sets it.
            if(intent.hasExtra("pressed")) {
                pos = Integer.parseInt(intent.getStringExtra("pressed"));
            }

            txt_meaning.setText(meaning.get(pos));
            txt_usage.setText(usage.get(pos));
            txt_word.setText(word.get(pos));
            txt_word1.setText(word.get(pos));

            //Animation initially
            lin_mean.setVisibility(View.GONE);
        }
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity is started before finish() closes this screen, so the user lands
                // there rather than on whatever was below.
                back();
                finish();
            }
        });

        img_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(wordList.this,settings.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // Read on both branches and after the initial texts are set, so a valid value animates
        // from the entry already shown to the requested one.
        if(intent.hasExtra("pressed1")) {
            // A parse failure is printed, and pos keeps the value it had before.
            try {
                pos = Integer.parseInt(intent.getStringExtra("pressed1"));
                // Swipes only when pos is at least 1 and at most word.size()-1; with 10 words,
                // that is 1 to 9.
                if (pos < word.size() && pos > 0) {
                    onSwipeLeft();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The engine initialises asynchronously; the UK locale is applied only once onInit reports
        // a status other than ERROR.
        textToSpeech=new TextToSpeech(wordList.this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status != TextToSpeech.ERROR){
                    textToSpeech.setLanguage(Locale.UK);
                }
            }
        });
        img_ref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // For 10 words getRandom returns 1 to 9 and the test below keeps only 2 to 8,
                    // so drawing 1 or 9 leaves the card unchanged; with fewer than four words no
                    // draw passes.
                    word_count=Constants.word.size();
                    int po=getRandom(1,word_count);
                    if(po-1>0 && po<word.size()-1) {
                        // A larger index animates as a forward swipe, anything else as a backward
                        // one; drawing the current index replays the backward swipe on the same
                        // entry.
                        if (po > pos) {
                            pos = po;
                            onSwipeLeft();
                        } else {
                            pos = po;
                            onSwipeRight();
                        }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

            }
        });


        img_aud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // On an empty list get throws and the catch swallows it; QUEUE_FLUSH drops any
                    // utterance still playing so only this word is heard.
                    String fl_word = word.get(pos);
                    textToSpeech.speak(fl_word, TextToSpeech.QUEUE_FLUSH, null);

                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("WordList")
                            .setAction("Click")
                            .setLabel("AUDIO")
                            .build());
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

            }
        });

        img_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops at the last index; with 10 words pos never passes 9, and further taps do
                // nothing.
                if(pos<word.size()-1){
                    pos++;
                    onSwipeLeft();


                }
            }
        });
        img_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops at 0, so the first entry has no backward swipe.
                if(pos>0){
                    pos--;
                    onSwipeRight();

                }
            }
        });

        img_abc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(wordList.this,abc.class));
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("WordList")
                        .setAction("Click")
                        .setLabel("AlphabetView")
                        .build());
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        img_srch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("WordList")
                        .setAction("Click")
                        .setLabel("Search")
                        .build());
                // FLAG_ACTIVITY_NO_HISTORY keeps the search screen off the back stack once the
                // user leaves it.
                startActivity(new Intent(wordList.this, com.brilevio.andorid.alpha.MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));

                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        //onclick listener for word
        lin_word.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //if the meaning is showing, flip back to the word
                if(meaning_shown!=0)
                {
                    // Flip back: the first half-turn runs, then at its end the meaning is hidden
                    // and the word shown before the second half-turn.
                    final Animation animation= AnimationUtils.loadAnimation(wordList.this,R.anim.to_middle);
                    lin_word.startAnimation(animation);

                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            lin_mean.setVisibility(View.GONE);
                            lin_word1.setVisibility(View.VISIBLE);
                            final Animation animation1 = AnimationUtils.loadAnimation(wordList.this, R.anim
                                    .from_middle);
                            lin_word.startAnimation(animation1);
                            animation1.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // Reset at once rather than at animation end, so a second tap during the
                    // flip-back starts a flip toward the meaning.
                    meaning_shown=0;
                }
                else {
                    // Any non-zero value counts as the meaning side; the flip back always returns
                    // it to 0.
                    meaning_shown++;

                    final Animation animation= AnimationUtils.loadAnimation(wordList.this,R.anim.to_middle);
                    lin_word.startAnimation(animation);
                    // The word is hidden before the first half-turn and the meaning revealed only
                    // at its end, so the meaning appears for the second half only.
                    lin_word1.setVisibility(View.GONE);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            final Animation animation1 = AnimationUtils.loadAnimation(wordList.this,R.anim
                                    .from_middle);
                            lin_mean.setVisibility(View.VISIBLE);
                            lin_word.startAnimation(animation1);
                            animation1.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        });

    }

    /**
     * for right swipe
     */
    public void onSwipeRight() {
        // The entry is replaced only when the outgoing animation ends, using pos at that moment;
        // two quick taps moving pos from 3 to 5 show entry 5 at the end of both animations.
        // meaning_shown and lin_mean are untouched, so the side showing carries over to the new
        // entry.
        final Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_to_left);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {

                    txt_meaning.setText(meaning.get(pos));
                    txt_usage.setText(usage.get(pos));
                    txt_word.setText(word.get(pos));
                    txt_word1.setText(word.get(pos));
                    // Makes the card visible again before the incoming slide, whatever its state
                    // was.
                    lin_word.setVisibility(View.VISIBLE);

                    Animation slide_in_left = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.slide_in_left);
                    lin_word.startAnimation(slide_in_left);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        lin_word.startAnimation(animation1);
    }

    /**
     * for left swipe Gesture
     */
    public void onSwipeLeft() {
        final Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right);
        // Mirror of onSwipeRight with the opposite animations; the listener is attached right
        // after start, still before the animation can end, so the text update runs.
        lin_word.startAnimation(animation1);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {

                    txt_meaning.setText(meaning.get(pos));
                    txt_usage.setText(usage.get(pos));
                    txt_word.setText(word.get(pos));
                    txt_word1.setText(word.get(pos));
                    lin_word.setVisibility(View.VISIBLE);

                    Animation slide_in_rigth = AnimationUtils.loadAnimation(getApplicationContext(), R.anim
                            .slide_in_rigth);
                    lin_word.startAnimation(slide_in_rigth);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * No-op bodies supplied for AccelerometerListener; only shakes act on this screen.
     */
    public void onSwipeTop() {}
    public void onSwipeBottom() {}

    /**
     * The word_count field acts as a flag. When word_count > 1 the result lies in [a, b-1]; for
     * a=1 and b=10 that is 1 to 9. With a=1 and word_count=1, nextInt(0) throws
     * IllegalArgumentException, which both callers catch. With word_count=0 the result is always 1.
     */
    public int getRandom(int a, int b)
    {

        // Worked case for word_count 0 with a=1, b=0: Math.abs(-1) is 1, nextInt(1) is 0, so the
        // result is 1.
        Random rd = new Random(); // creating Random object
        int rand;
        if(1<word_count)
            rand=rd.nextInt(Math.abs(b-a))+a;
        else
            rand=a-rd.nextInt(Math.abs(b-a));

        return rand;
    }

    @Override
    public void onBackPressed() {

        // MainActivity is opened before the default back handling finishes this activity.
        back();
        super.onBackPressed();
    }

    public void back(){

        Intent i = new Intent(wordList.this, MainActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    /**
     * 0 while the word side shows; the card tap handler flips on it.
     */
    int meaning_shown=0;

    @Override
    public void onAccelerationChanged(float x, float y, float z) {

    }


    @Override
    public void onResume() {
        super.onResume();

        // Listening starts only on supported devices; both onStop and onDestroy stop it, each
        // guarded by isListening so the second stop is skipped.
        if (AccelerometerManager.isSupported(this)) {
            AccelerometerManager.startListening(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with reportActivityStart in onStart so analytics sees when this screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        if (AccelerometerManager.isListening()) {
            AccelerometerManager.stopListening();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        Log.i("Sensor", "Service  distroy");
        // Releases the speech engine created in onCreate; this activity does not reuse it
        // afterwards.
        textToSpeech.shutdown();
        if (AccelerometerManager.isListening()) {
            AccelerometerManager.stopListening();
        }
    }

    @Override
    public void onShake(float force) {
            try {
                // Same random jump as the refresh button: for 10 words only indices 2 to 8 move
                // the card.
                word_count = Constants.word.size();
                int po = getRandom(1, word_count);
                if (po - 1 > 0 && po < word.size() - 1) {
                    if (po > pos) {
                        pos = po;
                        onSwipeLeft();
                    } else {
                        pos = po;
                        onSwipeRight();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

    }

    @Override
    protected void onStart() {
        // Start report is sent before the framework onStart; onStop sends its stop report after
        // its own super call.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }
    class Read_From_Asyn extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before doInBackground, so the dialog shows and all six lists
            // are empty before any line is read.
            progressDialog = new ProgressDialog(wordList.this);
            progressDialog.setMessage("Loading ...");
            progressDialog.show();
            meaning.clear();
            usage.clear();
            word.clear();
            Constants.meaning.clear();
            Constants.usage.clear();
            Constants.word.clear();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // pos is 0 here unless "pressed1" set it during onCreate; an empty load makes get
                // throw, and the catch logs it and skips publishing.
                txt_meaning.setText(meaning.get(pos));
                txt_usage.setText(usage.get(pos));
                txt_word.setText(word.get(pos));
                txt_word1.setText(word.get(pos));
                //Animation initially
                lin_mean.setVisibility(View.GONE);

                // Publishing makes later onCreate calls take the reuse branch; it is reached only
                // if the four lookups above succeeded.
                Constants.meaning = meaning;
                Constants.word = word;
                Constants.usage = usage;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Constants.update_log(wordList.this,Constants.uid,getClass().getName(),"Read_From_Async",e);
            }

            // Outside the try, so the dialog closes whether or not the display succeeded.
            progressDialog.dismiss();
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try{
                // Reads the bundled asset line by line on the worker thread.
                Scanner scan = new Scanner(getAssets().open("wordlist.txt"));

                //Tab separated lines: word in column 0, meaning in column 2, usage in column 3
                while(scan.hasNextLine()){
                    // Field 1 is never used; a line with fewer than four fields throws, and the
                    // catch ends the loop, keeping entries already added.
                    String[] columns = scan.nextLine().split("\t");

                    word.add(columns[0]);
                    meaning.add(columns[2]);
                    usage.add(columns[3]);
                    Log.v("MainActivity", ":" + columns[0] + ":" + columns[2] + ":" + columns[3]);
                }
                scan.close();

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Results live in the activity's lists, so nothing is passed to onPostExecute.
            return null;
        }
    }
}
