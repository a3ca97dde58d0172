/*
 * Holds the app's session and profile state in public static fields and mirrors it to the private
 * SharedPreferences file "brilevio14". first_Reg, is_Reg and logout manage the "reg" flag.
 * insert_reg_dtls writes the profile to the file, and Read copies it back into the static fields,
 * so the fields only reflect a save after Read has run. update_log sends a caught Throwable to the
 * SaveMobileLogs endpoint under url. read_word fills the three parallel word lists from the
 * wordlist.txt asset.
 */
package com.brilevio.andorid.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Constants {
	public static SharedPreferences preferences; 
	/**
	 * Base address for every service call. The JVM system property catprep.url overrides the
	 * built-in default. Callers append paths such as Logs.svc/... directly, so the value must end
	 * with a slash.
	 */
	public static String url = System.getProperty("catprep.url", "http://203.0.113.10/CampusEasyService/");
	/**
	 * In-memory copies of the stored profile. Read overwrites them from preferences and logout
	 * resets them; ExamID and VersionNo are touched by neither.
	 */
	public static  String uid = "0", sid=  "", City = "", Country="",
			CountryInterested="", DegreeInterested="", ExamID="2", ExamYear="",
			MobileNo="", Password="",PrimaryEmail="",State="",UserDeviceID="",VersionNo = "4.0",ZipCode="";
	public static String name= "";
	public static String pass= "";
	public static String device_name = "";
	/**
	 * Parallel lists: index i of word, meaning and usage describes the same entry, and read_word
	 * appends to all three together. The lists are static and never cleared here, so a second
	 * read_word call appends a second copy of every entry.
	 */
	public static ArrayList<String> word = new ArrayList<String>();
	public static ArrayList<String> meaning = new ArrayList<String>();
	public static ArrayList<String> usage = new ArrayList<String>();


	/**
	 * Stores reg=false with commit(), which writes synchronously, so the log line right after
	 * already reads the new value.
	 */
	public static void first_Reg(Context context)
	{
		preferences=context.getSharedPreferences("brilevio14", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("reg", false);
		editor.commit();
		Log.v("SplashScreen", "const"+preferences.getBoolean("reg", true));
	}
	/**
	 * Returns true when the key has never been written, and again after logout stores true; only
	 * first_Reg sets it to false.
	 */
	public static boolean is_Reg(Context context)
	{
		preferences=context.getSharedPreferences("brilevio14", Context.MODE_PRIVATE);
		return  preferences.getBoolean("reg", true);
	}
	/**
	 * Writes the profile under the lower-case keys that Read and logout use. The static fields are
	 * not updated here, so call Read afterwards to refresh them.
	 */
	public static void insert_reg_dtls(Context context, String uid,String sid, String city, String country,
			String countryinterested, String degressinterested, String examid, String examyear, String mobileno, 
			String name,String password, String email,String profileid, String state,String userdeviceid,
			String versionno,String zipcode,String sessonid)
	{
		preferences=context.getSharedPreferences("brilevio14", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();	
		
		editor.putString("uid", uid);
		editor.putString("sid", sid);
		editor.putString("city", city);
		editor.putString("country", country);
		editor.putString("countryinterested", countryinterested);
		editor.putString("degreeinterested", degressinterested);
		editor.putString("examyear", examyear);
		editor.putString("mobileno", mobileno);
		editor.putString("name", name);
		editor.putString("password", password);
		editor.putString("primaryemail", email);
		editor.putString("state", state);
		editor.putString("userdeviceid", userdeviceid);
		editor.putString("zipcode", zipcode);
		editor.commit();
		
	}
	public static void Read(Context context)
	{
		preferences=context.getSharedPreferences("brilevio14", Context.MODE_PRIVATE);
		
		// Every missing key falls back to an empty string, so before any save uid becomes ""
		// rather than the field's initial "0".
		uid =preferences.getString("uid", "");
		sid=preferences.getString("sid", "");
		City = preferences.getString("city", "");
		Country=preferences.getString("country", "");
		CountryInterested=preferences.getString("countryinterested", "");
		DegreeInterested=preferences.getString("degreeinterested", "");
		ExamYear=preferences.getString("examyear", "");
		MobileNo=preferences.getString("mobileno", "");
		name= preferences.getString("name", "");
		Password=preferences.getString("password", "");
		PrimaryEmail=preferences.getString("primaryemail", "");
		State=preferences.getString("state", "");
		UserDeviceID=preferences.getString("userdeviceid", "");
		ZipCode=preferences.getString("zipcode", "");
		
	}
	public static void logout(Context context)
	{
		preferences=context.getSharedPreferences("brilevio14", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();	
		// Stores "0" for uid and sid and blanks the other profile keys. It then sets reg back to
		// true, so is_Reg answers as it does before first_Reg has ever run.
		editor.putString("uid", "0");
		editor.putString("sid", "0");
		editor.putString("city", "");
		editor.putString("country", "");
		editor.putString("countryinterested", "");
		editor.putString("degreeinterested", "");
		editor.putString("examyear", "");
		editor.putString("mobileno", "");
		editor.putString("name", "");
		editor.putString("password", "");
		editor.putString("primaryemail", "");
		editor.putString("state", "");
		editor.putString("userdeviceid", "");
		editor.putString("zipcode", "");
		editor.putString("sessionid","0");
		editor.putBoolean("reg", true);
		editor.commit();
		// The static fields are reset to match, except sid, which becomes "" in memory while the
		// stored value is "0". A later Read therefore yields sid "0".
		uid = "0"; sid=  ""; City = ""; Country=""; CountryInterested=""; DegreeInterested="";
		ExamYear=""; MobileNo=""; name= "";Password="";PrimaryEmail="";State="";UserDeviceID=""; ZipCode="";
	}
	public static void update_log(Context context,String user_id,String class_name,String method,Exception e)
	{
		// On API levels above 9 the thread policy is relaxed to permit everything. This lets the
		// blocking HTTP call below run on whichever thread called update_log, including the main
		// thread.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		}
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet();



			// An empty user id is sent as "0", the same value logout stores.
			if(user_id.length()==0)
			{
				user_id="0";
			}
			// The query is built by concatenation. Brand and model are inserted with only the
			// model's spaces turned into %20, while user id, class, method, message and stack
			// trace are URL-encoded. A null localized message is sent as the text "null" through
			// String.valueOf.
			httpget.setURI(new URI(Constants.url+"Logs.svc/SaveMobileLogs?DeviceName="+android.os.Build.BRAND+android.os.Build.MODEL.replace(" ", "%20")+"&DeviceId="+Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID)+"&UserId="+URLEncoder.encode(user_id)+"&PrgName="+URLEncoder.encode(class_name)+"&Method="+URLEncoder.encode(method)+"&message="+URLEncoder.encode(String.valueOf(e.getLocalizedMessage()))+"&stacktrace="+URLEncoder.encode(Log.getStackTraceString(e))+"&Exam=CAT_4.1.1"));
			Log.v("Constants", "url"+Constants.url+"Logs.svc/SaveMobileLogs?DeviceName="+android.os.Build.BRAND+android.os.Build.MODEL.replace(" ", "%20")+"&DeviceId="+Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID)+"&UserId="+URLEncoder.encode(user_id)+"&PrgName="+URLEncoder.encode(class_name)+"&Method="+URLEncoder.encode(method)+"&message="+URLEncoder.encode(String.valueOf(e.getLocalizedMessage()))+"&stacktrace="+URLEncoder.encode(Log.getStackTraceString(e))+"&Exam=CAT_4.1.1");

			// The response is ignored. Any failure while building the URI or sending is caught and
			// dropped, so this method never throws back to its caller.
			httpclient.execute(httpget);
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e1) {

		}

		return;
	}
	/**
	 * Sends the same report for an OutOfMemoryError, which is not an Exception and so needs its
	 * own overload. It differs only in the Exam value and in not writing the URL to logcat.
	 */
	public static void update_log(Context context,String user_id,String class_name,String method,OutOfMemoryError e)
	{
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		}
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet();



			if(user_id.length()==0)
			{
				user_id="0";
			}
			httpget.setURI(new URI(Constants.url+"Logs.svc/SaveMobileLogs?DeviceName="+android.os.Build.BRAND+android.os.Build.MODEL.replace(" ", "%20")+"&DeviceId="+Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID)+"&UserId="+URLEncoder.encode(user_id)+"&PrgName="+URLEncoder.encode(class_name)+"&Method="+URLEncoder.encode(method)+"&message="+URLEncoder.encode(String.valueOf(e.getLocalizedMessage()))+"&stacktrace="+URLEncoder.encode(Log.getStackTraceString(e))+"&Exam=CAT_4.1"));

			httpclient.execute(httpget);
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e1) {

		}

		return;
	}

	/**
	 * Reads the asset line by line. Each line splits on its first tab into the word and the rest;
	 * the rest splits on tabs again, field 1 becomes the meaning, and field 2, cut at any newline,
	 * becomes the usage. For example, "abate\tA\tlessen\tthe storm abated" gives word "abate",
	 * meaning "lessen" and usage "the storm abated".
	 */
	public  void read_word(Context context)
	{
		try {

			int i = 0;
			Scanner in = new Scanner( context.getAssets().open("wordlist.txt"));
			String temp="a";
			int coun=0;
			while(in.hasNextLine()) {
				i++;
				String [] columns = in.nextLine().split("\t", 2);

				if(columns[0].startsWith(temp))
				{
					coun++;
				}
				else
				{
					coun=1;
					temp = columns[0].substring(0, 1);
				}

				word.add(columns[0]);
				// A line with too few fields throws out of bounds. The catch prints the trace and
				// stops reading; lines read before it stay in the lists, and word may hold one
				// entry more than meaning and usage.
				columns = columns[1].split("\t");
				meaning.add(columns[1]);
				columns = columns[2].split("\n");

				usage.add(columns[0]);
				// i counts the lines read, so i - 1 indexes the entry just appended.
				Log.v("MainActivity", ":"+word.get(i - 1)+":"+meaning.get(i - 1)+columns[0]);

			}

		}
		catch (Exception e){e.printStackTrace();}

	}
}
