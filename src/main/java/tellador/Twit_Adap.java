/*
 * Binds four parallel lists to rows, reusing a recycled row's views through a holder kept in the
 * row's tag. On every bind the image view is cleared, tagged with the new URL and given a
 * RowImageTask keyed by that URL, so a download finishing after the row was rebound to another
 * tweet finds a different tag and is dropped.
 */
package tellador;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevio.andorid.catprep.R;
import com.brilevio.andorid.utils.RowImageTask;

import java.util.ArrayList;

/**
 * One row per tweet: feeds.get(i) is the text, feedname.get(i) the screen name, feedtime.get(i)
 * the time and feedimage.get(i) the URL of the profile image, fetched on a background task.
 * getCount follows feeds.
 */
public class Twit_Adap extends BaseAdapter {
	Context con;
	/**
	 * All four lists must be at least as long as feeds, since getView reads each of them at every
	 * position getCount allows.
	 */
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
			// Inflated with a null parent, so layout params on the XML root are not applied.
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
		// The "@" is added here; the list holds bare screen names.
		viwhold.name.setText("@" + feedname.get(position));
		viwhold.time.setText(feedtime.get(position));
		String url = feedimage.get(position);
		// Cleared first so a recycled row does not show the previous tweet's picture while the new
		// one loads.
		viwhold.image.setImageBitmap(null);
		// The image view's own tag holds the URL (the row's tag holds the holder); it is set
		// before the task starts so the task's check compares against it.
		viwhold.image.setTag(url);
		// A new download starts on every bind, even when the same URL is bound again; nothing is
		// cached.
		new RowImageTask(viwhold.image, url).execute(url);
		return convertview;
	}

	class ViewHolders {
		TextView text, name, time;
		ImageView image;
	}
}
