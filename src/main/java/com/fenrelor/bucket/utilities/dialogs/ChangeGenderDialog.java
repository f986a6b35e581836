/*
 * Offers three gender choices, male, female and none, as tappable rows in an untitled dialog. Each
 * row reports its choice through the optional OnGenderClickListener and then dismisses the dialog,
 * so one tap always ends it. The listener field must be set by the caller before a tap, and it is
 * read at click time, not at creation.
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

public class ChangeGenderDialog extends BaseDialogFragment{

	//interface
	public interface OnGenderClickListener{
		/**
		 * Exactly one of these three callbacks fires for each tap. It runs before dismiss(), while
		 * the fragment is still attached.
		 */
		public void onMaleClicked();
		public void onFemaleClicked();
		public void onNullClicked();
	}
	// end interface
	// action
	public OnGenderClickListener onGenderClickListener;
	// end action
	// define
	private RelativeLayout FemaleLayout;
	private RelativeLayout MaleLayout;
	private RelativeLayout NullLayout;
	// end define

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_gender_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		/*
		 * Start area
		 */
		NullLayout = (RelativeLayout) dialog.findViewById(R.id.null_layout);
		FemaleLayout = (RelativeLayout) dialog.findViewById(R.id.female_layout);
		MaleLayout = (RelativeLayout) dialog.findViewById(R.id.Male_layout);
		/*
		 * End area
		 */
		/*
		 * Start of view listener region
		 */
		NullLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener set, a tap only closes the dialog and the choice is discarded.
				if(onGenderClickListener!=null)
					onGenderClickListener.onNullClicked();
				dismiss();
			}
		});
		
		FemaleLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onGenderClickListener!=null)
					onGenderClickListener.onFemaleClicked();
				dismiss();
			}
		});
		
		MaleLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onGenderClickListener!=null)
					onGenderClickListener.onMaleClicked();
				dismiss();
			}
		});
		/*
		 * End of view listener region
		 */
		return dialog;
	}

}
