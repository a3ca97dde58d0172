package com.brilevio.andorid.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

// SKELETON: to be written
public class DownloadFile extends AsyncTask<String, Integer, String> {
	public DownloadFile(Context c, Activity a) {}
	@Override
	protected String doInBackground(String... urls) { return null; }
}
