package com.brilevio.andorid.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON: to be written
public class Signature extends View {
	public Signature(Context c, AttributeSet a) { super(c, a); }
}
