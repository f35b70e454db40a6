/*
 * Wraps a ProgressDialog so that showing it can be posted as a Runnable to the UI thread, while
 * cancel and hide act only if it is showing.
 */
package com.draronix.android.Marcher.Util;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog implements Runnable {
	
	private ProgressDialog dialog;
	
	public LoadingDialog(Context context) {
		dialog = new ProgressDialog(context);
	}

	@Override
	public void run() {
		dialog.show();
	}
	
	public void setMessage(String msg) {
		dialog.setMessage(msg);
	}
	
	public void cancel() {
		if (dialog.isShowing())
			dialog.cancel();
	}
	
	public void hide() {
		if (dialog.isShowing())
			dialog.hide();
	}

	public boolean isShowing() {
		return (dialog != null && dialog.isShowing());
	}
	
	public void setCancelable(boolean isCancelable) {
		dialog.setCancelable(isCancelable);
	}
}
