/*
 * Shows one progress dialog at a time through a lazily created shared instance; show runs on the
 * activity's UI thread and replaces any dialog it is tracking, with the given or default message.
 */
package com.fenrelor.bucket.utilities;

import android.app.Activity;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.utilities.dialogs.CustomProgressDialog;

public class ProgressDialogManager
{
	private static ProgressDialogManager instance = null;

	private ProgressDialogManager()
	{
		// Exists only to defeat instantiation.
	}

	public static ProgressDialogManager getInstance()
	{
		if (instance == null)
		{
			instance = new ProgressDialogManager();
		}
		return instance;
	}

	private CustomProgressDialog dialog;

	public void show(final Activity context)
	{
		show(context, context.getString(R.string.default_progress_message));
	}

	public void show(final Activity context, final String message)
	{
		context.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Closing first stops an earlier dialog from being left open with no reference to
				// hide it.
				hide();
				dialog = new CustomProgressDialog(message, context);
				dialog.ShowDialog();
			}
		});
	}

	public void hide()
	{
		if (dialog != null)
		{
			dialog.HideDialog();
			// Clearing makes a second hide call do nothing.
			dialog = null;
		}
	}
}
