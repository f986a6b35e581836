/*
 * Tests the notifications screen and the Tags screen against a test server started fresh for each
 * test. Likes, comments, follows and tagged buckets are made through the managers as different
 * users, then the app is started signed in as the user they concern. The screens are driven the
 * way a finger would drive them. find looks for a shown text view by the start of its text, and
 * tap clicks the nearest ancestor that listens for clicks. tapText sends a real touch on one
 * character, so links inside a text answer it. menu opens the left menu through the shown screen's
 * Menu control.
 */
package com.fenrelor.bucket.community;

import static com.fenrelor.bucket.TestSupport.body;
import static com.fenrelor.bucket.TestSupport.register;
import static com.fenrelor.bucket.TestSupport.signIn;
import static com.fenrelor.bucket.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.TestSupport;
import com.fenrelor.bucket.fragments.BucketDetailsFragment;
import com.fenrelor.bucket.fragments.BucketlistFragment;
import com.fenrelor.bucket.fragments.NotificationFragment;
import com.fenrelor.bucket.fragments.RandomUserProfileFragment;
import com.fenrelor.bucket.fragments.TagsFragment;
import com.fenrelor.bucket.managers.BucketManager;
import com.fenrelor.bucket.managers.UserManager;
import com.fenrelor.bucket.requestmodel.AddBucketFriend;
import com.fenrelor.bucket.requestmodel.AddBucketRequestObject;
import com.fenrelor.bucket.requestmodel.BaseRequestObject;
import com.fenrelor.bucket.requestmodel.CommentABucketRequestObject;
import com.fenrelor.bucket.requestmodel.LikeBucketRequestObject;
import com.fenrelor.bucket.requestmodel.UserIDRequestObject;
import com.fenrelor.bucket.responsemodel.AddBucketResponseObject;
import com.fenrelor.bucket.responsemodel.LoginResponseObject;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bucket.server.BucketServer;

/** Community jobs 9 and 10 of issue 9: notifications (unseen, old, rows opening buckets and users, the badge) and my tags. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	private BucketServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void unseenActivitiesShowThenOldOnesAndTheBadgeResets() throws Exception {
		LoginResponseObject ann = user("ann");
		int marathon = addBucket("Run a marathon");
		LoginResponseObject bo = user("bo");
		addBucket("Sail the Nile", ann);
		signIn(ann);
		// Fetching ann's unseen list here makes the earlier tag from bo an old activity; only what
		// happens after this call counts as unseen.
		body(h -> UserManager.sharedInstance().GEtUnseenNootifications(new BaseRequestObject(), h));
		signIn(bo);
		like(marathon);
		comment(marathon);
		follow(ann.UserID);
		user("cy");
		follow(ann.UserID);
		signIn(ann);
		MainActivity main = TestSupport.startMain();
		menu(main, "Community");
		// The badge reads 3: the like, the comment and the two follows, which are grouped into one
		// row.
		until(() -> find(shownView(main), "3") != null);

		tap(shownView(main).findViewById(R.id.notificationBadge));
		assertTrue(TestSupport.shown(main, R.id.layout) instanceof NotificationFragment);
		until(() -> find(shownView(main), "bo liked your bucket") != null);
		assertNotNull(find(shownView(main), "bo commented on your bucket"));
		assertNotNull(find(shownView(main), "cy and bo started following you"));
		// The tag was already seen, so it stays hidden until older activities are loaded.
		assertNull(find(shownView(main), "bo tagged you in a bucket"));

		tap(find(shownView(main), "Load older activities"));
		until(() -> find(shownView(main), "bo tagged you in a bucket") != null);
		assertNotNull(find(shownView(main), "bo liked your bucket"));

		// Leaving the notifications screen returns to Community, where the badge must no longer
		// read 3.
		shownView(main).findViewById(R.id.UsersList_BackLayout).performClick();
		until(() -> shownView(main).findViewById(R.id.notificationBadge) != null);
		assertNull(find(shownView(main), "3"));
	}

	@Test
	public void aRowOpensTheBucketOrTheUserAndSeveralUsersAreListed() throws Exception {
		LoginResponseObject ann = user("ann");
		int marathon = addBucket("Run a marathon");
		user("bo");
		like(marathon);
		follow(ann.UserID);
		user("cy");
		follow(ann.UserID);
		signIn(ann);
		MainActivity main = TestSupport.startMain();
		tap(shownView(main).findViewById(R.id.notificationBadge));

		// Both follows share one row, and the names in it are links.
		until(() -> find(shownView(main), "cy and bo") != null);
		TextView follows = find(shownView(main), "cy and bo");
		// A tap on the row's final character lands outside the names and must leave the
		// notifications screen in place.
		tapText(follows, follows.getText().length() - 1);
		assertTrue(TestSupport.shown(main, R.id.layout) instanceof NotificationFragment);
		// A tap on the first character hits the names: a dialog lists both users, and picking bo
		// closes it and opens his profile.
		tapText(follows, 0);
		until(() -> find(dialog(), "bo") != null);
		tap(find(dialog(), "bo"));
		assertNull(dialog());
		assertTrue(TestSupport.shown(main, R.id.layout) instanceof RandomUserProfileFragment);
		until(() -> "bo".equals(((TextView) shownView(main).findViewById(R.id.textView_DisplayName)).getText().toString()));
		back(main);

		until(() -> find(shownView(main), "bo liked your bucket") != null);
		// In a one-user row, a tap on the name opens that user, while a tap on the row itself
		// opens the bucket.
		tapText(find(shownView(main), "bo liked your bucket"), 0);
		assertTrue(TestSupport.shown(main, R.id.layout) instanceof RandomUserProfileFragment);
		back(main);
		until(() -> find(shownView(main), "bo liked your bucket") != null);
		tap(find(shownView(main), "bo liked your bucket"));
		assertTrue(TestSupport.shown(main, R.id.layout) instanceof BucketDetailsFragment);
		until(() -> find(shownView(main), "Run a marathon") != null);
	}

	@Test
	public void myTagsListTheBucketsIAmTaggedIn() throws Exception {
		LoginResponseObject ann = user("ann");
		LoginResponseObject cy = user("cy");
		user("bo");
		// Signed in as bo, who tags ann and cy, so the details show "2 friends" and the untagged
		// bucket must not appear in ann's tags.
		addBucket("Sail the Nile", ann, cy);
		addBucket("Learn to surf");
		signIn(ann);
		MainActivity main = TestSupport.startMain();

		menu(main, "Tags");
		assertTrue(TestSupport.shown(main, R.id.layout) instanceof TagsFragment);
		assertEquals("Tags", ((TextView) shownView(main).findViewById(R.id.title_textView)).getText().toString());
		until(() -> find(shownView(main), "Sail the Nile") != null);
		assertNull(find(shownView(main), "Learn to surf"));
		tap(find(shownView(main), "Sail the Nile"));
		assertTrue(TestSupport.shown(main, R.id.layout) instanceof BucketDetailsFragment);
		until(() -> find(shownView(main), "2 friends") != null);

		// a root screen of the menu: the swipe from the edge and its "Menu" control open the menu
		main.onBackPressed();
		until(() -> find(shownView(main), "Sail the Nile") != null);
		// TOUCHMODE_MARGIN lets the sliding menu open only from a swipe at the screen's edge, the
		// mode this root screen must be in.
		assertEquals(SlidingMenu.TOUCHMODE_MARGIN, main.getSlidingMenu().getTouchModeAbove());
		menu(main, "Bucket list");
		assertTrue(TestSupport.shown(main, R.id.layout) instanceof BucketlistFragment);
	}

	// ---- helpers

	private static LoginResponseObject user(String name) throws Exception {
		return register(name, name + "@example.com", "secret1");
	}

	private static int addBucket(String title, LoginResponseObject... tagged) throws Exception {
		final AddBucketRequestObject bucket = new AddBucketRequestObject();
		bucket.Title = title;
		bucket.AddedFromBucketID = -1;
		for (LoginResponseObject u : tagged) {
			AddBucketFriend friend = new AddBucketFriend();
			friend.ID = u.UserID;
			friend.Name = u.DisplayName;
			bucket.Friends.add(friend);
		}
		// Returns the server's new bucket ID, which like and comment take.
		AddBucketResponseObject added = body(h -> BucketManager.sharedInstance().AddBucket(bucket, h));
		return added.BucketID;
	}

	private static void like(int bucketId) throws Exception {
		final LikeBucketRequestObject like = new LikeBucketRequestObject();
		like.BucketID = bucketId;
		body(h -> BucketManager.sharedInstance().LikeBucket(like, h));
	}

	private static void comment(int bucketId) throws Exception {
		final CommentABucketRequestObject comment = new CommentABucketRequestObject();
		comment.BucketID = bucketId;
		comment.CommentText = "Go for it";
		body(h -> BucketManager.sharedInstance().CommentABucket(comment, h));
	}

	private static void follow(int userId) throws Exception {
		final UserIDRequestObject request = new UserIDRequestObject();
		request.UserID = userId;
		body(h -> UserManager.sharedInstance().FollowUnfollow(request, h));
	}

	private static View shownView(MainActivity main) {
		return TestSupport.shown(main, R.id.layout).getView();
	}

	private static View dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog that is still showing counts, so this gives null once the dialog closes,
		// as the check after picking a user expects.
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
	}

	private static void back(MainActivity main) {
		shownView(main).findViewById(R.id.UsersList_BackLayout).performClick();
		TestSupport.idleFor(100);
	}

	/** The shown text view under root whose text starts with this text, or null. */
	private static TextView find(View root, String text) {
		// Hidden views and everything under them are skipped, so text left in a gone layout is
		// never matched.
		if (root == null || !root.isShown())
			return null;
		// Matches by prefix, so "cy and bo" finds the whole follow row; the first match in
		// depth-first child order wins.
		if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** A tap on the view: the click goes to the nearest view that listens for it. */
	private static void tap(View view) {
		// Clicks go to the nearest ancestor with a listener, since labels inside rows and buttons
		// usually leave clicks to their container.
		while (!view.hasOnClickListeners())
			view = (View) view.getParent();
		view.performClick();
		TestSupport.idleFor(100);
	}

	/** A finger tap on the character at offset of the text (its links answer it). */
	private static void tapText(TextView view, int offset) {
		Layout layout = view.getLayout();
		int line = layout.getLineForOffset(offset);
		// getPrimaryHorizontal gives the left edge of the character at offset, so one pixel right
		// lands inside character 0 and one pixel left lands in the character before offset;
		// passing length minus 1 therefore taps the second-to-last character.
		float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + (offset == 0 ? 1 : -1);
		// Vertically, the tap goes to the middle of that character's line.
		float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, is what the text's link handling takes
		// as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		TestSupport.idleFor(100);
	}

	/** Opens the left menu and picks an item. */
	private static void menu(MainActivity main, String item) throws Exception {
		// Opens the menu through the shown screen's Menu control, so this only works from a screen
		// that shows one.
		tap(find(shownView(main), "Menu"));
		ListView menu = (ListView) main.findViewById(R.id.listview_leftMenu);
		until(() -> find(menu, item) != null);
		View row = find(menu, item);
		// performItemClick needs the list's direct child, so the matched text view is climbed up
		// to its row first.
		while (row.getParent() != menu)
			row = (View) row.getParent();
		menu.performItemClick(row, menu.getPositionForView(row), 0);
		TestSupport.idleFor(500);
	}
}
