/*
 * Drives the signed-in Settings screens in Robolectric against a local BucketServer that is
 * started before each test and stopped after it. Each test registers a user and opens Settings
 * from the main menu through openSettings. It then taps rows with tap, which clicks inside the
 * fragment currently held in R.id.layout and returns the view of whatever fragment replaced it.
 * Results are read from three places: toasts for checks made on the device, the InfoDialog under
 * the empty tag (read and closed by message) for server answers, and fresh sign-in requests
 * through AccountManager for what the server stored. openSettings must run first because it sets
 * the main field that the other helpers read.
 */
package com.fenrelor.bucket.account;

import static com.fenrelor.bucket.TestSupport.body;
import static com.fenrelor.bucket.TestSupport.register;
import static com.fenrelor.bucket.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.MainLoginActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.TestSupport;
import com.fenrelor.bucket.fragments.ChangeDisplayNameFragment;
import com.fenrelor.bucket.fragments.ChangePasswordFragment;
import com.fenrelor.bucket.fragments.RandomUserProfileFragment;
import com.fenrelor.bucket.fragments.SendFeeBcakFragment;
import com.fenrelor.bucket.fragments.SettingsFragment;
import com.fenrelor.bucket.managers.AccountManager;
import com.fenrelor.bucket.requestmodel.LoginRequestObject;
import com.fenrelor.bucket.responsemodel.GetTokenResponseObject;
import com.fenrelor.bucket.responsemodel.LoginResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.dialogs.InfoDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bucket.server.BucketServer;

/** Account job 8 of issue 7: Settings and its screens, signed in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Started before each test and stopped after it, so no account or setting carries over from
	 * one test to the next.
	 */
	private BucketServer server;
	/**
	 * Set only by openSettings; tap, message and profileShown read it, so they cannot be called
	 * before openSettings.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Signs ann in, starts the main screen and opens Settings from the left menu. */
	private View openSettings() throws Exception {
		// The user registered here is the one the main screen shows as signed in, so its name is
		// what the display-name screen and the menu start with.
		register("ann", "ann@example.com", "secret1");
		main = TestSupport.startMain();
		MainScreenTest.openMenu(main);
		MainScreenTest.pick(main, "Settings");
		// shown returns the fragment placed in the R.id.layout container; its view is the Settings
		// screen.
		return shown(main, R.id.layout).getView();
	}

	/** Taps a row of the screen shown and returns the screen it opens. */
	private View tap(int id) {
		// The row is looked up in the fragment shown at tap time, and the view is taken again
		// after idling, so the returned view belongs to the screen the click opened.
		shown(main, R.id.layout).getView().findViewById(id).performClick();
		// Idling for 100 ms lets the fragment transaction commit before the container is read
		// again.
		TestSupport.idleFor(100);
		return shown(main, R.id.layout).getView();
	}

	private static void type(View screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static int icon(View screen, int id) {
		// Compares icons by the resource id Robolectric recorded when the drawable was created, so
		// assertions check which drawable resource was set, not pixels.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Waits for the message dialog and closes it; returns its text. */
	private String message() throws Exception {
		// Server answers appear as an InfoDialog added under an empty tag; polling waits for the
		// asynchronous reply.
		TestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("") instanceof InfoDialog);
		InfoDialog dialog = (InfoDialog) main.getSupportFragmentManager().findFragmentByTag("");
		// Clicking ok closes the dialog, so a later dialog under the same tag is not mistaken for
		// this one; the text is read afterwards from the fragment object kept here.
		dialog.getDialog().findViewById(R.id.RelativeLayout_ok).performClick();
		TestSupport.idleFor(100);
		return dialog.getMessage();
	}

	/** The server's answer to signing in as the current user (token, then login), as the login screen asks it. */
	private static LoginResponseObject signIn(String name, final String password) throws Exception {
		// Repeats the two-step exchange the login screen makes: the token fetched for the name
		// supplies the NewToken that LoginUser needs, so the calls must run in this order. This
		// lets stored passwords and settings be read back without going through the UI.
		final GetTokenResponseObject token = body(h -> AccountManager.sharedInstance().getTokenByEmail(name, h));
		return body(h -> AccountManager.sharedInstance().LoginUser(new LoginRequestObject(), password, token.NewToken, h));
	}

	@Test
	public void notificationSwitchIsSavedOnTheServer() throws Exception {
		View settings = openSettings();
		// Notifications start switched on for a new user.
		assertEquals(R.drawable.notification_is_on, icon(settings, R.id.imageView_notification));
		settings.findViewById(R.id.notitfication_button).performClick();
		assertEquals(R.drawable.notification_is_off, icon(settings, R.id.imageView_notification));
		// The icon flips at once, but the server write is asynchronous, so the test polls sign-in
		// responses until the stored NotificationValue turns false.
		TestSupport.idleUntil(() -> !signIn("ann", "secret1").Settings.NotificationValue);
		settings.findViewById(R.id.notitfication_button).performClick();
		assertEquals(R.drawable.notification_is_on, icon(settings, R.id.imageView_notification));
		// A second tap must store true again, so each tap sends the state it switches to.
		TestSupport.idleUntil(() -> signIn("ann", "secret1").Settings.NotificationValue);
	}

	@Test
	public void displayNameChangeIsCheckedThenSavedAndShown() throws Exception {
		// A second user owns the name that later triggers the taken-name answer.
		register("bob", "bob@example.com", "secret1");
		openSettings();
		View screen = tap(R.id.RelativeLayout_diplayname);
		assertTrue(shown(main, R.id.layout) instanceof ChangeDisplayNameFragment);
		// The display-name screen uses the field under the customEditText_oldPass id for the name,
		// and that field starts with the current one.
		assertEquals("ann", ((TextView) screen.findViewById(R.id.customEditText_oldPass)).getText().toString());

		// A name with a space is refused on the device with a toast, before any request is sent.
		type(screen, R.id.customEditText_oldPass, "ann lee");
		screen.findViewById(R.id.URElativeLayout_done).performClick();
		assertEquals("Display name can only use letters, numbers, underscores and periods.", ShadowToast.getTextOfLatestToast());
		// This name differs from the registered one only in case, yet the server still reports it
		// as taken.
		type(screen, R.id.customEditText_oldPass, "Bob");
		screen.findViewById(R.id.URElativeLayout_done).performClick();
		assertEquals("This display name is already taken", message());
		// A failed server check turns the field's icon red.
		assertEquals(R.drawable.red_filled_user_bucket, icon(screen, R.id.imageView_passIcon));

		type(screen, R.id.customEditText_oldPass, "ann_lee");
		screen.findViewById(R.id.URElativeLayout_done).performClick();
		// A valid name is saved, and the screen goes back to Settings once the server answers.
		TestSupport.idleUntil(() -> shown(main, R.id.layout) instanceof SettingsFragment);
		assertEquals("Your display name was changed", ShadowToast.getTextOfLatestToast());
		tap(R.id.backLayout);
		MainScreenTest.openMenu(main);
		// Picking the menu entry labelled with the new name shows that the menu now uses it.
		MainScreenTest.pick(main, "ann_lee");
		// The server accepts a sign-in by the new name with the unchanged password.
		assertEquals(200, signIn("ann_lee", "secret1").RequestStatus);
	}

	@Test
	public void passwordChangeChecksTheOldOneAndTheConfirmation() throws Exception {
		openSettings();
		View screen = tap(R.id.RelativeLayout_password);
		assertTrue(shown(main, R.id.layout) instanceof ChangePasswordFragment);
		type(screen, R.id.customEditText_oldPass, "wrong1");
		// Focus is moved from field to field before typing, in the order a user would follow.
		screen.findViewById(R.id.customEditText_NewPAss).requestFocus();
		type(screen, R.id.customEditText_NewPAss, "secret2");
		screen.findViewById(R.id.customEditText_ConfirmPAss).requestFocus();
		type(screen, R.id.customEditText_ConfirmPAss, "secret2");
		screen.findViewById(R.id.URElativeLayout_done).performClick();
		// With a matching new pair, a wrong old password still reaches the server; the server
		// refuses it and the lock icon turns red.
		assertEquals("Wrong password", message());
		assertEquals(R.drawable.red_lock, icon(screen, R.id.imageView_passIcon));

		// The old password is now right, but the new one no longer matches the confirmation typed
		// earlier.
		type(screen, R.id.customEditText_oldPass, "secret1");
		type(screen, R.id.customEditText_NewPAss, "secret3");
		screen.findViewById(R.id.URElativeLayout_done).performClick();
		// The mismatch is caught with a toast, and half a second later the password screen is
		// still shown, so nothing was saved.
		assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
		TestSupport.idleFor(500);
		assertTrue(shown(main, R.id.layout) instanceof ChangePasswordFragment);

		type(screen, R.id.customEditText_ConfirmPAss, "secret3");
		screen.findViewById(R.id.URElativeLayout_done).performClick();
		TestSupport.idleUntil(() -> shown(main, R.id.layout) instanceof SettingsFragment);
		assertEquals("Password changed.", ShadowToast.getTextOfLatestToast());
		// Only the new password signs in; the one from the refused first attempt returns 103, so
		// that attempt changed nothing.
		assertEquals(200, signIn("ann", "secret3").RequestStatus);
		assertEquals(103, signIn("ann", "secret2").RequestStatus);
	}

	@Test
	public void deactivatedAccountShowsTheNoticeOnTheLoginScreenAndCannotSignIn() throws Exception {
		openSettings();
		View screen = tap(R.id.RelativeLayout_deactivateAccount);
		// Submitting with an empty field is refused on the device with a toast.
		screen.findViewById(R.id.URElativeLayout_done).performClick();
		assertEquals("Enter your password first", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.customEditText_oldPass, "wrong1");
		screen.findViewById(R.id.URElativeLayout_done).performClick();
		assertEquals("Wrong password", message());
		assertEquals(R.drawable.red_lock, icon(screen, R.id.imageView_passIcon));

		type(screen, R.id.customEditText_oldPass, "secret1");
		screen.findViewById(R.id.URElativeLayout_done).performClick();
		// Deactivating signs out: the main activity finishes, the stored user id becomes -1 and
		// the login activity is started.
		TestSupport.idleUntil(() -> main.isFinishing());
		assertEquals(-1, CommonUtilities.GetCurrentUserID());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MainLoginActivity.class.getName(), next.getComponent().getClassName());
		// The login activity is built from the intent main started, so it receives whatever that
		// intent carries to show the notice.
		MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class, next).setup().get();
		// The notice is the latest plain Dialog, not an InfoDialog fragment.
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("Your account was deactivated", ((TextView) notice.findViewById(R.id.CustomTextView_message)).getText().toString());
		notice.findViewById(R.id.RelativeLayout_ok).performClick();

		((EditText) login.findViewById(R.id.editText_email)).setText("ann@example.com");
		((EditText) login.findViewById(R.id.editText_password)).setText("secret1");
		// A later sign-in with the right password is refused by the server with its own message,
		// and no activity is started.
		login.findViewById(R.id.button_submit).performClick();
		TestSupport.idleUntil(() -> login.getSupportFragmentManager().findFragmentByTag("") instanceof InfoDialog);
		assertEquals("This account was deactivated", ((InfoDialog) login.getSupportFragmentManager().findFragmentByTag("")).getMessage());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void feedbackIsSentOnlyWithTextAndAboutShowsTheVersion() throws Exception {
		openSettings();
		View screen = tap(R.id.RelativeLayout_feedback);
		// Sending with an empty field leaves the feedback screen in place half a second later.
		screen.findViewById(R.id.URElativeLayout_done).performClick();
		TestSupport.idleFor(500);
		assertTrue(shown(main, R.id.layout) instanceof SendFeeBcakFragment);
		type(screen, R.id.customEditText_feedback, "Please add a dark theme");
		screen.findViewById(R.id.URElativeLayout_done).performClick();
		TestSupport.idleUntil(() -> shown(main, R.id.layout) instanceof SettingsFragment);
		assertEquals("Thanks for your feedback!", ShadowToast.getTextOfLatestToast());

		// The About screen shows the app name together with its version.
		View about = tap(R.id.RelativeLayout_about);
		assertEquals("Bucket 1.0", ((TextView) about.findViewById(R.id.CustomTextView_appName)).getText().toString());
		tap(R.id.RelativeLayout_back);
		assertTrue(shown(main, R.id.layout) instanceof SettingsFragment);
	}

	@Test
	public void editedProfileIsReadBackOnReopening() throws Exception {
		openSettings();
		View screen = profile();
		// A fresh profile shows - for a birth date that was never set.
		assertEquals("-", text(screen, R.id.customEditText_dateOfBirth));
		type(screen, R.id.customEditText_displayname, "Ann Lee");
		type(screen, R.id.customEditText_phone, "555-0100");
		// The picker in this dialog takes a zero-based month, so index 4 reads back under the
		// fifth month's name in the formatted field checked below.
		Dialog date = dialog(screen.findViewById(R.id.linearLayout_dateOfBirth));
		((DatePicker) date.findViewById(R.id.calendarView_date)).updateDate(1990, 4, 17);
		date.findViewById(R.id.RelativeLayout_done).performClick();
		dialog(screen.findViewById(R.id.linearLayout_gender)).findViewById(R.id.female_layout).performClick();
		// Leaving through the back control saves the edits, as the values read back after
		// reopening show.
		screen.findViewById(R.id.editProfile_xbackLayout).performClick();
		TestSupport.idleUntil(() -> shown(main, R.id.layout) instanceof SettingsFragment);

		// Reopening loads the profile again, so each value checked here came back from storage,
		// not from the old views.
		View again = profile();
		assertEquals("Ann Lee", text(again, R.id.customEditText_displayname));
		assertEquals("555-0100", text(again, R.id.customEditText_phone));
		// The weekday in this text is worked out by the screen from the chosen date.
		assertEquals("Thu, 17 May 1990", text(again, R.id.customEditText_dateOfBirth));
		assertEquals("Female", text(again, R.id.CustomTextView_genderty));
	}

	@Test
	public void aProfileThatCannotBeReadSaysWhy() throws Exception {
		openSettings();
		// Replacing the stored user token makes the profile request fail as an expired session.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString(CommonUtilities.PREFERENCE_KEY_USER_TOKEN, "expired").commit();
		View screen = tap(R.id.RelativeLayout_profile);
		// The error page is shown in place of the form once the failed answer arrives.
		TestSupport.idleUntil(() -> screen.findViewById(R.id.linearLayout_mainPageErrorPage).isShown());
		assertEquals("Your session has expired, please sign in again", text(screen, R.id.errorTitle));
	}

	private View profile() throws Exception {
		final View screen = tap(R.id.RelativeLayout_profile);
		// The profile counts as loaded once its loading overlay is gone.
		TestSupport.idleUntil(() -> screen.findViewById(R.id.loadLayout).getVisibility() == View.GONE);
		return screen;
	}

	/** Taps the view and returns the dialog it shows. */
	private static Dialog dialog(View view) {
		// If the tap opens no dialog, getLatestDialog returns whichever dialog was shown before,
		// and the caller's checks fail on that one.
		view.performClick();
		TestSupport.idleFor(100);
		return ShadowDialog.getLatestDialog();
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void blockListShowsWhoWasBlockedFromTheirProfileAndARowOpensItToUnblock() throws Exception {
		register("bob", "bob@example.com", "secret1");
		openSettings();
		// The empty label confirms that nobody is blocked yet.
		final View empty = tap(R.id.RelativeLayout_block);
		TestSupport.idleUntil(() -> empty.findViewById(R.id.CustomTextView_empty).isShown());
		tap(R.id.RelativeLayout_back);
		tap(R.id.backLayout);

		// The second user is found through the main search; this test has only two users, so one
		// result is expected.
		MainScreenTest.labelled(shown(main, R.id.layout).getView(), "Search").performClick();
		TestSupport.idleFor(100);
		type(shown(main, R.id.layout).getView(), R.id.mainSearch_searchBar, "bob");
		final ListView found = (ListView) shown(main, R.id.layout).getView().findViewById(R.id.MainSearch_listView);
		TestSupport.idleUntil(() -> found.getAdapter().getCount() == 1);
		// The row view is fetched from the adapter and clicked directly, which acts as tapping
		// that row without a laid-out list.
		found.getAdapter().getView(0, null, found).findViewById(R.id.userLayout).performClick();
		// The first option on the profile of a user who is not blocked reads Block.
		View profile = choose(profileShown(), "Block");
		assertEquals("Are you sure you want to block this user?", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content),
				R.id.CustomTextView_message));
		// Confirming sends the block, and the blocked label appears once the server accepts it.
		ShadowDialog.getLatestDialog().findViewById(R.id.RelativeLayout_action).performClick();
		TestSupport.idleUntil(() -> profile.findViewById(R.id.textView_BlockedUser).getVisibility() == View.VISIBLE);
		tap(R.id.UsersList_BackLayout);
		tap(R.id.MainSearch_backLayout);

		MainScreenTest.openMenu(main);
		MainScreenTest.pick(main, "Settings");
		// The blocked list, fetched again, now holds one row named after the blocked user.
		final ListView blocked = (ListView) tap(R.id.RelativeLayout_block).findViewById(R.id.ListView_blocked);
		TestSupport.idleUntil(() -> blocked.getAdapter().getCount() == 1);
		View row = blocked.getAdapter().getView(0, null, blocked);
		assertEquals("bob", text(row, R.id.followers_row_displayname_ID));
		// Tapping the row opens that user's profile, where the first option now reads Unblock.
		row.findViewById(R.id.RElativeLayout_main).performClick();
		final View again = profileShown();
		assertEquals(View.VISIBLE, again.findViewById(R.id.textView_BlockedUser).getVisibility());
		choose(again, "Unblock");
		TestSupport.idleUntil(() -> again.findViewById(R.id.textView_BlockedUser).getVisibility() == View.GONE);
		tap(R.id.UsersList_BackLayout);
		tap(R.id.RelativeLayout_back);
		final View none = tap(R.id.RelativeLayout_block);
		// After the unblock the list is empty again.
		TestSupport.idleUntil(() -> none.findViewById(R.id.CustomTextView_empty).isShown());
	}

	/** The user's profile now opening, once loaded. */
	private View profileShown() throws Exception {
		TestSupport.idleFor(100);
		assertTrue(shown(main, R.id.layout) instanceof RandomUserProfileFragment);
		final View profile = shown(main, R.id.layout).getView();
		// The options control appears once the profile has loaded, so its visibility is used as
		// the ready signal.
		TestSupport.idleUntil(() -> profile.findViewById(R.id.frameLayout_editUSer).isShown());
		return profile;
	}

	/** Opens the profile's options and taps the first one, which must read so. */
	private static View choose(View profile, String first) {
		// The first option's label is read from CustomTextView_optionOne, and the option is tapped
		// through RelativeLayout_deleteComment in the same dialog.
		Dialog options = dialog(profile.findViewById(R.id.frameLayout_editUSer));
		assertEquals(first, text(options.findViewById(android.R.id.content), R.id.CustomTextView_optionOne));
		options.findViewById(R.id.RelativeLayout_deleteComment).performClick();
		TestSupport.idleFor(100);
		return profile;
	}
}
