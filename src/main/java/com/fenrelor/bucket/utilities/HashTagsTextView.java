/*
 * A text view that turns every #tag in its text into a colored link with no underline. Each
 * setText call rebuilds the spans and installs LinkMovementMethod so that taps reach them. A tap
 * passes the exact matched text, '#' included, to the OnTagClickListener if one is set.
 */
package com.fenrelor.bucket.utilities;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenrelor.bucket.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HashTagsTextView extends CustomTextView {

	private OnTagClickListener onTagClickListener;


	/**
	 * Reports no focusable content even though link handling makes the view focusable, so a parent
	 * that checks hasFocusable, such as a list row, still takes its own clicks.
	 */
	@Override
	public boolean hasFocusable() {

		return false;
	}

	/**
	 * Zero means unset: the first span build replaces it with the theblue color, so
	 * setHashtagColor(0) also ends up with that color.
	 */
	private int hastagColor = 0;

	public HashTagsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHashtagColor (int color) {
		hastagColor = color;
	}

	public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
		this.onTagClickListener = onTagClickListener;
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		// The requested buffer type is ignored, and the spanned text is always stored as
		// SPANNABLE.
		super.setText(addClickablePart(String.format("%s%s", text.toString(), ""), getContext()), TextView.BufferType.SPANNABLE);
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	private SpannableStringBuilder addClickablePart(String str, final Context context) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(str);

		if (hastagColor == 0) {
			hastagColor = context.getResources().getColor(R.color.theblue);
		}

		ForegroundColorSpan fcs = new ForegroundColorSpan(hastagColor);
		// A tag is '#' followed by letters, digits, '.', '@', '_' or '-'. In "see #beach.day now"
		// the span covers "#beach.day" and stops at the space.
		Pattern pat = Pattern.compile("#[0-9a-zA-Z.@_-]+");
		Matcher matcher = pat.matcher(str);

		while (matcher.find()){
			int start = matcher.start();
			int end = matcher.end();
			final String clickString = str.substring(start, end);

			ssb.setSpan(fcs, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			ClickableSpan clickableSpan = new ClickableSpan() {
				public void updateDrawState(TextPaint textPaint) {
					textPaint.setUnderlineText(false);
					textPaint.setColor(hastagColor);
				}

				public void onClick(View view) {
					if(onTagClickListener != null){
						onTagClickListener.onTagClicked(clickString);
					}
				}
			};

			ssb.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}

		return ssb;
	}

	public interface OnTagClickListener {
		public void onTagClicked(String tag);
	}
}
