package com.fenrelor.bucket.utilities.dialogs;

// A ConfirmationDialog (same layout and OnActionClickListener) whose message is the last error; it
// can't be dismissed without choosing cancel or retry.
public class ForceRetryDialog extends ConfirmationDialog {

	public ForceRetryDialog() {
	}

	public ForceRetryDialog(String _cancelText, String _retryText) {
		super("", _cancelText, _retryText);
		// Back presses and taps outside the dialog do not close it.
		setCancelable(false);
	}

	public void setDialogErrorMessage(String errorMessage) {
		// Call this before showing the dialog. The message is read in onCreateDialog and kept
		// across recreation.
		this.message = errorMessage;
	}
}
