/*
 * Checks the community feed and the Discover screen by driving MainActivity under Robolectric
 * against a server started for each test. Users and buckets are made through the app's managers
 * before the screen starts, and the tests then act as the user signed up last. Assertions poll
 * with until() while requests finish. Helpers find feed rows by bucket title among the list's
 * laid-out children, open left-menu entries by position, and treat broadcasts recorded by the
 * application's shadow as proof that a request reached the server.
 */
package com.fenrelor.bucket.community;

import static com.fenrelor.bucket.TestSupport.body;
import static com.fenrelor.bucket.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.TestSupport;
import com.fenrelor.bucket.fragments.BucketDetailsFragment;
import com.fenrelor.bucket.fragments.CommentsFragment;
import com.fenrelor.bucket.fragments.DiscoverWorldWideFragment;
import com.fenrelor.bucket.fragments.NewsFeedFragment;
import com.fenrelor.bucket.fragments.RandomUserProfileFragment;
import com.fenrelor.bucket.managers.AccountManager;
import com.fenrelor.bucket.managers.BucketManager;
import com.fenrelor.bucket.managers.UserManager;
import com.fenrelor.bucket.requestmodel.AddBucketRequestObject;
import com.fenrelor.bucket.requestmodel.FacebookLoginRequestObject;
import com.fenrelor.bucket.requestmodel.ImageNameRequestObject;
import com.fenrelor.bucket.requestmodel.StringTestRequestObject;
import com.fenrelor.bucket.requestmodel.UserIDRequestObject;
import com.fenrelor.bucket.responsemodel.LoginResponseObject;
import com.fenrelor.bucket.responsemodel.UploadImageResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.Constants;
import com.fenrelor.bucket.utilities.ImageUploader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import bucket.server.BucketServer;

/** Community jobs 1 (the community feed) and 2 (Discover), from the app's screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	private BucketServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		// a finger works the screen: no row is selected as a keypad would
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void feedPagesFollowedUpdatesLikesAndOpensCommentsDetailsAndTheAuthor() throws Exception {
		LoginResponseObject anna = signUp("anna");
		// Twelve buckets are more than the feed's first page of ten, so scrolling must load the
		// last two.
		for (int i = 1; i <= 12; i++)
			addBucket("Anna goal " + i);
		signUp("mike");
		follow(anna.UserID);

		// started without a connection: the feed says so, and a tap on the message retries
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// A null active network makes the app see no connection when the feed starts.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity main = TestSupport.startMain();
		NewsFeedFragment feed = (NewsFeedFragment) TestSupport.shown(main, R.id.layout);
		View error = feed.getView().findViewById(R.id.linearLayout_errorPage);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals("Error connecting to the server, please check yout internet connection and try again.", text(error, R.id.errorTitle));
		// The connection is restored before the tap on the error, so the retry can succeed.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		error.performClick();

		// the first page: the ten newest updates of the people I follow; scrolling to the end brings the rest
		until(() -> row(feed.listView, "Anna goal 12") != null);
		// rows() leaves out header and footer views, so this counts only bucket rows.
		assertEquals(10, rows(feed.listView));
		scrollToEnd(feed.listView);
		until(() -> rows(feed.listView) == 12);

		// like from a row, then the bucket's details (from the server) count the like
		feed.listView.setSelection(0);
		until(() -> row(feed.listView, "Anna goal 12") != null);
		View newest = row(feed.listView, "Anna goal 12");
		assertEquals("anna", text(newest, R.id.customTextView_displayName));
		newest.findViewById(R.id.relativeLayout_likes).performClick();
		// The row's count changes at once, before the server answers. The LIKE_ACTION_FEED
		// broadcast then confirms the request, and the details screen, loaded from the server,
		// must count the like.
		assertEquals("1", text(newest, R.id.textView_like));
		until(() -> sent("LIKE_ACTION_FEED"));
		newest.findViewById(R.id.linearLayout_ballouta).performClick();
		until(() -> TestSupport.shown(main, R.id.layout) instanceof BucketDetailsFragment);
		View details = TestSupport.shown(main, R.id.layout).getView();
		until(() -> "1".equals(text(details, R.id.BucketDetails_LikesCount)));

		// comments
		main.onBackPressed();
		until(() -> row(feed.listView, "Anna goal 12") != null);
		row(feed.listView, "Anna goal 12").findViewById(R.id.relativeLayout_comments).performClick();
		until(() -> TestSupport.shown(main, R.id.layout) instanceof CommentsFragment);
		assertEquals("Anna goal 12", text(TestSupport.shown(main, R.id.layout).getView(), R.id.bucket_title));

		// the author's profile
		main.onBackPressed();
		until(() -> row(feed.listView, "Anna goal 12") != null);
		row(feed.listView, "Anna goal 12").findViewById(R.id.customTextView_displayName).performClick();
		until(() -> TestSupport.shown(main, R.id.layout) instanceof RandomUserProfileFragment);
		View profile = TestSupport.shown(main, R.id.layout).getView();
		until(() -> "anna".equals(text(profile, R.id.textView_DisplayName)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aRowShowsTheAuthorsPictureRoundedWithABlackBorder() throws Exception {
		LoginResponseObject anna = signUp("anna");
		// Gives the first user a 60×60 solid red picture before the feed loads.
		givePicture();
		addBucket("Visit Petra");
		signUp("mike");
		follow(anna.UserID);

		NewsFeedFragment feed = (NewsFeedFragment) TestSupport.shown(TestSupport.startMain(), R.id.layout);
		until(() -> row(feed.listView, "Visit Petra") != null);
		ImageView picture = (ImageView) row(feed.listView, "Visit Petra").findViewById(R.id.imageView_profilePic);
		until(() -> picture.getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		// The centre pixel stays red, while the pixel at y=1 is black, which is the border drawn
		// around the rounded picture.
		assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
		assertEquals(Color.BLACK, shown.getPixel(shown.getWidth() / 2, 1));
	}

	@Test
	public void withNothingToShowTheFeedListsFacebookFriends() throws Exception {
		// Registers a user through the Facebook login and renames them, then signs up a second
		// user who follows nobody. That leaves the second user's feed empty, so it lists Facebook
		// friends.
		FacebookLoginRequestObject facebook = new FacebookLoginRequestObject();
		facebook.FacebookEmail = "fiona@example.com";
		facebook.FacebookName = "Fiona Green";
		facebook.FacebookGender = "female";
		facebook.FacebookProfilePicture = "";
		facebook.FacebookToken = "fb-token";
		LoginResponseObject fiona = body(h -> AccountManager.sharedInstance().LoginUserWithFacebook(facebook, h));
		signInAs(fiona);
		StringTestRequestObject name = new StringTestRequestObject();
		name.TestedText = "fiona";
		body(h -> AccountManager.sharedInstance().UpdateDispayName(name, h));
		signUp("mike");

		MainActivity main = TestSupport.startMain();
		NewsFeedFragment feed = (NewsFeedFragment) TestSupport.shown(main, R.id.layout);
		View friends = feed.getView().findViewById(R.id.linearLayout_facebooklistoffriends);
		until(() -> friends.getVisibility() == View.VISIBLE);
		ListView list = (ListView) friends.findViewById(R.id.ListView_facebook_friends);
		until(() -> list.getChildCount() > 1);
		// The friend appears in child 1 of the list, and the screen for no tags stays hidden.
		assertEquals("fiona", text(list.getChildAt(1), R.id.followers_row_displayname_ID));
		assertEquals(View.GONE, feed.getView().findViewById(R.id.linearLayout_noTags).getVisibility());
	}

	@Test
	public void backFromTheNotificationsTheFeedAndDiscoverCountANewActivityOnce() throws Exception {
		signUp("mike");
		MainActivity main = TestSupport.startMain();
		NewsFeedFragment feed = (NewsFeedFragment) TestSupport.shown(main, R.id.layout);
		notificationsAndBack(main);
		// One NotificationCount broadcast with the number 1 must leave the badge at "1" after
		// returning from the notifications, on the feed and again on Discover.
		main.sendBroadcast(new Intent("NotificationCount").putExtra("notificationNumber", 1));
		TestSupport.idleFor(100);
		assertEquals("1", feed.badge.getText().toString());

		// Left-menu position 5 opens Discover, and position 4 the community feed.
		menu(main, 5);
		DiscoverWorldWideFragment discover = (DiscoverWorldWideFragment) TestSupport.shown(main, R.id.layout);
		notificationsAndBack(main);
		main.sendBroadcast(new Intent("NotificationCount").putExtra("notificationNumber", 1));
		TestSupport.idleFor(100);
		assertEquals("1", discover.badge.getText().toString());
	}

	@Test
	public void discoverIsTheFirstScreenAfterRegisteringAndFollowsFromARow() throws Exception {
		signUp("anna");
		addBucket("Visit Petra");
		signUp("mike");
		addBucket("My own goal");

		// EXTRA_IS_REGISTER set to true makes Discover, not the feed, the first screen.
		Intent afterRegister = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_IS_REGISTER", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, afterRegister).setup().get();
		DiscoverWorldWideFragment discover = (DiscoverWorldWideFragment) TestSupport.shown(main, R.id.layout);
		ListView list = (ListView) discover.getView().findViewById(R.id.discoverlistview);
		until(() -> row(list, "Visit Petra") != null);
		// Discover shows other users' buckets only, so the signed-in user's own goal is absent.
		assertNull(row(list, "My own goal"));
		assertEquals("Follow", text(row(list, "Visit Petra"), R.id.follow_icon));

		// shuffle without a connection: the screen says so and the button stays usable
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		View shuffle = discover.getView().findViewById(R.id.shuffle_button);
		// Offline, a shuffle shows a toast and leaves the button enabled for another try.
		shuffle.performClick();
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		assertTrue(shuffle.isEnabled());
		shadowOf(connectivity).setActiveNetworkInfo(online);

		// follow from a row, and shuffle at once: the reloaded rows show the follow
		View petra = row(list, "Visit Petra");
		petra.findViewById(R.id.FollowButton).performClick();
		// The row shows "Following" at once. The shuffle that follows immediately must not lose
		// the follow: the test waits for the FollowAction broadcast, shuffles again and expects
		// the reloaded row to still say "Following".
		assertEquals("Following", text(petra, R.id.follow_icon));
		shuffle.performClick();
		until(() -> row(list, "Visit Petra") != null && sent("FollowAction"));
		shuffle.performClick();
		until(() -> row(list, "Visit Petra") != null && "Following".equals(text(row(list, "Visit Petra"), R.id.follow_icon)));

		// the follow reached the server: the community feed (left menu) now has anna's update
		menu(main, 4);
		until(() -> TestSupport.shown(main, R.id.layout) instanceof NewsFeedFragment);
		NewsFeedFragment feed = (NewsFeedFragment) TestSupport.shown(main, R.id.layout);
		until(() -> feed.listView != null && row(feed.listView, "Visit Petra") != null);

		// and Discover is there in the left menu too
		menu(main, 5);
		until(() -> TestSupport.shown(main, R.id.layout) instanceof DiscoverWorldWideFragment);
	}

	// ---- helpers

	static LoginResponseObject signUp(String name) throws Exception {
		// Each name gets its own email, with the same password for all users.
		return TestSupport.register(name, name + "@example.com", "secret1");
	}

	static void signInAs(LoginResponseObject user) {
		// Saves the given user's token, picture, name and ID to the app's preferences, which the
		// managers' requests read, so later calls act as this user.
		CommonUtilities.SaveAuthenticationToPreferences(RuntimeEnvironment.getApplication(), user.NewToken, user.ProfilePicture,
				user.DisplayName, user.UserID, user.FacebookToken);
	}

	static void addBucket(String title) throws Exception {
		AddBucketRequestObject bucket = new AddBucketRequestObject();
		bucket.Title = title;
		body(h -> BucketManager.sharedInstance().AddBucket(bucket, h));
	}

	/** The signed-in user's profile picture, uploaded and set as the app does. */
	private static void givePicture() throws Exception {
		// Writes a 60×60 red PNG and uploads it with the app's ImageUploader to the server's
		// UploadImage endpoint. It waits for the name from onUploadFinished and then sets that
		// name as the profile picture. The other callbacks are left empty.
		Bitmap red = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		File file = File.createTempFile("bucket", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A one-element array lets the anonymous listener hand the image name back to this method.
		String[] name = new String[1];
		new ImageUploader(new ImageUploader.OnImageUploadListener() {
			public void onUploadStarted(long totalBytes) {
			}

			public void onUploadProgress(long sentBytes) {
			}

			public void onUploadSuccess(UploadImageResponseObject response) {
			}

			public void onUploadFailed(Exception exception) {
			}

			public void onUploadFinished(String imageName) {
				name[0] = imageName;
			}
		}, Constants.getServerUrl(true) + "/UploadImage", file, CommonUtilities.GetCurrentUserID(), 0, CommonUtilities.GetUserToken(),
				Uri.fromFile(file)).execute();
		TestSupport.idleUntil(() -> name[0] != null);
		ImageNameRequestObject picture = new ImageNameRequestObject();
		picture.Name = name[0];
		body(h -> UserManager.sharedInstance().UpdateProfilePicName(picture, h));
	}

	static void follow(int userId) throws Exception {
		UserIDRequestObject user = new UserIDRequestObject();
		user.UserID = userId;
		body(h -> UserManager.sharedInstance().FollowUnfollow(user, h));
	}

	/** Opens the left menu and taps its row at the given position. */
	static void menu(MainActivity main, int position) {
		// Opening the menu and then waiting 500 ms gives the list time to lay out its rows, so
		// getChildAt(position) is not null.
		main.OpenLeftMenu(null);
		TestSupport.idleFor(500);
		ListView menu = (ListView) main.findViewById(R.id.listview_leftMenu);
		menu.performItemClick(menu.getChildAt(position), position, position);
		TestSupport.idleFor(500);
	}

	/** Opens the notifications from the shown screen's badge, waits for their answer, and goes back. */
	static void notificationsAndBack(MainActivity main) throws Exception {
		// Opens the notifications from the badge of the screen shown, waits until the view for no
		// activity appears and returns with the back button.
		TestSupport.shown(main, R.id.layout).getView().findViewById(R.id.notificationBadge).performClick();
		TestSupport.idleFor(100);
		View notifications = TestSupport.shown(main, R.id.layout).getView();
		until(() -> notifications.findViewById(R.id.noactivity_layout).getVisibility() == View.VISIBLE);
		notifications.findViewById(R.id.UsersList_BackLayout).performClick();
		TestSupport.idleFor(500);
	}

	/** Whether the app has sent this broadcast (its word that a request went through). */
	static boolean sent(String action) {
		// Scans every broadcast recorded since the test began, so a matching broadcast from
		// earlier also counts.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (action.equals(intent.getAction()))
				return true;
		return false;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The shown feed row with this bucket title, or null. */
	static View row(ListView list, String title) {
		// Only rows laid out on screen are children, so a row scrolled out of view gives null.
		for (int i = 0; i < list.getChildCount(); i++) {
			View title1 = list.getChildAt(i).findViewById(R.id.textView_title);
			if (title1 != null && ((TextView) title1).getText().toString().equals(title))
				return list.getChildAt(i);
		}
		return null;
	}

	private static int rows(ListView list) {
		// Example: 12 buckets with one header and one footer give a count of 14, and this returns
		// 12.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A finger drags the list up, then it runs to its last row. */
	static void scrollToEnd(ListView list) {
		// The drag starts 10 px above the list's bottom, moves up 30 px every 10 ms for ten steps
		// and lifts 300 px higher at 120 ms. setSelection then jumps to the last item, which is
		// what triggers the next page.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 300, 0));
		list.setSelection(list.getCount() - 1);
	}
}
