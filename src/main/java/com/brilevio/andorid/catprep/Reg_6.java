/*
 * Collects the user's consent to the terms and submits the registration details held in Constants
 * to the server's SaveReg endpoint. Tapping submit requires the checkbox first and a connection
 * second; only then does Reg_Async run. Reg_Async builds a GET URL from the shared Constants
 * fields on a background thread and parses the JSON reply into the activity's stat and message
 * fields. It then reports back on the UI thread, opening Login when the server reports success.
 * The same stat field later decides where the back key leads.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.analytics.AnalyticsTracker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brilevio.andorid.utils.ConnectionDetector;
import com.brilevio.andorid.utils.Constants;
import com.brilevio.andorid.utils.CustomTextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Reg_6 extends Activity{
		
	CheckBox chk_box;
	Button btn_submit;	
	 String device_id;
	 Tracker t;
	CustomTextView txt_terms;
	Dialog alertDialog=null;
	/**
	 * Stores the device ID in Constants.UserDeviceID so that Reg_Async can later send it as the
	 * UDID parameter. Also builds the terms dialog once, for reuse on every tap of the terms link.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_6);
		
		ImageView img_reg_back =(ImageView)findViewById(R.id.img_reg_back);
		txt_terms =(CustomTextView) findViewById(R.id.txt_terms);
		btn_submit =(Button) findViewById(R.id.btn_submit);
		chk_box =(CheckBox) findViewById(R.id.chk_agre);
		alertDialog = new Dialog(Reg_6.this);
		 device_id = Settings.Secure.getString(this.getContentResolver(),
	              Settings.Secure.ANDROID_ID); 
		 Constants.UserDeviceID=device_id;
		 t = ((AnalyticsTracker) getApplication()).getTracker(
					AnalyticsTracker.TrackerName.APP_TRACKER);
			t.setScreenName("Register");
			t.send(new HitBuilders.AppViewBuilder().build());
		alertDialog.setContentView(R.layout.termsdlg);
		txt_terms.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		txt_terms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The asset page is reloaded into the dialog's WebView on every tap, just before
				// the dialog is shown.
				WebView WV =  (WebView) alertDialog.findViewById(R.id.webView);
				WV.loadUrl("file:///android_asset/TermsAndConditions.htm");
				alertDialog.show();
			}
		});
		img_reg_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
			// back() calls finish() again and adds the reverse slide animation.
			finish();
			back();
			}	
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Consent is checked before connectivity, so with the box unticked the user sees
				// the terms message even when offline.
				if(chk_box.isChecked()){
				ConnectionDetector cd = new ConnectionDetector(Reg_6.this);
				if(cd.isConnectingToInternet()){
				new Reg_Async().execute();
				}else{
					 Toast.makeText(Reg_6.this, "Need Internet Connection",5).show();
				}
				}else{
					Toast.makeText(Reg_6.this, "Please Agree to Terms and Conditions", 5).show();
				}
			}
		});
	}

	/**
	 * Avoids repeating the manufacturer when the model already starts with it. For example,
	 * manufacturer "abc" with model "abc X1" gives "Abc X1", while "abc" with "Z2" gives "Abc Z2".
	 */
	public String getDeviceName() {
		  String manufacturer = Build.MANUFACTURER;
		  String model = Build.MODEL;
		  if (model.startsWith(manufacturer)) {
		    return capitalize(model);
		  } else {
		    return capitalize(manufacturer) + " " + model;
		  }
		}
	/**
	 * Null or empty input returns "". Otherwise only the first character is upper-cased, so "x1"
	 * becomes "X1" and "X1" is returned unchanged.
	 */
	private String capitalize(String s) {
		  if (s == null || s.length() == 0) {
		    return "";
		  }
		  char first = s.charAt(0);
		  if (Character.isUpperCase(first)) {
		    return s;
		  } else {
		    return Character.toUpperCase(first) + s.substring(1);
		  }
		} 
	/**
	 * Shared between the activity and Reg_Async. They are written on the background thread and
	 * read in onPostExecute and onBackPressed. An empty stat means no reply was parsed.
	 */
	String stat="",message="";
	class Reg_Async extends AsyncTask<Void, Void, Void>{
		/**
		 * Created when the task object is constructed, so each execute() call gets its own dialog.
		 */
		ProgressDialog progressDialog = new ProgressDialog(Reg_6.this);
		@Override
		protected void onPreExecute() {
			// Resets the results of any earlier attempt, so a failed request cannot reuse an old
			// reply.
			stat="";message="";
			progressDialog.setMessage("Loading ...");
			progressDialog.show();
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// The comparison ignores case, so "True" and "TRUE" also count as success. Any other
			// value, including an empty stat after an exception, takes the failure branch.
			if(stat.equalsIgnoreCase("true")){
				Toast.makeText(Reg_6.this, message, 5).show();
				startActivity(new Intent(Reg_6.this,Login.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);			
			}else{
				// A server-supplied message is preferred. The generic text appears only when no
				// Message field was read.
				if(message.length()!=0){
					Toast.makeText(Reg_6.this, message, 5).show();
				}else
				{
					Toast.makeText(Reg_6.this, "Something Went Wrong, Please Try Again", 5).show();
				}
			}
			super.onPostExecute(result);
		}
		@Override
		protected Void doInBackground(Void... params) {
			try{
				
		    HttpClient client = new DefaultHttpClient();
		        HttpGet     request = new HttpGet();
		        // Set before the URL is built, so both the request and the error log in the catch
		        // block use the same device name.
		        Constants.device_name=getDeviceName();
		     
		        // Text fields pass through URLEncoder.encode, while Id, ExamId and Version are
		        // appended as they stand.
		        request.setURI(new URI(Constants.url+"UserRegistration.svc/SaveReg?Id="+Constants.uid+"&Name="+URLEncoder.encode(Constants.name)+"&Email="+URLEncoder.encode(Constants.PrimaryEmail)+"&PWD="+URLEncoder.encode(Constants.pass)+"&Mobile="+URLEncoder.encode(Constants.MobileNo)+"&City="+URLEncoder.encode(Constants.City)+"&State="+URLEncoder.encode(Constants.State)+"&Zip="+URLEncoder.encode(Constants.ZipCode)+"&Country="+URLEncoder.encode(Constants.Country)+"&DGI="+URLEncoder.encode(Constants.DegreeInterested)+"&CI="+URLEncoder.encode(Constants.CountryInterested)+"&UDID="+URLEncoder.encode(Constants.UserDeviceID)+"&UDNAME="+URLEncoder.encode(Constants.device_name)+"&Year="+URLEncoder.encode(Constants.ExamYear)+"&ExamId="+Constants.ExamID+"&Version="+Constants.VersionNo));
			    
		        // The logged URL shows the password as "***" instead of the real value.
		        Log.v("Reg_6","url"+Constants.url+"UserRegistration.svc/SaveReg?Id="+Constants.uid+"&Name="+URLEncoder.encode(Constants.name)+"&Email="+Constants.PrimaryEmail+"&PWD="+"***"+"&Mobile="+Constants.MobileNo+"&City="+URLEncoder.encode(Constants.City)+"&State="+Constants.State+"&Zip="+Constants.ZipCode+"&Country="+Constants.Country+"&DGI="+Constants.DegreeInterested+"&CI="+Constants.CountryInterested+"&UDID="+URLEncoder.encode(Constants.UserDeviceID)+"&UDNAME="+URLEncoder.encode(Constants.device_name)+"&Year="+Constants.ExamYear+"&ExamId="+Constants.ExamID+"&Version="+Constants.VersionNo);
		        HttpResponse response = client.execute(request);

		        InputStream in = response.getEntity().getContent();

		        BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
		        StringBuilder str = new StringBuilder();

		        String line = null;

		        // Reading stops at the end of the stream or at the first empty line
		        while((line = reader.readLine()) != null && line.length()!=0)
		        {

		            // Each line is appended, and the whole buffer is parsed again. As a result,
		            // stat and message hold the values from the last parse that succeeded. A parse
		            // failure or a missing key jumps to the catch block.
		            str.append(line);
		            JSONObject ob_result = new JSONObject(str.toString());
		            stat = ob_result.getString("Success");
		            message = ob_result.getString("Message");
		        }
		           
			}
		        catch(Exception e){
		        	 e.printStackTrace();
		        	 // Reports the failure through Constants.update_log, then sends a fatal
		        	 // exception hit to Analytics. stat keeps whatever it held when the exception
		        	 // was thrown.
		        	 Constants.update_log(Reg_6.this, Constants.uid, getClass().getName(), "Register_Sync:"+Constants.url+"UserRegistration.svc/SaveReg?Id="+Constants.uid+"&Name="+URLEncoder.encode(Constants.name)+"&Email="+Constants.PrimaryEmail+"&PWD="+"***"+"&Mobile="+Constants.MobileNo+"&City="+URLEncoder.encode(Constants.City)+"&State="+Constants.State+"&Zip="+Constants.ZipCode+"&Country="+Constants.Country+"&DGI="+Constants.DegreeInterested+"&CI="+Constants.CountryInterested+"&UDID="+URLEncoder.encode(Constants.UserDeviceID)+"&UDNAME="+URLEncoder.encode(Constants.device_name)+"&Year="+Constants.ExamYear+"&ExamId="+Constants.ExamID+"&Version="+Constants.VersionNo,e);
		        	 t.enableExceptionReporting(true);
				    	GoogleAnalytics.getInstance(Reg_6.this)
						.enableAutoActivityReports(getApplication());			    				    	
						t.send(new HitBuilders.ExceptionBuilder()
						.setDescription("Register Exception" )
						.setFatal(true).build());
		        }
			return null;
		}
		}
	
	@Override
	public void onBackPressed() {
		// Any parsed reply, successful or not, sends the back key to Login. Only when no reply has
		// been parsed does it leave with the reverse animation.
		if(stat.length()!=0){
			startActivity(new Intent(Reg_6.this,Login.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}else{
			   	finish();
			    back();
		}
		super.onBackPressed();
	}
	/**
	 * Closes the screen with a left-to-right slide, the reverse of the forward transition.
	 */
	public void back(){
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	   }
	@Override
	  protected void onStop()  {
		  // Paired with reportActivityStart in onStart so that Analytics can track how long the
		  // screen is visible.
		  GoogleAnalytics.getInstance(Reg_6.this).reportActivityStop(Reg_6.this);
	    super.onStop();
	  }

	@Override
	  protected void onStart() {
	    GoogleAnalytics.getInstance(Reg_6.this).reportActivityStart(Reg_6.this);
	    super.onStart();
	  }
	}
