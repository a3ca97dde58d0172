package com.brilevio.andorid.catprep;

import android.graphics.RectF;

class SearchTaskResult1 {
	private static SearchTaskResult1 singleton;
	public final String txt;
	public final int pageNumber;
	public final RectF searchBoxes[];

	SearchTaskResult1(final String _txt, final int _pageNumber,
			final RectF _searchBoxes[]) {
		txt = _txt;
		pageNumber = _pageNumber;
		searchBoxes = _searchBoxes;
	}

	public static SearchTaskResult1 get() {
		return singleton;
	}

	public static void set(final SearchTaskResult1 r) {
		singleton = r;
	};
}
