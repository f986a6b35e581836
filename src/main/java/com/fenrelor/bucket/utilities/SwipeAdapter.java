package com.fenrelor.bucket.utilities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Decorator that passes row views through unchanged and adds swipe and click handling to the list.
 */
public class SwipeAdapter extends BaseAdapterDecorator implements SwipeListViewTouchListener.Callback
{
	private SwipeItemCallback mSwipeItemCallback;
	/*
	 * Running animations per view; they are cancelled when the view is
	 * recycled.
	 */
	private Map<View, Animator> mActiveAnimators = new ConcurrentHashMap<View, Animator>();

	public SwipeAdapter(BaseAdapter baseAdapter)
	{
		super(baseAdapter);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// Final, so swipe handling cannot be bypassed by subclasses that change how rows are
		// built.
		return mDecoratedBaseAdapter.getView(position, convertView, parent);
	}

	@Override
	public void setAbsListView(AbsListView listView)
	{
		super.setAbsListView(listView);

		// By default we allow for fling events
		setAbsListView(listView, true);
	}

	@Override
	public void setAbsListView(AbsListView listView, boolean allowFling)
	{
		super.setAbsListView(listView, allowFling);
		// Replaces any touch listener already set on the list.
		SwipeListViewTouchListener touchListener = new SwipeListViewTouchListener(listView, this, allowFling);
		listView.setOnTouchListener(touchListener);
		// Replaces any recycler listener already set on the list.
		listView.setRecyclerListener(new RecycleViewListener());
	}

	@Override
	public void onViewSwiped(View swipedView, int swipedPosition)
	{
		// setSwipeItemCallback must be called before the list receives touches. Otherwise this and
		// the two callbacks below throw.
		mSwipeItemCallback.swipeItem(getItem(swipedPosition), swipedPosition);
	}

	public void setSwipeItemCallback(SwipeItemCallback swipeItemCallback)
	{
		this.mSwipeItemCallback = swipeItemCallback;
	}

	@Override
	public void onViewClicked(View clickedView, int clickedPosition)
	{
		mSwipeItemCallback.clickItem(getItem(clickedPosition), clickedPosition);
	}

	@Override
	public boolean shouldSwipe()
	{
		return mSwipeItemCallback.shouldSwipe();
	}

	public interface SwipeItemCallback
	{
		/**
		 * Called when the item at the given position is clicked
		 * 
		 * @param clickedItem
		 *            The clicked object
		 * @param position
		 *            The position of the clicked object
		 */
		void clickItem(Object clickedItem, int position);

		/**
		 * Called when the item at the given position is swiped
		 * 
		 * @param swipedItem
		 *            The swiped object
		 * @param position
		 *            The position of the swiped object
		 */
		void swipeItem(Object swipedItem, int position);

		boolean shouldSwipe();
	}

	/**
	 * Clean up animations in the recycle listener
	 * 
	 */
	private class RecycleViewListener implements AbsListView.RecyclerListener
	{
		@Override
		public void onMovedToScrapHeap(View view)
		{
			// Clean up after a view is recycled: stop any animation that is
			// still running on it, since the view will be re-used.
			Animator animator = mActiveAnimators.get(view);
			// A view with no running animation has no entry in the map.
			if (animator != null)
			{
				animator.cancel();
			}
		}
	}
}
