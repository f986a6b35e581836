/*
 * A two-button dialog fragment. The message and button labels come through the constructor and
 * survive recreation through the saved state. Each button dismisses the dialog and then tells the
 * optional OnActionClickListener which button was pressed.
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

public class ConfirmationDialog extends BaseDialogFragment {

	public interface OnActionClickListener {
		public void onActionClicked();

		public void onDismiss();
	}

	private OnActionClickListener onActionClickListener;
	protected String message;
	private String cancelText;
	private String actionText;

	/**
	 * Needed so the system can recreate the fragment; the texts then come back from the saved
	 * state.
	 */
	public ConfirmationDialog() {
	}

	public ConfirmationDialog(String _message, String _cancelText, String _actionText) {
		this.message = _message;
		this.cancelText = _cancelText;
		this.actionText = _actionText;
	}

	public void setOnActionClickListener(OnActionClickListener listener) {
		this.onActionClickListener = listener;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("message", message);
		outState.putString("cancelText", cancelText);
		outState.putString("actionText", actionText);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// After recreation the constructor's values are gone, so they are read back here. The
		// listener is not saved, so until it is set again the buttons only dismiss.
		if (savedInstanceState != null) {
			message = savedInstanceState.getString("message");
			cancelText = savedInstanceState.getString("cancelText");
			actionText = savedInstanceState.getString("actionText");
		}
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.confirmation_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((TextView) dialog.findViewById(R.id.CustomTextView_message)).setText(message);
		((TextView) dialog.findViewById(R.id.CustomTextView_cancel)).setText(cancelText);
		((TextView) dialog.findViewById(R.id.CustomTextView_action)).setText(actionText);

		dialog.findViewById(R.id.RelativeLayout_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, so it is already closing when the listener runs,
				// for example when the listener opens another screen.
				dismiss();
				if (onActionClickListener != null)
					onActionClickListener.onDismiss();
			}
		});
		dialog.findViewById(R.id.RelativeLayout_action).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (onActionClickListener != null)
					onActionClickListener.onActionClicked();
			}
		});
		return dialog;
	}
}
