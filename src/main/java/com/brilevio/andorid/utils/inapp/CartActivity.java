package com.brilevio.andorid.utils.inapp;

import android.app.Activity;
import android.os.Bundle;

// SKELETON: to be written
public class CartActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
