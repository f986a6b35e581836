/*
 * Shows two labelled choices and reports which one was tapped. The labels come from the two-string
 * constructor and are kept in onSaveInstanceState, because a rebuild uses the no-argument
 * constructor and would otherwise leave them null. onCreateDialog restores them, puts them into
 * the two text views, and wires each row to call OnOptionsClickedListener and then dismiss. The
 * layout used is the comment-delete one, with its label texts replaced.
 */
package com.fenrelor.bucket.utilities.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseDialogFragment;
import com.fenrelor.bucket.utilities.CustomTextView;

public class DoubleOptionsDialog extends BaseDialogFragment {

	/*
	 * interface
	 */
	public interface OnOptionsClickedListener {
		public void onOptionOneClicked();

		public void onOptionTwoClicked();
	}

	/*
	 * end of interface
	 */
	/*
	 * action
	 */
	public OnOptionsClickedListener onOptionsClicked;
	/*
	 * end of action
	 * 
	 * Start of define
	 */
	private RelativeLayout optionOneLayout;
	private RelativeLayout optionTwoLayout;
	private CustomTextView optionOneText;
	private CustomTextView optionTwoText;
	/*
	 * end of define
	 * 
	 * start of status
	 */
	private String optionOne;
	/**
	 * When both labels are null, as after using the no-argument constructor without saved state,
	 * the two text views are left empty.
	 */
	private String optionTwo;

	/*
	 * end of status
	 */

	public DoubleOptionsDialog() {
	}

	/**
	 * Used only on first creation. After recreation the values come back from the bundle instead.
	 */
	public DoubleOptionsDialog(String _optionOne, String _optionTwo) {
		this.optionOne = _optionOne;
		this.optionTwo = _optionTwo;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys here must match the ones read in onCreateDialog, or the labels come back null.
		outState.putString("optionOne", optionOne);
		outState.putString("optionTwo", optionTwo);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Saved values replace whatever the constructor set, because a rebuilt fragment has none
		// of its own.
		if (savedInstanceState != null) {
			optionOne = savedInstanceState.getString("optionOne");
			optionTwo = savedInstanceState.getString("optionTwo");
		}
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.delete_comment_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		/*
		 * start of region
		 */
		optionTwoLayout = (RelativeLayout) dialog.findViewById(R.id.RelativeLayout_Cancel);
		// Option one is bound to the layout's delete row and option two to its cancel row, so
		// their positions on screen follow that layout.
		optionOneLayout = (RelativeLayout) dialog.findViewById(R.id.RelativeLayout_deleteComment);
		optionOneText = (CustomTextView) dialog.findViewById(R.id.CustomTextView_optionOne);
		optionTwoText = (CustomTextView) dialog.findViewById(R.id.CustomTextView_optionTwo);
		/*
		 * end of region
		 */
		/*
		 * start of fun
		 */
		optionOneText.setText(optionOne);
		// The text is set once here, so later changes to optionOne or optionTwo are not shown
		// until the dialog is created again.
		optionTwoText.setText(optionTwo);
		/*
		 * end of fun 
		 */
		/*
		 * listener region
		 */
		optionTwoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Option two notifies the listener too, unlike a plain cancel, so the caller sees
				// either choice. With no listener, both rows only dismiss.
				if (onOptionsClicked != null)
					onOptionsClicked.onOptionTwoClicked();
				dismiss();
			}
		});

		optionOneLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onOptionsClicked != null)
					onOptionsClicked.onOptionOneClicked();
				dismiss();
			}
		});

		/*
		 * end of listener region
		 */
		return dialog;
	}
	
	/**
	 * Changes only the stored label. It shows up the next time onCreateDialog runs, because the
	 * text view is filled only there.
	 */
	public void changeOptionOneTextField(String newText){
		optionOne = newText;
	}
}
