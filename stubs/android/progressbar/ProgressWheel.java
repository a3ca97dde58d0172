package progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON: to be written
public class ProgressWheel extends View {
	public ProgressWheel(Context c, AttributeSet a) { super(c, a); }
	public void incrementProgress() {}
	public void decrementProgress() {}
	public void setProgress(int p) {}
	public void setBarColor(int c) {}
	public void setRimColor(int c) {}
}
