/*
 * Wraps at most one ProgressDialog: show closes any open one before opening another, and close
 * dismisses it and drops the reference, so repeating either call leaves no more than one dialog.
 */
package com.valranix.ems.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待中的进度对话框：show显示，close关闭
 */
public class MyProgressDialog {
	private ProgressDialog dialog;

	public void show(Context context, String title, String message) {
		close();
		// Indeterminate and not cancelable, so the back key cannot dismiss it and only close ends
		// it.
		dialog = ProgressDialog.show(context, title, message, true, false);
	}

	public void close() {
		if (dialog != null && dialog.isShowing()) {
			// An exception from dismiss is logged and the reference is dropped anyway.
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		dialog = null;
	}
}
