package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

// SKELETON: to be written
public class CustomListAdapterBadge extends BaseAdapter {
	public CustomListAdapterBadge(Activity a, ArrayList<NewsItem> items) {}
	public int getCount() { return 0; }
	public Object getItem(int p) { return null; }
	public long getItemId(int p) { return p; }
	public View getView(int p, View v, ViewGroup g) { return null; }
}
