/*
 * Draws a progress ring sized from the view's bounds. Attributes set in layout XML, such as the
 * bar and rim colours, reach View but are never read here, unlike the library view, which parses
 * them in its constructor.
 */
package progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ProgressWheel library view (package progressbar), which is not served here:
 * just the members Progress calls. It draws a rim circle and, over it, a bar arc from the top,
 * clockwise, of the current progress in degrees (0..360). Each increment or decrement moves the
 * bar by one step of 4 degrees, the step Progress counts its wheel in. Every setter may be called
 * from any thread: it redraws through postInvalidate.
 */
public class ProgressWheel extends View {

	static final int STEP = 4;

	private int progress = 0;
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		rimPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeCap(Paint.Cap.ROUND);
		rimPaint.setColor(Color.parseColor("#DDDDDD"));
		barPaint.setColor(Color.parseColor("#ADDA34"));
	}

	public synchronized void incrementProgress() {
		setProgress(progress + STEP);
	}

	public synchronized void decrementProgress() {
		setProgress(progress - STEP);
	}

	public synchronized void setProgress(int degrees) {
		progress = Math.max(0, Math.min(360, degrees));
		postInvalidate();
	}

	/** The bar's arc in degrees. */
	public synchronized int getProgress() {
		return progress;
	}

	public synchronized void setBarColor(int color) {
		barPaint.setColor(color);
		postInvalidate();
	}

	public synchronized void setRimColor(int color) {
		rimPaint.setColor(color);
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		if (side <= 0) {
			return;
		}
		float stroke = side / 10;
		rimPaint.setStrokeWidth(stroke);
		barPaint.setStrokeWidth(stroke);
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - side) / 2 + stroke / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - side) / 2 + stroke / 2;
		bounds.set(left, top, left + side - stroke, top + side - stroke);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		canvas.drawArc(bounds, -90, progress, false, barPaint);
	}
}
