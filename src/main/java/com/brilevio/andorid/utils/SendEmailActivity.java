/*
 * Screen for composing an email: the user fills in recipient, subject and body, and Send hands
 * them to an external mail app through a chooser. An optional "a" extra pre-fills the recipient
 * and marks the screen as opened from the contact-referral flow. That mark decides which screen
 * back navigation returns to.
 */
package com.brilevio.andorid.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevio.andorid.catprep.R;
import com.brilevio.andorid.catprep.ReferPhoneContact;
import com.brilevio.andorid.catprep.Social;
import com.brilevio.andorid.catprep.settings;

public class SendEmailActivity extends Activity{
	Typeface rg,bd;
	Button buttonSend,buttonCancel;
	EditText textTo, textSubject ,textMessage;
	/**
	 * Set to 1 when the recipient came from the "a" extra; back() then opens ReferPhoneContact
	 * instead of Social.
	 */
	int check=0;
	private boolean leaveCalled = false;
	 int home=0;

	 /**
	  * Every launch from this activity passes through here and sets leaveCalled, including the
	  * chooser and the settings screen.
	  */
	 @Override
	 public void startActivity(Intent intent)
	 {
	     leaveCalled = true;
	     super.startActivity(intent);
	 }

	 /**
	  * The hardware back key goes through back() so it returns to the referring screen, whereas
	  * the on-screen back image only finishes.
	  */
	 public void onBackPressed() {
	 back(null);
	 }
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendmailactivity);   
		
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		ImageView img_settings = (ImageView) findViewById(R.id.img_settings);
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		img_settings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(SendEmailActivity.this, com.brilevio.andorid.catprep.settings.class));
			}
		});
		
		TextView tshare=(TextView)findViewById(R.id.title);
   	 tshare.setTypeface(bd);
   	TextView tto=(TextView)findViewById(R.id.to);
   	 tto.setTypeface(rg);
   	TextView tsubject=(TextView)findViewById(R.id.subject);
   	 tsubject.setTypeface(rg);
   	TextView tmessage=(TextView)findViewById(R.id.message);
   	 tmessage.setTypeface(rg);
   	 
		buttonSend =  (Button) findViewById(R.id.buttonSend);
		buttonSend.setTypeface(rg);
		buttonCancel =  (Button) findViewById(R.id.cancel);
		buttonCancel.setTypeface(rg);
		textTo = (EditText) findViewById(R.id.editTextTo);
		textTo.setTypeface(rg);
		textSubject = (EditText) findViewById(R.id.editTextSubject);
		textSubject.setTypeface(rg);
		textMessage = (EditText) findViewById(R.id.editTextMessage);
		textMessage.setTypeface(rg);
		
		if(getIntent().hasExtra("a"))
		{
			String mail=getIntent().getStringExtra("a");
			textTo.setText(mail);
			check=1;
		}
		
		buttonSend.setOnClickListener(new Button.OnClickListener() {  
			
			@Override
			public void onClick(View v) {
				String to = textTo.getText().toString();
				String subject = textSubject.getText().toString();
				String message = textMessage.getText().toString();
                 
				Intent email = new Intent(Intent.ACTION_SEND);
				email.putExtra(Intent.EXTRA_EMAIL, new String[]{ to});
				email.putExtra(Intent.EXTRA_SUBJECT, subject);
				email.putExtra(Intent.EXTRA_TEXT, message);

				//need this to prompts email client only
				email.setType("message/rfc822");

				// createChooser shows the picker with this title every time rather than going
				// straight to a default app.
				startActivity(Intent.createChooser(email, "Choose an Email client :"));
				
			}
		});
		
		  }
	/**
	 * Takes a View so it fits the click-handler signature; it opens the same settings screen as
	 * the header icon.
	 */
	public void settingsall(View v) {
		Intent i=new Intent(getApplicationContext(), settings.class);
		startActivity(i);
		
	}
	/**
	 * finish() runs first, yet the launches below still proceed. The slide-in-left animation makes
	 * the new screen look like a return to the previous one.
	 */
	public void back(View v) {
		finish();
		if(check==1)
		{
			Intent i=new Intent(getApplicationContext(), ReferPhoneContact.class);
			startActivityForResult(i, 500);
	  		 overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		else
		{
		Intent i=new Intent(getApplicationContext(), Social.class);
		startActivityForResult(i, 500);
  		 overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}
}
