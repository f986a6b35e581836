/*
 * A TextView that swaps its typeface for the app font in every constructor. The bold choice is
 * made by appTypeface, which the two EditText subclasses share.
 */
package com.fenrelor.bucket.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/* TextView in the app's font: Helvetica Neue, bold when the layout asks for a bold textStyle. */
public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
		setTypeface(appTypeface(getTypeface()));
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(appTypeface(getTypeface()));
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(appTypeface(getTypeface()));
	}

	static Typeface appTypeface(Typeface current) {
		// A null typeface counts as not bold. Only boldness is read, so an italic style from the
		// layout is not carried over.
		boolean bold = current != null && current.isBold();
		return FontManager.getFontTypeFace(bold ? FontManager.HELVETICA_NEUE_BOLD : FontManager.HELVETICA_NEUE);
	}
}
