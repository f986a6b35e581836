/*
 * Shows one message and an ok row that dismisses the dialog. The message is read once, in
 * onCreateDialog, so it must be set before the dialog is shown. getMessage lets callers, such as
 * the tests, read which message was displayed.
 */
package com.fenrelor.bucket.utilities.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseDialogFragment;

public class InfoDialog extends BaseDialogFragment {

	/**
	 * Starts as "" so an unset message shows an empty text view.
	 */
	private String message = "";

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.info_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((TextView) dialog.findViewById(R.id.CustomTextView_message)).setText(message);
		dialog.findViewById(R.id.RelativeLayout_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return dialog;
	}
}
