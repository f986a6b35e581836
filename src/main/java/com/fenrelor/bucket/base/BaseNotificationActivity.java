package com.fenrelor.bucket.base;

import android.os.Bundle;

import com.fenrelor.bucket.BucketApplicationContext;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.fragments.LeftMenuFragment;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/** Base of MainActivity: the left menu (LeftMenuFragment) slides in behind the content. */
public class BaseNotificationActivity extends SlidingFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.menu_frame);
		// an open menu leaves a strip of the content in view
		getSlidingMenu().setBehindOffset(CommonUtilities.dpToPx(80, this));
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new LeftMenuFragment()).commit();
		DefaultSlideToOpen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BucketApplicationContext.getBucketApplicationContext().isAppInForeground = true;
	}

	@Override
	protected void onPause() {
		BucketApplicationContext.getBucketApplicationContext().isAppInForeground = false;
		super.onPause();
	}

	/** Screens that scroll sideways or edit: the menu opens only through the menu button. */
	public void StopSlideToOpen() {
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	/** A swipe from the left edge opens the menu. */
	public void DefaultSlideToOpen() {
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}

	/** A swipe anywhere on the screen opens the menu. */
	public void FullscreenSlideToOpen() {
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}
}
