/*
 * Shows a one-line text field with an optional title and cancel and action labels. The four
 * strings come from the constructor, are written to the instance state and are read back in
 * onCreateDialog, because the framework rebuilds the fragment through the no-argument constructor.
 * A null label keeps the layout's default text, and a null title hides the title view. The
 * listener is not saved, so after a rebuild the action button simply dismisses. editText is
 * assigned in onCreateDialog and is protected so that subclasses can use it once
 * super.onCreateDialog returns.
 */
package com.fenrelor.bucket.utilities.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseDialogFragment;

public class EditTextDialog extends BaseDialogFragment {

	// onActionClicked returns true when the dialog may close
	public interface OnEditTextDialogListener {
		public boolean onDismiss();

		public boolean onActionClicked(String editTextString);
	}

	private OnEditTextDialogListener onEditTextDialogListener;
	private String title;
	private String cancelText;
	private String actionText;
	private String text;
	protected EditText editText;

	public EditTextDialog() {
	}

	public EditTextDialog(String _title, String _cancelText, String _actionText, String _text) {
		this.title = _title;
		this.cancelText = _cancelText;
		this.actionText = _actionText;
		this.text = _text;
	}

	public void setOnEditTextDialogClickListener(OnEditTextDialogListener listener) {
		this.onEditTextDialogListener = listener;
	}

	/**
	 * Takes effect only if called before onCreateDialog; it does not change a field that is
	 * already shown.
	 */
	public void setDialogEditText(String _text) {
		this.text = _text;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the starting strings only; the text typed so far is not stored under "text".
		super.onSaveInstanceState(outState);
		outState.putString("title", title);
		outState.putString("cancelText", cancelText);
		outState.putString("actionText", actionText);
		outState.putString("text", text);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A non-null bundle means a rebuild through the empty constructor, with all four fields
		// null until restored here.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			cancelText = savedInstanceState.getString("cancelText");
			actionText = savedInstanceState.getString("actionText");
			text = savedInstanceState.getString("text");
		}
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.edit_text_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView titleText = (TextView) dialog.findViewById(R.id.CustomTextView_title);
		if (title == null)
			titleText.setVisibility(View.GONE);
		titleText.setText(title);
		if (cancelText != null)
			((TextView) dialog.findViewById(R.id.CustomTextView_cancel)).setText(cancelText);
		if (actionText != null)
			((TextView) dialog.findViewById(R.id.CustomTextView_action)).setText(actionText);
		editText = (EditText) dialog.findViewById(R.id.CustomEditText_text);
		// Fills the field with the starting text; the current contents are read from editText only
		// when the action is tapped.
		editText.setText(text);

		dialog.findViewById(R.id.RelativeLayout_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel always closes, and the boolean that onDismiss returns is ignored.
				dismiss();
				if (onEditTextDialogListener != null)
					onEditTextDialogListener.onDismiss();
			}
		});
		dialog.findViewById(R.id.RelativeLayout_action).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Short-circuit: with no listener the dialog closes at once; otherwise it closes
				// only when onActionClicked returns true, so a listener can keep the dialog open,
				// for example to reject empty input.
				if (onEditTextDialogListener == null
						|| onEditTextDialogListener.onActionClicked(editText.getText().toString()))
					dismiss();
			}
		});
		return dialog;
	}
}
