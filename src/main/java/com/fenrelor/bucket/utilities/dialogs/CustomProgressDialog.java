package com.fenrelor.bucket.utilities.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CustomProgressDialog {

	private ProgressDialog dialog;

	public CustomProgressDialog(String message, Context context) {
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
	}

	public void ShowDialog() {
		dialog.show();
	}

	// may be called from a worker thread: the dialog is then hidden on the main thread
	public void HideDialog() {
		Runnable hide = new Runnable() {
			@Override
			public void run() {
				if (dialog.isShowing())
					dialog.dismiss();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper())
			hide.run();
		else
			new Handler(Looper.getMainLooper()).post(hide);
	}
}
