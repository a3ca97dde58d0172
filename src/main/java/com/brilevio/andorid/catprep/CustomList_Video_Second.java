/*
 * Adapter that shows each paper name as the title of a list_video_second row.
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

public class CustomList_Video_Second extends ArrayAdapter<String> {


	private final Activity context;
	ArrayList<String> PaperName = new ArrayList<String>();
	ArrayList<String> status = new ArrayList<String>();
	Typeface bd;

	public CustomList_Video_Second(Activity context,ArrayList<String> PaperName,ArrayList<String> status) {
		// Only PaperName backs the adapter, so it sets the row count; status is kept alongside,
		// but getView reads only PaperName, so the two lengths are never compared.
		super(context, R.layout.list_video_second, PaperName);
		this.context = context;
		this.PaperName = PaperName;
		this.status = status;
		
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// Inflated fresh for each row, as in CustomList_Video_First.
		View rowView = inflater.inflate(R.layout.list_video_second, null, true);

		TextView title = (TextView) rowView.findViewById(R.id.title);

		title.setText(PaperName.get(position));

		
		return rowView;
	}

}
