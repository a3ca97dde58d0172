/*
 * Binds a NewsItem list to badge rows and reuses inflated rows through a ViewHolder kept in each
 * row's tag. The list is held by reference, not copied, so its owner's changes show on the next
 * bind.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevio.andorid.utils.RowImageTask;

import java.util.ArrayList;

/**
 * One row per badge: name, description and the badge's image, fetched from its URL on a
 * background task. Badge puts the badge id in NewsItem's date field; it tags the row's image so
 * that a recycled row never shows another badge's picture.
 */
public class CustomListAdapterBadge extends BaseAdapter {

	private ArrayList<NewsItem> listData;
	private LayoutInflater layoutInflater;

	public CustomListAdapterBadge(Activity context, ArrayList<NewsItem> listData) {
		this.listData = listData;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and the three view lookups happen only for new rows; recycled rows reuse the
		// holder stored in their tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.badge_row, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.badge_row_name);
			holder.description = (TextView) convertView.findViewById(R.id.badge_row_desc);
			holder.image = (ImageView) convertView.findViewById(R.id.badge_row_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NewsItem item = listData.get(position);
		holder.name.setText(item.getHeadline());
		holder.description.setText(item.getReporterName());
		// Cleared first, so a recycled row shows no picture until its own image arrives.
		holder.image.setImageBitmap(null);
		holder.image.setTag(item.getDate());
		// A new task starts on every bind, including when the same row is bound again while
		// scrolling, and it is given the same id as the tag.
		new RowImageTask(holder.image, item.getDate()).execute(item.getUrl());
		return convertView;
	}

	static class ViewHolder {
		TextView name, description;
		ImageView image;
	}
}
