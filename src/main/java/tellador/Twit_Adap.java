package tellador;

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
import android.widget.TextView;

import com.brilevio.andorid.catprep.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * One row per tweet: feeds.get(i) is the text, feedname.get(i) the screen name, feedtime.get(i)
 * the time and feedimage.get(i) the URL of the profile image, fetched on a background task.
 * getCount follows feeds.
 */
public class Twit_Adap extends BaseAdapter {
	Context con;
	ArrayList<String> feeds, feedname, feedtime, feedimage;

	public Twit_Adap(Context c, ArrayList<String> feeds, ArrayList<String> feedname,
			ArrayList<String> feedtime, ArrayList<String> feedimage) {
		con = c;
		this.feeds = feeds;
		this.feedname = feedname;
		this.feedtime = feedtime;
		this.feedimage = feedimage;
	}

	@Override
	public int getCount() {
		return feeds.size();
	}

	@Override
	public Object getItem(int position) {
		return feeds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolders viwhold;
		if (convertview == null) {
			convertview = LayoutInflater.from(con).inflate(R.layout.twit_adap, null);
			viwhold = new ViewHolders();
			viwhold.text = (TextView) convertview.findViewById(R.id.twit_text);
			viwhold.name = (TextView) convertview.findViewById(R.id.twit_name);
			viwhold.time = (TextView) convertview.findViewById(R.id.twit_time);
			viwhold.image = (ImageView) convertview.findViewById(R.id.twit_img);
			convertview.setTag(viwhold);
		} else {
			viwhold = (ViewHolders) convertview.getTag();
		}
		viwhold.text.setText(feeds.get(position));
		viwhold.name.setText("@" + feedname.get(position));
		viwhold.time.setText(feedtime.get(position));
		String url = feedimage.get(position);
		viwhold.image.setImageBitmap(null);
		viwhold.image.setTag(url);
		new DownloadImageTask(viwhold.image, url).execute();
		return convertview;
	}

	class ViewHolders {
		TextView text, name, time;
		ImageView image;
	}

	private static class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {
		ImageView image;
		String url;

		DownloadImageTask(ImageView image, String url) {
			this.image = image;
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				InputStream in = new URL(url).openStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				Log.e("Twit_Adap", "image " + url + ": " + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The row may show another tweet by now
			if (url.equals(image.getTag())) {
				image.setImageBitmap(result);
			}
		}
	}
}
