/*
 * Shows a fade-in image, then after two seconds routes to Login when Constants.is_Reg reports
 * true. Otherwise it loads the stored values through Constants.Read and opens MainActivity. The
 * delay is posted in onResume and cancelled in onPause, so leaving early cancels the navigation
 * and returning restarts the full two seconds.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.brilevio.andorid.utils.Constants;

public class SplashScreen extends Activity{
	Animation  animFadein ;
	ImageView fadeimg;
	Button btnStart;
	/**
	 * Bound to the main thread's looper, because it is created during construction on the UI
	 * thread. The runnable therefore starts activities on the UI thread.
	 */
	Handler handler = new Handler( );
	Runnable r;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		fadeimg = (ImageView) findViewById(R.id.fade);
		animFadein = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in);
		fadeimg.setVisibility(View.VISIBLE);
		fadeimg.startAnimation(animFadein);
		 r = new Runnable( ) { 
		   public void run( ) { 
			   Log.v("SplashScreen",String.valueOf(Constants.is_Reg(SplashScreen.this)));
			   if (Constants.is_Reg(SplashScreen.this)) {
				startActivity(new Intent(SplashScreen.this, Login.class));	
				}else
				{
				// Read runs only on the MainActivity path, before that activity starts.
				Constants.Read(SplashScreen.this);
				startActivity(new Intent(SplashScreen.this, MainActivity.class));
				}
				// Removes the splash from the back stack so that Back cannot return to it.
				finish();
		   } 
		 }; 
		}
	@Override
	protected void onResume() {
		super.onResume();
		handler.postDelayed(r, 2000);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Removes the pending runnable so that a paused splash does not navigate in the
		// background.
		handler.removeCallbacks(r);
	}
	}
