/*
 * Lets the user drag list rows to the right and then either snap them back or slide them out,
 * report the swipe, and bring them back into place. A down event finds the touched row, notes
 * where the finger started and starts a velocity tracker. Move events past the touch slop, when
 * the callback allows it, take over the gesture from the list, shift the row and fade its
 * companion view. The up event chooses between swipe, fling and snap-back, reports taps, and
 * clears the per-gesture fields. Moves and ups are only acted on while a tracker exists, so a
 * gesture must begin with a down event that found a swipeable row.
 */
package com.fenrelor.bucket.utilities;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import com.fenrelor.bucket.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * Holds gesture state in fields across events, so one instance should serve one list at a time.
 */
public class SwipeListViewTouchListener implements View.OnTouchListener {
    
    private boolean mAllowFling = true;
    
    /**
     * Also used by onTouch as a "not measured yet" marker: while below 2 it is re-read from the
     * list's width.
     */
    private int mViewWidth = 1; // 1 and not 0 to prevent dividing by zero
    
    public boolean allowDismissLeft = false;
    
    /**
     * Distance in pixels a drag must exceed before it counts as a swipe rather than a tap.
     */
    private int mSlop;
    
    /**
     * The fling limits are in pixels per second, the unit the tracker reports after
     * computeCurrentVelocity(1000).
     */
    private int mMinFlingVelocity;
    
    private int mMaxFlingVelocity;
    
    private long mAnimationTime;
    
    private AbsListView mListView;
    
    private Callback mCallback;
    
    private boolean mPaused;
    
    private VelocityTracker mVelocityTracker;
    
    private int mDownPosition;
    
    private View mDownView;
    
    private boolean mSwiping;
    
    private View mAlfaView;
    
    private float mDownX;
    
    /**
     * Reads slop, fling limits and the short animation duration from the list's context once. With
     * allowFling false, only distance can complete a swipe.
     */
    public SwipeListViewTouchListener(AbsListView listView, Callback callback, boolean allowFling)
    {
        mAllowFling = allowFling;
        
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        mSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = listView.getContext().getResources().
                getInteger(android.R.integer.config_shortAnimTime);
        mListView      = listView;
        mCallback      = callback;
    }
    
    /**
     * Enables or disables (pauses or resumes) watching for swipe-to-dismiss gestures.
     * 
     * @param enabled Whether or not to watch for gestures.
     */
    public void setEnabled(boolean enabled) {
        // While paused, down events return false at once, so no tracker is started and the later
        // move and up handling stays idle.
        mPaused = !enabled;
    }
    
    @SuppressLint("NewApi")
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// The list has width 0 until it is laid out, so the width is fetched again on each event
		// until a real value arrives.
		if (mViewWidth < 2) {
            mViewWidth = mListView.getWidth();
        }
		
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (mPaused) {
                    return false;
                }
                
                // check if the solid part was touched -------------------------------------------
                Rect rect = new Rect();
                int childCount = mListView.getChildCount();
                int[] listViewCoordinates = new int[2];
                mListView.getLocationOnScreen(listViewCoordinates);
                // Turns raw screen coordinates into list coordinates, because child hit rects are
                // relative to the list.
                int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
                int y = (int) motionEvent.getRawY() - listViewCoordinates[1];
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                	mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                }
                for (int i = 0; i < childCount; i++) {
                    View child = mListView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                    	// Every child must carry an Integer under this key. 1 marks a row whose
                    	// slide_text_layout fades while dragging. 2 marks a tap-only row: its
                    	// layout is tagged 2, which ends the down handling early and makes the up
                    	// event report a click.
                    	int swipleTagValue = (Integer)child.getTag(R.string.swipeable_tag);
                    	mDownView = child.findViewById(R.id.bucket_item_layout);
                    	if (swipleTagValue == 1){
                    		mAlfaView = child.findViewById(R.id.slide_text_layout);
                    	} else if (swipleTagValue == 2) {
                    		mDownView.setTag(2);
                    	}
                        break;
                    }
                }
                // -------------------------------------------------------------------------------
                
                // if the solid part was touched, start the gesture ------------------------------
                if (mDownView != null) {
                    mDownX = motionEvent.getRawX();

                    // Stores one less than the position the list reports for the row, and that
                    // shifted value is what the callbacks receive.
                    mDownPosition = mListView.getPositionForView(mDownView) - 1;
                    
                    // do not allow swiping bottom and top
                    if (mDownView.getTag() != null && (mDownView.getTag().equals("footer") || mDownView.getTag().equals("header") || mDownView.getTag().equals(2))){
                    	return false;
                    }
                    
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(motionEvent);
                } 
                // -------------------------------------------------------------------------------
                
                view.onTouchEvent(motionEvent);
                // Consuming the down event makes the later move and up events of the gesture come
                // to this listener.
                return true;
            }
                
            // swipe has ended ---------------------------------------------------------------------
            case MotionEvent.ACTION_UP: {
                float deltaX = motionEvent.getRawX() - mDownX;
                
                // do not allow swiping bottom and top
                if (mDownView != null && mDownView.getTag() != null && (mDownView.getTag().equals("footer") || mDownView.getTag().equals("header"))){
                	return false;
                }
                
                // simple tap response for non-swipeable rows
                if (mDownView != null && mDownView.getTag() != null && mDownView.getTag().equals(2)){
                	if (mCallback != null) {
                		mCallback.onViewClicked(mDownView, mDownPosition);
                	}
                	return false;
                }
                
                if (mVelocityTracker != null) {
                    // if the view was not swiped, consider all other actions
                	// as a simple tap response
                    if (!mSwiping) {
                        // response to tap
                    	if (mCallback != null) {
    	                	mCallback.onViewClicked(mDownView, mDownPosition);
                    	}
                    }
                    
                    mVelocityTracker.addMovement(motionEvent);
                    // 1000 gives velocities in pixels per second, the same unit as the fling
                    // limits.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocityX = Math.abs(mVelocityTracker.getXVelocity());
                    float velocityY = Math.abs(mVelocityTracker.getYVelocity());

                    
                    boolean swipe = false;
                    boolean swipeRight = false;
                    // With row and list widths both W, any deltaX above 0 makes the sum exceed W
                    // and counts as a swipe to the right. Example: W=1000, deltaX=5 gives 1005 >
                    // 1000. A leftward swipe by distance alone needs deltaX below -2W.
                    if (Math.abs(deltaX + mDownView.getWidth()) > mViewWidth){
                    	if (deltaX > 0){
                    		swipe = true;
                    		swipeRight = true;
                    	} else {
                    		swipe = true;
                    	}
                    } else if (mAllowFling
                                && mMinFlingVelocity <= velocityX && velocityX <= mMaxFlingVelocity
                                && velocityY < velocityX) {
                            // fling: its direction decides the swipe
                            swipe = true;
                            swipeRight = mVelocityTracker.getXVelocity() > 0;
                    }
                    
                    // finish swipe
                    if (swipe) {
                    	// The end-of-gesture reset below clears these fields before the animation
                    	// finishes, so the listener closures keep their own copies.
                    	final View downView = mDownView; // mDownView gets null'd before animation ends
                    	final int downPosition = mDownPosition;
                    	final View alfaView = mAlfaView;
            			final long AnimationTime = mAnimationTime;
                    
                        if (swipeRight) {
        	                ViewPropertyAnimator.animate(mDownView)
        	                        .translationX(mViewWidth)
        	                        .alpha(0)
        	                        .setDuration(mAnimationTime)
        	                        .setListener(new AnimatorListenerAdapter() {
        	                            @Override
        	                            public void onAnimationEnd(Animator animation) {
        	                            	// Reports the swipe once the row has slid out, then
        	                            	// after 100 ms slides the row and its companion view
        	                            	// back so the row reappears.
        	                            	mCallback.onViewSwiped(downView, downPosition);
        	                            	
        	                            	// reappear the swiped view
        	                            	Handler handler = new Handler();
        	                        		handler.postDelayed(new Runnable() {
        	                        			@Override
        	                        			public void run() {
        	                        				 ViewPropertyAnimator.animate(downView)
                                                     .translationX(0)
                                                     .alpha(1)
                                                     .setDuration(AnimationTime)
                                                     .setListener(null);
        	                        				 ViewPropertyAnimator.animate(alfaView)
                                                     .alpha(1)
                                                     .setDuration(AnimationTime);
        	                        			}
        	                        		}, 100);
        	                            }
        	                        });
        	                ViewPropertyAnimator.animate(mAlfaView)
        	                    .alpha(0)
        	                    .setDuration(mAnimationTime);
                        } else {
    		                	// A swipe judged to the left is not animated out: the row snaps
    		                	// back, the same as when no swipe was detected.
    		                	ViewPropertyAnimator.animate(mDownView)
    		                    	.translationX(0)
    		                    	.alpha(1)
    		                    	.setDuration(mAnimationTime)
    		                    	.setListener(null);
    		                ViewPropertyAnimator.animate(mAlfaView)
    		    	        	.alpha(1)
    		    	        	.setDuration(mAnimationTime);
                        }
                    
                    // the view wasn't swiped, so this action is just a simple tap
                    } else {
                        ViewPropertyAnimator.animate(mDownView)
                            .translationX(0)
                            .alpha(1)
                            .setDuration(mAnimationTime)
                            .setListener(null);
                    
                        // if the view wasn't swiped, restore the fill
                        ViewPropertyAnimator.animate(mAlfaView)
                        	.alpha(1)
                        	.setDuration(mAnimationTime);
                    }
                
                // reset empty values
                    mVelocityTracker.recycle();
                    // Resetting these fields ends the gesture, so stray moves or ups before the
                    // next down are ignored.
                    mVelocityTracker = null;
                    mDownX          = 0;
                    mDownView       = null;
                    mAlfaView = null;
                    mDownPosition   = AbsListView.INVALID_POSITION;
                    mSwiping        = false;
                }
                
                break;
            }
            // ---------------------------------------------------------------------------------
            
            case MotionEvent.ACTION_MOVE: {
                float deltaX = motionEvent.getRawX() - mDownX;

                // Moves that leave the finger left of, or less than a pixel right of, the start
                // are ignored, so rows only follow rightward drags.
                if (deltaX < 1 || mVelocityTracker == null || mPaused) {
                    break;
                }
                
                // do not allow swiping bottom and top
                if (mDownView != null && mDownView.getTag() != null && (mDownView.getTag().equals("footer") || mDownView.getTag().equals("header"))){
                	return false;
                }
                
                mVelocityTracker.addMovement(motionEvent);
                
                // The callback can veto a swipe on each move. Once one move passes, mSwiping stays
                // true until the up event.
                if (Math.abs(deltaX) > mSlop && mCallback.shouldSwipe()) {
                    mSwiping = true;
                    // Stops ancestors from taking the gesture. The synthetic cancel makes the list
                    // drop its own press or scroll handling for this touch.
                    mListView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL | 
                            (motionEvent.getActionIndex()
                            << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    mListView.onTouchEvent(cancelEvent);
                }
                
                if (mSwiping) {
            		// swipe to the right only
            		ViewHelper.setTranslationX(mDownView, deltaX);
        			// Alpha falls four times as fast as the drag. Example: width 1000, deltaX 125
        			// gives 1 - 2*250/1000 = 0.5, and from deltaX 250 onward it stays at 0.
        			ViewHelper.setAlpha(mAlfaView, Math.max(0f, Math.min(1f,
                                            1f - 2f * Math.abs(2f * deltaX) / mViewWidth)));
                    return true;
                }
                
                break;
            }
        }
        return false;
    }
    
    /**
     * Hooks the list owner supplies: swipe and click reports plus the permission check used on
     * each move.
     */
    public interface Callback {
        
        
        void onViewSwiped(View view, int position);
        
    	/**
    	 * Called when the view is clicked.
    	 * 
    	 * @param clickedView The clicked view.
    	 * @param clickedPosition The position of the view in the list.
    	 */
    	void onViewClicked(View clickedView, int clickedPosition);

		/**
		 * Asked on each move past the slop; returning false keeps the row from being dragged.
		 */
		boolean shouldSwipe();
    }
}
