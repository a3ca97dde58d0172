/*
 * Signs a user in against a remote service and opens MainActivity once this device is registered
 * to the account. The sign-in button checks the input and starts Log_Check_Async. On success, that
 * task fills the static Constants profile fields, then starts JsonDownload_Async to save
 * learning-category JSON and Device_Check_Async to see whether the device is known. An unknown
 * device can be added through Add_Device_Async, and a forgot-password dialog runs
 * Forgot_Pass_Async. Each task writes its results into shared fields (stat, stat1, stat2 and their
 * messages) that its onPostExecute reads on the UI thread, and caught exceptions are sent as
 * analytics exception hits.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.AnalyticsTracker;
import com.google.analytics.AnalyticsTracker.TrackerName;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brilevio.andorid.utils.ConnectionDetector;
import com.brilevio.andorid.utils.Constants;
import com.brilevio.andorid.utils.CustomTextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Login extends Activity {

	EditText edt_pass, edt_email;
	Button btn_sign, btn_crt_acc;
	String deviceId;
	/**
	 * Result of the login request, reset in Log_Check_Async.onPreExecute; only the text "true", in
	 * any case, counts as success.
	 */
	String stat = "", message = "";
	ProgressDialog progressDialog;

	Dialog dialog;
	CustomTextView txt_forgot_pass;
	/**
	 * Result of the forgot-password request, reset before each Forgot_Pass_Async run.
	 */
	String stat1 = "", message1 = "";
	String for_got_email = "";
	/**
	 * Shared by Device_Check_Async and Add_Device_Async; stat2 decides which of three outcomes the
	 * device check takes.
	 */
	String get_user_dev_res = "",message2="",stat2="";
	ConnectionDetector connectionDetector;

	/**
	 * Copied from the fields on click, so the background thread reads these strings instead of
	 * touching the views.
	 */
	String user,pass;

	/**
	 * Left empty, so the back button does nothing on this screen.
	 */
	@Override
	public void  onBackPressed()
	{
	}
	
	Tracker t;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		AnalyticsTracker application = (AnalyticsTracker) getApplication();
		t = application.getTracker(TrackerName.APP_TRACKER);
		t.setScreenName("Login");
		t.send(new HitBuilders.AppViewBuilder().build());

		// Holds the app's internal files directory path.
		sdCard = getFilesDir().getAbsolutePath();
		connectionDetector = new ConnectionDetector(Login.this);
		edt_pass = (EditText) findViewById(R.id.edt_pass);
		edt_email = (EditText) findViewById(R.id.edt_email);
		btn_sign = (Button) findViewById(R.id.btn_sign);
		btn_crt_acc = (Button) findViewById(R.id.btn_crt_acc);
		txt_forgot_pass = (CustomTextView) findViewById(R.id.txt_pass_forgot);
		// The ANDROID_ID value is sent as the device identifier with the login, device-check,
		// add-device and forgot-password requests.
		deviceId = Secure.getString(getContentResolver(),
				Secure.ANDROID_ID);

		btn_sign.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				t.send(new HitBuilders.EventBuilder()
				.setCategory("Login")
				.setAction("Click")
				.setLabel("Sign in")
				.build());
				
				// Both fields must be non-empty, the email must pass the pattern check and a
				// connection must be present before the login task starts; each failed check shows
				// its own toast.
				if (edt_pass.getText().length() != 0
						&& edt_email.getText().length() != 0) {

					if (isEditTextContainEmail(edt_email)) {

						pass = edt_pass.getText().toString();
						user = edt_email.getText().toString();

						if (connectionDetector.isConnectingToInternet()) {

							new Log_Check_Async().execute();
						} else {

							Toast.makeText(Login.this,
									"Need Internet Connection", 5).show();
						}

					} else {

						Toast.makeText(Login.this, "Please Enter Valid", 5)
								.show();
					}

				} else {

					Toast.makeText(Login.this, "Please Enter All Fields", 5)
							.show();

				}

			}
		});

		btn_crt_acc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				t.send(new HitBuilders.EventBuilder()
				.setCategory("Login")
				.setAction("Click")
				.setLabel("I don't have account")
				.build());

				startActivity(new Intent(Login.this, Reg_1.class));

			}
		});

		txt_forgot_pass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				t.send(new HitBuilders.EventBuilder()
				.setCategory("Login")
				.setAction("Click")
				.setLabel("Forgot Password")
				.build());
				
				// A new Dialog is built on every click and stored in the field, so the cancel
				// listener dismisses whichever dialog was opened last.
				dialog = new Dialog(Login.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dlg_forgot_pass);
				Window window = dialog.getWindow();
				DisplayMetrics displayMetrics = new DisplayMetrics();
				getWindow().getWindowManager().getDefaultDisplay()
						.getMetrics(displayMetrics);
				// The dialog is the screen width minus 50 pixels, so on a 1080-pixel-wide display
				// it is 1030 pixels wide; its height wraps its content.
				window.setLayout(displayMetrics.widthPixels - 50,
						LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.CENTER);
				dialog.show();

				Button btn_sub = (Button) dialog.findViewById(R.id.btn_submit);

				Button btn_can = (Button) dialog.findViewById(R.id.btn_cancel);

				btn_can.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();

					}
				});

				final EditText edt_ema = (EditText) dialog
						.findViewById(R.id.edt_mail_forgot);

				btn_sub.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						
						t.send(new HitBuilders.EventBuilder()
						.setCategory("Login")
						.setAction("Click")
						.setLabel("Forgot Password Mail Dialog")
						.build());
						

						if (edt_ema.getText().toString().length() != 0) {

							if (isEditTextContainEmail(edt_ema)) {

								for_got_email = edt_ema.getText()
										.toString();
								new Forgot_Pass_Async().execute();

							} else {
								Toast.makeText(Login.this,
										"Please Enter Valid Email", 5).show();
							}

						} else {

							Toast.makeText(Login.this, "Please Enter Email", 5)
									.show();
						}

					}
				});

			}
		});

	}

	public static boolean isEditTextContainEmail(EditText argEditText) {
		boolean matches = false;
		try {
			Pattern pattern;
			Matcher matcher;
			final String EMAIL_PATTERN = "^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
			pattern = Pattern.compile(EMAIL_PATTERN);
			matcher = pattern.matcher(argEditText.getText());
			matches = matcher.matches();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return matches;
	}

	/**
	 * Runs the login request off the UI thread and, on success, copies the returned profile into
	 * the static Constants fields and the local store.
	 */
	class Log_Check_Async extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet();
				// The user name and password are URL-encoded with the one-argument encode, which
				// uses the platform default charset; the device id is appended as is.
				URI website = new URI(Constants.url
						+ "Authentication.svc/GetLogin?UserName=" + URLEncoder.encode(user)
						+ "&Password=" + URLEncoder.encode(pass) + "&DeviceID=" + deviceId);
				httpGet.setURI(website);
				HttpResponse httpResponse = defaultHttpClient.execute(httpGet);
				InputStream inputStream = httpResponse.getEntity().getContent();

				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream, "UTF-8"));
				String string = "";
				StringBuilder stringBuilder = new StringBuilder();
				// The buffer is parsed as JSON after every line, so the response is read as a
				// single line. An empty line returns at once, leaving stat as "" from
				// onPreExecute, which leads to the failure branch.
				while ((string = bufferedReader.readLine()) != null) {
					if (string != null && string.length() != 0) {
						stringBuilder.append(string);
					} else {
						return null;
					}
					JSONObject jsonObject = new JSONObject(
							stringBuilder.toString());
					// The array is read before Success, so a response without mGetCredentialResult
					// throws into the catch block with stat still "" and shows the generic failure
					// toast.
					JSONArray jsonArray = jsonObject
							.getJSONArray("mGetCredentialResult");
					Constants.sid = jsonObject.getString("SessionID");
					stat = jsonObject.getString("Success");
					message = jsonObject.getString("Message");
					Log.v("Login", "Success: " + stat);
					// Every array entry overwrites the same static fields and is saved again, so
					// with several entries the last one is what stays in Constants.
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject object = jsonArray.getJSONObject(j);
						Constants.City = object.getString("City");
						Constants.Country = object.getString("Country");
						Constants.CountryInterested = object
								.getString("CountryInterested");
						Constants.DegreeInterested = object
								.getString("DegreeInterested");
						// ExamID is set to the fixed value "2" instead of being read from the
						// response.
						Constants.ExamID = "2";
						Constants.ExamYear = object.getString("ExamYear");
						Constants.MobileNo = object.getString("MobileNo");
						Constants.name = object.getString("Name");
						Constants.Password = object.getString("Password");
						Constants.PrimaryEmail = object
								.getString("PrimaryEmail");
						Constants.State = object.getString("State");
						Constants.ZipCode = object.getString("ZipCode");
						Constants.uid = object.getString("ProfileID");

						Constants.insert_reg_dtls(Login.this, Constants.uid,
								Constants.sid, Constants.City,
								Constants.Country,
								Constants.CountryInterested,
								Constants.DegreeInterested, Constants.ExamID,
								Constants.ExamYear, Constants.MobileNo,
								Constants.name, Constants.Password,
								Constants.PrimaryEmail, Constants.uid,
								Constants.State, Constants.UserDeviceID,
								Constants.VersionNo, Constants.ZipCode,
								Constants.sid);

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Every caught exception turns on exception reporting and is sent as a fatal hit
				// whose description names the task.
				t.enableExceptionReporting(true);
				GoogleAnalytics ga= GoogleAnalytics.getInstance(Login.this);
				ga.enableAutoActivityReports(getApplication());
				t.send(new HitBuilders.ExceptionBuilder()
				.setDescription("Login Check Exception:288")
				.setFatal(true)
				.build());

			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			stat = "";
			message = "";
			progressDialog = new ProgressDialog(Login.this);
			progressDialog.setMessage("Signing in...");
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {

			try {

				// On failure the dialog is dismissed here and the server message is shown, or a
				// generic text if it is empty. On success the dialog stays open until
				// JsonDownload_Async finishes.
				if (!stat.equalsIgnoreCase("true")) {

					progressDialog.dismiss();
					Toast.makeText(Login.this, message.length() != 0 ? message
							: "Something Went Wrong, Please Try Again", 5).show();

				} else {

					// The download and the device check start together and run independently; the
					// device check does not wait for the JSON file.
					JsonDownload_Async download_Async = new JsonDownload_Async();
					download_Async
							.execute(Constants.url
									+ "LearningMaterial.svc/LearningMaterialCatetegory?Exam=CAT&UserId="
									+ Constants.uid + "&SessionId=" + Constants.sid);

					Toast.makeText(Login.this, message, 5).show();
					new Device_Check_Async().execute();

				}
			} catch (Exception e) {
				e.printStackTrace();
				t.enableExceptionReporting(true);
				GoogleAnalytics ga= GoogleAnalytics.getInstance(Login.this);
				ga.enableAutoActivityReports(getApplication());
				t.send(new HitBuilders.ExceptionBuilder()
				.setDescription("Login Check Exception")
				.setFatal(true)
				.build());
			}

			super.onPostExecute(result);
		}

	}

	class Device_Check_Async extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Reset at the start so onPostExecute can tell that no response arrived (empty) apart
			// from a response saying the device is not registered.
			stat2 = "";
			try {
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet();
				URI website = new URI(Constants.url+"Authentication.svc/GetUserRegisterdDevice?ProfileId="+Constants.uid+"&DeviceID="+deviceId+"&SessionID="+Constants.sid);
				httpGet.setURI(website);
				Log.v("Login", Constants.url+"Authentication.svc/GetUserRegisterdDevice?ProfileId="+Constants.uid+"&DeviceID="+deviceId);
				HttpResponse httpResponse = defaultHttpClient.execute(httpGet);
				InputStream inputStream = httpResponse.getEntity().getContent();

				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				String string = "";
				StringBuilder stringBuilder = new  StringBuilder();
				while ((string=bufferedReader.readLine())!=null) {
					if(string!=null && string.length()!=0){
						stringBuilder.append(string);
					}else{
						return null;
					}
					JSONObject jsonObject = new JSONObject(stringBuilder.toString());

					get_user_dev_res = jsonObject.getString("GetUserRegisterdDeviceResult");
					message2 = jsonObject.getString("Message");
					stat2 = jsonObject.getString("Success");


				}

			} catch (Exception e) {
				t.enableExceptionReporting(true);
				GoogleAnalytics ga= GoogleAnalytics.getInstance(Login.this);
				ga.enableAutoActivityReports(getApplication());
				t.send(new HitBuilders.ExceptionBuilder()
				.setDescription("Device Check Exception")
				.setFatal(true)
				.build());
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			// "true" means the device is registered and MainActivity opens with CLEAR_TOP. An
			// empty stat2 means the request produced nothing. Any other value offers to register
			// this device.
			if(stat2.equalsIgnoreCase("true")){

				Constants.first_Reg(Login.this);
				startActivity(new Intent(Login.this,MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}else if(stat2.length()==0){
				Toast.makeText(Login.this, "Something Went Wrong, Please Try Again", 5).show();
			}else{
				final AlertDialog alertDialog = new AlertDialog.Builder(Login.this).create();
				alertDialog.setTitle("New Device");
				alertDialog.setMessage("Would you like to add this Device");
				// The Add button dismisses the prompt and starts Add_Device_Async; Cancel only
				// dismisses it and leaves the user on the login screen.
				alertDialog.setButton2("Add",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						new Add_Device_Async().execute();
					}
				});
				alertDialog.setButton3("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
				
				alertDialog.show();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Registers this device for the signed-in user under a readable device name, then opens
	 * MainActivity on success.
	 */
	class Add_Device_Async extends AsyncTask<Void, Void, Void>{

		/**
		 * This field shadows the activity's progressDialog, so this task's loading dialog is
		 * separate from the one JsonDownload_Async dismisses.
		 */
		ProgressDialog progressDialog = new ProgressDialog(Login.this);
		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Loading...");
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet();
				// The UDNAME value comes from getDeviceName, such as "Samsung SM-G900",
				// URL-encoded because it can contain spaces.
				URI website = new URI(Constants.url+"UserRegistration.svc/SaveUserDevice?UserId="+Constants.uid+"&UDID="+deviceId+"&UDNAME="+URLEncoder.encode(getDeviceName())+"&SessionID="+Constants.sid);
				httpGet.setURI(website);
				Log.v("Login", "url"+Constants.url+"UserRegistration.svc/SaveUserDevice?UserId="+Constants.uid+"&UDID="+deviceId+"&UDNAME="+URLEncoder.encode(getDeviceName()));

				HttpResponse httpResponse = defaultHttpClient.execute(httpGet);
				InputStream inputStream = httpResponse.getEntity().getContent();

				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				String string = "";
				StringBuilder stringBuilder = new  StringBuilder();
				while ((string=bufferedReader.readLine())!=null) {
					if(string!=null && string.length()!=0){
						stringBuilder.append(string);
					}else{
						return null;
					}
					JSONObject jsonObject = new JSONObject(stringBuilder.toString());
					message2 = jsonObject.getString("OutMessage");
					// stat2 is not reset before this request, so if nothing is parsed it still
					// holds the value from the device check, which was not "true", and the error
					// toast appears.
					stat2 = jsonObject.getString("Success");
				}

			} catch (Exception e) {
				t.enableExceptionReporting(true);
				GoogleAnalytics ga= GoogleAnalytics.getInstance(Login.this);
				ga.enableAutoActivityReports(getApplication());
				t.send(new HitBuilders.ExceptionBuilder()
				.setDescription("Add Device Exception")
				.setFatal(true)
				.build());
				e.printStackTrace();
			}

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {

			progressDialog.dismiss();
			if(stat2.equalsIgnoreCase("true")){
				// first_Reg runs before MainActivity opens, the same step Device_Check_Async takes
				// for a known device.
				Constants.first_Reg(Login.this);
				startActivity(new Intent(Login.this,MainActivity.class));
			}else{
				Toast.makeText(Login.this, "error: "+message2, 5).show();
			}

			super.onPostExecute(result);
		}

	}

	class Forgot_Pass_Async extends AsyncTask<Void, Void, Void> {
		/**
		 * Its own dialog, separate from the activity-level progressDialog.
		 */
		ProgressDialog progressDialog = new ProgressDialog(Login.this);

		@Override
		protected Void doInBackground(Void... params) {
			try {
				DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet();
				URI website = new URI(Constants.url
						+ "Authentication.svc/GetForgetPassword?UserName="
						+ URLEncoder.encode(for_got_email) + "&DeviceID=" + deviceId);
				httpGet.setURI(website);
				HttpResponse httpResponse = defaultHttpClient.execute(httpGet);
				InputStream inputStream = httpResponse.getEntity().getContent();

				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream, "UTF-8"));
				String string = "";
				StringBuilder stringBuilder = new StringBuilder();
				while ((string = bufferedReader.readLine()) != null) {
					if (string != null && string.length() != 0) {
						stringBuilder.append(string);
					} else {
						return null;
					}
					JSONObject jsonObject = new JSONObject(
							stringBuilder.toString());
					stat1 = jsonObject.getString("Success");
					message1 = jsonObject.getString("Message");

				}

			} catch (Exception e) {
				t.enableExceptionReporting(true);
				GoogleAnalytics ga= GoogleAnalytics.getInstance(Login.this);
				ga.enableAutoActivityReports(getApplication());
				t.send(new HitBuilders.ExceptionBuilder()
				.setDescription("Forgot Password Exception")
				.setFatal(true)
				.build());
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPreExecute() {
			stat1 = "";
			message1 = "";
			progressDialog.setMessage("Loading ....");
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// Success shows a fixed confirmation. Otherwise the server message is shown, or a
			// generic text when no message was parsed.
			Toast.makeText(Login.this, stat1.equalsIgnoreCase("true") ? "Password has been sent your mail"
					: message1.length() != 0 ? message1 : "Something Went Wrong, Please Try Again", 5).show();
			super.onPostExecute(result);
		}

	}

	/**
	 * Manufacturer and model are joined unless the model already starts with the manufacturer
	 * (case-sensitive): "samsung" with "SM-G900" gives "Samsung SM-G900", while "Google" with
	 * "Google Pixel" gives "Google Pixel".
	 */
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		}
		return capitalize(manufacturer) + " " + model;
	}

	/**
	 * Returns "" for null or empty input; otherwise it upper-cases only the first character, so
	 * "lge" becomes "Lge".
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
	 * Downloads the learning-category JSON into internal storage, and when done dismisses the
	 * activity's sign-in progress dialog that Log_Check_Async left open.
	 */
	class JsonDownload_Async extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String unused) {
			// The isShowing check lets this run after any other path has already closed the
			// dialog.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			super.onPostExecute(unused);
		}

		@Override
		protected String doInBackground(String... aurl) {
			int count;
			try {
				// The connection opened for the content length is separate from the stream opened
				// by openStream, so the URL is requested twice.
				URL url = new URL(aurl[0]);
				URLConnection conection = url.openConnection();
				conection.connect();

				int lenghtOfFile = conection.getContentLength();
				InputStream input = new BufferedInputStream(url.openStream(),
						8192);

				File direct = new File(getFilesDir().getAbsolutePath()+ File.separator + "Brilevio_json"
						+ File.separator + "Learning");

				// Creates the Brilevio_json/Learning directories if missing, but the file is
				// written to that path with ".json" appended, so it sits beside the Learning
				// directory as Learning.json.
				direct.mkdirs();

				OutputStream output = new FileOutputStream(direct + ".json");

				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;

					// The percentage is total bytes times 100 divided by the reported length; for
					// example, 2048 of 8192 bytes gives 25. Nothing here displays it.
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				t.enableExceptionReporting(true);
				GoogleAnalytics ga= GoogleAnalytics.getInstance(Login.this);
				ga.enableAutoActivityReports(getApplication());
				t.send(new HitBuilders.ExceptionBuilder()
				.setDescription("JSON donwload Exception")
				.setFatal(true)
				.build());
				Log.w("Login", "Download Error", e);
			}
			return null;
		}

	}

	 String sdCard;

	@Override
	protected void onStop() {
		// Reports the activity stop to Google Analytics before the superclass call, paired with
		// the start report in onStart.
		GoogleAnalytics.getInstance(Login.this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		GoogleAnalytics.getInstance(Login.this).reportActivityStart(this);
		super.onStart();
	}

}
