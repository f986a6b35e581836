/*
 * Checks that the launcher activity is ScreenSlidePagerActivity and that it behaves on the first
 * run and on the next. launch() asserts the manifest's launcher and builds that activity. The test
 * turns the slides by tapping the indicator's right edge and, after each tap, runs the clock and
 * ends the scroll by hand. It then taps "get started", expects the login screen and the slides
 * finishing, and launches again in the same test to check that the second start skips straight to
 * login.
 */
package com.fenrelor.bucket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start (issue 6): the launcher's slides on first run, "get started", and the next start going straight to login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static ScreenSlidePagerActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Fails early if the manifest's launcher is some other activity.
		assertEquals(ScreenSlidePagerActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(ScreenSlidePagerActivity.class, launcher).setup().get();
	}

	/** A tap on the indicator's right part, which turns to the next slide. */
	private static void tapRight(View indicator) {
		long now = SystemClock.uptimeMillis();
		// width - 1 is the indicator's last pixel column and y its vertical middle, so the tap
		// lands on the right part.
		float x = indicator.getWidth() - 1, y = indicator.getHeight() / 2f;
		// DOWN and UP at the same time and place form a tap with no drag.
		indicator.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		indicator.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void firstRunShowsTheSlidesAndGetStartedOpensLoginForGood() throws Exception {
		final ScreenSlidePagerActivity slides = launch();
		ViewPager pager = (ViewPager) slides.findViewById(R.id.pager);
		CirclePageIndicator indicator = (CirclePageIndicator) slides.findViewById(R.id.indicator);
		// Five pages, so four taps move the index from 0 to 4.
		assertEquals(5, pager.getAdapter().getCount());
		// A zero-height indicator would put the tap outside it, since the coordinates come from
		// its size.
		assertTrue(indicator.isShown() && indicator.getHeight() > 0);
		for (int page = 1; page < 5; page++) {
			tapRight(indicator);
			// Lets a second of main-looper time pass so the slide's scroll animation runs.
			TestSupport.idleFor(1000);
			pager.computeScroll(); // the frame that ends the slide's scroll (Robolectric draws none)
			// Expects exactly one page per tap: 1, 2, 3, then 4.
			assertEquals(page, pager.getCurrentItem());
		}
		// The last page's button may appear only after the page is created, hence the bounded
		// wait.
		TestSupport.idleUntil(() -> slides.findViewById(R.id.get_started_layout) != null);

		slides.findViewById(R.id.get_started_layout).performClick();
		Intent next = shadowOf(slides).getNextStartedActivity();
		assertEquals(MainLoginActivity.class.getName(), next.getComponent().getClassName());
		// The slides end themselves, so back from login does not return to them.
		assertTrue(slides.isFinishing());
		MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class, next).setup().get();
		// Building login here proves that the started Intent really opens a usable login form.
		assertNotNull(login.findViewById(R.id.button_submit));
		assertTrue(login.findViewById(R.id.editText_email).isShown());

		// A second launch in the same test sees what the first run recorded, so it finishes at
		// once and starts login.
		ScreenSlidePagerActivity again = launch();
		assertTrue(again.isFinishing());
		assertEquals(MainLoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
