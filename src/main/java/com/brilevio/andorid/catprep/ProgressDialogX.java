/*
 * A ProgressDialog with a one-way cancelled flag. Nothing resets the flag, so once cancel() has
 * run, isCancelled stays true for the rest of the dialog's life.
 */
package com.brilevio.andorid.catprep;

import android.app.ProgressDialog;
import android.content.Context;

class ProgressDialogX extends ProgressDialog{

	  private boolean mCancelled = false;

	  public ProgressDialogX(Context context) {
	    super(context);

	  }

	  public boolean isCancelled() {
	    return mCancelled;
	  }

	  @Override
	  public void cancel() {
	    // The flag is set before the dialog closes, so isCancelled tells a cancel apart from a
	    // plain dismiss.
	    mCancelled = true;
	    super.cancel();
	  }
	}
