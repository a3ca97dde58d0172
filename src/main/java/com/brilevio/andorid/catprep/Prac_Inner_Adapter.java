/*
 * Lists paper names with an icon chosen from a parallel status list, and greys out papers marked
 * "Buy". Each row is inflated fresh. A failure while building a row is sent to the app's analytics
 * tracker as a fatal exception, and the partly filled row is returned.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.AnalyticsTracker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brilevio.andorid.utils.CustomTextView;

import java.util.ArrayList;

public class Prac_Inner_Adapter extends BaseAdapter {
	Context _ctx;
	ArrayList<String> paper_name=new ArrayList<String>();
	/**
	 * Parallel to paper_name: the entry at each position is that paper's status string.
	 */
	ArrayList<String> stat=new ArrayList<String>();
	/**
	 * These fields are overwritten on every getView call and hold the views of the row built most
	 * recently.
	 */
	CustomTextView txt_paper;
	ImageView img_paper;
	LinearLayout ll;
	int coun=0;
	public Prac_Inner_Adapter(ArrayList<String> paper_name,ArrayList<String> stat,Context c) {
		this.paper_name = paper_name;
		this.stat = stat;
		_ctx = c;
		coun = 0;
	}

	@Override
	public int getCount() {
		return paper_name.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			convertView = View.inflate(_ctx, R.layout.prac_inner_adapter, null);
			txt_paper = (CustomTextView) convertView.findViewById(R.id.txt_paper);
			img_paper = (ImageView)convertView.findViewById(R.id.img_paper);
			ll = (LinearLayout)convertView.findViewById(R.id.lin);
			// The status check is case-sensitive: "Free" shows unlock, "Buy" shows lock on a grey
			// background, and "Purchased" shows cloud. Any other value keeps the layout's default
			// image.
			if (stat.get(position).equals("Free")) {
				img_paper.setImageResource(R.drawable.unlock);
			}
			else if(stat.get(position).equals("Buy"))
			{
				img_paper.setImageResource(R.drawable.lock);
				ll.setBackgroundColor(Color.parseColor("#cccccc"));
			}
			else if(stat.get(position).equals("Purchased"))
			{
				img_paper.setImageResource(R.drawable.cloud);
			}
			// If stat is shorter than paper_name, the status lookup throws before this line. The
			// row is then reported and returned without its name.
			txt_paper.setText(paper_name.get(position));
		} catch (Exception e) {
			Tracker t;
			// Needs _ctx to be an Activity whose Application is an AnalyticsTracker.
			t = ((AnalyticsTracker) ((Activity) _ctx).getApplication())
					.getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);
			t.enableExceptionReporting(true);
			GoogleAnalytics.getInstance(_ctx).enableAutoActivityReports(
					((Activity) _ctx).getApplication());
			t.send(new HitBuilders.ExceptionBuilder()
					.setDescription("getView in Prac_Inner_Adapter")
					.setFatal(true).build());
		}
		return convertView;
	}

}
