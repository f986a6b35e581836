/*
 * A search field that swaps its typeface for the app font returned by CustomTextView.appTypeface
 * in each of its three constructors.
 */
package com.fenrelor.bucket.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/* Search field in the app's font (see CustomTextView). */
public class CustomSearchEditText extends EditText {

	public CustomSearchEditText(Context context) {
		super(context);
		// This runs after super(...), so the layout's textStyle is already applied and its
		// boldness carries over.
		setTypeface(CustomTextView.appTypeface(getTypeface()));
	}

	public CustomSearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(CustomTextView.appTypeface(getTypeface()));
	}

	public CustomSearchEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(CustomTextView.appTypeface(getTypeface()));
	}
}
