/*
 * Draws a bitmap stretched into its bounds, clipped to a rounded rectangle and optionally
 * outlined. The setters chain and only store values; draw works out the geometry from the current
 * bounds each time. toBitmap renders the same picture into a new bitmap of the source's size.
 */
package com.fenrelor.bucket.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/* Draws a bitmap with rounded corners and a border. The corner radius is capped by the shape
 * (a radius of half the side or more gives a circle or a pill). */
public class RoundedDrawable extends Drawable {

	private final Bitmap bitmap;
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float cornerRadius;
	private float borderWidth;

	public RoundedDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		// CLAMP tiling repeats the edge pixels if drawing ever reaches past the bitmap, so no
		// tiled copies show.
		bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// STROKE makes the border an outline, drawn centred on its path.
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	public static RoundedDrawable fromBitmap(Bitmap bitmap) {
		return new RoundedDrawable(bitmap);
	}

	public RoundedDrawable setCornerRadius(float radius) {
		cornerRadius = radius;
		return this;
	}

	public RoundedDrawable setBorderWidth(float width) {
		borderWidth = width;
		borderPaint.setStrokeWidth(width);
		return this;
	}

	public RoundedDrawable setBorderColor(int color) {
		borderPaint.setColor(color);
		return this;
	}

	public Bitmap toBitmap() {
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		// This changes this drawable's own bounds to the bitmap size, so the result has the
		// source's pixel size. The transparent ARGB_8888 target keeps the cut corners transparent.
		setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		draw(new Canvas(result));
		return result;
	}

	@Override
	public void draw(Canvas canvas) {
		RectF bounds = new RectF(getBounds());
		// half caps the radius; e.g. bounds of 100x60 give 30, so any cornerRadius of 30 or more
		// makes the short sides fully round.
		float half = Math.min(bounds.width(), bounds.height()) / 2f;

		RectF imageRect = new RectF(bounds);
		imageRect.inset(borderWidth, borderWidth);
		Matrix matrix = new Matrix();
		// FILL maps the whole bitmap onto imageRect without keeping its aspect ratio, so a
		// non-matching bitmap is stretched.
		matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), imageRect, Matrix.ScaleToFit.FILL);
		bitmapPaint.getShader().setLocalMatrix(matrix);
		// The inner radius is the capped radius minus the border, so the image curve meets the
		// border's inner edge. E.g. with 100x60 bounds, cornerRadius 50 and border 4, imageRect is
		// 92x52 with radius 26.
		float imageRadius = Math.max(0f, Math.min(cornerRadius, half) - borderWidth);
		canvas.drawRoundRect(imageRect, imageRadius, imageRadius, bitmapPaint);

		if (borderWidth > 0) {
			RectF borderRect = new RectF(bounds);
			borderRect.inset(borderWidth / 2f, borderWidth / 2f);
			// The stroke straddles its path, so the path is inset by half the width. Continuing
			// the example, the path is 96x56 with radius 28, and the stroke covers 26 to 30, flush
			// with the image and the bounds.
			float borderRadius = Math.max(0f, Math.min(cornerRadius, half) - borderWidth / 2f);
			canvas.drawRoundRect(borderRect, borderRadius, borderRadius, borderPaint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		// Only the image paint gets the alpha and colour filter; the border stays unchanged.
		bitmapPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		bitmapPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the cut corners are always transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
