/*
 * Picasso Transformation that redraws a bitmap through RoundedDrawable with a corner radius and a
 * colored border.
 */
package com.fenrelor.bucket.utilities;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class RoundedTransformationWithBorder implements Transformation
{
	private final int radius;
	private int borderWidth;
	private int borderColor;

	public RoundedTransformationWithBorder(int radius, int width, int color)
	{
		this.radius = radius;
		this.borderWidth = width;
		this.borderColor = color;
	}

	@Override
	public String key()
	{
		// Picasso caches by this key, so it includes every parameter that changes the output.
		return "rounded(radius=" + radius + ", borderWidth=" + borderWidth + ", borderColor=" + borderColor + ")";
	}

	@Override
	public Bitmap transform(Bitmap source)
	{
		Bitmap bitmap = RoundedDrawable.fromBitmap(source).setCornerRadius(radius).setBorderWidth(borderWidth).setBorderColor(borderColor).toBitmap();
		// A new bitmap means the source is no longer used and is recycled; when the same bitmap
		// comes back, recycling it would destroy the result.
		if (!source.equals(bitmap))
		{
			source.recycle();
		}
		return bitmap;
	}
}
