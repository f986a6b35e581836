/*
 * Tests the current user's own bucket list against a running bucket server. setUp registers Ann.
 * Each test seeds buckets with addBucket, opens the list from the left menu and drives it with
 * synthetic MotionEvents, so that touch, swipe and drag go through the lists' own touch handling.
 * rows() waits until the list has laid out the expected number of rows, where child 0 is a header,
 * and row() and title() skip that header. Offline states come from clearing the shadow
 * ConnectivityManager's active network and putting back the saved NetworkInfo.
 */
package com.fenrelor.bucket.buckets;

import static com.fenrelor.bucket.TestSupport.body;
import static com.fenrelor.bucket.TestSupport.idleUntil;
import static com.fenrelor.bucket.TestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelor.bucket.AddBucketActivity;
import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.TestSupport;
import com.fenrelor.bucket.fragments.BucketDetailsFragment;
import com.fenrelor.bucket.fragments.BucketlistFragment;
import com.fenrelor.bucket.fragments.SortBucketListFragment;
import com.fenrelor.bucket.managers.BucketManager;
import com.fenrelor.bucket.requestmodel.AddBucketRequestObject;
import com.fenrelor.bucket.responsemodel.AddBucketResponseObject;
import com.fenrelor.bucket.utilities.BadgeView;
import com.fenrelor.bucket.utilities.dialogs.InfoDialog;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bucket.server.BucketServer;

/** Bucket jobs 2 (my bucket list: rows, tap, swipe) and 3 (sort my list), from the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class BucketListTest {

	private BucketServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		register("Ann", "ann@example.com", "secret1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void myListShowsDoneAndNotDoneRowsATapOpensDetailsASwipeOpensCross() throws Exception {
		// The bucket that is not done is kept by ID, because the swipe on its row must start the
		// cross screen for this ID.
		int walk = addBucket("Walk the Camino", false);
		addBucket("Swim with dolphins", true);
		MainActivity main = TestSupport.startMain();
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With the network cleared before the list opens, the list shows its error page instead of
		// rows.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		openMyList(main);
		View error = main.findViewById(R.id.linearLayout_mainPageErrorPage);
		assertTrue(error.isShown());
		assertEquals("Error connecting to the server, please check yout internet connection and try again.",
				((TextView) error.findViewById(R.id.errorTitle)).getText().toString());
		// With nothing loaded, a finger tap on the sort icon must leave BucketlistFragment in
		// place. tap() sends real touch events, which a disabled view ignores.
		tap(main.findViewById(R.id.search_rearrange_icon)); // nothing to sort yet
		assertTrue(TestSupport.shown(main, R.id.layout) instanceof BucketlistFragment);
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Once the network is back, tapping the error page reloads the list, and both rows appear.
		error.performClick();
		ListView list = rows(main, 2);

		// The newest bucket comes first. Only the row that is not done has slide_text_layout, the
		// part a swipe uses to open the cross screen.
		assertEquals("Swim with dolphins", title(list, 0));
		assertNull(row(list, 0).findViewById(R.id.slide_text_layout));
		assertEquals("Walk the Camino", title(list, 1));
		assertNotNull(row(list, 1).findViewById(R.id.slide_text_layout));

		// With dx 0, touch() is a plain tap, which opens the details fragment. The back tap
		// returns to the list, which is waited for again before swiping.
		touch(list, 0, 0);
		assertTrue(TestSupport.shown(main, R.id.layout) instanceof BucketDetailsFragment);
		main.findViewById(R.id.BucketDetail_BackLayout).performClick();
		list = rows(main, 2);

		// Moving from 10 px in to 20 px short of the width swipes across nearly the whole row. For
		// example, with a width of 480, dx is 460.
		touch(list, 1, list.getWidth() - 20);
		Intent cross = shadowOf(main).getNextStartedActivity();
		assertEquals(AddBucketActivity.class.getName(), cross.getComponent().getClassName());
		assertEquals(walk, cross.getIntExtra("ikBucketID", 0));
		// The cross intent carries this bucket's ID, with ikpageIsKiked true and ikAddedBucket
		// false.
		assertTrue(cross.getBooleanExtra("ikpageIsKiked", false));
		assertTrue(!cross.getBooleanExtra("ikAddedBucket", true));
	}

	@Test
	public void aDraggedOrderIsSavedAndComesBackFromTheServer() throws Exception {
		addBucket("One", false);
		addBucket("Two", true);
		addBucket("Three", false);
		MainActivity main = TestSupport.startMain();
		openMyList(main);
		ListView list = rows(main, 3);
		// Newest first, so the list reads Three, Two, One.
		assertEquals("Three", title(list, 0));

		main.findViewById(R.id.search_rearrange_icon).performClick();
		TestSupport.idleFor(500);
		SortBucketListFragment sort = (SortBucketListFragment) TestSupport.shown(main, R.id.layout);
		DragSortListView sorting = (DragSortListView) sort.getView().findViewById(R.id.sortingListView);
		// Drag order: [Three, Two, One] with row 0 dropped at row 2 becomes [Two, One, Three].
		// That is why "Two" is now first, and why the reloaded list is checked in that order.
		drag(sorting, 0, 2);
		assertEquals("Two", ((TextView) sorting.getChildAt(0).findViewById(R.id.text)).getText().toString());

		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Saving offline must show an InfoDialog with "Client error". Its last match in the
		// fragment list is dismissed before the network comes back.
		sort.getView().findViewById(R.id.save_button).performClick();
		TestSupport.idleFor(100);
		InfoDialog clientError = null;
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof InfoDialog)
				clientError = (InfoDialog) f;
		assertEquals("Client error", clientError.getMessage());
		clientError.dismiss();
		shadowOf(connectivity).setActiveNetworkInfo(network);
		sort.getView().findViewById(R.id.save_button).performClick();

		// A save that succeeds returns to the list, which is reloaded from the server, so the
		// checks below read the order the server kept.
		idleUntil(() -> TestSupport.shown(main, R.id.layout) instanceof BucketlistFragment);
		list = rows(main, 3);
		assertEquals("Two", title(list, 0));
		assertEquals("One", title(list, 1));
		assertEquals("Three", title(list, 2));
	}

	@Test
	public void aNotificationAfterReturningFromDetailsCountsOnce() throws Exception {
		addBucket("Walk the Camino", false);
		MainActivity main = TestSupport.startMain();
		openMyList(main);
		// Opening the details and coming back is the step the test name refers to. The
		// notification is sent only after that, and the badge must read "1", not a larger count.
		touch(rows(main, 1), 0, 0);
		main.findViewById(R.id.BucketDetail_BackLayout).performClick();
		rows(main, 1);
		main.sendBroadcast(new Intent("NotificationCount").putExtra("notificationNumber", 1));
		TestSupport.idleFor(100);
		assertEquals("1", badge(TestSupport.shown(main, R.id.layout).getView()).getText().toString());
	}

	// ---- helpers

	private static int addBucket(String title, boolean done) throws Exception {
		AddBucketRequestObject request = new AddBucketRequestObject();
		request.Title = title;
		request.IsKicked = done;
		request.AddedFromBucketID = -1;
		// Seeded straight through BucketManager with AddedFromBucketID -1. The returned BucketID
		// is what the swipe test compares against.
		AddBucketResponseObject response = body(h -> BucketManager.sharedInstance().AddBucket(request, h));
		return response.BucketID;
	}

	private static void openMyList(MainActivity main) {
		// This find does not wait, so the "Menu" label must already be shown when openMyList is
		// called. The climb reaches its clickable row.
		View menu = find(main.getWindow().getDecorView(), "Menu");
		while (!menu.isClickable())
			menu = (View) menu.getParent();
		menu.performClick();
		TestSupport.idleFor(500);
		ListView items = (ListView) main.findViewById(R.id.listview_leftMenu);
		// Opens the left-menu row at position 3, with fixed 500 ms idles in place of waiting for a
		// condition.
		items.performItemClick(null, 3, 0);
		TestSupport.idleFor(500);
	}

	/** My bucket list once it shows the given number of rows (below its header). */
	private static ListView rows(MainActivity main, int count) throws Exception {
		// count + 1 because the list's first child is its header, so three buckets mean four
		// children.
		idleUntil(() -> main.findViewById(R.id.quikbucketlist) != null
				&& ((ListView) main.findViewById(R.id.quikbucketlist)).getChildCount() == count + 1);
		return (ListView) main.findViewById(R.id.quikbucketlist);
	}

	private static View row(ListView list, int position) {
		// Children are counted from the header at index 0, so bucket position 0 is child 1.
		return list.getChildAt(position + 1);
	}

	private static String title(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.title_bucketlist_ID)).getText().toString();
	}

	/**
	 * A depth-first search for the first shown view whose text equals the given text exactly, or
	 * null when none does.
	 */
	private static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown())
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** A finger put on the row, moved right by dx (0 for a tap) and lifted (screen coordinates, as the list reads them). */
	private static void touch(ListView list, int position, int dx) {
		int[] at = new int[2];
		list.getLocationOnScreen(at);
		View row = row(list, position);
		// x sits 10 px inside the list's left edge on screen, and y is the row's middle shifted by
		// the list's screen top. For example, a list at y 200 with a row spanning 100 to 180 gives
		// y 340.
		float x = at[0] + 10, y = at[1] + (row.getTop() + row.getBottom()) / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// A move is sent only for dx > 0, so a dx of 0 sends just down and up at the same point.
		if (dx > 0)
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
		// The long idle lets the list finish the tap or swipe and whatever it started before the
		// caller checks.
		TestSupport.idleFor(1000);
	}

	/** A finger's tap on the view (a disabled view ignores it, as on a device). */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// The point (5, 5) is in the view's own coordinates, near its top-left corner.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		TestSupport.idleFor(500);
	}

	/**
	 * A depth-first search that returns the first BadgeView in child order, or null when the tree
	 * has none.
	 */
	private static BadgeView badge(View root) {
		if (root instanceof BadgeView)
			return (BadgeView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				BadgeView found = badge(((ViewGroup) root).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** A row picked up, moved onto another row's place and dropped. */
	private static void drag(ListView list, int from, int to) {
		// Both y values are row middles in the list's own coordinates. The move jumps straight
		// from the source row's middle to the target row's middle, then lifts there.
		float x = 10, y = (list.getChildAt(from).getTop() + list.getChildAt(from).getBottom()) / 2f;
		float toY = (list.getChildAt(to).getTop() + list.getChildAt(to).getBottom()) / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, toY, 0));
		TestSupport.idleFor(500);
	}
}
