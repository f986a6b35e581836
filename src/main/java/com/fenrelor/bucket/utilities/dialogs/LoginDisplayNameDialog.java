package com.fenrelor.bucket.utilities.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

// DisplayNameDialog (same layout) as the login screen uses it: ok hands over the typed name,
// cancel is reported; the dialog stays open until the caller dismisses it.
public class LoginDisplayNameDialog extends DisplayNameDialog {

	public interface OnChangeDisplayNameClickListener {
		public void onOkClicked(String text);

		public void onCancelClicked();
	}

	public OnChangeDisplayNameClickListener onChangeDisplayNameClickListener;

	public LoginDisplayNameDialog() {
		setCancelable(false);
		onChangeNameClickListener = new OnChangeNewDiplayNameClickListener() {

			@Override
			public void onAddDisplayNameClicked() {
				if (onChangeDisplayNameClickListener != null)
					onChangeDisplayNameClickListener.onOkClicked(displayNameEditText.getText().toString());
			}
		};
	}

	public void hideProgress() {
		HideProgressBar();
	}

	public void changeNameToRed() {
		ChangeIconToRed();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		CancelDialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (onChangeDisplayNameClickListener != null)
					onChangeDisplayNameClickListener.onCancelClicked();
			}
		});
		return dialog;
	}
}
