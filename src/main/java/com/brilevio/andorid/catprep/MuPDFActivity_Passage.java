package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.os.Bundle;

// SKELETON: to be written
public class MuPDFActivity_Passage extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
