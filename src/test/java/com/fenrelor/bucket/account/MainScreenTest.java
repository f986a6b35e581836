/*
 * Covers the terms and privacy pages, the left menu, the notification badge, log out and a failed
 * picture removal, each test with a fresh local server from setUp that tearDown stops. pick and
 * openMenu drive the sliding menu much as taps would; labelled finds a view by its text, and
 * seePageThenGoBack checks a web page fragment and leaves it. Users, buckets, likes and follows
 * are set up through the managers with TestSupport.body before the screens are built, so each
 * screen loads that data from the server.
 */
package com.fenrelor.bucket.account;

import static com.fenrelor.bucket.TestSupport.body;
import static com.fenrelor.bucket.TestSupport.register;
import static com.fenrelor.bucket.TestSupport.shown;
import static com.fenrelor.bucket.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelor.bucket.BucketApplicationContext;
import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.MainLoginActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.TestSupport;
import com.fenrelor.bucket.fragments.BucketlistFragment;
import com.fenrelor.bucket.fragments.DiscoverWorldWideFragment;
import com.fenrelor.bucket.fragments.NewsFeedFragment;
import com.fenrelor.bucket.fragments.SettingsFragment;
import com.fenrelor.bucket.fragments.TagsFragment;
import com.fenrelor.bucket.fragments.WebViewFragment;
import com.fenrelor.bucket.managers.BucketManager;
import com.fenrelor.bucket.managers.UserManager;
import com.fenrelor.bucket.map.MapActivity;
import com.fenrelor.bucket.requestmodel.AddBucketRequestObject;
import com.fenrelor.bucket.requestmodel.ImageNameRequestObject;
import com.fenrelor.bucket.requestmodel.LikeBucketRequestObject;
import com.fenrelor.bucket.requestmodel.UserIDRequestObject;
import com.fenrelor.bucket.responsemodel.AddBucketResponseObject;
import com.fenrelor.bucket.responsemodel.LoginResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.ImagePickerActivity;
import com.fenrelor.bucket.utilities.dialogs.InfoDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bucket.server.BucketServer;

/** Account jobs 5-7 of issue 7: terms and privacy pages, the main screen's left menu and notification count, log out. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Replaced in each setUp; the picture test stops it partway to force a failure.
	 */
	private BucketServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Taps the left menu's row with this title. */
	static void pick(MainActivity main, String title) {
		ListView menu = (ListView) main.findViewById(R.id.listview_leftMenu);
		for (int i = 0; i < menu.getCount(); i++) {
			// getView with a null convertView builds a fresh row just to read its label; the row
			// is never attached to the list.
			View row = menu.getAdapter().getView(i, null, menu);
			TextView label = (TextView) row.findViewById(R.id.title);
			// Rows without a title view are skipped, so only labelled rows can be picked.
			if (label != null && title.equals(label.getText().toString())) {
				// performItemClick calls the list's item listener directly, with position and id
				// both i.
				menu.performItemClick(row, i, i);
				// Gives the fragment change and the menu's closing animation time to run.
				TestSupport.idleFor(500);
				return;
			}
		}
		// Reached when no row shows exactly this title.
		throw new AssertionError("no menu row " + title);
	}

	/** Opens the left menu through the menu button of the screen shown. */
	static void openMenu(MainActivity main) {
		// The "Menu" label itself may have no click listener, so the loop climbs to the first
		// ancestor that has one; some ancestor must have one, or the climb runs out of views.
		View button = labelled(shown(main, R.id.layout).getView(), "Menu");
		while (!button.hasOnClickListeners())
			button = (View) button.getParent();
		button.performClick();
		TestSupport.idleFor(500);
		// Fails if the button did not actually open the sliding menu.
		assertTrue(main.getSlidingMenu().isMenuShowing());
	}

	/** The view showing this text. */
	static TextView labelled(View view, String text) {
		// Unlike TestSupport.findText, this does not skip invisible views, so it also finds hidden
		// labels.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return (TextView) view;
		// The instanceof test sits in the loop condition, so a plain View runs no iterations.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = labelled(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Checks the page shown (title, address), then goes back with its back control. */
	private static void seePageThenGoBack(FragmentActivity activity, String title, String url) {
		// Lets the fragment transaction that opens the page commit before it is looked up.
		TestSupport.idleFor(100);
		Fragment page = shown(activity, R.id.layout);
		assertTrue(page instanceof WebViewFragment);
		assertEquals(title, ((TextView) page.getView().findViewById(R.id.CustomTextView_title)).getText().toString());
		// The shadow reports the last URL the WebView was asked to load, so no page has to be
		// fetched.
		assertEquals(url, shadowOf((WebView) page.getView().findViewById(R.id.WebView_page)).getLastLoadedUrl());
		// Leaving through the page's own back row, not the system back key, tests that control.
		page.getView().findViewById(R.id.RelativeLayout_back).performClick();
		TestSupport.idleFor(100);
	}

	@Test
	public void termsAndPrivacyOpenFromTheRegisterFormAndFromSettings() throws Exception {
		MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
		TextView terms = (TextView) login.findViewById(R.id.register_terms);
		// The terms line stays hidden until the register form is shown.
		assertFalse(terms.isShown());
		login.findViewById(R.id.register_text).performClick();
		assertTrue(terms.isShown());
		Spanned text = (Spanned) terms.getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		// The first clickable span must cover exactly the words "Usage Agreement".
		assertEquals("Usage Agreement", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
		links[0].onClick(terms);
		// From the register form the pages come from terms-host; from Settings below they come
		// from sample-site.
		seePageThenGoBack(login, "Terms of Service", "http://www.terms-host.example/tos.html");
		// Going back removes the page and leaves the login screen's container empty.
		assertNull(shown(login, R.id.layout));
		assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
		links[1].onClick(terms);
		seePageThenGoBack(login, "Privacy Policy", "http://www.terms-host.example/pp/privacy.html");

		// Registering also stores the credentials, so MainActivity starts signed in as ann.
		register("ann", "ann@example.com", "secret1");
		MainActivity main = TestSupport.startMain();
		openMenu(main);
		pick(main, "Settings");
		View settings = shown(main, R.id.layout).getView();
		settings.findViewById(R.id.RelativeLayout_terms_0f_service).performClick();
		// Back must return to Settings, which the next assertion checks before the second page is
		// opened.
		seePageThenGoBack(main, "Terms of Service", "http://www.sample-site.example/tos.html");
		assertTrue(shown(main, R.id.layout) instanceof SettingsFragment);
		settings.findViewById(R.id.RelativeLayout_privacy_policy).performClick();
		seePageThenGoBack(main, "Privacy Policy", "http://www.sample-site.example/pp/privacy.html");
	}

	@Test
	public void leftMenuOpensEachScreenAndTheNotificationCountComesFromTheServer() throws Exception {
		// Ann adds a bucket; bob registers, which signs him in, then likes it and follows ann;
		// signIn then switches back to ann. One like plus one follow gives the count of 2 awaited
		// below.
		LoginResponseObject ann = register("ann", "ann@example.com", "secret1");
		final AddBucketRequestObject bucket = new AddBucketRequestObject();
		bucket.Title = "Climb Kilimanjaro";
		bucket.AddedFromBucketID = -1;
		AddBucketResponseObject added = body(h -> BucketManager.sharedInstance().AddBucket(bucket, h));
		register("bob", "bob@example.com", "secret1");
		final LikeBucketRequestObject like = new LikeBucketRequestObject();
		like.BucketID = added.BucketID;
		body(h -> BucketManager.sharedInstance().LikeBucket(like, h));
		final UserIDRequestObject follow = new UserIDRequestObject();
		follow.UserID = ann.UserID;
		body(h -> UserManager.sharedInstance().FollowUnfollow(follow, h));
		signIn(ann);

		MainActivity main = TestSupport.startMain();
		assertTrue(shown(main, R.id.layout) instanceof NewsFeedFragment);
		// MainActivity keeps the count it fetches on resume; the screens show it as they open
		TestSupport.idleUntil(() -> BucketApplicationContext.getBucketApplicationContext().notificationNumber == 2);
		// Pairs of a menu label and the fragment class that label must show.
		Object[][] screens = { { "Bucket list", BucketlistFragment.class }, { "Discover", DiscoverWorldWideFragment.class },
				{ "Community", NewsFeedFragment.class }, { "Settings", SettingsFragment.class } };
		for (Object[] screen : screens) {
			openMenu(main);
			pick(main, (String) screen[0]);
			assertTrue(((Class<?>) screen[1]).isInstance(shown(main, R.id.layout)));
			// Picking a row must also close the menu.
			assertFalse(main.getSlidingMenu().isMenuShowing());
		}
		// The badge shows the count fetched on resume, checked here on Settings, the last screen
		// opened.
		assertEquals("2", badge(main).getText().toString());
		assertTrue(badge(main).isShown());

		// Settings' back row returns to the news feed.
		shown(main, R.id.layout).getView().findViewById(R.id.backLayout).performClick();
		TestSupport.idleFor(100);
		assertTrue(shown(main, R.id.layout) instanceof NewsFeedFragment);
		openMenu(main);
		pick(main, "Map");
		// Map opens a separate activity rather than a fragment, so it is read from the started
		// Intents.
		Intent map = shadowOf(main).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		Robolectric.buildActivity(MapActivity.class, map).setup();
		TestSupport.idleFor(1500);
		// After the map activity runs, the main screen's menu must be closed again.
		assertFalse(main.getSlidingMenu().isMenuShowing());
		openMenu(main);
		pick(main, "Tags");
		assertTrue(shown(main, R.id.layout) instanceof TagsFragment);
	}

	@Test
	public void logOutAsksFirstThenClearsTheCredentialsAndShowsTheLoginScreen() throws Exception {
		register("ann", "ann@example.com", "secret1");
		MainActivity main = TestSupport.startMain();
		openMenu(main);
		pick(main, "Log out");
		// The first log out is cancelled: no activity may start, and the stored name must still be
		// ann.
		confirmation(main).findViewById(R.id.RelativeLayout_cancel).performClick();
		TestSupport.idleFor(500);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("ann", CommonUtilities.GetUserDispayName());

		// No openMenu here: pick calls the item listener directly, whether or not the menu is
		// showing.
		pick(main, "Log out");
		Dialog dialog = confirmation(main);
		// The confirmation must show this question before the action is tapped.
		assertEquals("Are you sure you want to log out?", ((TextView) dialog.findViewById(R.id.CustomTextView_message)).getText().toString());
		dialog.findViewById(R.id.RelativeLayout_action).performClick();
		assertTrue(main.isFinishing());
		// Confirming must clear the stored user ID and token, not just leave the screen.
		assertEquals(-1, CommonUtilities.GetCurrentUserID());
		assertEquals("", CommonUtilities.GetUserToken());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MainLoginActivity.class.getName(), next.getComponent().getClassName());
		MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class, next).setup().get();
		// The new login screen must stay open rather than finish and go back to the main screen.
		assertFalse(login.isFinishing());
		assertTrue(login.findViewById(R.id.button_submit).isShown());
	}

	@Test
	public void removingTheProfilePictureWhileTheServerIsDownShowsTheError() throws Exception {
		register("ann", "ann@example.com", "secret1");
		final ImageNameRequestObject picture = new ImageNameRequestObject();
		picture.Name = "img7";
		// Ann is given a picture first, so the picker offers the remove entry.
		body(h -> UserManager.sharedInstance().UpdateProfilePicName(picture, h));
		MainActivity main = TestSupport.startMain();
		openMenu(main);
		pick(main, "ann");
		final View profile = shown(main, R.id.layout).getView();
		TestSupport.idleUntil(() -> labelled(profile, "ann") != null);
		profile.findViewById(R.id.imageView_ProfilePic).performClick();
		Intent pickerIntent = shadowOf(main).getNextStartedActivity();
		// Marks the device as having a camera before the picker is built, so the picker sees one
		// when it creates its choices.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pickerIntent).setup().get();
		AlertDialog choices = (AlertDialog) ((DialogFragment) picker.getSupportFragmentManager().findFragmentByTag("")).getDialog();
		// With a picture present the choices include "Remove photo" as the third entry, index 2.
		assertEquals("Remove photo", choices.getListView().getAdapter().getItem(2).toString());
		shadowOf(choices).clickOnItem(2);
		// Choosing remove finishes the picker, and its result is then handed back to main.
		assertTrue(picker.isFinishing());

		// The server is stopped before main receives the picker's result, so the removal request
		// cannot succeed.
		server.stop();
		// Delivers the picker's result code and Intent to main as its activity result.
		shadowOf(main).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The failed request shows its error asynchronously, so the test waits for the InfoDialog.
		TestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("") instanceof InfoDialog);
		assertEquals("Oops, something went wrong. Please try again.",
				((InfoDialog) main.getSupportFragmentManager().findFragmentByTag("")).getMessage());
	}

	private static Dialog confirmation(MainActivity main) {
		// The log-out question is the dialog fragment main currently shows.
		return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("")).getDialog();
	}

	private static TextView badge(MainActivity main) {
		View label = shown(main, R.id.layout).getView().findViewById(R.id.notificationBadge);
		// The number is the second child of the badge's parent, not the badge view itself.
		return (TextView) ((ViewGroup) label.getParent()).getChildAt(1);
	}
}
