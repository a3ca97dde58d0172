/*
 * Binds the news items gathered by News to rows of a ListView. It keeps six parallel lists that
 * share indexes, and the row count comes from the dates list. Each getView inflates a new row,
 * fills the header, description and time text, and starts a background task that downloads the
 * row's image from its URL and sets it when the download finishes. Failures while binding or
 * downloading are printed and sent to the app tracker as fatal exception hits.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.google.analytics.AnalyticsTracker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brilevio.andorid.utils.CustomTextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class NewAdapter extends BaseAdapter{
	Context context;
	/**
	 * Parallel lists where index i of each belongs to the same item. The constructor replaces them
	 * with the caller's list objects by assignment, so later changes to those lists are seen here.
	 */
	ArrayList<String> Description = new ArrayList<String>();
	ArrayList<String> ImageName = new ArrayList<String>();
	ArrayList<String> ImageUrl = new ArrayList<String>();
	ArrayList<String> NewsDate = new ArrayList<String>();
	ArrayList<String> NewsId = new ArrayList<String>();
	ArrayList<String> NewsName = new ArrayList<String>();
	
	public NewAdapter(Context context,
			ArrayList<String> description, ArrayList<String> imageName,
			ArrayList<String> imageUrl, ArrayList<String> newsDate,
			ArrayList<String> newsId, ArrayList<String> newsName) {
		super();
		this.context = context;
		Description = description;
		ImageName = imageName;
		ImageUrl = imageUrl;
		NewsDate = newsDate;
		NewsId = newsId;
		NewsName = newsName;
	}

	@Override
	public int getCount() {
		// The count comes from the dates list alone, so the other lists must be at least as long
		// or get(position) in getView throws.
		return NewsDate.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object or id is exposed; callers work from the click position instead, as News
		// does.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// convertView is not reused, so each call inflates a new row and starts a new download,
		// including when a scrolled-away row is shown again.
		View rootview = inflater.inflate(R.layout.news_adapter, null);
		try {
			
		
		ImageView im_news = (ImageView) rootview.findViewById(R.id.img_news);
		CustomTextView txt_header = (CustomTextView) rootview.findViewById(R.id.txt_news_header);
		CustomTextView txt_desc = (CustomTextView) rootview.findViewById(R.id.txt_news_desc);
		CustomTextView txt_tim = (CustomTextView) rootview.findViewById(R.id.txt_news_time);

		// The download runs off the UI thread, and the image appears in onPostExecute after this
		// method has already returned the row.
		new DownloadImageTask(im_news).execute(ImageUrl.get(position));
		txt_desc.setText(Description.get(position));
		txt_header.setText(NewsName.get(position));
		txt_tim.setText(NewsDate.get(position));
		
		

		} catch (Exception e) {
			e.printStackTrace();
			// The casts assume context is an Activity whose Application is an AnalyticsTracker.
			Tracker t = ((AnalyticsTracker) ((Activity) context).getApplication())
					.getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);
			t.enableExceptionReporting(true);
			GoogleAnalytics.getInstance(context).enableAutoActivityReports(((Activity) context).getApplication());
			t.send(new HitBuilders.ExceptionBuilder().setDescription("News Adapter Exception").setFatal(true).build());

		}
		return rootview;
	}

	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;
		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap bitmap = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				Tracker t = ((AnalyticsTracker) ((Activity) context).getApplication())
						.getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);
				t.enableExceptionReporting(true);
				GoogleAnalytics.getInstance(context).enableAutoActivityReports(((Activity) context).getApplication());
				t.send(new HitBuilders.ExceptionBuilder().setDescription("Download Image Exception in News Adapter").setFatal(true).build());

				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			// onPostExecute runs on the UI thread, so the ImageView can be updated here.
			bmImage.setImageBitmap(result);
		}
	}
}
