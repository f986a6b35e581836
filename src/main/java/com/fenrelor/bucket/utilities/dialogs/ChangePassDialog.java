/*
 * Collects one line of text in a full-screen dialog and hands it to OnOkayClikedListener. The text
 * reaches the listener in two ways: pressing the add row, or any editor action from the keyboard.
 * Both dismiss first and then pass the current text. The cancel row only dismisses. The listener
 * is read at the moment of the action, so it can be set any time before then.
 */
package com.fenrelor.bucket.utilities.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseDialogFragment;

public class ChangePassDialog extends BaseDialogFragment{

	// action
	public String dialogTitle;
	/**
	 * Optional. When it is null, both submit paths still close the dialog but the text is dropped.
	 */
	public OnOkayClikedListener onOkayCliked;
	// end action
	// define
	public TextView title;
	public ImageView iconEditProfile;
	public EditText displayNameEditText;
	public RelativeLayout NewDisplayName;
	public RelativeLayout CancelDialog;
	// end define

	public interface OnOkayClikedListener{
		/**
		 * Receives the raw EditText content, untrimmed and possibly empty.
		 */
		public void onOkayCliked(String value);
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.forget_pass_send_displaname_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Unlike the wrap-content dialogs nearby, this window fills the screen.
		dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		/*
		 * start area 
		 */
		iconEditProfile = (ImageView) dialog.findViewById(R.id.ImageView_iconProfile);
		displayNameEditText = (EditText) dialog.findViewById(R.id.customEditText_newDispayName);
		// Every editor action, whatever its actionId, is handled like a tap on the add row.
		// Returning true marks the action as consumed, so the keyboard's default handling does not
		// also run.
		displayNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			  @Override
			  public boolean onEditorAction(TextView v, int actionId,
			    KeyEvent event) {
			   // dismiss() comes before the callback, but the EditText is still readable because
			   // the dialog's views stay in memory.
			   dismiss();
			   if(onOkayCliked != null)
					onOkayCliked.onOkayCliked(displayNameEditText.getText().toString());
			   return true;
			  }
		});
		NewDisplayName = (RelativeLayout) dialog.findViewById(R.id.RelativeLayout_addDispayName);
		CancelDialog = (RelativeLayout) dialog.findViewById(R.id.RelativeLayout_CancelDialog);
		/*
		 * end area
		 */

		/*
		 * start of listener region
		 */
		CancelDialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel gives no callback, so the listener never learns that the dialog was
				// closed this way.
				dismiss();
			}
		});

		NewDisplayName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if(onOkayCliked != null)
					onOkayCliked.onOkayCliked(displayNameEditText.getText().toString());
			}
		});
		/*
		 * end of listener region 
		 */
		return dialog;
	}

}
