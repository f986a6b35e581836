/*
 * Asks for a new display name in a full-screen dialog and lets the caller drive the rest of the
 * exchange. Tapping the add row only notifies OnChangeNewDiplayNameClickListener and leaves the
 * dialog open. The caller then reads displayNameEditText, and can show or hide the progress bar
 * and switch the icon between red and gray while it checks the name. Cancel simply dismisses. The
 * public view fields and helpers are only usable after onCreateDialog has assigned them.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseDialogFragment;

public class DisplayNameDialog extends BaseDialogFragment {

	/*
	 * interface region
	 */
	public interface OnChangeNewDiplayNameClickListener {
		/**
		 * Carries no text. The listener reads the public displayNameEditText field itself.
		 */
		public void onAddDisplayNameClicked();
	}

	/*
	 * end of interface region
	 * 
	 * Start of action region
	 */

	public OnChangeNewDiplayNameClickListener onChangeNameClickListener;

	/*
	 * end of action region
	 */
	/*
	 * status region
	 */
	public String dialogTitle;
	/*
	 * end of status region
	 */
	/*
	 * Start of define region
	 */
	public TextView title;
	public ImageView iconEditProfile;
	public EditText displayNameEditText;
	public RelativeLayout NewDisplayName;
	public RelativeLayout CancelDialog;
	public ProgressBar progressBar;

	/*
	 * end of define region
	 * 
	 * Start of fun region
	 */
	public void ChangeIconToRed() {
		// iconEditProfile is assigned in onCreateDialog, so calling this before the dialog exists
		// hits a null view.
		iconEditProfile.setImageResource(R.drawable.email_field_right_icon_red);
	}

	public void ChangeIconToGray() {
		iconEditProfile
				.setImageResource(R.drawable.email_field_right_icon_dark_gray);
	}

	/**
	 * VISIBLE and GONE are toggled, so a hidden bar takes up no layout space. Like the icon
	 * helpers, this needs onCreateDialog to have run.
	 */
	public void ShowProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
	}

	public void HideProgressBar() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.display_name_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		/*
		 * start region
		 */
		iconEditProfile = (ImageView) dialog.findViewById(R.id.ImageView_iconProfile);
		displayNameEditText = (EditText) dialog.findViewById(R.id.customEditText_newDispayName);
		// Stored in a public field so the caller can also reach the bar directly.
		progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar1);
		NewDisplayName = (RelativeLayout) dialog.findViewById(R.id.RelativeLayout_addDispayName);
		CancelDialog = (RelativeLayout) dialog.findViewById(R.id.RelativeLayout_CancelDialog);
		/*
		 * end region
		 */
		/*
		 * start layout region
		 */
		CancelDialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel gives no callback, so any pending work the caller started is not told
				// about the close.
				dismiss();
			}
		});
		NewDisplayName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the other dialogs, this does not dismiss. The caller decides when to
				// close, for example after the name is accepted.
				if (onChangeNameClickListener != null)
					onChangeNameClickListener.onAddDisplayNameClicked();
			}
		});
		/*
		 * end of layout region
		 */
		return dialog;
	}
}
