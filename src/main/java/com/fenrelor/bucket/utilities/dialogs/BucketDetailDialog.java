/*
 * Shows a bucket's title and, when one is set, its picture in an untitled dialog with a
 * transparent window background. Callers fill ImageURL, bucketTitle and imageIsEmpty before
 * showing the dialog. onSaveInstanceState writes those three values into the bundle, and
 * onCreateDialog reads them back when the fragment is rebuilt, so the content survives recreation.
 */
package com.fenrelor.bucket.utilities.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseDialogFragment;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.squareup.picasso.Picasso;

public class BucketDetailDialog extends BaseDialogFragment{

	// define
	private ImageView bucketImage;
	private CustomTextView title;

	private Context context;
	// end region

	// action
	public String ImageURL;
	public String bucketTitle;
	// end action

	// status
	public boolean imageIsEmpty = true;
	// end status

	public BucketDetailDialog(){
	}

	/**
	 * The context is used only as Picasso's context. It is lost when the framework rebuilds the
	 * fragment through the no-argument constructor, so onCreateDialog takes it from getActivity()
	 * in that case.
	 */
	public BucketDetailDialog(Context _context){
		this.context = _context;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ImageURL", ImageURL);
		outState.putString("titleF", bucketTitle);
		outState.putBoolean("imageIsEmpty", imageIsEmpty);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if(savedInstanceState != null){
			context = getActivity();
			ImageURL = savedInstanceState.getString("ImageURL");
			bucketTitle = savedInstanceState.getString("titleF");
			imageIsEmpty = savedInstanceState.getBoolean("imageIsEmpty");
		}
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.bucket_detail_dialog);
		/*
		 * Start area
		 */
		title = (CustomTextView) dialog.findViewById(R.id.CustomTextView_title);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		bucketImage = (ImageView) dialog.findViewById(R.id.BucketDetails_BucketPicture);
		// imageIsEmpty starts as true, so unless a caller sets it to false the picture view is
		// removed from the layout (GONE) and ImageURL is never loaded.
		if(imageIsEmpty){
			bucketImage.setVisibility(View.GONE);
		}else{
			// One border drawable serves both as the placeholder while loading and as the fallback
			// when loading fails. fit() scales the image to the view's measured size.
			Picasso.with(context).load(ImageURL)
			.error(R.drawable.loadimage_border)
			.placeholder(R.drawable.loadimage_border).fit().into(bucketImage);
		}
		/*
		 * End area
		 */
		dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// The title is set last. A null bucketTitle gives an empty text view.
		title.setText(bucketTitle);
		return dialog;
	}

}
