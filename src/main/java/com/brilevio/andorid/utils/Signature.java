/*
 * Keeps every stroke in one Path that only grows. A down starts a new subpath, each move extends
 * it, and every draw paints the whole path over the background with one fixed blue pen; nothing
 * here clears it.
 */
package com.brilevio.andorid.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The sketch pad laid over the question in Practice_Test: a finger draws strokes on it. It always
 * has a background (white unless the layout gives one), whose alpha Practice_Test lowers so the
 * question shows through while the pad is visible.
 */
public class Signature extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public Signature(Context c, AttributeSet a) {
		super(c, a);
		// A background given by the layout is kept; only a view with none gets white, so the pad
		// always has a background whose alpha can be lowered.
		if (getBackground() == null) {
			setBackgroundColor(Color.WHITE);
		}
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// 4 dp turned into pixels, e.g. a density of 2 gives an 8 px stroke.
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// A MOVE event batches earlier samples; joining them as well keeps fast strokes curved
			// instead of straight chords between events.
			for (int h = 0; h < event.getHistorySize(); h++) {
				path.lineTo(event.getHistoricalX(h), event.getHistoricalY(h));
			}
			path.lineTo(x, y);
			break;
		default:
			// UP, CANCEL and the rest are not consumed and cause no redraw; returning true on DOWN
			// is what keeps the later MOVE events coming here.
			return false;
		}
		invalidate();
		return true;
	}
}
