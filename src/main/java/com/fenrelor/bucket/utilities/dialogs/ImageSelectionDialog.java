/*
 * Adapts ImageSourceSelectionDialog's single listener to four separate public listener fields; a
 * choice whose listener is null is ignored. The constructor gives the fragment an empty arguments
 * bundle, and onCreate writes the list resource under "array" before the superclass's onCreate
 * runs. pictureAlreadyExist decides whether that list includes the remove entry. The listener
 * fields and the title are plain fields and are not saved with the instance state.
 */
package com.fenrelor.bucket.utilities.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.utilities.ImageSourceSelectionDialog;

// ImageSourceSelectionDialog (camera / gallery / remove list) with the listeners ImagePickerActivity sets;
// "remove" is offered only when a picture already exists.
public class ImageSelectionDialog extends ImageSourceSelectionDialog {

	public interface OnCameraClickListener {
		public void onCameraClicked();
	}

	public interface OnGalleryClickListener {
		public void onGalleryClicked(Activity activity);
	}

	public interface OnRemovePicClickListener {
		public void onRemovePicClicked(Activity activity);
	}

	public interface OnBackClikedListener {
		public void OnBackCliked();
	}

	/**
	 * A Boolean rather than a boolean: null counts as false through Boolean.TRUE.equals in
	 * onCreate.
	 */
	public Boolean pictureAlreadyExist;
	public String _dialogTitle;
	public OnCameraClickListener onCameraClickListener;
	public OnGalleryClickListener onGalleryClickListener;
	public OnRemovePicClickListener onRemovePicClickListener;
	public OnBackClikedListener onBackClikedListener;

	public ImageSelectionDialog() {
		// onCreate writes into getArguments(), which would be null without this bundle.
		setArguments(new Bundle());
		mImageSourceSelectionDialogListener = new ImageSourceSelectionDialogListener() {

			@Override
			public void onImageSourceSelectionCanceled() {
				if (onBackClikedListener != null)
					onBackClikedListener.OnBackCliked();
			}

			@Override
			public void onImageSourceSelected(ImageSource source) {
				// Each source is checked together with its listener, so a source whose listener is
				// unset falls through and does nothing.
				if (source == ImageSource.camera && onCameraClickListener != null)
					onCameraClickListener.onCameraClicked();
				else if (source == ImageSource.gallery && onGalleryClickListener != null)
					onGalleryClickListener.onGalleryClicked(getActivity());
				else if (source == ImageSource.remove && onRemovePicClickListener != null)
					onRemovePicClickListener.onRemovePicClicked(getActivity());
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Example: pictureAlreadyExist == TRUE selects image_sources_with_remove; null or FALSE
		// selects image_sources.
		getArguments().putInt("array", Boolean.TRUE.equals(pictureAlreadyExist) ? R.array.image_sources_with_remove
				: R.array.image_sources);
		// The array is put in place first, so the superclass sees the chosen list when it creates
		// itself.
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Without a title the dialog keeps whatever title the superclass set.
		if (_dialogTitle != null)
			dialog.setTitle(_dialogTitle);
		return dialog;
	}
}
