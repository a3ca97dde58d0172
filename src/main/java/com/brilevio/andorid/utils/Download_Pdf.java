package com.brilevio.andorid.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

// SKELETON: to be written
public class Download_Pdf extends AsyncTask<String, Integer, String> {
	public Download_Pdf(Context c, Activity a) {}
	@Override
	protected String doInBackground(String... urls) { return null; }
}
