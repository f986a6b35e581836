/*
 * Drives the search, hashtag and add-bucket friend-filter screens under Robolectric against a
 * BucketServer started for each test. Each test seeds accounts, follows and hashtagged buckets
 * through FeedTest's helpers, then starts MainActivity and works the UI by clicking views and
 * typing into search boxes. After each step it polls with until, either for the fragment shown in
 * R.id.layout to change or for a list to reach an expected row count, because results arrive after
 * the action. The withText helper finds title-bar labels by their visible text.
 */
package com.fenrelor.bucket.community;

import static com.fenrelor.bucket.TestSupport.until;
import static com.fenrelor.bucket.community.FeedTest.addBucket;
import static com.fenrelor.bucket.community.FeedTest.follow;
import static com.fenrelor.bucket.community.FeedTest.signInAs;
import static com.fenrelor.bucket.community.FeedTest.signUp;
import static com.fenrelor.bucket.community.FeedTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelor.bucket.AddBucketActivity;
import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.TestSupport;
import com.fenrelor.bucket.fragments.BucketDetailsFragment;
import com.fenrelor.bucket.fragments.HashTagsFragment;
import com.fenrelor.bucket.fragments.NewsFeedFragment;
import com.fenrelor.bucket.fragments.RandomUserProfileFragment;
import com.fenrelor.bucket.fragments.SearchFragment;
import com.fenrelor.bucket.responsemodel.LoginResponseObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import bucket.server.BucketServer;

/** Community jobs 3 (search for users and tags) and 4 (buckets for a hashtag), and the friends filter of the add-bucket screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Assigned in setUp and stopped in tearDown, so each test talks to its own server instance.
	 */
	private BucketServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		// a finger works the screen: no row is selected as a keypad would
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	@After
	public void tearDown() {
		// JUnit runs @After even when the test fails, so the server is stopped either way.
		server.stop();
	}

	@Test
	public void searchFindsUsersAndTagsAsYouTypeAndOpensThem() throws Exception {
		// Two users whose names start with "ann" and one that does not, then three buckets: two
		// tagged #ski and one tagged #skopje. A "#sk" prefix therefore matches two tags, and #ski
		// counts two buckets.
		signUp("anna");
		addBucket("Learn to #ski in the Alps");
		signUp("annabel");
		signUp("mike");
		addBucket("#ski in Japan");
		addBucket("Visit #skopje");

		MainActivity main = TestSupport.startMain();
		// The Search label is found by its text in the first fragment's view, and clicking it
		// swaps R.id.layout to SearchFragment.
		withText(TestSupport.shown(main, R.id.layout).getView(), "Search").performClick();
		until(() -> TestSupport.shown(main, R.id.layout) instanceof SearchFragment);
		View search = TestSupport.shown(main, R.id.layout).getView();
		EditText box = (EditText) search.findViewById(R.id.mainSearch_searchBar);
		ListView results = (ListView) search.findViewById(R.id.MainSearch_listView);

		// users as you type; a user opens the profile
		box.setText("ann");
		// Waiting for exactly two rows also waits out the asynchronous reply, and the third user
		// is left out because "ann" is not a prefix of that name.
		until(() -> results.getChildCount() == 2);
		assertEquals("anna", text(results.getChildAt(0), R.id.search_followers_row_displayname_ID));
		assertEquals("annabel", text(results.getChildAt(1), R.id.search_followers_row_displayname_ID));
		// The first row's userLayout opens that user's profile, and the display name is polled
		// because it fills in after the fragment appears.
		results.getChildAt(0).findViewById(R.id.userLayout).performClick();
		until(() -> TestSupport.shown(main, R.id.layout) instanceof RandomUserProfileFragment);
		View profile = TestSupport.shown(main, R.id.layout).getView();
		until(() -> "anna".equals(text(profile, R.id.textView_DisplayName)));
		// Back returns to SearchFragment, and its view is looked up again below instead of reusing
		// the earlier reference.
		main.onBackPressed();
		until(() -> TestSupport.shown(main, R.id.layout) instanceof SearchFragment);

		// tags: a lone "#" searches nothing; "#sk" finds the tags with their counts; a tag opens its buckets
		View tagsSearch = TestSupport.shown(main, R.id.layout).getView();
		// Switches to tag mode; the same search bar and list view serve both users and tags.
		tagsSearch.findViewById(R.id.MainSearch_TagsLayout).performClick();
		EditText tagBox = (EditText) tagsSearch.findViewById(R.id.mainSearch_searchBar);
		ListView tags = (ListView) tagsSearch.findViewById(R.id.MainSearch_listView);
		// The test cannot poll for an empty result, so it sleeps 500 ms of real time, then idles
		// the looper 100 ms so that any reply would have landed before the zero count is checked.
		tagBox.setText("#");
		Thread.sleep(500);
		TestSupport.idleFor(100);
		assertEquals(0, tags.getChildCount());
		tagBox.setText("#sk");
		// "#sk" prefixes both tags; #ski comes first, with a count of 2 for its two buckets.
		until(() -> tags.getChildCount() == 2);
		assertEquals("#ski", text(tags.getChildAt(0), R.id.TextView_hashTagname));
		assertEquals("2", text(tags.getChildAt(0), R.id.textView_hashtagnumberofTAGS));
		assertEquals("#skopje", text(tags.getChildAt(1), R.id.TextView_hashTagname));
		tags.getChildAt(0).findViewById(R.id.tagLayout).performClick();
		until(() -> TestSupport.shown(main, R.id.layout) instanceof HashTagsFragment);
		ListView buckets = (ListView) TestSupport.shown(main, R.id.layout).getView().findViewById(R.id.followings_followers_list_ID);
		// Only the first two of the three rows are checked, and the bucket added later is listed
		// first.
		until(() -> buckets.getChildCount() == 3);
		assertEquals("#ski in Japan", text(buckets.getChildAt(0), R.id.title_bucketlist_ID));
		assertEquals("by mike", text(buckets.getChildAt(0), R.id.displayNameTextView));
		assertEquals("Learn to #ski in the Alps", text(buckets.getChildAt(1), R.id.title_bucketlist_ID));
		assertEquals("by anna", text(buckets.getChildAt(1), R.id.displayNameTextView));
	}

	@Test
	public void aTagInABucketTitleListsItsBucketsPaged() throws Exception {
		// Twelve tagged buckets exceed the ten that the tag screen loads first, so scrolling must
		// fetch the other two. The second user follows the first so that these buckets reach its
		// feed.
		LoginResponseObject anna = signUp("anna");
		for (int i = 1; i <= 12; i++)
			addBucket("Day " + i + " on #route-66");
		signUp("mike");
		follow(anna.UserID);

		MainActivity main = TestSupport.startMain();
		NewsFeedFragment feed = (NewsFeedFragment) TestSupport.shown(main, R.id.layout);
		until(() -> feed.listView.getChildCount() > 1);
		// This taps the title in the feed's second child, which the check below shows is the
		// newest bucket, Day 12.
		feed.listView.getChildAt(1).findViewById(R.id.textView_title).performClick();
		until(() -> TestSupport.shown(main, R.id.layout) instanceof BucketDetailsFragment);
		TextView title = (TextView) TestSupport.shown(main, R.id.layout).getView().findViewById(R.id.BucketDetails_BucketTitle);
		until(() -> title.getText().toString().equals("Day 12 on #route-66"));

		// the tag tapped without a connection: the screen says so, and a tap on the message retries
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// A null active network is how ConnectivityManager reports no connection; the earlier
		// value is kept in online so it can be restored.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		((Spanned) title.getText()).getSpans(0, title.length(), ClickableSpan.class)[0].onClick(title);
		until(() -> TestSupport.shown(main, R.id.layout) instanceof HashTagsFragment);
		View tag = TestSupport.shown(main, R.id.layout).getView();
		// Even offline, the tag screen opens, names the tag and shows its error layout.
		assertEquals("#route-66", text(tag, R.id.UsersList_TextViewAction));
		View error = tag.findViewById(R.id.linearLayout_mainPageErrorPage);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals("Error connecting to the server, please check yout internet connection and try again.", text(tag, R.id.errorTitle));
		// The network is restored before the error layout is clicked, so the retry can load.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		error.performClick();

		// ten buckets, then the rest as the list is scrolled to its end
		ListView buckets = (ListView) tag.findViewById(R.id.followings_followers_list_ID);
		// getCount includes footer views, so they are subtracted to count only buckets: 10 of the
		// 12 on the first page.
		until(() -> buckets.getCount() - buckets.getFooterViewsCount() == 10);
		assertEquals("Day 12 on #route-66", text(buckets.getChildAt(0), R.id.title_bucketlist_ID));
		// Reaching the end of the list loads the next page, bringing the total to 12.
		FeedTest.scrollToEnd(buckets);
		until(() -> buckets.getCount() - buckets.getFooterViewsCount() == 12);
	}

	@Test
	public void friendsToTagAreFilteredWhateverTheCaseTyped() throws Exception {
		// The two other users each follow the first one, and signing back in as that user lets the
		// add-bucket screen list them as friends.
		LoginResponseObject mike = signUp("mike");
		for (String name : new String[] { "anna", "bob" }) {
			signUp(name);
			follow(mike.UserID);
		}
		signInAs(mike);

		MainActivity main = TestSupport.startMain();
		withText(TestSupport.shown(main, R.id.layout).getView(), "Add").performClick();
		// Clicking Add only records an intent, so the test takes that intent and builds and sets
		// up AddBucketActivity from it.
		AddBucketActivity add = Robolectric.buildActivity(AddBucketActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((View) add.findViewById(R.id.imageView8).getParent()).performClick();
		TestSupport.idleFor(100);
		ListView followers = (ListView) add.findViewById(R.id.followinglistview);
		until(() -> followers.getChildCount() == 2);
		((EditText) add.findViewById(R.id.searchforfriends)).setText("An");
		until(() -> followers.getChildCount() == 1);
		assertEquals("anna", text(followers.getChildAt(0), R.id.followers_row_displayname_ID));
		assertEquals(View.GONE, add.findViewById(R.id.doesnotexistlayout).getVisibility());
	}

	// ---- helpers

	/** The shown view with this text (a label of the screen's title bar). */
	private static View withText(View root, String text) {
		// The search is depth-first in child order, so the first match in layout order wins.
		// TextView subclasses also match, and the text must be equal exactly, case included.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		// Returns null when no view in the tree matches. Callers click the result directly, so a
		// missing label fails with a NullPointerException.
		return null;
	}
}
