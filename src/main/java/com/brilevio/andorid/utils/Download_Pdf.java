/*
 * onPreExecute shows a percentage dialog titled with Learn.sub_cat_na. doInBackground copies the
 * connection's stream into pdf_file in 1 KB reads, publishes the percent done, then checks the
 * byte count. onPostExecute dismisses the dialog and shows a toast chosen by the "true" or "false"
 * result.
 */
package com.brilevio.andorid.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.brilevio.andorid.catprep.Learn;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the PDF of the topic last tapped in Learn (Learn.pdf_name) from the URL given to
 * execute, with a progress dialog, to <filesDir>/<pdf_name>/<pdf_name>.pdf, where Learn and
 * Notes_Adap look for it. A failed download leaves no file behind.
 */
public class Download_Pdf extends AsyncTask<String, Integer, String> {
	Context context;
	Activity activity;
	ProgressDialog progressDialog;
	File pdf_file;

	public Download_Pdf(Context c, Activity a) {
		context = c;
		activity = a;
		// Taken now, on the UI thread, so a later tap cannot change where this download goes.
		pdf_file = new File(c.getFilesDir().getAbsolutePath() + File.separator + Learn.pdf_name
				+ File.separator + Learn.pdf_name + ".pdf");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("Downloading " + Learn.sub_cat_na + " ...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		progressDialog.setProgress(progress[0]);
	}

	/** Returns "true" when the whole file was stored, else "false". */
	@Override
	protected String doInBackground(String... aurl) {
		int count;
		try {
			URL url = new URL(aurl[0]);
			URLConnection conection = url.openConnection();
			conection.connect();

			// This is -1 when the length is unknown. Progress is then never published, and the
			// completeness check can only reject an empty body.
			int lenghtOfFile = conection.getContentLength();
			InputStream input = new BufferedInputStream(conection.getInputStream(), 8192);

			// The topic's folder may not exist yet.
			pdf_file.getParentFile().mkdirs();
			OutputStream output = new FileOutputStream(pdf_file);

			byte data[] = new byte[1024];
			long total = 0;
			try {
				while ((count = input.read(data)) != -1) {
					total += count;
					if (lenghtOfFile > 0) {
						// total is a long, so 300,000 * 100 / 1,200,000 gives 25 with no int
						// overflow.
						publishProgress((int) ((total * 100) / lenghtOfFile));
					}
					output.write(data, 0, count);
				}
				output.flush();
			} finally {
				// Both streams close even when a read or write fails.
				output.close();
				input.close();
			}
			// With a length of 1,000, receiving 600 bytes throws here, and the catch deletes the
			// partial file. With no length, any nonempty body is accepted.
			if (total == 0 || (lenghtOfFile > 0 && total != lenghtOfFile)) {
				throw new IOException("Incomplete download: " + total + " of " + lenghtOfFile);
			}
			return "true";
		} catch (Exception e) {
			Log.w("Download_Pdf", "Download Error", e);
			// Removes what was written, so Learn and Notes_Adap never find a partial PDF.
			pdf_file.delete();
			Constants.update_log(context, Constants.uid, getClass().getName(), "doInBackground", e);
			return "false";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Compared as a string; any other value counts as failure.
		if ("true".equals(result)) {
			Toast.makeText(context, "Pdf Downloaded", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "Pdf Download Failed", Toast.LENGTH_SHORT).show();
		}
		super.onPostExecute(result);
	}
}
