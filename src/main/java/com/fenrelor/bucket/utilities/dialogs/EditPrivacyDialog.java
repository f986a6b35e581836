/*
 * Keeps the privacy choice in isPrivate, apart from the view, so it can be set before the dialog
 * exists. The three setters change that state and then mirror it to the checkbox through
 * showSwitch. showSwitch does nothing until onCreateDialog has found the checkbox, and
 * onCreateDialog then calls it to apply any state set earlier. A tap on the private row toggles
 * the state before the listener is told; done only dismisses.
 */
package com.fenrelor.bucket.utilities.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseDialogFragment;

// A switch "only me": tapping it flips the switch and calls onOptionClickedListener.
public class EditPrivacyDialog extends BaseDialogFragment {

	public interface OnOptionClickedListener {
		public void onClick();
	}

	public OnOptionClickedListener onOptionClickedListener;
	private boolean isPrivate;
	private CheckBox privacySwitch;

	public void setToPublic() {
		isPrivate = false;
		showSwitch();
	}

	public void setToPrivate() {
		isPrivate = true;
		showSwitch();
	}

	public void switchPrivacySwitch() {
		isPrivate = !isPrivate;
		showSwitch();
	}

	/**
	 * privacySwitch is null until onCreateDialog runs, so early calls only record the state.
	 */
	private void showSwitch() {
		if (privacySwitch != null)
			privacySwitch.setChecked(isPrivate);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.edit_privacy_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		privacySwitch = (CheckBox) dialog.findViewById(R.id.CheckBox_private);
		// Applies a value chosen by setToPublic or setToPrivate before the dialog was created.
		showSwitch();

		dialog.findViewById(R.id.RelativeLayout_private).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The switch is already flipped when the listener runs, so a tap changes the state
				// even when no listener is set.
				switchPrivacySwitch();
				if (onOptionClickedListener != null)
					onOptionClickedListener.onClick();
			}
		});
		dialog.findViewById(R.id.RelativeLayout_done).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return dialog;
	}
}
