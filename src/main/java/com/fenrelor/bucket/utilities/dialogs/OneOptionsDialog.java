/*
 * Makes DoubleOptionsDialog offer one real choice: option one is forwarded to
 * onTwoOptionsDListener, option two does nothing, and onCreateDialog relabels option two "cancel"
 * once the superclass has built the view.
 */
package com.fenrelor.bucket.utilities.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.fenrelor.bucket.R;

// A DoubleOptionsDialog (same layout) whose second option is a plain "cancel".
public class OneOptionsDialog extends DoubleOptionsDialog {

	public interface OnTwoOptionsDListener {
		public void onOptionOneClicked();
	}

	public OnTwoOptionsDListener onTwoOptionsDListener;

	public OneOptionsDialog() {
	}

	public OneOptionsDialog(String _optionText) {
		// Null second text: the label is set in onCreateDialog instead.
		super(_optionText, null);
		onOptionsClicked = new OnOptionsClickedListener() {

			@Override
			public void onOptionOneClicked() {
				if (onTwoOptionsDListener != null)
					onTwoOptionsDListener.onOptionOneClicked();
			}

			@Override
			public void onOptionTwoClicked() {
			}
		};
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		((TextView) dialog.findViewById(R.id.CustomTextView_optionTwo)).setText(R.string.cancel);
		return dialog;
	}
}
