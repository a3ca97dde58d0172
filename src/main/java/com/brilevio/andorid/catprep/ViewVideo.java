package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.os.Bundle;

// SKELETON: to be written
public class ViewVideo extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
