/*
 * An EditText that swaps its typeface for the app font returned by CustomTextView.appTypeface in
 * each constructor.
 */
package com.fenrelor.bucket.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/* EditText in the app's font (see CustomTextView). */
public class CustomEditText extends EditText {

	public CustomEditText(Context context) {
		super(context);
		// This runs after super(...), so a textStyle from the layout is already applied and its
		// boldness can be read.
		setTypeface(CustomTextView.appTypeface(getTypeface()));
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(CustomTextView.appTypeface(getTypeface()));
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(CustomTextView.appTypeface(getTypeface()));
	}
}
