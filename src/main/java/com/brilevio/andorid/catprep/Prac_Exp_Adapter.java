/*
 * Shows headings with their child text rows in an expandable list, and keeps every group expanded.
 * Each group's children are an inner ArrayList in child, at the same index as the heading in
 * parent. If building a row view throws, the error is sent to the app's analytics tracker as a
 * fatal exception and the view is still returned.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.google.analytics.AnalyticsTracker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brilevio.andorid.utils.CustomTextView;

import java.util.ArrayList;

public class Prac_Exp_Adapter extends BaseExpandableListAdapter {
	Context _ctx;
	ArrayList<String> parent = new ArrayList<String>();
	/**
	 * Each element is an ArrayList of the child texts for the group at the same index in parent.
	 */
	ArrayList<Object> child = new ArrayList<Object>();
	ArrayList<String> img_loc = new ArrayList<String>();
	ArrayList<Object> sub_id = new ArrayList<Object>();

	public Prac_Exp_Adapter(Context c, ArrayList<String> parent,
			ArrayList<Object> child,ArrayList<String> img,ArrayList<Object> sub_id) {
		_ctx = c;
		this.parent = parent;
		this.child = child;
		img_loc = img;
		this.sub_id = sub_id;
	}

	@Override
	public int getGroupCount() {
		return parent.size();
	}

	@Override
	public int getChildrenCount(int i) {
		// The cast requires every element of child to be an ArrayList.
		return ((ArrayList<Object>) child.get(i)).size();
	}

	@Override
	public Object getGroup(int i) {
		return null;
	}

	@Override
	public Object getChild(int i, int i1) {
		return null;
	}

	@Override
	public long getGroupId(int i) {
		return 0;
	}

	@Override
	public long getChildId(int i, int i1) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
		CustomTextView txt_header;
		View gview = View.inflate(_ctx, R.layout.prac_header, null);
		try {
			txt_header = (CustomTextView) gview.findViewById(R.id.txt_header);
			txt_header.setText(parent.get(i));
			ExpandableListView mExpandableListView = (ExpandableListView) viewGroup;
			// Expanding during drawing keeps every group open, even after the user collapses it.
			mExpandableListView.expandGroup(i);
		} catch (Exception e) {
			Tracker t;
			// Needs _ctx to be an Activity whose Application is an AnalyticsTracker.
			t = ((AnalyticsTracker) ((Activity) _ctx).getApplication()).getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);
			t.enableExceptionReporting(true);
			GoogleAnalytics.getInstance(_ctx).enableAutoActivityReports(((Activity) _ctx).getApplication());
			t.send(new HitBuilders.ExceptionBuilder()
					.setDescription("getGroupView in Prac_Exp_Adapter")
					.setFatal(true).build());
		}
		
		return gview;
	}

	@Override
	public View getChildView(int i, int i1, boolean b, View view,
			ViewGroup viewGroup) {

		CustomTextView txt_child;

		try {
			// A new row is inflated each time. If inflation itself throws, the passed-in view,
			// which may be null, is returned.
			view = View.inflate(_ctx, R.layout.prac_child, null);
			
			txt_child = (CustomTextView) view.findViewById(R.id.txt_child);
			// The cast needs each child entry to be a CharSequence, such as a String.
			txt_child.setText((CharSequence)(((ArrayList<Object>) child.get(i)).get(i1)));
		} catch (Exception e) {
			Tracker t;
			t = ((AnalyticsTracker) ((Activity) _ctx).getApplication())
					.getTracker(AnalyticsTracker.TrackerName.APP_TRACKER);
			t.enableExceptionReporting(true);
			GoogleAnalytics.getInstance(_ctx).enableAutoActivityReports(
					((Activity) _ctx).getApplication());
			t.send(new HitBuilders.ExceptionBuilder()
					.setDescription("getChildView in Prac_Exp_Adapter")
					.setFatal(true).build());
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int i, int i1) {
		return true;
	}

}
