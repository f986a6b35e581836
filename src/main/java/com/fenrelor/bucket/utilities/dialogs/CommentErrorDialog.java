/*
 * Offers three choices after a comment error: try again, delete, or cancel. Try again and delete
 * each notify the optional OnDeleteClickListener and then dismiss. Cancel only dismisses. The
 * listener field is read when a row is tapped, so the caller must assign it before the user acts.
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

	public class CommentErrorDialog extends BaseDialogFragment{

		/*
		 * interface start area
		 */
		public interface OnDeleteClickListener{
			/**
			 * Called from the delete row, before the dialog dismisses itself.
			 */
			public void onDeleteClicked();
			/**
			 * Called from the try-again row. The same listener serves both rows, so an implementer
			 * must handle both methods.
			 */
			public void onTryAgainClicked();
		}
		/*
		 * interface end area 
		 */
		/*
		 * action start area
		 */
		public OnDeleteClickListener onDeleteClickListener;
		/*
		 * action end area
		 */
		
		/*
		 * define start area 
		 */
		private RelativeLayout CancelLayout;
		private RelativeLayout TryAginLayout;
		private RelativeLayout DeleteCommentLayout;
		/*
		 * define end area
		 */

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = new Dialog(getActivity());
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.comment_error_dialog);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			/*
			 * start area 
			 */
			
			CancelLayout = (RelativeLayout) dialog.findViewById(R.id.RelativeLayout_Cancel);
			TryAginLayout = (RelativeLayout) dialog.findViewById(R.id.RelativeLayout_tryAgain);
			// The callback runs before dismiss(), while the fragment is still attached to its
			// activity.
			TryAginLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onDeleteClickListener != null)
						onDeleteClickListener.onTryAgainClicked();
					dismiss();
				}
			});
			DeleteCommentLayout = (RelativeLayout) dialog.findViewById(R.id.RelativeLayout_delete);
			/*
			 * end area 
			 */
			/*
			 * start of listener region 
			 */
			CancelLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// No callback here, so closing via cancel is not distinguishable from
					// dismissal by the back button.
					dismiss();
				}
			});
			DeleteCommentLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no listener set, this tap just closes the dialog.
					if(onDeleteClickListener != null)
						onDeleteClickListener.onDeleteClicked();
					dismiss();
				}
			});
			/*
			 * end of listener region 
			 */
			return dialog;
		}

	}
