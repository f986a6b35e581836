/*
 * Starts the local server, resolves the launcher intent and builds the activity it names through
 * start, which prints the visible view tree through print. If the last slide's button is not yet
 * in the tree, the test jumps the pager to the last slide and waits for it. After the tap it
 * builds and prints whichever activity the slides started. The server is stopped in finally, so a
 * failing step does not leave it running.
 */
package com.fenrelor.bucket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bucket.server.BucketServer;

/**
 * The start: runs the replacement server on this machine, launches the launcher activity as the manifest names it,
 * and prints what the screen shows; then does what a first-time user does ("get started") and prints the next screen.
 * Run with: mvn -B test -Dtest=LaunchExample
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

	@Test
	public void launch() throws Exception {
		BucketServer server = TestSupport.startServer();
		try {
			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity slides = start(launcher);
			View getStarted = slides.findViewById(R.id.get_started_layout);
			if (getStarted == null) {
				((android.support.v4.view.ViewPager) slides.findViewById(R.id.pager)).setCurrentItem(4, false);
				// The jump alone does not create the button, so the main looper must run until the
				// page shows it.
				TestSupport.idleUntil(() -> slides.findViewById(R.id.get_started_layout) != null);
				getStarted = slides.findViewById(R.id.get_started_layout);
			}
			System.out.println("-- the last slide");
			print(getStarted, "    ");
			System.out.println("-- tapping \"get started\"");
			getStarted.performClick();
			// The tap only records an Intent on the shadow; start builds and prints the activity
			// it names.
			start(shadowOf(slides).getNextStartedActivity());
		} finally {
			server.stop();
		}
	}

	private static Activity start(Intent intent) throws Exception {
		// The class comes from the Intent's component name, so this prints whichever activity the
		// app chose.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() drives the activity through create, start and resume, so the layout is in place
		// before printing.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		System.out.println("== " + type.getSimpleName());
		print(activity.getWindow().getDecorView(), "");
		return activity;
	}

	private static void print(View view, String indent) {
		// An invisible view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// getId() > 0 drops views without an id; the top-byte test keeps only ids in the app's
		// resource range, for example 0x7f0a0012 >>> 24 == 0x7f, which gets its entry name.
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		// Views with neither text nor an app id are not printed, but their children are still
		// visited.
		if (!text.isEmpty() || !id.isEmpty())
			System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
