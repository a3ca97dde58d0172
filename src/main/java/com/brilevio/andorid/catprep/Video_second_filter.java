/*
 * Shows the list of videos for one subcategory and plays the one the user taps, downloading and
 * unpacking it first when it is not yet on the device. With a connection, onCreate starts
 * MyTaskPractice, which fetches the JSON list, caches it through DbStore and calls loadList;
 * offline, the list is rebuilt from DbStore rows. A tap either plays an existing .mp4 or starts
 * DownloadZipfile, whose success starts UnZipTask, which always ends in playVideo. The click
 * handler stores the paths in shared fields, and the later tasks and playVideo read them from
 * there.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.AnalyticsTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brilevio.andorid.utils.ConnectionDetector;
import com.brilevio.andorid.utils.Constants;
import com.brilevio.andorid.utils.inapp.Utils;
import com.brilevio.andorid.utils.DbStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pojo.Videos_Inner;

public class Video_second_filter extends Activity {

	/**
	 * location, StorezipFileLocation, DirectoryName and urlZip are set by the list click handler
	 * and read later by the download and unzip tasks and playVideo, so they describe the most
	 * recent tap only.
	 */
	String sdCard, SubCategoryid, DirectoryName, location, locationZip,
			StorezipFileLocation, urlVideoSet, sUserId, sFSessionID,
			PaperSetIdSelected, PaperSetName, urlZip, Questbitmap,
			locationZipFolder;
	ProgressDialog pDialog;
	ListView listv, listq;
	private ProgressDialog mProgressDialog;
	ConnectionDetector connectionDetector;
	int _temp = 0;
	/**
	 * FileName and LMSeqNo are parallel lists: index i in both describes the same row, and the
	 * adapter and the click handler rely on that alignment.
	 */
	ArrayList<String> FileName = new ArrayList<String>();
	ArrayList<String> LMSeqNo = new ArrayList<String>();
	/**
	 * Holds the same rows as objects for DbStore, filled either from the cache (offline) or from
	 * the web response (online).
	 */
	ArrayList<Videos_Inner> videos_inners = new ArrayList<Videos_Inner>();
	ListView listw;
	private static String file_url;
	Tracker t;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_second_filter);
		t = ((AnalyticsTracker) getApplication())
				.getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);
		t.setScreenName("VideoSecond");
		t.send(new HitBuilders.AppViewBuilder().build());

		// The app-private files directory is the root for both the downloaded zip and the
		// extracted videos.
		sdCard = this.getFilesDir().getAbsolutePath();
		if (Constants.uid == "0")
			Constants.Read(this);

		connectionDetector = new ConnectionDetector(Video_second_filter.this);
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		ImageView img_settings = (ImageView) findViewById(R.id.img_settings);

		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
				finish();
			}
		});

		img_settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Video_second_filter.this,
						settings.class));
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});

		Intent i = getIntent();
		if (i.hasExtra("SubCategoryid")) {
			SubCategoryid = i.getStringExtra("SubCategoryid");
		}
		// The online path builds the list later from MyTaskPractice.onPostExecute; the offline
		// path builds it at once from cached rows.
		if (connectionDetector.isConnectingToInternet()) {
			urlVideoSet = Constants.url
					+ "LearningMaterial.svc/LMVideoFileList?SubCategoryId="
					+ SubCategoryid + "&SessionId=" + Constants.sid;
			new MyTaskPractice().execute(new String[] { urlVideoSet });
		} else {
			DbStore dbStore = new DbStore(Video_second_filter.this,
					"brilevio.db", null, 1);
			videos_inners = dbStore.get_Videos_inner(SubCategoryid);

			// Clearing both lists before refilling keeps index i of FileName and LMSeqNo pointing
			// at the same cached row.
			FileName.clear();
			LMSeqNo.clear();
			for (int i1 = 0; i1 < videos_inners.size(); i1++) {
				FileName.add(videos_inners.get(i1).getFileName());
				LMSeqNo.add(videos_inners.get(i1).getLMSeqNo());
			}
			loadList();
		}

	}

	public void loadList() {

		CustomList_Video_Second adapter = new CustomList_Video_Second(this,
				FileName, LMSeqNo);

		listv = (ListView) findViewById(R.id.list);
		listv.setAdapter(adapter);
		listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				// For FileName "intro" this is <filesDir>/mingle_video2zip/intro.mp4; if that file
				// exists it is played with no network access.
				location = sdCard + File.separator + "mingle_video2zip"
						+ File.separator + FileName.get(position) + ".mp4";

				File direct = new File(location);

				if ((direct.exists())) {
					playVideo();
				} else {
					// These fields must be set before the task starts, because DownloadZipfile
					// writes to StorezipFileLocation and UnZipTask extracts into DirectoryName.
					// The zip always goes to the same path, so each download replaces the previous
					// one.
					StorezipFileLocation = sdCard + File.separator
							+ "mingle_videozip";
					DirectoryName = sdCard + File.separator + "mingle_video2zip"
							+ File.separator;
					urlZip = Constants.url
							+ "LearningMaterial.svc/LMVideoFileDownload?FileId="
							+ LMSeqNo.get(position) + "&SessionId="
							+ Constants.sid;
					// With no connection a tap on a missing video does nothing.
					if (connectionDetector.isConnectingToInternet()) {
						new DownloadZipfile().execute(urlZip);
					}
				}

			}
		});

	}

	/**
	 * Only starts the background task, so extraction errors show up inside UnZipTask, not as an
	 * exception here.
	 */
	public void unzip() throws IOException {
		new UnZipTask().execute(StorezipFileLocation, DirectoryName);
	}

	class Service_Data extends AsyncTask<String, Void, String> {
		String temp_examID = "";

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... arg0) {
			return Utils.getJSONString(arg0[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jsonObject;
			JSONArray jsonArray;

			try {
				jsonObject = new JSONObject(result);

				jsonArray = jsonObject.getJSONArray("GetPaperSetResult");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject ob = jsonArray.getJSONObject(i);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class MyTaskPractice extends AsyncTask<String, Void, String> {

		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Video_second_filter.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(true);
			pDialog.show();

			// Only the object list is cleared here; FileName and LMSeqNo are appended to in
			// onPostExecute.
			videos_inners.clear();

		}

		@Override
		protected String doInBackground(String... params) {
			return Utils.getJSONString(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			// A null or empty response shows a toast and the list is never built.
			if (result == null || result.length() == 0) {
				showToast("No Services");

			} else {

				try {

					JSONObject jsonObject;
					JSONArray jsonArray;
					try {
						jsonObject = new JSONObject(result);

						jsonArray = jsonObject
								.getJSONArray("GetLeaningMaterialVideoFileListResult");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject ob = jsonArray.getJSONObject(i);

							FileName.add(ob.getString("FileName"));
							LMSeqNo.add(ob.getString("LMSeqNo"));

							Videos_Inner videos_inner = new Videos_Inner();
							videos_inner.setFileName(ob.getString("FileName"));
							videos_inner.setLMSeqNo(ob.getString("LMSeqNo"));
							videos_inner.setSubCategory(SubCategoryid);

							videos_inners.add(videos_inner);

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} finally {

					// Because this is in finally, the rows parsed before any JSON error are still
					// cached and shown.
					DbStore dbStore = new DbStore(Video_second_filter.this,
							"quscient.db", null, 1);
					dbStore.insert_videos_inner(videos_inners);
					loadList();
				}

			}

		}
	}

	public void showToast(String msg) {
		Toast.makeText(Video_second_filter.this, msg, Toast.LENGTH_LONG).show();
	}

	class DownloadZipfile extends AsyncTask<String, String, String> {

		String result = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Video_second_filter.this);
			pDialog.setMessage("Downloading file. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... aurl) {
			int count;

			try {

				URL url = new URL(aurl[0]);
				URLConnection conexion = url.openConnection();
				conexion.connect();
				int lenghtOfFile = conexion.getContentLength();

				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(
						StorezipFileLocation);

				// Copies in 1 KB chunks. Progress is total*100/length: 512,000 of 1,024,000 bytes
				// gives 50. total is a long, so the multiplication stays in range for large files.
				byte data[] = new byte[1024];
				long total = 0;
				while ((count = input.read(data)) != -1) {
					total += count;

					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}

				output.close();
				input.close();

				// The outcome goes through the result field rather than the return value, which is
				// always null.
				result = "true";

			} catch (Exception e) {
				result = "false";
			}
			return null;

		}

		protected void onProgressUpdate(String... progress) {
			// Progress travels as a string and is parsed back to an int for the dialog.
			pDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String unused) {
			pDialog.dismiss();
			// On success extraction starts. On failure there is only a toast, and the next tap
			// downloads again.
			if (result.equalsIgnoreCase("true")) {
				try {
					unzip();

				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				showToast("Video Download Failed");
			}
		}

	}

	private class UnZipTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			// The arguments are the zip path, then the destination directory, in the order unzip()
			// passes them.
			String filePath = params[0];
			String destinationPath = params[1];

			File archive = new File(filePath);
			ZipFile zipfile = null;
			try {
				zipfile = new ZipFile(archive);

				// Every entry is checked by unzipEntry first, so a rejected entry returns false
				// before UnzipUtil runs.
				Enumeration e = zipfile.entries();
				while (e.hasMoreElements()) {
					ZipEntry entry = (ZipEntry) e.nextElement();
					unzipEntry(zipfile, entry, destinationPath);
				}
				new UnzipUtil(StorezipFileLocation, DirectoryName).unzip();

			} catch (Exception e) {
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// This runs whether extraction succeeded or failed. playVideo() decides what to do from
			// the extracted file's length.
			playVideo();
		}

		/*
		 * Prepares the output tree: directory entries are created, and for
		 * file entries the parent dirs are created and an empty file is
		 * written. The contents are extracted afterwards by UnzipUtil.
		 */
		private void unzipEntry(ZipFile zipfile, ZipEntry entry,
								String outputDir) throws IOException {

			// reject entries that would land outside the target directory
			File target = new File(outputDir, entry.getName());
			// The trailing separator stops a sibling such as mingle_video2zipX from passing the
			// prefix test. An entry "../a.mp4" resolves to <filesDir>/a.mp4 and is rejected.
			if (!target.getCanonicalPath().startsWith(
					new File(outputDir).getCanonicalPath() + File.separator)) {
				throw new IOException("Entry outside target dir: "
						+ entry.getName());
			}

			if (entry.isDirectory()) {
				createDir(new File(outputDir, entry.getName()));
				return;
			}

			File outputFile = new File(outputDir, entry.getName());
			// Covers entries like "dir/sub/a.mp4" whose directory entry is absent or comes later.
			if (!outputFile.getParentFile().exists()) {
				createDir(outputFile.getParentFile());
			}

			BufferedInputStream inputStream = new BufferedInputStream(
					zipfile.getInputStream(entry));
			BufferedOutputStream outputStream = new BufferedOutputStream(
					new FileOutputStream(outputFile));

			outputStream.flush();
			outputStream.close();
			inputStream.close();
		}

		private void createDir(File dir) {
			// A directory that is still missing after mkdirs fails raises a RuntimeException.
			// doInBackground catches it and returns false.
			if (!dir.exists() && !dir.mkdirs())
				throw new RuntimeException("Can not create dir " + dir);
		}
	}

	public void playVideo() {

		// File.length is 0 for a missing file as well as for the empty placeholder unzipEntry
		// writes. Deleting the placeholder keeps the click handler's exists() check from treating
		// an unextracted video as present.
		File file = new File(location);
		if (file.length() == 0) {
			file.delete();
		} else {
			Intent intent = new Intent(Video_second_filter.this,
					ViewVideo.class);
			// ViewVideo receives the absolute path under "videofilename".
			intent.putExtra("videofilename", location);
			Log.v("Video_Second_filter", "FILE URL:" + location);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	/**
	 * Starts Video_first explicitly instead of relying on the back stack.
	 */
	public void back() {
		Intent i = new Intent(Video_second_filter.this, Video_first.class);
		startActivity(i);

		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
