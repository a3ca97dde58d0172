/*
 * Adapter that shows a list of strings, one per row, each in the title view of a list_video_first
 * row.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomList_Video_First extends ArrayAdapter<String> {

	private final Activity context;
	ArrayList<String> ExamName = new ArrayList<String>();
	
	Typeface bd;

	public CustomList_Video_First(Activity context,
			ArrayList<String> ExamName) {
		super(context, R.layout.list_video_first, ExamName);
		this.context = context;
		this.ExamName = ExamName;
		
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// A new row is inflated on every call and the recycled view is ignored; with a null root
		// the attach flag has no effect.
		View rowView = inflater.inflate(R.layout.list_video_first, null, true);

		TextView title = (TextView) rowView.findViewById(R.id.title);

		title.setText(ExamName.get(position));

		return rowView;
	}

}
