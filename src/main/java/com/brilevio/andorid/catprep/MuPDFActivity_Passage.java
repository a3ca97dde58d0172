/*
 * Looks for the passage in the folder of the set that Practice_Inner currently holds in its static
 * ex_paper_set_id. It opens the passage at the first page, and only then shows the viewer.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import pdfviewer.PdfPageView;

/**
 * Shows the reading passage of the current practice set, opened from Practice_Test with the extras
 * "Title" and "pdf" (the passage file name in files/<Practice_Inner.ex_paper_set_id>/). The PDF
 * renderer is the viewer stand-in pdfviewer.PdfPageView. A missing or unreadable passage shows a
 * message and closes the screen.
 */
public class MuPDFActivity_Passage extends Activity {
	PdfPageView pdfView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("Title");
		String pdf = getIntent().getStringExtra("pdf");
		// The folder comes from shared static state, not from the intent, so it must already name
		// the set Practice_Test is showing.
		File file = new File(getFilesDir(), Practice_Inner.ex_paper_set_id + File.separator + pdf);
		pdfView = new PdfPageView(this);
		try {
			pdfView.open(file, title, 0);
		} catch (Exception e) {
			Log.v("MuPDFActivity_Passage", "cannot open passage " + file + ": " + e);
			Toast.makeText(this, "Cannot open the passage", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// Reached only after open succeeded; on failure the method returns before any content view
		// is set.
		setContentView(pdfView);
	}
}
