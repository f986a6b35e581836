/*
 * Draws a rounded red count badge on the top right of an existing view by wrapping that view in a
 * new FrameLayout. increment changes the number, and show and hide switch its visibility.
 */
package com.fenrelor.bucket.utilities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/* A small count badge on the top right corner of a target view. The target is wrapped in a
 * FrameLayout that takes its place in its parent; the badge sits in that frame, hidden until show(). */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);

		int padding = CommonUtilities.dpToPx(4, context);
		float radius = CommonUtilities.dpToPx(8, context);
		// Eight values, an x and a y radius for each of the four corners.
		float[] radii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, null, null));
		background.getPaint().setColor(Color.parseColor("#CCFF0000"));
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setPadding(padding, 0, padding, 0);
		setGravity(Gravity.CENTER);
		setVisibility(View.GONE);

		// The target must already sit in a ViewGroup. Its index and layout params go to the frame,
		// so the frame takes the target's exact slot.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		// The target is removed first because a view can belong to only one parent.
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, targetParams);
		container.addView(target);
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * Empty text counts as 0: "" with offset 1 gives "1", and "3" with -1 gives "2". Text that is
	 * not a whole number makes parseInt throw a NumberFormatException.
	 */
	public void increment(int offset) {
		String text = getText().toString();
		setText(String.valueOf((text.length() == 0 ? 0 : Integer.parseInt(text)) + offset));
	}
}
