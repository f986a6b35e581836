/*
 * A dialog fragment that shows the two strings given through setInfo and closes on OK.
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

// Shows a bucket's original title and the date it was edited.
public class BucketEditedTitleDialog extends BaseDialogFragment {

	private String originalTitle = "";
	private String editedDate = "";

	/**
	 * Must be called before show(), because onCreateDialog reads the fields once while it builds
	 * the dialog; if left unset, both lines stay empty.
	 */
	public void setInfo(String _originalTitle, String _editedDate) {
		this.originalTitle = _originalTitle;
		this.editedDate = _editedDate;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		// The title bar must be dropped before setContentView, and the transparent window
		// background lets the layout's own shape show.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.bucket_edited_title_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((TextView) dialog.findViewById(R.id.CustomTextView_originalTitle)).setText(originalTitle);
		((TextView) dialog.findViewById(R.id.CustomTextView_editedDate)).setText(editedDate);
		dialog.findViewById(R.id.RelativeLayout_ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This is the fragment's dismiss(), so the fragment manager removes the fragment
				// together with the dialog.
				dismiss();
			}
		});
		return dialog;
	}
}
