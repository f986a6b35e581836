package com.fenrelor.bucket.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/* ImageView used by the layouts for avatars and bucket pictures. The rounding itself is done on the
 * bitmaps (RoundedTransformationWithBorder / RoundedDrawable) before they are set. */
public class RoundedImageView extends ImageView {

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
