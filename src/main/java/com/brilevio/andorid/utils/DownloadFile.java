/*
 * onPreExecute shows a non-cancelable percentage dialog. doInBackground streams the response
 * through CountingStream into a ZipInputStream, writes entries as they arrive and publishes the
 * share of compressed bytes read. onPostExecute dismisses the dialog and shows a toast with the
 * outcome. The id taken from the URL names both the scratch folder ID.part and the final folder.
 */
package com.brilevio.andorid.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads one practice paper set (PaperSet.svc/GREPaperSet?PaperSetId=ID&FileExt=zip&SessionId=..)
 * with a progress dialog and unpacks it into files/ID/, where Practice_Inner, Practice_Test and
 * Practice_Answer look for it.
 *
 * Expected zip layout, every entry at the top level:
 * <pre>
 *   ID.json          {"GREAnswerKey":[{NoofOptions,MutipleAnswer,PaperSetId,QuestionId,RightAnswer,
 *                     QuestionImageName,SolutionImageName,PassageImageName,GraphImageName,Mark}]}
 *   *.png / *.jpg    the question and solution images named in ID.json
 *   *.pdf            the passage named in PassageImageName (reading sets)
 * </pre>
 * Entries are unpacked by their file name alone. The set is unpacked into a scratch folder first and
 * moved to files/ID/ only when the whole zip was read and held ID.json, so a failed download leaves
 * nothing behind and the next tap tries again.
 */
public class DownloadFile extends AsyncTask<String, Integer, String> {
	Context _ctx;
	Activity activity;
	ProgressDialog progressDialog;

	public DownloadFile(Context c, Activity a) {
		_ctx = c;
		activity = a;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("Downloading practice set...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.show();
		super.onPreExecute();
	}

	/** Returns the paper set id on success, null on failure. */
	@Override
	protected String doInBackground(String... urls) {
		// The id comes from the URL itself, so the folder always matches the set requested.
		String id = Uri.parse(urls[0]).getQueryParameter("PaperSetId");
		File files = _ctx.getFilesDir();
		File dest = new File(files, id);
		File tmp = new File(files, id + ".part");
		// Clears a scratch folder left by an earlier failed run before writing into it.
		delete(tmp);
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(urls[0]));
			HttpEntity entity = response.getEntity();
			// Any status but 200 goes to the catch, like every other failure.
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new Exception("GREPaperSet answered " + response.getStatusLine());
			}
			// This is -1 when the server sends no length; progress is then never published.
			long total = entity.getContentLength();
			// Counting sits under the zip reader, so count measures compressed bytes, the same
			// unit as total.
			CountingStream in = new CountingStream(entity.getContent());
			ZipInputStream zip = new ZipInputStream(in);
			tmp.mkdirs();
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					continue;
				}
				// Only the last part of the name is kept: "img/q1.png" is written as
				// ID.part/q1.png, and two entries with the same last part overwrite each other.
				OutputStream out = new FileOutputStream(new File(tmp, new File(entry.getName()).getName()));
				int n;
				while ((n = zip.read(buf)) > 0) {
					out.write(buf, 0, n);
					if (total > 0) {
						// For example, 2,500,000 of 10,000,000 bytes read gives 25. The count is a
						// long, so multiplying by 100 does not overflow.
						publishProgress((int) (in.count * 100 / total));
					}
				}
				out.close();
			}
			zip.close();
			// A zip without the set's ID.json is treated as a failed download.
			if (!new File(tmp, id + ".json").isFile()) {
				throw new Exception("no " + id + ".json in the paper set zip");
			}
			// An earlier copy of the set is removed only now, after the new one is complete.
			delete(dest);
			if (!tmp.renameTo(dest)) {
				throw new Exception("cannot move " + tmp + " to " + dest);
			}
			return id;
		} catch (Exception e) {
			Log.v("DownloadFile", "download failed: " + e);
			// Only the scratch folder is removed here.
			delete(tmp);
			Constants.update_log(_ctx, Constants.uid, getClass().getName(), "doInBackground", e);
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		progressDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(String id) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Toast.makeText(_ctx, id != null ? "Downloaded. Tap the set to start the test."
				: "Download failed. Tap the set to try again.", Toast.LENGTH_LONG).show();
		super.onPostExecute(id);
	}

	/**
	 * Recurses into folders first, since File.delete removes only empty ones. listFiles returns
	 * null for a plain or missing file, which ends the recursion. Failures to delete are ignored.
	 */
	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/** Counts the bytes read from the download, for the progress bar. */
	static class CountingStream extends java.io.FilterInputStream {
		long count;

		CountingStream(InputStream in) {
			super(in);
		}

		@Override
		public int read() throws java.io.IOException {
			int b = super.read();
			// A value of -1 marks the end of the stream and is not counted.
			if (b >= 0) {
				count++;
			}
			return b;
		}

		@Override
		public int read(byte[] b, int off, int len) throws java.io.IOException {
			int n = super.read(b, off, len);
			if (n > 0) {
				count += n;
			}
			return n;
		}
	}
}
