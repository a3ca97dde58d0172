/*
 * Holds one search hit (text, page and boxes) in final fields, with one process-wide static slot.
 * set replaces the stored result, and get returns the last one stored, or null before any set.
 */
package com.brilevio.andorid.catprep;

import android.graphics.RectF;

class SearchTaskResult {
	private static SearchTaskResult singleton;
	public final String txt;
	public final int pageNumber;
	public final RectF searchBoxes[];

	SearchTaskResult(final String _txt, final int _pageNumber,
			final RectF _searchBoxes[]) {
		txt = _txt;
		pageNumber = _pageNumber;
		searchBoxes = _searchBoxes;
	}

	public static SearchTaskResult get() {
		return singleton;
	}

	public static void set(final SearchTaskResult r) {
		singleton = r;
	};
}
