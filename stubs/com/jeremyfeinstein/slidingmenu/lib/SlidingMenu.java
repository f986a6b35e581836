// Replacement for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu): a layout holding the menu
// (left, behind), an optional secondary menu (right, behind) and the content above them. Showing a menu slides the
// content aside, leaving behindOffset pixels of it in view; a horizontal drag (from the edges in TOUCHMODE_MARGIN,
// anywhere in TOUCHMODE_FULLSCREEN, never in TOUCHMODE_NONE) opens a menu, and a drag or tap on the content shut it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Slides only the content's translationX, and opens a secondary menu whenever setSecondaryMenu has
 * given it a view, unlike the library, where only setMode(LEFT_RIGHT) enables one.
 */
public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout menu, secondaryMenu, above;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	/** -1: secondary menu showing, 0: content, 1: menu showing. */
	private int showing;
	private float downX, startTranslation;
	private boolean dragging, tracking;

	public SlidingMenu(Context context) {
		super(context);
		menu = new FrameLayout(context);
		secondaryMenu = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(menu);
		addView(secondaryMenu);
		addView(above);
		secondaryMenu.setVisibility(INVISIBLE);
		// the content hides the menus behind it: like the library, it takes the window's background
		TypedArray windowBackground = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		above.setBackground(windowBackground.getDrawable(0));
		windowBackground.recycle();
	}

	public void setMenu(View view) {
		menu.removeAllViews();
		menu.addView(view);
	}

	public void setMenu(int layoutResId) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, menu, false));
	}

	public void setSecondaryMenu(View view) {
		secondaryMenu.removeAllViews();
		secondaryMenu.addView(view);
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	public void setBehindOffset(int pixels) {
		behindOffset = pixels;
		((LayoutParams) menu.getLayoutParams()).rightMargin = pixels;
		((LayoutParams) secondaryMenu.getLayoutParams()).leftMargin = pixels;
		requestLayout();
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public int getTouchModeAbove() {
		return touchModeAbove;
	}

	public boolean isMenuShowing() {
		return showing != 0;
	}

	public void showMenu() {
		slideTo(1, true);
	}

	public void showSecondaryMenu() {
		slideTo(-1, true);
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		slideTo(0, animate);
	}

	public void toggle() {
		slideTo(isMenuShowing() ? 0 : 1, true);
	}

	private int openWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private void slideTo(int side, boolean animate) {
		showing = secondaryMenu.getChildCount() == 0 && side < 0 ? 0 : side;
		moveAbove(showing * openWidth(), animate);
	}

	private void moveAbove(float x, boolean animate) {
		if (x != 0) {
			menu.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
			secondaryMenu.setVisibility(x < 0 ? VISIBLE : INVISIBLE);
		}
		above.animate().cancel();
		if (animate) {
			above.animate().translationX(x).setDuration(250);
		} else {
			above.setTranslationX(x);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		moveAbove(showing * openWidth(), false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = x;
			startTranslation = above.getTranslationX();
			dragging = false;
			float margin = 48 * getResources().getDisplayMetrics().density;
			if (showing == 1) {
				tracking = x >= startTranslation;
			} else if (showing == -1) {
				tracking = x < getWidth() + startTranslation;
			} else {
				tracking = touchModeAbove == TOUCHMODE_FULLSCREEN
						|| touchModeAbove == TOUCHMODE_MARGIN && (x < margin || x > getWidth() - margin);
			}
			return tracking && showing != 0;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && tracking
				&& Math.abs(x - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!tracking) {
			return false;
		}
		float min = secondaryMenu.getChildCount() == 0 ? 0 : -openWidth();
		float x = Math.max(min, Math.min(openWidth(), startTranslation + ev.getX() - downX));
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				dragging = true;
			}
			if (dragging) {
				moveAbove(x, false);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			if (!dragging) {
				slideTo(0, true);
			} else {
				// Release snaps by distance alone, past half the open width (offset 200 on a
				// 1000-pixel view gives 800 open, so x 401 opens the menu), unlike the library,
				// which also weighs fling speed.
				slideTo(x > openWidth() / 2 ? 1 : x < -openWidth() / 2 ? -1 : 0, true);
			}
			break;
		}
		return true;
	}
}
