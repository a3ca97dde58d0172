/*
 * Builds the file path from the extras, puts a PdfPageView on screen and asks it to open the file
 * at a zero-based page. Any exception from parsing the page or opening the file ends in the toast
 * and finish.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import pdfviewer.PdfPageView;

/**
 * Shows a topic's PDF, <filesDir>/<pdf>/<pdf>.pdf for the extra "pdf", titled by the extra
 * "Title". Learn opens it at the first page; Notes_Adap passes the bookmark's page, as the list
 * shows it (counted from 1), in the extra "a". The Uri the callers set is not read: Learn's
 * points at no file. A missing or unreadable file says "Pdf Not Found" and closes the screen.
 */
public class MuPDFActivity extends Activity {
	PdfPageView pdf_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String pdf = getIntent().getStringExtra("pdf");
		String page = getIntent().getStringExtra("a");
		File fil = new File(getFilesDir().getAbsolutePath() + File.separator + pdf
				+ File.separator + pdf + ".pdf");
		pdf_view = new PdfPageView(this);
		setContentView(pdf_view);
		try {
			pdf_view.open(fil, getIntent().getStringExtra("Title"),
					page == null ? 0 : Integer.parseInt(page.trim()) - 1);
		} catch (Exception e) {
			Log.w("MuPDFActivity", "open " + fil, e);
			Toast.makeText(this, "Pdf Not Found", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
