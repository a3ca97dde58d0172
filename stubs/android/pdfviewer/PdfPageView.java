/*
 * Stand-in for the PDF renderer (the native reader library) that MuPDFActivity and
 * MuPDFActivity_Passage wrap; it is not rebuilt here. This plain viewer opens the given file,
 * checks that it is a PDF, counts its pages and shows the title and the page it is at.
 */
package pdfviewer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfPageView extends LinearLayout {
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![s\\w])");

	private final TextView titleView;
	private final TextView pageView;
	private int pageCount;
	private int page;

	public PdfPageView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.WHITE);
		titleView = new TextView(context);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(20);
		pageView = new TextView(context);
		pageView.setTextColor(Color.DKGRAY);
		addView(titleView);
		addView(pageView);
	}

	/** Opens the file at the page of the given index (0 for the first); throws if it is no PDF. */
	public void open(File file, String title, int index) throws IOException {
		byte[] data = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
		} finally {
			in.close();
		}
		String text = new String(data, StandardCharsets.ISO_8859_1);
		if (!text.startsWith("%PDF")) {
			throw new IOException("not a PDF: " + file);
		}
		int count = 0;
		Matcher m = PAGE.matcher(text);
		while (m.find()) {
			count++;
		}
		pageCount = Math.max(count, 1);
		titleView.setText(title);
		showPage(index);
	}

	public void showPage(int index) {
		page = Math.max(0, Math.min(index, pageCount - 1));
		pageView.setText("Page " + (page + 1) + " of " + pageCount);
	}

	public int getPage() {
		return page;
	}

	public int getPageCount() {
		return pageCount;
	}

	public CharSequence getTitle() {
		return titleView.getText();
	}
}
