/*
 * Drives the app's screens in Robolectric against a server started in setUp and stopped in
 * tearDown, checking who liked or copied a bucket and how its tagged friends are listed, edited
 * and removed. setUp registers ann, gives her one bucket and registers bob. Each test then seeds
 * extra data straight through the app's managers, signs a user in, starts MainActivity and clicks
 * through fragments. Between steps, idleUntil waits for the fragment in R.id.layout to change.
 * Results are checked on screen and again by asking the server through the same managers the app
 * uses.
 */
package com.fenrelor.bucket.buckets;

import static com.fenrelor.bucket.TestSupport.body;
import static com.fenrelor.bucket.TestSupport.findText;
import static com.fenrelor.bucket.TestSupport.idleUntil;
import static com.fenrelor.bucket.TestSupport.register;
import static com.fenrelor.bucket.TestSupport.shown;
import static com.fenrelor.bucket.TestSupport.shownDialog;
import static com.fenrelor.bucket.TestSupport.signIn;
import static com.fenrelor.bucket.TestSupport.userID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.TestSupport;
import com.fenrelor.bucket.fragments.BucketDetailsFragment;
import com.fenrelor.bucket.fragments.BucketlistFragment;
import com.fenrelor.bucket.fragments.EditTagFriendsFragment;
import com.fenrelor.bucket.fragments.LeftMenuFragment;
import com.fenrelor.bucket.fragments.LikesAddesFragment;
import com.fenrelor.bucket.fragments.ListOfUsersTagsFragment;
import com.fenrelor.bucket.fragments.TagsFragment;
import com.fenrelor.bucket.managers.BucketManager;
import com.fenrelor.bucket.managers.UserManager;
import com.fenrelor.bucket.requestmodel.AddBucketFriend;
import com.fenrelor.bucket.requestmodel.AddBucketRequestObject;
import com.fenrelor.bucket.requestmodel.BucketIDRequestObject;
import com.fenrelor.bucket.requestmodel.GetListOfUsersForBucketRequestObject;
import com.fenrelor.bucket.requestmodel.LikeBucketRequestObject;
import com.fenrelor.bucket.requestmodel.UpdateUsersForBucketRequestObject;
import com.fenrelor.bucket.responsemodel.AddBucketResponseObject;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseObject;
import com.fenrelor.bucket.responsemodel.LoginResponseObject;
import com.fenrelor.bucket.utilities.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bucket.server.BucketServer;

/**
 * Jobs 9 and 10 of issue 8: who liked and who added a bucket (LikesAddesFragment), and its tagged friends (the list,
 * the owner's tag editor, a tagged user removing himself), from the app's screens against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class BucketPeopleTest {

	/**
	 * Started in setUp and stopped in tearDown; the tagging test also stops it and restarts it
	 * partway through.
	 */
	private BucketServer server;
	/**
	 * Both accounts as register returned them; their UserID and DisplayName feed the follow and
	 * tag requests, and signIn switches between them.
	 */
	private LoginResponseObject ann, bob;
	/**
	 * Id of ann's bucket, the one every test works on.
	 */
	private int bucketID;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		ann = register("ann", "ann@example.com", "secret1");
		// Made between the two registrations with -1 as its source, and opened later as ann's own
		// bucket.
		bucketID = addBucket("Climb a mountain", -1);
		bob = register("bob", "bob@example.com", "secret2");
	}

	@After
	public void tearDown() {
		// Stopped after every test so no server outlives the test that started it.
		server.stop();
	}

	@Test
	public void theOwnerSeesWhoLikedAndWhoAddedHerBucket() throws Exception {
		// The like and the copy below are made before any signIn in this test, and the Likes and
		// Adds screens are then expected to list bob.
		LikeBucketRequestObject like = new LikeBucketRequestObject();
		like.BucketID = bucketID;
		body(h -> BucketManager.sharedInstance().LikeBucket(like, h));
		// Passing bucketID as the source records a copy of ann's bucket, which the Adds list then
		// shows.
		addBucket("Climb a mountain", bucketID);
		signIn(ann);
		MainActivity main = TestSupport.startMain();
		View details = openMyBucket(main, "Climb a mountain").getView();

		details.findViewById(R.id.BucketDetails_LikesLayout).performClick();
		// The wait also needs bob's name, so the assertion below runs on a filled list and not
		// just on a freshly shown fragment.
		idleUntil(() -> shown(main, R.id.layout) instanceof LikesAddesFragment && findText(page(main), "bob") != null);
		// One fragment serves both lists; this header text is what tells the Likes screen from the
		// Adds screen.
		assertEquals("Likes", text(page(main), R.id.UsersList_TextViewAction));
		page(main).findViewById(R.id.UsersList_BackLayout).performClick();
		idleUntil(() -> shown(main, R.id.layout) instanceof BucketDetailsFragment);

		page(main).findViewById(R.id.BucketDetails_AddsLayout).performClick();
		idleUntil(() -> shown(main, R.id.layout) instanceof LikesAddesFragment && findText(page(main), "bob") != null);
		assertEquals("Adds", text(page(main), R.id.UsersList_TextViewAction));
		page(main).findViewById(R.id.UsersList_BackLayout).performClick();
		idleUntil(() -> shown(main, R.id.layout) instanceof BucketDetailsFragment);

		// the bucket is gone meanwhile: the list answers with the server's message
		BucketIDRequestObject remove = new BucketIDRequestObject();
		remove.BucketID = bucketID;
		// Deleting through the manager leaves the open details screen as it was, so the next tap
		// asks the server about a bucket it no longer has.
		body(h -> BucketManager.sharedInstance().DeleteBucket(remove, h));
		page(main).findViewById(R.id.BucketDetails_LikesLayout).performClick();
		// The answer comes as a message dialog, found by the id of its text view, instead of a new
		// screen.
		idleUntil(() -> shownDialog(R.id.CustomTextView_message) != null);
		assertEquals("This bucket is no longer available",
				((TextView) shownDialog(R.id.CustomTextView_message).findViewById(R.id.CustomTextView_message)).getText().toString());
	}

	@Test
	public void theOwnerTagsAFollowerWhoThenRemovesHimself() throws Exception {
		// Made before signIn(ann); the tag editor is then expected to offer bob, so this call is
		// what puts him among the people ann can pick.
		body(h -> UserManager.sharedInstance().FollowUnfollow(userID(ann.UserID), h));
		signIn(ann);
		MainActivity main = TestSupport.startMain();
		// Add friends on the details screen opens the tag editor listing followers.
		clickText(openMyBucket(main, "Climb a mountain").getView(), "Add friends");
		idleUntil(() -> shown(main, R.id.layout) instanceof EditTagFriendsFragment && findText(page(main), "bob") != null);
		ListView followers = (ListView) page(main).findViewById(R.id.followinglistview);
		// Clicks the first follower row, bob being the only one; the chosen name then appears in
		// placeslayout.
		followers.performItemClick(followers.getChildAt(0), 0, 0);
		assertNotNull(findText(page(main).findViewById(R.id.placeslayout), "bob"));
		// The port comes from the server URL the app is set to use, so the restart below listens
		// where the app still looks.
		int port = new java.net.URL(System.getProperty(Constants.kServerUrlSetting)).getPort();
		// With the server down, saving the tags must end in a message dialog and must not leave a
		// progress dialog showing.
		server.stop();
		page(main).findViewById(R.id.relativeLayout_add).performClick();
		idleUntil(() -> shownDialog(R.id.CustomTextView_message) != null);
		assertFalse(progressShown());
		shownDialog(R.id.CustomTextView_message).dismiss();
		// Same port as before, so pressing the same add button again now reaches the server.
		server.start(port);
		page(main).findViewById(R.id.relativeLayout_add).performClick();
		// A successful save returns to details, whose friends count reads 1 friend; taggedOnServer
		// then checks the server holds the tag too.
		idleUntil(() -> shown(main, R.id.layout) instanceof BucketDetailsFragment && findText(page(main), "1 friend") != null);
		assertEquals(1, taggedOnServer());

		clickText(page(main), "1 friend");
		idleUntil(() -> shown(main, R.id.layout) instanceof ListOfUsersTagsFragment && findText(page(main), "bob") != null);
		// Seen by ann as owner: she may edit the tags and has no remove-myself button.
		assertEquals(View.VISIBLE, page(main).findViewById(R.id.Edit_tags).getVisibility());
		assertEquals(View.GONE, page(main).findViewById(R.id.remove_Myself_button).getVisibility());

		// A second activity is started after bob signs in; from here on every view is read from
		// bobs, not main.
		signIn(bob);
		MainActivity bobs = TestSupport.startMain();
		idleUntil(() -> findText(bobs.getWindow().getDecorView(), "Climb a mountain") != null);
		// The feed row is found by its title text and climbed to its row layout, which takes the
		// click.
		ancestorOf(findText(bobs.getWindow().getDecorView(), "Climb a mountain"), R.id.linearLayout_ballouta).performClick();
		idleUntil(() -> shown(bobs, R.id.layout) instanceof BucketDetailsFragment && findText(page(bobs), "1 friend") != null);
		// A trip into Likes and back, after which the returned details screen must still read 1
		// friend.
		page(bobs).findViewById(R.id.BucketDetails_LikesLayout).performClick();
		idleUntil(() -> shown(bobs, R.id.layout) instanceof LikesAddesFragment);
		page(bobs).findViewById(R.id.UsersList_BackLayout).performClick();
		idleUntil(() -> shown(bobs, R.id.layout) instanceof BucketDetailsFragment && findText(page(bobs), "1 friend") != null);
		clickText(page(bobs), "1 friend");
		idleUntil(() -> shown(bobs, R.id.layout) instanceof ListOfUsersTagsFragment && findText(page(bobs), "bob") != null);
		// For a tagged user who is not the owner, editing is hidden; his remove-myself button is
		// pressed next.
		assertEquals(View.GONE, page(bobs).findViewById(R.id.Edit_tags).getVisibility());
		page(bobs).findViewById(R.id.remove_Myself_button).performClick();
		// The emptied list shows noUserFound, and the server is then asked to confirm no one is
		// tagged.
		idleUntil(() -> page(bobs).findViewById(R.id.noUserFound).getVisibility() == View.VISIBLE);
		assertEquals(0, taggedOnServer());
		page(bobs).findViewById(R.id.UsersList_BackLayout).performClick();
		idleUntil(() -> shown(bobs, R.id.layout) instanceof BucketDetailsFragment);
		// Back on details, the friends area itself is hidden once no one is tagged.
		assertEquals(View.GONE, page(bobs).findViewById(R.id.friends_tags).getVisibility());
	}

	@Test
	public void aTagListFirstFoundEmptyShowsTheFriendsTaggedFromIt() throws Exception {
		// As in the tagging test, this is what lets the tag editor offer bob.
		body(h -> UserManager.sharedInstance().FollowUnfollow(userID(ann.UserID), h));
		signIn(ann);
		// Tagged on the server before the activity starts, so details first reads 1 friend.
		tagOnServer(bob);
		MainActivity main = TestSupport.startMain();
		openMyBucket(main, "Climb a mountain");
		idleUntil(() -> findText(page(main), "1 friend") != null);
		tagOnServer(); // untagged elsewhere meanwhile
		// Details still reads 1 friend, yet the list it opens comes back empty and shows
		// noUserFound.
		clickText(page(main), "1 friend");
		idleUntil(() -> shown(main, R.id.layout) instanceof ListOfUsersTagsFragment
				&& page(main).findViewById(R.id.noUserFound).getVisibility() == View.VISIBLE);

		// The empty list still offers Edit_tags to the owner; saving from the editor returns to
		// this list rather than to details, now holding bob.
		page(main).findViewById(R.id.Edit_tags).performClick();
		idleUntil(() -> shown(main, R.id.layout) instanceof EditTagFriendsFragment && findText(page(main), "bob") != null);
		ListView followers = (ListView) page(main).findViewById(R.id.followinglistview);
		followers.performItemClick(followers.getChildAt(0), 0, 0);
		page(main).findViewById(R.id.relativeLayout_add).performClick();
		idleUntil(() -> shown(main, R.id.layout) instanceof ListOfUsersTagsFragment && findText(page(main), "bob") != null);
		assertEquals(View.GONE, page(main).findViewById(R.id.noUserFound).getVisibility());
	}

	@Test
	public void withNoFollowersThereIsNoOneToTag() throws Exception {
		// No follow is made in this test, so ann has no followers to offer.
		signIn(ann);
		MainActivity main = TestSupport.startMain();
		clickText(openMyBucket(main, "Climb a mountain").getView(), "Add friends");
		idleUntil(() -> shown(main, R.id.layout) instanceof EditTagFriendsFragment
				&& page(main).findViewById(R.id.noresultlayout).getVisibility() == View.VISIBLE);
		// With nothing to pick, the add button stays disabled while noresultlayout shows.
		assertFalse(page(main).findViewById(R.id.relativeLayout_add).isEnabled());
	}

	@Test
	public void theTagsScreenLeftAndReturnedToTakesAPrivacyChangeOnce() throws Exception {
		signIn(ann);
		// ann tags bob on the server before bob signs in, so the bucket is expected on bob's Tags
		// screen.
		tagOnServer(bob);
		signIn(bob);
		MainActivity main = TestSupport.startMain();
		clickText(main.getWindow().getDecorView(), "Menu");
		TestSupport.idleFor(500);
		// The menu's ListView is read from the LeftMenuFragment field lv.
		ListView menu = ((LeftMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).lv;
		View item = findText(menu, "Tags");
		// performItemClick needs the row that is a direct child of the list; the loop climbs from
		// the text view up to it, and getPositionForView turns that row into its adapter position.
		while (item.getParent() != menu)
			item = (View) item.getParent();
		menu.performItemClick(item, menu.getPositionForView(item), 0);
		idleUntil(() -> shown(main, R.id.layout) instanceof TagsFragment && findText(page(main), "Climb a mountain") != null);
		ancestorOf(findText(page(main), "Climb a mountain"), R.id.linearLayout_ballouta).performClick();
		idleUntil(() -> shown(main, R.id.layout) instanceof BucketDetailsFragment);
		// Opening details and backing out means the Tags screen has been left and shown again
		// before the broadcast.
		page(main).findViewById(R.id.BucketDetail_BackLayout).performClick();
		idleUntil(() -> shown(main, R.id.layout) instanceof TagsFragment && findText(page(main), "Climb a mountain") != null);

		main.sendBroadcast(new Intent("ChangePrivacy").putExtra("temporaryPosition", bucketID)); // as the owner's details sends it
		// A fixed idle rather than idleUntil: the check is on the icon's state once the single
		// broadcast has been handled.
		TestSupport.idleFor(300);
		// After the one broadcast, the privacy icon on the bucket's row is expected to be shown.
		assertEquals(View.VISIBLE, ancestorOf(findText(page(main), "Climb a mountain"), R.id.linearLayout_ballouta)
				.findViewById(R.id.imageView_privacy).getVisibility());
	}

	// ---- through the screens

	private static View page(MainActivity main) {
		// Root view of whatever fragment fills R.id.layout right now; callers read it again after
		// each navigation instead of keeping an old one.
		return shown(main, R.id.layout).getView();
	}

	/**
	 * Leaves the app on the details screen of the named bucket from the signed-in user's own list,
	 * and returns that fragment.
	 */
	private BucketDetailsFragment openMyBucket(MainActivity main, String title) throws Exception {
		clickText(main.getWindow().getDecorView(), "Menu");
		TestSupport.idleFor(500);
		ListView menu = ((LeftMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).lv;
		// The fourth menu row, given as position 3 and id 3; the wait below expects it to open
		// BucketlistFragment.
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		idleUntil(() -> shown(main, R.id.layout) instanceof BucketlistFragment
				&& findText(((BucketlistFragment) shown(main, R.id.layout)).listview, title) != null);
		ListView list = ((BucketlistFragment) shown(main, R.id.layout)).listview;
		// at receives the title's screen x and y; the taps land 5 pixels right of and below that
		// corner, inside the title's row.
		int[] at = new int[2];
		findText(list, title).getLocationOnScreen(at);
		long now = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart are fed to the list itself, so its own touch handling picks
		// the tapped row.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
		// The title check makes sure the details shown belong to the bucket asked for.
		idleUntil(() -> shown(main, R.id.layout) instanceof BucketDetailsFragment
				&& title.equals(text(page(main), R.id.BucketDetails_BucketTitle)));
		return (BucketDetailsFragment) shown(main, R.id.layout);
	}

	/**
	 * Clicks the nearest clickable view at or above the one showing the text; the text must be
	 * found and such an ancestor must exist, or the climb throws.
	 */
	private static void clickText(View root, String text) {
		View view = findText(root, text);
		while (!view.isClickable())
			view = (View) view.getParent();
		view.performClick();
	}

	/**
	 * Returns the view itself when its id already matches, otherwise climbs parents, so some
	 * ancestor must carry the id.
	 */
	private static View ancestorOf(View view, int id) {
		while (view.getId() != id)
			view = (View) view.getParent();
		return view;
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	// ---- data made and read through the app's managers

	private static int addBucket(String title, int addedFrom) throws Exception {
		// setUp passes -1 for the first bucket; the Likes test passes bucketID to record a copy of
		// it.
		AddBucketRequestObject bucket = new AddBucketRequestObject();
		bucket.Title = title;
		bucket.AddedFromBucketID = addedFrom;
		AddBucketResponseObject added = body(h -> BucketManager.sharedInstance().AddBucket(bucket, h));
		// The id the server gave the new bucket, read from the answer that body returns.
		return added.BucketID;
	}

	/**
	 * Replaces the bucket's tags with exactly the users given; the empty-list test calls it with
	 * none to untag everyone.
	 */
	private void tagOnServer(LoginResponseObject... friends) throws Exception {
		UpdateUsersForBucketRequestObject request = new UpdateUsersForBucketRequestObject();
		request.BucketID = bucketID;
		request.Friends = new java.util.ArrayList<AddBucketFriend>();
		for (LoginResponseObject friend : friends) {
			AddBucketFriend tag = new AddBucketFriend();
			tag.ID = friend.UserID;
			tag.Name = friend.DisplayName;
			request.Friends.add(tag);
		}
		body(h -> BucketManager.sharedInstance().editBucketTags(request, h));
	}

	/**
	 * True while any ProgressDialog that Robolectric has recorded as shown is still showing.
	 */
	private static boolean progressShown() {
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			if (dialog instanceof android.app.ProgressDialog && dialog.isShowing())
				return true;
		return false;
	}

	/**
	 * Counts the users the server lists as tagged on the bucket, read through the same manager
	 * call the app uses.
	 */
	private int taggedOnServer() throws Exception {
		GetListOfUsersForBucketRequestObject request = new GetListOfUsersForBucketRequestObject();
		request.BucketID = bucketID;
		request.LastID = -2;
		GetListOfUsersResponseObject answer = body(h -> BucketManager.sharedInstance().GetListOfFriendsForBucket(request, h));
		return answer.ListOfUsers.size();
	}
}
