/*
 * Builds a title-less dialog with a transparent background that lists the owner's actions on a
 * bucket. The caller sets isPrivate and isEdited before the dialog is created, because
 * onCreateDialog reads them only once to pick the privacy label and to show or hide the "view
 * original" row. A single click listener serves all six rows and picks the callback by view id.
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

// The owner's actions on a bucket; each row closes the dialog and calls the listener.
public class EditBucketDialog extends BaseDialogFragment {

	public interface OnEditBucketListener {
		public void onEditPrivacyCliked();

		public void onDeleteBucketClicked();

		public void onAddNotes();

		public void onShare();

		public void onViewOriginal();

		public void onEditTitle();
	}

	/**
	 * Read only in onCreateDialog, so setting it after the dialog is built leaves the shown
	 * privacy label unchanged.
	 */
	public boolean isPrivate;
	public boolean isEdited;
	private OnEditBucketListener onEditBucketListener;

	public void setOnEditBucketListener(OnEditBucketListener listener) {
		this.onEditBucketListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.edit_bucket_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((TextView) dialog.findViewById(R.id.CustomTextView_privacy)).setText(isPrivate ? R.string.only_me
				: R.string.publi_c);
		// GONE removes the row from the layout, so the rows below it move up when the bucket was
		// never edited.
		dialog.findViewById(R.id.RelativeLayout_viewOriginal).setVisibility(isEdited ? View.VISIBLE : View.GONE);

		OnClickListener rowListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing before the null check means every row still closes the dialog when no
				// listener was set.
				dismiss();
				if (onEditBucketListener == null)
					return;
				int id = v.getId();
				// The cancel row has no branch, so a tap on it only dismisses.
				if (id == R.id.RelativeLayout_editTitle)
					onEditBucketListener.onEditTitle();
				else if (id == R.id.RelativeLayout_editPrivacy)
					onEditBucketListener.onEditPrivacyCliked();
				else if (id == R.id.RelativeLayout_addNotes)
					onEditBucketListener.onAddNotes();
				else if (id == R.id.RelativeLayout_viewOriginal)
					onEditBucketListener.onViewOriginal();
				else if (id == R.id.RelativeLayout_deleteBucket)
					onEditBucketListener.onDeleteBucketClicked();
			}
		};
		// The cancel row is in this list only so that it gets the dismiss; the other five ids each
		// map to one callback above.
		int[] rows = { R.id.RelativeLayout_editTitle, R.id.RelativeLayout_editPrivacy, R.id.RelativeLayout_addNotes,
				R.id.RelativeLayout_viewOriginal, R.id.RelativeLayout_deleteBucket, R.id.RelativeLayout_cancel };
		for (int row : rows)
			dialog.findViewById(row).setOnClickListener(rowListener);
		return dialog;
	}
}
