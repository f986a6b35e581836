/*
 * Tests other users' profiles, the signed-in user's own profile reached from a list, and the
 * followers and followings lists. They run against FlakyServer, a test server whose answer for one
 * named request path can be made to fail, come back without a list, or wait. Each test registers
 * users and makes buckets and follows through the managers. The app then starts as the user
 * registered last, as the tests expect. Screens are moved through with tap, which waits for a text
 * to show and clicks its nearest clickable ancestor. Some tests set a FlakyServer field partway
 * through, then check that the screen restores its state or shows its retry or empty view.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.TestSupport;
import com.fenrelor.bucket.fragments.MyProfileWithBackButtonFragment;
import com.fenrelor.bucket.fragments.RandomUserProfileFragment;
import com.fenrelor.bucket.managers.BucketManager;
import com.fenrelor.bucket.managers.UserManager;
import com.fenrelor.bucket.map.MapActivity;
import com.fenrelor.bucket.requestmodel.AddBucketFriend;
import com.fenrelor.bucket.requestmodel.AddBucketRequestObject;
import com.fenrelor.bucket.requestmodel.ImageNameRequestObject;
import com.fenrelor.bucket.requestmodel.UserIDRequestObject;
import com.fenrelor.bucket.requestmodel.UserIDWithExtraRequestObject;
import com.fenrelor.bucket.responsemodel.AddBucketResponseObject;
import com.fenrelor.bucket.responsemodel.CommunityUpdateResponseItem;
import com.fenrelor.bucket.responsemodel.GetListOfUsersResponseObject;
import com.fenrelor.bucket.responsemodel.GetUserProfileResponseObject;
import com.fenrelor.bucket.responsemodel.LoginResponseObject;
import com.fenrelor.bucket.responsemodel.UploadImageResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.Constants;
import com.fenrelor.bucket.utilities.ImageUploader;
import com.fenrelor.bucket.utilities.dialogs.InfoDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.sun.net.httpserver.HttpExchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import bucket.server.BucketServer;

/**
 * Community jobs 6, 7 and 8 of issue 9: my own profile opened from a list, another user's profile (follow, block,
 * report, bucket list, tags and map tabs), followers and followings lists with their follow toggles.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

	/**
	 * The replacement server; the path named by failing answers HTTP 500, as a broken connection does, the one named by
	 * bare answers 200 with no list, the one named by stalling answers once released.
	 */
	private static class FlakyServer extends BucketServer {
		/**
		 * Each field holds the last segment of a request path; null matches no real path, because
		 * the suffix compared becomes "/null". They are volatile because the test thread sets them
		 * while the HTTP server's threads read them.
		 */
		volatile String failing, bare, stalling;
		/**
		 * Opened once, by a test or by tearDown; after that, stalled requests go on to the normal
		 * handler.
		 */
		final CountDownLatch release = new CountDownLatch(1);

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String path = exchange.getRequestURI().getPath();
			// A stalled request is answered on its own thread, so the server stays free for other
			// requests. It waits at most 10 seconds for release and is then served normally, and
			// if serving throws, the exchange is simply closed.
			if (path.endsWith("/" + stalling)) {
				new Thread(() -> {
					try {
						release.await(10, TimeUnit.SECONDS);
						super.handle(exchange);
					} catch (Exception e) {
						exchange.close();
					}
				}).start();
				return;
			}
			if (path.endsWith("/" + bare)) {
				// A 200 with a status but no list of users, used to test how screens handle an
				// answer without users.
				byte[] out = "{\"RequestStatus\":200}".getBytes();
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, out.length);
				exchange.getResponseBody().write(out);
				exchange.close();
				return;
			}
			// Paths matching none of the three fields are served normally.
			if (!path.endsWith("/" + failing)) {
				super.handle(exchange);
				return;
			}
			// A length of -1 sends the 500 with no body at all.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		}
	}

	private FlakyServer server;

	@Before
	public void setUp() throws Exception {
		server = new FlakyServer();
		// Port 0 lets the server choose a free port, and the URL it returns is what the app is
		// pointed at through this setting.
		System.setProperty(Constants.kServerUrlSetting, server.start(0));
	}

	@After
	public void tearDown() {
		// Releasing first lets any stalled request finish before the server stops.
		server.release.countDown();
		server.stop();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anotherUsersProfileFollowsBlocksAndReports() throws Exception {
		LoginResponseObject bo = user("bo");
		// bo gets a red picture, so his profile has an image to fetch and draw with its border.
		setProfilePicture();
		addBucket("Learn to surf", 0, 0);
		user("ann");
		follow(bo.UserID);
		MainActivity main = TestSupport.startMain();

		// ann follows bo, and tapping his name on the first screen opens his profile.
		tap(() -> shownView(main), "bo");
		View profile = shownView(main);
		assertTrue(TestSupport.shown(main, R.id.layout) instanceof RandomUserProfileFragment);
		until(() -> text(profile, R.id.button_followUnfollowButton).equals("Following"));
		assertEquals("1", text(profile, R.id.textView_numberOfFollowers));
		ImageView picture = (ImageView) profile.findViewById(R.id.imageView_ProfilePic);
		until(() -> { // Picasso fetches, decodes and batches the picture on its own threads
			for (Looper looper : ShadowLooper.getAllLoopers())
				if (looper != Looper.getMainLooper())
					shadowOf(looper).idle();
			return picture.getDrawable() instanceof BitmapDrawable;
		});
		Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap(); // its round border is drawn in gray
		// Sampled at half the width and one pixel from the top, where the border lies rather than
		// the red face.
		assertEquals(main.getResources().getColor(R.color.gray), shown.getPixel(shown.getWidth() / 2, 1));

		// The button and the count change at once, before the server answers; the server's
		// follower count is then waited for separately.
		profile.findViewById(R.id.button_followUnfollowButton).performClick();
		assertEquals("Follow", text(profile, R.id.button_followUnfollowButton));
		assertEquals("0", text(profile, R.id.textView_numberOfFollowers));
		until(() -> followers(bo.UserID) == 0);
		profile.findViewById(R.id.button_followUnfollowButton).performClick();
		assertEquals("1", text(profile, R.id.textView_numberOfFollowers));
		until(() -> followers(bo.UserID) == 1);

		profile.findViewById(R.id.frameLayout_editUSer).performClick();
		// Answering No in the confirmation leaves the user unblocked.
		tap(ProfilesTest::dialog, "Block");
		tap(ProfilesTest::dialog, "No");
		assertEquals(View.GONE, profile.findViewById(R.id.textView_BlockedUser).getVisibility());
		profile.findViewById(R.id.frameLayout_editUSer).performClick();
		tap(ProfilesTest::dialog, "Block");
		// Blocking also ends the follow: the button goes back to Follow and the server lists no
		// followers for bo.
		tap(ProfilesTest::dialog, "Sure");
		until(() -> profile.findViewById(R.id.textView_BlockedUser).isShown());
		assertEquals("bo is blocked", ShadowToast.getTextOfLatestToast());
		assertEquals("Follow", text(profile, R.id.button_followUnfollowButton));
		assertEquals(0, followers(bo.UserID));

		profile.findViewById(R.id.frameLayout_editUSer).performClick();
		tap(ProfilesTest::dialog, "Unblock");
		until(() -> !profile.findViewById(R.id.textView_BlockedUser).isShown());
		assertEquals("bo is unblocked", ShadowToast.getTextOfLatestToast());

		profile.findViewById(R.id.frameLayout_editUSer).performClick();
		tap(ProfilesTest::dialog, "Report");
		until(() -> find(dialog(), "Thank you, we will review this account") != null);
	}

	@Test
	public void theirBucketListTagsAndMapTabsShowTheirs() throws Exception {
		LoginResponseObject bo = user("bo");
		// The only bucket with a place: its nonzero latitude gives it a location name, and the map
		// must show exactly one marker for it.
		addBucket("Climb Kilimanjaro", -3.07, 37.35);
		// The ten added after it fill bo's first page, which pushes this bucket onto the next
		// page.
		for (int i = 1; i <= 10; i++)
			addBucket("Goal " + i, 0, 0);
		LoginResponseObject cy = user("cy");
		// cy's bucket tags bo and ann's bucket tags cy, so bo's tags list must hold only the first
		// and cy's only the second.
		addBucket("Sail the Nile", 0, 0, bo);
		user("ann");
		addBucket("Run a marathon", 0, 0, cy);
		follow(bo.UserID);
		MainActivity main = TestSupport.startMain();
		tap(() -> shownView(main), "bo");

		tap(() -> shownView(main), "Bucket list");
		until(() -> find(shownView(main), "Goal 10") != null);
		assertEquals("Bucket list of bo", text(shownView(main), R.id.UsersList_TextViewAction));
		ListView list = (ListView) shownView(main).findViewById(R.id.quikbucketlist);
		// at the end of the first page (reached with the arrow keys), a drag back and down again brings the next page
		list.setSelection(list.getCount() - 1);
		TestSupport.idleFor(100);
		// Drags down by 50 pixels and then up by 300; the test expects this gesture to load the
		// next page.
		drag(list, 50);
		drag(list, -300);
		until(() -> find(shownView(main), "Climb Kilimanjaro") != null);
		back(main);

		tap(() -> shownView(main), "Tags");
		tap(() -> shownView(main), "cy");
		tap(() -> shownView(main), "Tags");
		until(() -> find(shownView(main), "Run a marathon") != null);
		back(main);
		back(main);
		// After a visit to cy's tags and back, bo's tags list must still show only his own tag.
		assertEquals("Tags of bo", text(shownView(main), R.id.title_textView));
		assertNotNull(find(shownView(main), "Sail the Nile"));
		assertNull(find(shownView(main), "Run a marathon"));
		back(main);

		tap(() -> shownView(main), "Map");
		// The map opens as a separate activity carrying bo's ID in ikRandomUserID, and it is built
		// by hand from that Intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(bo.UserID, intent.getIntExtra("ikRandomUserID", 0));
		MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		assertEquals("Map of bo", text(map.getWindow().getDecorView(), R.id.mainTitle));
		GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		until(() -> googleMap.getMarkers().size() == 1);
		// Clicking the marker must show the bucket's title.
		googleMap.clickMarker(googleMap.getMarkers().get(0));
		until(() -> find(map.getWindow().getDecorView(), "Climb Kilimanjaro") != null);
	}

	@Test
	public void myOwnRowInAListOpensMyProfileWithABackButton() throws Exception {
		LoginResponseObject bo = user("bo");
		addBucket("Learn to surf", 0, 0);
		user("ann");
		addBucket("Run a marathon", 0, 0);
		follow(bo.UserID);
		MainActivity main = TestSupport.startMain();
		tap(() -> shownView(main), "bo");
		// The label is matched with its leading space because find compares whole texts.
		tap(() -> shownView(main), " Followers");

		// A tap on one's own row opens the own-profile screen with a back button rather than
		// another user's profile.
		tap(() -> shownView(main), "ann");
		assertTrue(TestSupport.shown(main, R.id.layout) instanceof MyProfileWithBackButtonFragment);
		View mine = shownView(main);
		until(() -> mine.findViewById(R.id.RelativeLayout_mainView).isShown());
		assertEquals("ann", text(mine, R.id.textView_DisplayName));
		// ann follows bo and nobody follows her.
		assertEquals("1", text(mine, R.id.RandomUserProfile_NumberOfFollowings));
		assertEquals("0", text(mine, R.id.textView_numberOfFollowers));
		assertNotNull(find(mine, "Run a marathon"));
		assertNull(find(mine, "Learn to surf"));
		back(main);
		assertEquals("Followers", text(shownView(main), R.id.UsersList_TextViewAction));
	}

	@Test
	public void myProfileShowsItsHeaderWhenMyUpdatesFailAndRetries() throws Exception {
		user("ann");
		addBucket("Run a marathon", 0, 0);
		MainActivity main = TestSupport.startMain();
		// Set after MainActivity has started, so the failure hits the profile's updates request.
		server.failing = "GetUserUpdate";
		tap(() -> shownView(main), "ann");

		View mine = shownView(main);
		until(() -> find(mine, "Could not load the posts. Tap to retry.") != null);
		// The header must still show even though the list failed.
		until(() -> mine.findViewById(R.id.RelativeLayout_mainView).isShown());
		assertEquals("ann", text(mine, R.id.textView_DisplayName));
		// Cleared before the retry tap, so the second request succeeds.
		server.failing = null;
		tap(() -> mine, "Could not load the posts. Tap to retry.");
		until(() -> find(mine, "Run a marathon") != null);
	}

	@Test
	public void followersAndFollowingsListsToggleFollowOnEachRow() throws Exception {
		LoginResponseObject bo = user("bo");
		addBucket("Learn to surf", 0, 0);
		LoginResponseObject cy = user("cy");
		follow(bo.UserID);
		signIn(bo);
		follow(cy.UserID);
		user("ann");
		follow(bo.UserID);
		MainActivity main = TestSupport.startMain();
		tap(() -> shownView(main), "bo");

		tap(() -> shownView(main), " Followers");
		assertEquals("Followers", text(shownView(main), R.id.UsersList_TextViewAction));
		// ann's own row has no follow button.
		Button mine = row(shownView(main), "ann").findViewById(R.id.ListOFFollow_FollowButton);
		assertEquals(View.GONE, mine.getVisibility());
		Button toggle = row(shownView(main), "cy").findViewById(R.id.ListOFFollow_FollowButton);
		assertEquals("Follow", toggle.getText().toString());
		toggle.performClick();
		assertEquals("Following", toggle.getText().toString());
		// bo already follows cy, so ann's follow brings cy to 2 followers, and undoing it brings
		// cy back to 1.
		until(() -> followers(cy.UserID) == 2);
		toggle.performClick();
		assertEquals("Follow", toggle.getText().toString());
		until(() -> followers(cy.UserID) == 1);
		back(main);

		tap(() -> shownView(main), " Following");
		assertEquals("Followings", text(shownView(main), R.id.UsersList_TextViewAction));
		// bo's followings list holds cy, and since ann's follow was undone the row offers Follow
		// again.
		assertEquals("Follow", ((Button) row(shownView(main), "cy").findViewById(R.id.ListOFFollow_FollowButton)).getText().toString());
	}

	@Test
	public void aFailedFollowPutsTheButtonsBack() throws Exception {
		LoginResponseObject bo = user("bo");
		addBucket("Learn to surf", 0, 0);
		user("cy");
		follow(bo.UserID);
		user("ann");
		follow(bo.UserID);
		MainActivity main = TestSupport.startMain();
		tap(() -> shownView(main), "bo");
		View profile = shownView(main);
		until(() -> text(profile, R.id.button_followUnfollowButton).equals("Following"));
		// From here on, every follow or unfollow request answers 500.
		server.failing = "FollowUnFollow";

		profile.findViewById(R.id.button_followUnfollowButton).performClick();
		// The button flips at once and flips back when the request fails, with the count back at 2
		// (cy and ann).
		assertEquals("Follow", text(profile, R.id.button_followUnfollowButton));
		until(() -> text(profile, R.id.button_followUnfollowButton).equals("Following"));
		assertEquals("2", text(profile, R.id.textView_numberOfFollowers));

		tap(() -> profile, " Followers");
		Button toggle = row(shownView(main), "cy").findViewById(R.id.ListOFFollow_FollowButton);
		toggle.performClick();
		assertEquals("Following", toggle.getText().toString());
		until(() -> toggle.getText().toString().equals("Follow"));
	}

	@Test
	public void moreUpdatesArrivingWhilePausedAreListedOnceOnBothProfiles() throws Exception {
		LoginResponseObject ann = user("ann");
		for (int i = 1; i <= 11; i++)
			addBucket("Mine " + i, 0, 0);
		LoginResponseObject bo = user("bo");
		for (int i = 1; i <= 11; i++)
			addBucket("Goal " + i, 0, 0);
		signIn(ann);
		follow(bo.UserID);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.idleFor(500);
		MainActivity main = controller.get();
		tap(() -> shownView(main), "bo");
		RandomUserProfileFragment theirs = (RandomUserProfileFragment) TestSupport.shown(main, R.id.layout);
		// Each profile has 11 updates, so the page fetched while paused holds one and the list
		// must end at 11.
		assertEquals(11, moreWhilePaused(controller, R.id.listView_randomProfile, () -> theirs.lastID, theirs::GetMoreUserNewsFeed));

		tap(() -> shownView(main), " Followers");
		tap(() -> shownView(main), "ann");
		MyProfileWithBackButtonFragment mine = (MyProfileWithBackButtonFragment) TestSupport.shown(main, R.id.layout);
		assertEquals(11, moreWhilePaused(controller, R.id.listView_myprofile, () -> mine.lastID, mine::GetMoreUserNewsFeed));
	}

	@Test
	public void myProfileWithABackButtonTakesBroadcastsOnceAndKeepsItsCoverWhenAnUploadFails() throws Exception {
		LoginResponseObject bo = user("bo");
		addBucket("Learn to surf", 0, 0);
		LoginResponseObject ann = user("ann");
		int bucket = addBucket("Run a marathon", 0, 0);
		ImageNameRequestObject cover = new ImageNameRequestObject();
		cover.Name = "old";
		body(h -> UserManager.sharedInstance().UpdateCoverPicName(cover, h));
		follow(bo.UserID);
		MainActivity main = TestSupport.startMain();
		tap(() -> shownView(main), "bo");
		tap(() -> shownView(main), " Followers");
		tap(() -> shownView(main), "ann");
		until(() -> shownView(main).findViewById(R.id.RelativeLayout_mainView).isShown());
		// A trip to the followers screen and back puts the own profile through the back stack
		// before the broadcast.
		shownView(main).findViewById(R.id.linearLayout_followersLayout).performClick();
		TestSupport.idleFor(500);
		back(main);
		assertTrue(TestSupport.shown(main, R.id.layout) instanceof MyProfileWithBackButtonFragment);
		View mine = shownView(main);
		// ChangePrivacy carries the bucket's ID as temporaryPosition, and the first update row
		// after the headers must turn private.
		main.sendBroadcast(new Intent("ChangePrivacy").putExtra("temporaryPosition", bucket));
		TestSupport.idleFor(100);
		ListView list = (ListView) mine.findViewById(R.id.listView_myprofile);
		assertTrue(((CommunityUpdateResponseItem) list.getItemAtPosition(list.getHeaderViewsCount())).IsPrivate);

		mine.findViewById(R.id.frameLayout_editUSer).performClick();
		// The temp file only locates the temp directory; gone.png is never written, so the upload
		// fails and the old cover name stays.
		File gone = new File(File.createTempFile("cover", ".png").getParentFile(), "gone.png");
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(gone)));
		until(() -> main.getSupportFragmentManager().findFragmentByTag("") instanceof InfoDialog);
		assertEquals("Failed to upload the image", ((InfoDialog) main.getSupportFragmentManager().findFragmentByTag("")).getMessage());
		assertEquals("old", ((GetUserProfileResponseObject) body(h -> UserManager.sharedInstance().GetUserInfo(TestSupport.userID(ann.UserID), h))).CoverPicURL);
	}

	@Test
	public void leavingAProfileBeforeItsUpdatesArriveEndsItsWait() throws Exception {
		LoginResponseObject bo = user("bo");
		addBucket("Learn to surf", 0, 0);
		user("ann");
		follow(bo.UserID);
		MainActivity main = TestSupport.startMain();
		// From here, updates requests wait for release, so the profile's request is still pending
		// when the test goes back.
		server.stalling = "GetUserUpdate";
		tap(() -> shownView(main), "bo");
		// profileWaits finds a thread still inside a run method of the profile fragment's nested
		// classes.
		until(ProfilesTest::profileWaits);
		back(main);
		server.release.countDown();
		// After leaving the screen and releasing the request, that thread must end.
		until(() -> !profileWaits());
	}

	@Test
	public void followListsAnsweredWithoutUsersShowNone() throws Exception {
		LoginResponseObject bo = user("bo");
		addBucket("Learn to surf", 0, 0);
		user("ann");
		follow(bo.UserID);
		MainActivity main = TestSupport.startMain();
		tap(() -> shownView(main), "bo");
		// Each list in turn gets an answer without users, and each screen must show its no-user
		// view.
		server.bare = "GetFollowers";
		tap(() -> shownView(main), " Followers");
		until(() -> shownView(main).findViewById(R.id.noUserFound).isShown());
		back(main);
		server.bare = "GetFollowings";
		tap(() -> shownView(main), " Following");
		until(() -> shownView(main).findViewById(R.id.noUserFound).isShown());
	}

	// ---- helpers

	/** Asks the profile shown for its next page while the activity is paused, resumes it and returns the updates listed. */
	private static int moreWhilePaused(ActivityController<MainActivity> controller, int listId, IntSupplier lastID, Runnable more)
			throws Exception {
		ListView list = (ListView) shownView(controller.get()).findViewById(listId);
		// 10 update rows fill the first page; headers and footers are not counted.
		until(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 10);
		int firstPageEnd = lastID.getAsInt();
		controller.pause();
		more.run();
		// lastID changing marks the arrival of the second page while the activity is still paused.
		until(() -> lastID.getAsInt() != firstPageEnd);
		controller.resume();
		TestSupport.idleFor(100);
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Whether a profile screen's thread still waits for its updates. */
	private static boolean profileWaits() {
		// Scans every live thread's stack for a run frame in a class whose name starts with
		// RandomUserProfileFragment's name followed by $; one match is enough.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().startsWith(RandomUserProfileFragment.class.getName() + "$") && frame.getMethodName().equals("run"))
					return true;
		return false;
	}

	/** Uploads a picture and makes it the signed-in user's profile picture. */
	private static void setProfilePicture() throws Exception {
		// A 40 by 40 red square, saved as a PNG to a temp file.
		Bitmap face = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.RED);
		File file = File.createTempFile("face", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			face.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		final ImageNameRequestObject request = new ImageNameRequestObject();
		// The upload reports its image name only through onUploadFinished; the other callbacks do
		// nothing.
		CommonUtilities.uploadPhoto(Uri.fromFile(file), new ImageUploader.OnImageUploadListener() {
			public void onUploadStarted(long totalBytes) {
			}

			public void onUploadProgress(long sentBytes) {
			}

			public void onUploadSuccess(UploadImageResponseObject response) {
			}

			public void onUploadFailed(Exception exception) {
			}

			public void onUploadFinished(String imageName) {
				request.Name = imageName;
			}
		});
		// Name starts as null, so the wait ends only when the upload has finished and given its
		// name, which is then stored as the profile picture.
		until(() -> request.Name != null);
		body(h -> UserManager.sharedInstance().UpdateProfilePicName(request, h));
	}

	/** The list row that shows this text. */
	private static View row(View root, String text) throws Exception {
		until(() -> find(root, text) != null);
		View view = find(root, text);
		// Climbs from the text to the view whose parent is the ListView, which is the row itself.
		while (!(view.getParent() instanceof ListView))
			view = (View) view.getParent();
		return view;
	}

	private static void back(MainActivity main) {
		shownView(main).findViewById(R.id.UsersList_BackLayout).performClick();
		TestSupport.idleFor(100);
	}

	/** A finger drag on the view, by dy pixels (negative: up). */
	private static void drag(View view, int dy) {
		long now = SystemClock.uptimeMillis();
		// Starts at the view's centre and moves in five equal steps 10 ms apart; for dy -300 that
		// is -60 per step, ending at y - 300 on the up event at 60 ms.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 5; step++)
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, x, y + dy * step / 5f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
		TestSupport.idleFor(100);
	}

	private static LoginResponseObject user(String name) throws Exception {
		return register(name, name + "@example.com", "secret1");
	}

	private static int addBucket(String title, double latitude, double longitude, LoginResponseObject... tagged) throws Exception {
		final AddBucketRequestObject bucket = new AddBucketRequestObject();
		bucket.Title = title;
		bucket.AddedFromBucketID = -1;
		bucket.Location.Latitude = latitude;
		bucket.Location.Longitude = longitude;
		// A zero latitude stands for no place and leaves the location name empty; any other
		// latitude gets a name.
		bucket.Location.Name = latitude == 0 ? "" : "There";
		for (LoginResponseObject u : tagged) {
			AddBucketFriend friend = new AddBucketFriend();
			friend.ID = u.UserID;
			friend.Name = u.DisplayName;
			bucket.Friends.add(friend);
		}
		AddBucketResponseObject added = body(h -> BucketManager.sharedInstance().AddBucket(bucket, h));
		return added.BucketID;
	}

	private static void follow(int userId) throws Exception {
		final UserIDRequestObject request = new UserIDRequestObject();
		request.UserID = userId;
		body(h -> UserManager.sharedInstance().FollowUnfollow(request, h));
	}

	private static int followers(int userId) throws Exception {
		final UserIDWithExtraRequestObject request = new UserIDWithExtraRequestObject();
		request.UserID = userId;
		request.LastID = -1;
		GetListOfUsersResponseObject list = body(h -> UserManager.sharedInstance().GetFollowers(request, h));
		// Counts the users in a single GetFollowers answer for this user.
		return list.ListOfUsers.size();
	}

	/** The content of the screen now shown in MainActivity. */
	private static View shownView(MainActivity main) {
		return TestSupport.shown(main, R.id.layout).getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
	}

	/** The shown text view with this text under root, or null. */
	private static TextView find(View root, String text) {
		if (root == null || !root.isShown())
			return null;
		// Matches the whole text, unlike a prefix match, so " Followers" and "Followers" are
		// different.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the text as a user does, once it shows: the click goes to the nearest view that listens for it. */
	private static void tap(Supplier<View> root, String text) throws Exception {
		// The root is read again through the supplier on each check, so a screen that is replaced
		// during the wait is still searched.
		until(() -> find(root.get(), text) != null);
		View view = find(root.get(), text);
		while (!view.hasOnClickListeners())
			view = (View) view.getParent();
		view.performClick();
		TestSupport.idleFor(100);
	}
}
