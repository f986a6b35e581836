/*
 * Tests the add-bucket screen end to end against a running bucket server. Each test seeds users
 * and buckets through the managers' request objects, taps through MainActivity and
 * AddBucketActivity, and checks the result on screen and by asking the server again through the
 * same managers. Activities the app starts are taken from the shadow's started-intent queue and
 * built by hand. Dialogs are found by polling the support fragment manager, and labels by
 * searching the view tree for shown text. The Twitter test also runs a local TwitterServer and
 * points twitter4j at it through system properties.
 */
package com.fenrelor.bucket.buckets;

import static com.fenrelor.bucket.TestSupport.body;
import static com.fenrelor.bucket.TestSupport.idleUntil;
import static com.fenrelor.bucket.TestSupport.register;
import static com.fenrelor.bucket.TestSupport.signIn;
import static com.fenrelor.bucket.TestSupport.userID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelor.bucket.AddBucketActivity;
import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.TestSupport;
import com.fenrelor.bucket.fragments.NewsFeedFragment;
import com.fenrelor.bucket.fragments.SearchForFriendsFragment;
import com.fenrelor.bucket.managers.BucketManager;
import com.fenrelor.bucket.managers.MapManager;
import com.fenrelor.bucket.managers.NewsFeedManager;
import com.fenrelor.bucket.managers.UserManager;
import com.fenrelor.bucket.requestmodel.AddBucketFriend;
import com.fenrelor.bucket.requestmodel.AddBucketRequestObject;
import com.fenrelor.bucket.requestmodel.UserIDWithExtraRequestObject;
import com.fenrelor.bucket.responsemodel.AddBucketResponseObject;
import com.fenrelor.bucket.responsemodel.GetListOfLocationsResponseObject;
import com.fenrelor.bucket.responsemodel.GetSimpleBucketListResponseObject;
import com.fenrelor.bucket.utilities.Constants;
import com.fenrelor.bucket.utilities.dialogs.ForceRetryDialog;
import org.robolectric.android.controller.ActivityController;
import com.fenrelor.bucket.requestmodel.CommunityUpdateRequestObject;
import com.fenrelor.bucket.requestmodel.GetBucketDetailsRequestObject;
import com.fenrelor.bucket.responsemodel.CommunityUpdateResponseItem;
import com.fenrelor.bucket.responsemodel.CommunityUpdateResponseObject;
import com.fenrelor.bucket.responsemodel.GetBucketDetailsResponseObject;
import com.fenrelor.bucket.responsemodel.LoginResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.dialogs.DatePickerDialog;
import com.fenrelor.bucket.utilities.dialogs.EditPrivacyDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bucket.server.BucketServer;
import twitter.server.TwitterServer;

/** Bucket jobs 1 (add a bucket, shared on Twitter), 4 (cross one of mine) and 5 (add someone else's bucket to my list), from the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class AddBucketTest {

	/**
	 * Started in setUp and stopped in tearDown. The crossing test also stops it and restarts it on
	 * the same port, so that the cross screen's first load fails.
	 */
	private BucketServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		// the app's clock (Robolectric's) at today's date, so that the dates the user picks lie in the past
		SystemClock.setCurrentTimeMillis(new java.util.Date().getTime());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void addAnAchievedPrivateBucketWithDatePlaceAndFriend() throws Exception {
		LoginResponseObject bob = register("Bob", "bob@example.com", "secret1");
		LoginResponseObject ann = register("Ann", "ann@example.com", "secret1");
		// Bob is signed in for the follow call, so the bucket Ann adds later can reach Bob's feed,
		// which the end of the test reads.
		signIn(bob);
		body(h -> UserManager.sharedInstance().FollowUnfollow(userID(ann.UserID), h));
		signIn(ann);
		MainActivity main = TestSupport.startMain();
		// Robolectric does not launch activities by itself, so started() takes the intent this tap
		// queued and builds AddBucketActivity from it.
		click(main.getWindow().getDecorView(), "Add");
		final AddBucketActivity add = started(main, AddBucketActivity.class);

		EditText title = (EditText) add.findViewById(R.id.AddBucekt_TitleAddtext);
		// A title of only spaces must leave the add button (AddBucket_AdLayout) invisible. The
		// real title is set right after.
		title.setText("  ");
		assertEquals(View.INVISIBLE, add.findViewById(R.id.AddBucket_AdLayout).getVisibility());
		title.setText("Run a #marathon");
		// The bucket is marked done before the date is picked, and the picked day is what
		// DateKicked is checked against at the end.
		add.findViewById(R.id.AddBucket_IsKickedButton).performClick();

		click(add.findViewById(android.R.id.content), "Date");
		DatePickerDialog date = shown(add, DatePickerDialog.class);
		((DatePicker) date.getDialog().findViewById(R.id.datePicker_date)).updateDate(2015, Calendar.JUNE, 15);
		date.getDialog().findViewById(R.id.RelativeLayout_done).performClick();

		click(add.findViewById(android.R.id.content), "Public");
		// Choosing private must change the privacy label to "Only me". The feed item's IsPrivate
		// is checked later.
		shown(add, EditPrivacyDialog.class).getDialog().findViewById(R.id.RelativeLayout_private).performClick();
		assertEquals("Only me", ((TextView) add.findViewById(R.id.privacy_Text)).getText().toString());

		click(add.findViewById(android.R.id.content), "Add location");
		// "Add location" swaps content into relativeLayouttoReplace, and the short idle lets it
		// appear before that layout is searched for "Custom location".
		TestSupport.idleFor(100);
		click(add.findViewById(R.id.relativeLayouttoReplace), "Custom location");
		// The location entry dialog is read from Robolectric's record of the latest dialog,
		// because shown() only looks at DialogFragments in the fragment manager.
		android.app.Dialog place = ShadowDialog.getLatestDialog();
		((EditText) place.findViewById(R.id.editTextLocation)).setText("Lisbon");
		place.findViewById(R.id.newLocationLayout).performClick();
		TestSupport.idleFor(100);

		click(add.findViewById(android.R.id.content), "Tag friends");
		final SearchForFriendsFragment friends = (SearchForFriendsFragment) TestSupport.shown(add, R.id.relativeLayouttoReplace);
		// Waits for the friend list's adapter so the filter below runs on loaded rows.
		idleUntil(() -> friends.adapter != null);
		// Of the two users, only Bob's name matches "bo", so exactly one row remains, matching
		// UsersCount 1 in the feed.
		friends.searchForfriends.setText("bo");
		ListView list = friends.friendslistview;
		assertEquals(1, list.getAdapter().getCount());
		// performItemClick takes a row view, so one is built from the adapter for position 0 and
		// passed in.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		friends.getView().findViewById(R.id.relativeLayout_add).performClick();
		TestSupport.idleFor(100);

		// The current NetworkInfo is saved before it is cleared, so the same object can be put
		// back after the offline tap.
		ConnectivityManager connectivity = (ConnectivityManager) add.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// With no active network the tap only shows the toast and the screen stays open. The
		// second tap, with the network back, is the one that saves.
		add.findViewById(R.id.AddBucket_AdLayout).performClick();
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		add.findViewById(R.id.AddBucket_AdLayout).performClick();
		// The screen finishing is the sign that the save finished, and everything after this reads
		// that result.
		idleUntil(add::isFinishing);

		// in My bucket list, and in the follower's feed
		click(main.getWindow().getDecorView(), "Menu");
		ListView menu = (ListView) main.findViewById(R.id.listview_leftMenu);
		// Opens the left-menu row at position 3, then waits until the new title is shown in
		// quikbucketlist. find skips hidden views.
		menu.performItemClick(null, 3, 0);
		idleUntil(() -> find(main.findViewById(R.id.quikbucketlist), "Run a #marathon") != null);
		signIn(bob);
		CommunityUpdateRequestObject first = new CommunityUpdateRequestObject();
		first.LastID = -1;
		CommunityUpdateResponseObject feed = body(h -> NewsFeedManager.sharedInstance().GetNewsFeed(first, h));
		// Exactly one feed item is expected, since this is the only bucket either user added.
		assertEquals(1, feed.Balloutas.size());
		CommunityUpdateResponseItem item = feed.Balloutas.get(0);
		assertEquals("Run a #marathon", item.Title);
		assertTrue(item.IsPrivate);
		assertEquals(1, item.ModificationType);
		assertEquals("Lisbon", item.LocationName);
		assertEquals(1, item.UsersCount);
		// DateKicked is read as seconds before now. The cast to long comes before the multiply, so
		// a value such as 300,000,000 s becomes 300,000,000,000 ms. In int arithmetic it would
		// overflow, since int holds at most 2,147,483,647, which is about 24.8 days in ms.
		Calendar kicked = Calendar.getInstance();
		kicked.setTimeInMillis(System.currentTimeMillis() - (long) item.DateKicked * 1000);
		assertEquals(2015, kicked.get(Calendar.YEAR));
		assertEquals(Calendar.JUNE, kicked.get(Calendar.MONTH));
		assertEquals(15, kicked.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void crossingKeepsFriendsPlaceAndPrivacyTakesTheDateAndRetriesWhenTheServerFails() throws Exception {
		LoginResponseObject bob = register("Bob", "bob@example.com", "secret1");
		LoginResponseObject ann = register("Ann", "ann@example.com", "secret1");
		// The bucket is seeded straight through BucketManager: private, in Lisbon at 38.7/-9.1,
		// with Bob tagged. The crossing must keep all of these.
		AddBucketRequestObject sail = new AddBucketRequestObject();
		sail.Title = "Learn to sail";
		sail.AddedFromBucketID = -1;
		sail.Private = true;
		sail.Location.Name = "Lisbon";
		sail.Location.Latitude = 38.7;
		sail.Location.Longitude = -9.1;
		AddBucketFriend friend = new AddBucketFriend();
		friend.ID = bob.UserID;
		friend.Name = "Bob";
		sail.Friends.add(friend);
		body(h -> BucketManager.sharedInstance().AddBucket(sail, h));
		// MainActivity is built here with its controller kept, instead of through startMain, so
		// that it can be paused and resumed after the cross screen finishes.
		ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = started.get();
		View screen = main.getWindow().getDecorView();
		openFromFeed(screen, "Learn to sail");

		// The port is read from the app's server URL before the stop, so the server can come back
		// at the same address the app keeps using.
		int port = new java.net.URL(System.getProperty(Constants.kServerUrlSetting)).getPort();
		server.stop();
		// The Cross tap starts AddBucketActivity while the server is down, so its load of the
		// bucket fails and ForceRetryDialog shows.
		click(screen, "Cross");
		// This intent is used twice: to build the cross screen, and to hand its result back to
		// main afterwards.
		Intent intent = shadowOf(main).getNextStartedActivity();
		final AddBucketActivity cross = Robolectric.buildActivity(AddBucketActivity.class, intent).setup().get();
		ForceRetryDialog retry = shown(cross, ForceRetryDialog.class);
		assertEquals("Error connecting to the server, please check yout internet connection and try again.",
				((TextView) retry.getDialog().findViewById(R.id.CustomTextView_message)).getText().toString());
		// The server is restarted before the retry tap, so the retried load succeeds.
		server.start(port);
		retry.getDialog().findViewById(R.id.RelativeLayout_action).performClick();
		// "Only me" can only come from the loaded private bucket, so this wait proves that the
		// retry loaded it.
		idleUntil(() -> "Only me".equals(((TextView) cross.findViewById(R.id.privacy_Text)).getText().toString()));

		click(cross.findViewById(android.R.id.content), "Date");
		DatePickerDialog date = shown(cross, DatePickerDialog.class);
		((DatePicker) date.getDialog().findViewById(R.id.datePicker_date)).updateDate(2016, Calendar.MARCH, 20);
		date.getDialog().findViewById(R.id.RelativeLayout_done).performClick();
		cross.findViewById(R.id.AddBucket_AdLayout).performClick();
		idleUntil(cross::isFinishing);

		// back on the main screen (the feed again): the bucket's details show it crossed, with what it had
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		started.pause().resume();
		idleUntil(() -> TestSupport.shown(main, R.id.layout) instanceof NewsFeedFragment);
		openFromFeed(screen, "Learn to sail");
		assertEquals("crossed from bucket list", text(main, R.id.CustomTextView_status));
		// endsWith is used because the date text holds more before the date. The actual text is
		// passed as the failure message.
		assertTrue(text(main, R.id.CustomTextView_dateCreated), text(main, R.id.CustomTextView_dateCreated).endsWith("March 20, 2016"));
		assertEquals("Lisbon", text(main, R.id.CustomTextView_location));
		// "1 friend" comes from the single AddBucketFriend tagged when the bucket was seeded.
		assertEquals("1 friend", text(main, R.id.friends_tags));
		assertTrue(main.findViewById(R.id.imageView_privacy).isShown());
		GetListOfLocationsResponseObject places = body(h -> MapManager.sharedInstance().GetLocationsForUser(userID(ann.UserID), h));
		// Ann's first map location must carry exactly (delta 0) the latitude seeded at the start.
		assertEquals(38.7, places.ListOfLocations.get(0).Latitude, 0);
	}

	@Test
	public void addingSomeoneElsesBucketToMyListGrowsItsAddsCount() throws Exception {
		LoginResponseObject bob = register("Bob", "bob@example.com", "secret1");
		AddBucketRequestObject dive = new AddBucketRequestObject();
		dive.Title = "Dive the #reef";
		dive.AddedFromBucketID = -1;
		// The source bucket's ID is kept so its AddsCount can be read from the server after Ann
		// adds it.
		int source = ((AddBucketResponseObject) body(h -> BucketManager.sharedInstance().AddBucket(dive, h))).BucketID;
		register("Ann", "ann@example.com", "secret1");
		// Ann follows Bob, so Bob's bucket appears in the feed that openFromFeed taps.
		body(h -> UserManager.sharedInstance().FollowUnfollow(userID(bob.UserID), h));
		MainActivity main = TestSupport.startMain();
		View screen = main.getWindow().getDecorView();
		openFromFeed(screen, "Dive the #reef");
		assertEquals("0", text(main, R.id.BucketDetails_AddsCount));

		click(screen, "Add to BL");
		final AddBucketActivity add = started(main, AddBucketActivity.class);
		// Opened from someone else's bucket, the add screen is titled "Add this bucket" with the
		// title filled in. So tapping add without typing saves the copy.
		assertEquals("Add this bucket", text(add, R.id.CustomTextView_title));
		assertEquals("Dive the #reef", text(add, R.id.AddBucekt_TitleAddtext));
		add.findViewById(R.id.AddBucket_AdLayout).performClick();
		idleUntil(add::isFinishing);

		GetBucketDetailsRequestObject request = new GetBucketDetailsRequestObject();
		request.BucketID = source;
		GetBucketDetailsResponseObject details = body(h -> BucketManager.sharedInstance().GetBucketDetails(request, h));
		// One add by Ann must raise the source bucket's count from 0 to 1.
		assertEquals(1, details.AddsCount);
		UserIDWithExtraRequestObject mine = new UserIDWithExtraRequestObject();
		mine.UserID = CommonUtilities.GetCurrentUserID();
		mine.LastID = -2;
		GetSimpleBucketListResponseObject list = body(h -> BucketManager.sharedInstance().GetMyBucketList(mine, h));
		// The copy must also be the first entry of the current user's own list, read with the
		// current user's ID.
		assertEquals("Dive the #reef", list.Buckets.get(0).Title);
	}

	@Test
	public void theTwitterShareSignsInFirstThenPostsTheNewBucketsTitle() throws Exception {
		TwitterServer twitter = new TwitterServer();
		// Every twitter4j endpoint below is built from this base URL, so the app's OAuth and
		// status requests go to the local TwitterServer.
		String base = twitter.start(0);
		System.setProperty("twitter4j.oauth.consumerKey", "bucket-test");
		System.setProperty("twitter4j.oauth.consumerSecret", "bucket-test-secret");
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
		System.setProperty("twitter4j.oauth.authenticationURL", base + "/oauth/authenticate");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
		System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
		// The finally block stops the Twitter server even when an assertion fails midway.
		try {
			register("Ann", "ann@example.com", "secret1");
			MainActivity main = TestSupport.startMain();

			// nobody signed in on Twitter: its page leads nowhere, and closing it leaves the share off
			click(main.getWindow().getDecorView(), "Add");
			AddBucketActivity add = started(main, AddBucketActivity.class);
			Dialog page = twitterPage(add);
			// With nobody signed in, the page that was loaded gives no Location header, so there
			// is nowhere to go on.
			assertNull(redirect(page));
			page.findViewById(R.id.closeButton).performClick();
			assertFalse(page.isShowing());
			assertEquals("SOCIAL_OFF_TAG", add.findViewById(R.id.twitter_sharelayout).getTag());
			((EditText) add.findViewById(R.id.AddBucekt_TitleAddtext)).setText("Run a marathon");
			add.findViewById(R.id.AddBucket_AdLayout).performClick();
			idleUntil(add::isFinishing);

			// With a user signed in on the local server, the second page does answer with a
			// redirect.
			twitter.signIn("ann_tw");
			click(main.getWindow().getDecorView(), "Add");
			AddBucketActivity second = started(main, AddBucketActivity.class);
			page = twitterPage(second);
			WebView web = (WebView) page.findViewById(R.id.mainWebview);
			// The redirect target is handed to the WebView's client as if the WebView were
			// navigating there. The share should then switch on and the dialog close.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect(page));
			idleUntil(() -> "SOCIAL_ON_TAG".equals(second.findViewById(R.id.twitter_sharelayout).getTag()));
			assertFalse(page.isShowing());
			((EditText) second.findViewById(R.id.AddBucekt_TitleAddtext)).setText("Sail the Nile");
			second.findViewById(R.id.AddBucket_AdLayout).performClick();
			idleUntil(() -> !twitter.statuses().isEmpty());
			// Exactly one status is expected: the second bucket's title, and not the first one.
			assertEquals(java.util.Arrays.asList("Sail the Nile"), twitter.statuses());
		} finally {
			twitter.stop();
		}
	}

	// ---- helpers

	/** Switches the Twitter share on and waits for the sign-in dialog to load Twitter's page. */
	private static Dialog twitterPage(AddBucketActivity add) throws Exception {
		// Tapping the share layout while sharing is off opens the sign-in dialog. The wait finds
		// it by its mainWebview child, and the assert checks that a URL was loaded.
		add.findViewById(R.id.twitter_sharelayout).performClick();
		idleUntil(() -> TestSupport.shownDialog(R.id.mainWebview) != null);
		Dialog page = TestSupport.shownDialog(R.id.mainWebview);
		assertNotNull(shadowOf((WebView) page.findViewById(R.id.mainWebview)).getLastLoadedUrl());
		return page;
	}

	/** Where the dialog's page sends the browser on (as the WebView would follow it), or null. */
	private static String redirect(Dialog page) throws Exception {
		// The shadow WebView only records the URL it was given, so the page is fetched here with a
		// plain HTTP request.
		String url = shadowOf((WebView) page.findViewById(R.id.mainWebview)).getLastLoadedUrl();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so a redirect's Location header stays readable.
		// getResponseCode sends the request, and getHeaderField returns null when there is no such
		// header.
		connection.setInstanceFollowRedirects(false);
		connection.getResponseCode();
		return connection.getHeaderField("Location");
	}

	/** Taps the bucket's title in the feed of the main screen and waits for its details. */
	private static void openFromFeed(View screen, String title) throws Exception {
		click(screen, title);
		// The details screen counts as open once relativeLayout_main is shown.
		idleUntil(() -> screen.findViewById(R.id.relativeLayout_main).isShown());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The shown view whose text is the given one. */
	private static View find(View root, String text) {
		// A depth-first search that returns the first view, in child order, whose text equals the
		// given text exactly. Hidden views are skipped even when their text matches.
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

	/** Taps the label (or the row holding it, as a user's finger does). */
	private static void click(View root, String text) throws Exception {
		View view;
		// Polls up to 1000 times, each time sleeping 10 ms and idling Robolectric for 10 ms, so at
		// least 10 s of real time. It then fails with the sought text as the message.
		for (int i = 0; (view = find(root, text)) == null; i++) {
			assertTrue(text, i < 1000);
			Thread.sleep(10);
			TestSupport.idleFor(10);
		}
		// Climbs to the nearest clickable ancestor, since the matched TextView itself is often not
		// the clickable view.
		while (!view.isClickable())
			view = (View) view.getParent();
		view.performClick();
		// Idles after the tap so that work the tap posted runs before the caller checks anything.
		TestSupport.idleFor(100);
	}

	private static <T extends Activity> T started(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call returns
		// the next activity that was started after the previous call.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The dialog of this class the activity shows, once it shows it. */
	@SuppressWarnings("unchecked")
	private static <T extends DialogFragment> T shown(FragmentActivity activity, Class<T> type) throws Exception {
		// A one-element array lets the lambda hand its match back to the caller. When several
		// fragments match, the last one in the fragment list wins, and only a dialog that exists
		// and is showing counts.
		final Object[] found = new Object[1];
		idleUntil(() -> {
			for (Fragment f : activity.getSupportFragmentManager().getFragments())
				if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
					found[0] = f;
			return found[0] != null;
		});
		return (T) found[0];
	}
}
