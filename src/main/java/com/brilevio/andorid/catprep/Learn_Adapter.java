/*
 * Feeds Learn's expandable list from lists it shares by reference with the activity. The group
 * count comes from the category names, and each group's topics come from the parallel id, name and
 * status lists. Group headers are inflated but hidden, so only topic rows appear, each showing a
 * name and a status icon. Lookup methods return null or 0, and rows read the lists directly by
 * position.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.google.analytics.AnalyticsTracker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brilevio.andorid.utils.Constants;
import com.brilevio.andorid.utils.CustomTextView;

import java.util.ArrayList;

public class Learn_Adapter extends BaseExpandableListAdapter
{
	/**
	 * The constructor replaces these with the caller's lists, so later changes made by Learn show
	 * up here.
	 */
	ArrayList<String> cat_nam = new ArrayList<String>();
	ArrayList<Object> head_1 = new ArrayList<Object>();
	ArrayList<Object> head_2 = new ArrayList<Object>();

	ArrayList<Object> head_3 = new ArrayList<Object>();

	Context _ctx;



	/**
	 * ctx must be an Activity whose application is an AnalyticsTracker, because the error paths
	 * cast it that way.
	 */
	public Learn_Adapter(ArrayList<String> cat_nam,
			ArrayList<Object> head_1, ArrayList<Object> head_2,
			ArrayList<Object> head_3, Context ctx)
	{
		this.cat_nam = cat_nam;
		this.head_1 = head_1;
		this.head_2 = head_2;
		this.head_3 = head_3;
		this._ctx = ctx;

	}

	@Override
	public int getGroupCount()
	{

		// Each group index below this count must also be valid in the head lists.
		return cat_nam.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Child count comes from head_1 only; head_2 and head_3 must have the same inner sizes or
		// getChildView fails.
		return ((ArrayList) head_1.get(groupPosition)).size();

	}

	@Override
	public Object getGroup(int groupPosition)
	{

		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{

		return null;
	}

	@Override
	public long getGroupId(int groupPosition)
	{

		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{

		return 0;
	}

	@Override
	public boolean hasStableIds()
	{

		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		
		try{
		// A new layout is inflated on every call; convertView is not reused.
		convertView = View.inflate(_ctx, R.layout.prac_header, null);
		CustomTextView txt_header = (CustomTextView) convertView
				.findViewById(R.id.txt_header);
		txt_header.setText(cat_nam.get(groupPosition));
		// The header text is set but hidden, so groups are told apart only through Learn's tab
		// labels.
		txt_header.setVisibility(View.GONE);
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
			Constants.update_log(_ctx, Constants.uid, getClass().getName(), "getGroupView in Learn_Adapter", e);
			
			Tracker t = ((AnalyticsTracker) ((Activity) _ctx).getApplication())
					.getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);
			t.enableExceptionReporting(true);
			GoogleAnalytics.getInstance(_ctx)
					.enableAutoActivityReports(((Activity) _ctx).getApplication());
			t.send(new HitBuilders.ExceptionBuilder()
					.setDescription("getGroupView in Learn_Adapter")
					.setFatal(true).build());
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		
		try{
		convertView = View.inflate(_ctx, R.layout.learn_adapter, null);
		CustomTextView txt_child = (CustomTextView) convertView
				.findViewById(R.id.txt_child);
		ImageView img_stat = (ImageView) convertView.findViewById(R.id.img_stat);
		// buy shows a lock and purchased shows a cloud; any other status keeps the layout's own
		// image.
		if (((String) ((ArrayList) head_3.get(groupPosition))
				.get(childPosition)).equalsIgnoreCase("buy"))
		{
			img_stat.setImageResource(R.drawable.lock);
		}
		else if (((String) ((ArrayList) head_3.get(groupPosition))
				.get(childPosition)).equalsIgnoreCase("purchased"))
		{
			img_stat.setImageResource(R.drawable.cloud);
		}
		txt_child.setText((String) ((ArrayList) head_2.get(groupPosition))
				.get(childPosition));
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
			// On failure the error is logged and a fatal hit is sent, and the row inflated before
			// the error, if any, is still returned.
			Constants.update_log(_ctx, Constants.uid, getClass().getName(), "getChildView in Learn_Adapter", e);
			
			Tracker t = ((AnalyticsTracker) ((Activity) _ctx).getApplication())
					.getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);
			t.enableExceptionReporting(true);
			GoogleAnalytics.getInstance(_ctx)
					.enableAutoActivityReports(((Activity) _ctx).getApplication());
			t.send(new HitBuilders.ExceptionBuilder()
					.setDescription("getChildView in Learn_Adapter")
					.setFatal(true).build());
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Must be true for Learn's child click listener to receive taps.
		return true;
	}

}
