/*
 * Reuses ChangePassDialog's single-field dialog to collect a new password. The constructor points
 * the inherited onOkayCliked at a forwarder to onOkayClickListener. onCreateDialog turns the field
 * into masked password input with a new-password hint.
 */
package com.fenrelor.bucket.utilities.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import com.fenrelor.bucket.R;

// ChangePassDialog (same layout) used to type a new password after a login with a temporary one.
public class ForgetPassSendDisplayNameDialog extends ChangePassDialog {

	public interface OnOkayClickListener {
		public void onAddDisplayNameClicked(String newPass);
	}

	public OnOkayClickListener onOkayClickListener;

	public ForgetPassSendDisplayNameDialog() {
		// onOkayClickListener is read at click time, so it can be assigned after construction;
		// while it is null, ok does nothing here.
		onOkayCliked = new OnOkayClikedListener() {

			@Override
			public void onOkayCliked(String value) {
				if (onOkayClickListener != null)
					onOkayClickListener.onAddDisplayNameClicked(value);
			}
		};
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The password variation masks the typed characters in the field of the dialog that super
		// built.
		displayNameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		displayNameEditText.setHint(R.string.dialog_new_password_hint);
		return dialog;
	}
}
