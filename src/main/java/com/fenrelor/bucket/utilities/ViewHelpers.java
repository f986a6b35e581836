/*
 * Animates views open and closed by driving the height in their LayoutParams from a ValueAnimator.
 * expandVertically measures the target height first, and collapseVertically starts from the
 * current laid-out height. Both share animateHeight, which sets the final visibility and restores
 * WRAP_CONTENT when the animation ends.
 */
package com.fenrelor.bucket.utilities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class ViewHelpers {

	/* Shows the view, growing its height from 0 to its wrapped height. */
	public static void expandVertically(final View view, int duration) {
		// Measuring at the parent's exact width with an unspecified height gives the height the
		// content would wrap to. The parent must already be laid out, or its width is 0.
		int width = ((View) view.getParent()).getWidth();
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Height is set to 0 before VISIBLE so the view does not flash at full size for a frame.
		view.getLayoutParams().height = 0;
		view.setVisibility(View.VISIBLE);
		animateHeight(view, 0, view.getMeasuredHeight(), duration, View.VISIBLE);
	}

	/* Shrinks the view's height to 0, then hides it (GONE). */
	public static void collapseVertically(final View view, int duration) {
		// E.g. a 240px view with duration 300 shrinks to 0 over 300ms and then becomes GONE.
		animateHeight(view, view.getHeight(), 0, duration, View.GONE);
	}

	private static void animateHeight(final View view, int from, int to, int duration, final int endVisibility) {
		ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
				// Changing the LayoutParams height has no effect until a new layout pass is
				// requested.
				view.requestLayout();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(endVisibility);
				// The height is reset to WRAP_CONTENT after the visibility change. A collapsed
				// view is already GONE, and an expanded one can resize later as its content
				// changes.
				view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				view.requestLayout();
			}
		});
		animator.start();
	}
}
