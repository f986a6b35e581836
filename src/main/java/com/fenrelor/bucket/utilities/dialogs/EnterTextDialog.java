/*
 * Adds a hint to EditTextDialog. The hint is saved and restored like the parent's strings and is
 * applied once super.onCreateDialog has created editText. The constructor wires the parent's
 * listener so that the action button passes the typed text to onChangeNameClickListener and always
 * closes.
 */
package com.fenrelor.bucket.utilities.dialogs;

import android.app.Dialog;
import android.os.Bundle;

// An EditTextDialog (same layout) with no title, an empty field showing a hint, and the default
// cancel/ok labels of its layout.
public class EnterTextDialog extends EditTextDialog {

	public interface OnChangeNewDiplayNameClickListener {
		public void onAddDisplayNameClicked(String text);
	}

	public OnChangeNewDiplayNameClickListener onChangeNameClickListener;
	private String hint;

	public EnterTextDialog() {
	}

	public EnterTextDialog(String _hint) {
		// A null title hides the title view, null labels keep the layout defaults, and the field
		// starts empty.
		super(null, null, null, "");
		this.hint = _hint;
		setOnEditTextDialogClickListener(new OnEditTextDialogListener() {

			@Override
			public boolean onDismiss() {
				// EditTextDialog ignores this return value; cancel closes the dialog either way.
				return true;
			}

			@Override
			public boolean onActionClicked(String text) {
				if (onChangeNameClickListener != null)
					onChangeNameClickListener.onAddDisplayNameClicked(text);
				// Returning true lets EditTextDialog dismiss after every action tap.
				return true;
			}
		});
	}

	public void setEntryHint(String _hint) {
		this.hint = _hint;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("hint", hint);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Restored before the super call, which rebuilds the view.
		if (savedInstanceState != null)
			hint = savedInstanceState.getString("hint");
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Must follow the super call, because editText is assigned there.
		editText.setHint(hint);
		return dialog;
	}
}
