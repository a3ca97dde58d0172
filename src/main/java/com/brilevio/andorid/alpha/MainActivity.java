package com.brilevio.andorid.alpha;

import android.app.Activity;
import android.os.Bundle;

// SKELETON: to be written
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
