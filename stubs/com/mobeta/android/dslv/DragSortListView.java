// Replacement for DragSortListView (com.mobeta.android.dslv.DragSortListView): a ListView whose rows can be dragged:
// touch a row, move the finger up or down (the row follows it), release; the DropListener then gets drop(from, to),
// the positions of the row picked up and of the row under the finger. Near the top or bottom edge the list scrolls at
// the DragScrollProfile's speed. Drag-to-remove is off, as in the library's default.
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	public interface DragScrollProfile {
		float getSpeed(float w, long t);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;
	private DragScrollProfile dragScrollProfile;
	private int from = INVALID_POSITION;
	private float downY;
	private long lastMoveTime;
	private View dragged;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}

	public void setDragScrollProfile(DragScrollProfile profile) {
		dragScrollProfile = profile;
	}

	private boolean pastSlop(MotionEvent ev) {
		return from != INVALID_POSITION
				&& Math.abs(ev.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	private void pickUp(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			from = pointToPosition((int) ev.getX(), (int) ev.getY());
			downY = ev.getY();
			lastMoveTime = ev.getEventTime();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		pickUp(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pastSlop(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		pickUp(ev);
		int action = ev.getActionMasked();
		if (dragged == null && action == MotionEvent.ACTION_MOVE && pastSlop(ev)) {
			dragged = getChildAt(from - getFirstVisiblePosition());
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (dragged == null) {
			return super.onTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_MOVE) {
			dragScroll(ev);
			dragged.setTranslationY(ev.getY() - downY);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragged.setTranslationY(0);
			dragged = null;
			int to = positionAt(ev.getY());
			if (action == MotionEvent.ACTION_UP && dropListener != null) {
				dropListener.drop(from, to);
			}
			from = INVALID_POSITION;
		}
		return true;
	}

	/** The position of the row at height y (the first or last row when y is above or below them). */
	private int positionAt(float y) {
		for (int i = 0; i < getChildCount(); i++) {
			if (y < getChildAt(i).getBottom()) {
				return getFirstVisiblePosition() + i;
			}
		}
		return getFirstVisiblePosition() + getChildCount() - 1;
	}

	private void dragScroll(MotionEvent ev) {
		long elapsed = ev.getEventTime() - lastMoveTime;
		lastMoveTime = ev.getEventTime();
		float zone = getHeight() / 5f;
		float w = ev.getY() < zone ? (zone - ev.getY()) / zone : (ev.getY() - getHeight() + zone) / zone;
		if (dragScrollProfile != null && w > 0 && zone > 0) {
			float pixels = Math.min(getHeight(), dragScrollProfile.getSpeed(Math.min(1, w), elapsed) * elapsed);
			scrollListBy((int) (ev.getY() < zone ? -pixels : pixels));
		}
	}
}
