/*
 * Fetches one image off the UI thread and hands it to the ImageView only if the view's tag still
 * equals the key given at construction. A failed fetch is logged and yields null, and a null
 * result that still matches the key clears the view.
 */
package com.brilevio.andorid.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a list row's image from its URL on a background task. The ImageView's tag names what
 * the row shows; the image is set only if the row still shows the same thing (rows are recycled).
 */
public class RowImageTask extends AsyncTask<String, Void, Bitmap> {
	private final ImageView image;
	/**
	 * Compared by equals with the view's tag when the result arrives; with a null key the result
	 * is never set.
	 */
	private final Object key;

	public RowImageTask(ImageView image, Object key) {
		this.image = image;
		this.key = key;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try {
			InputStream in = new URL(urls[0]).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("RowImageTask", "image " + urls[0] + ": " + e.getMessage());
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// The tag is read at delivery time, not at start, so a row rebound to another image in the
		// meantime rejects this result.
		if (key != null && key.equals(image.getTag())) {
			image.setImageBitmap(result);
		}
	}
}
