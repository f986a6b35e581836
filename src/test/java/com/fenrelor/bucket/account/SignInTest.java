/*
 * Exercises the login screen in Robolectric against a local BucketServer started for each test. It
 * covers signing in by email or display name, registering, Facebook sign-in with a user set on
 * Session, and password reset by mail. signedOutUser creates an account and then clears the
 * device's stored authentication, so each screen built by loginScreen starts signed out. Outcomes
 * are read from the message dialog (shows, dialogWith), toasts, field icons, the next started
 * activity and the identity CommonUtilities stores.
 */
package com.fenrelor.bucket.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.fenrelor.bucket.MainActivity;
import com.fenrelor.bucket.MainLoginActivity;
import com.fenrelor.bucket.R;
import com.fenrelor.bucket.TestSupport;
import com.fenrelor.bucket.fragments.DiscoverWorldWideFragment;
import com.fenrelor.bucket.responsemodel.LoginResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bucket.server.BucketServer;

/**
 * Account jobs 1-4 (issue 7) from the login screen, against the replacement server: sign in with email or display name,
 * register, sign in with Facebook (stand-in), forgot password.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * The password-reset test also reads the mail this server recorded.
	 */
	private BucketServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		// Clears any Facebook user a test set on Session, which would otherwise carry into later
		// tests.
		Session.setStandInUser(null, null, null, null, null);
		server.stop();
	}

	/** A user known to the server, with nobody signed in on the device. */
	private static LoginResponseObject signedOutUser(String name, String email, String password) throws Exception {
		LoginResponseObject user = TestSupport.register(name, email, password);
		// Clearing the stored authentication stops the login screen from going straight to the
		// main screen for the user just registered.
		CommonUtilities.ResetAuthenticationToPreferences(RuntimeEnvironment.getApplication());
		return user;
	}

	private static MainLoginActivity loginScreen() {
		// setup runs create, start and resume, so any redirect from saved credentials has already
		// happened when the activity is returned.
		return Robolectric.buildActivity(MainLoginActivity.class).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static MainLoginActivity submitLogin(MainLoginActivity login, String who, String password) {
		type(login, R.id.editText_email, who);
		type(login, R.id.editText_password, password);
		login.findViewById(R.id.button_submit).performClick();
		return login;
	}

	private static String nextActivity(Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it polled; getNextStartedActivity
		// removes the intent it returns, so it is read only once.
		TestSupport.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0].getComponent().getClassName();
	}

	/** The latest dialog on screen, once it holds the view with this id. */
	private static Dialog dialogWith(int id) throws Exception {
		// A dismissed dialog can still be the latest one, so the dialog must be showing and hold
		// the id before it is returned.
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for an info dialog showing this message. */
	private static void shows(String message) throws Exception {
		TestSupport.idleUntil(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A missing or closed dialog counts as not shown yet, so polling goes on until the
			// expected text appears.
			TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.CustomTextView_message);
			return text != null && message.equals(text.getText().toString());
		});
	}

	private static int icon(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Types into a field and moves the focus on to another one, as a user does. */
	private static void fill(Activity activity, int id, String text, int nextId) {
		// Focus is given before typing and moved away after, because the register form checks a
		// field when it is left, as the toasts and icons in the register test show.
		activity.findViewById(id).requestFocus();
		type(activity, id, text);
		activity.findViewById(nextId).requestFocus();
	}

	/** "Log in with Facebook" (facebookLoginTapped), the button before the stand-in LoginButton. */
	private static View facebookButton(Activity login) {
		View loginButton = login.findViewById(R.id.button_facebookLogin);
		ViewGroup row = (ViewGroup) loginButton.getParent();
		// The Facebook action is the sibling just before button_facebookLogin in the same parent,
		// so it is found by position and depends on that layout order.
		return row.getChildAt(row.indexOfChild(loginButton) - 1);
	}

	/** The text field of the latest dialog and its ok row: types and sends. */
	private static Dialog answer(String text) throws Exception {
		// Serves every dialog with this text field: the display-name prompt, the forgot-password
		// prompt and the new-password prompt.
		Dialog dialog = dialogWith(R.id.customEditText_newDispayName);
		((EditText) dialog.findViewById(R.id.customEditText_newDispayName)).setText(text);
		dialog.findViewById(R.id.RelativeLayout_addDispayName).performClick();
		return dialog;
	}

	@Test
	public void signInWithEmailOrNameAndSavedCredentialsSkipTheLoginScreen() throws Exception {
		LoginResponseObject sara = signedOutUser("sara", "sara@example.com", "secret1");
		// A wrong password given with the email leaves no user stored, so the current id stays -1.
		MainLoginActivity login = submitLogin(loginScreen(), "sara@example.com", "wrong1");
		shows("Wrong password");
		assertEquals(-1, CommonUtilities.GetCurrentUserID());

		// The same screen then signs in by display name.
		submitLogin(login, "sara", "secret1");
		assertEquals(MainActivity.class.getName(), nextActivity(login));
		assertEquals(sara.UserID, CommonUtilities.GetCurrentUserID());
		assertEquals("sara", CommonUtilities.GetUserDispayName());

		// A second login screen finishes at once and starts the main activity, because credentials
		// are now saved.
		MainLoginActivity again = loginScreen();
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(), nextActivity(again));
	}

	@Test
	public void registerChecksNameAndEmailAsTheyAreLeftAndOpensDiscover() throws Exception {
		signedOutUser("sara", "sara@example.com", "secret1");
		MainLoginActivity login = loginScreen();
		// Switching to register shows the display-name field and changes the confirm field's hint.
		login.findViewById(R.id.register_text).performClick();
		TestSupport.idleFor(300);
		assertTrue(login.findViewById(R.id.editText_displayName).isShown());
		assertEquals("Password", ((EditText) login.findViewById(R.id.editText_confirm_password)).getHint().toString());
		// Both passwords are filled first, so only the name and email checks can fail.
		type(login, R.id.editText_confirm_password, "secret2");
		type(login, R.id.editText_password, "secret2");

		// Leaving a taken name shows a toast and turns its icon red.
		fill(login, R.id.editText_displayName, "sara", R.id.editText_email);
		TestSupport.idleUntil(() -> "This display name is already taken".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.email_field_right_icon_red, icon(login, R.id.ImageView_displayName));
		fill(login, R.id.editText_email, "sara@example.com", R.id.editText_confirm_password);
		TestSupport.idleUntil(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.email_field_right_icon_red, icon(login, R.id.ImageView_email));
		// Changing to a free name turns its icon green, while the email stays marked as taken.
		fill(login, R.id.editText_displayName, "tom", R.id.editText_confirm_password);
		TestSupport.idleUntil(() -> icon(login, R.id.ImageView_displayName) == R.drawable.email_field_right_icon_green);

		login.findViewById(R.id.button_submit).performClick(); // the email is still taken: the server refuses it
		shows("This email is already registered");
		assertEquals(R.drawable.email_field_right_icon_red, icon(login, R.id.ImageView_email));

		type(login, R.id.editText_email, "tom@example.com");
		login.findViewById(R.id.button_submit).performClick();
		final Intent[] next = new Intent[1];
		TestSupport.idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		// MainActivity is built from the intent the login started; for a new user it opens on the
		// discover screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		TestSupport.idleFor(500);
		assertTrue(TestSupport.shown(main, R.id.layout) instanceof DiscoverWorldWideFragment);
		assertEquals("tom", CommonUtilities.GetUserDispayName());
	}

	@Test
	public void facebookSignInNeedsASignedInUserAndAFirstTimerPicksADisplayName() throws Exception {
		MainLoginActivity login = loginScreen();
		View facebook = facebookButton(login);
		facebook.performClick();
		// With no Facebook user on Session, the tap reports the facebook_error string.
		shows(login.getString(R.string.facebook_error));

		Session.setStandInUser("4242", "Nora Fb", "nora@example.com", "female", "fb-token");
		facebook.performClick();
		// A name with a space is refused in the prompt with a red icon, and the dialog stays open
		// for another try.
		Dialog ask = answer("no ra");
		assertEquals(R.drawable.email_field_right_icon_red,
				shadowOf(((ImageView) ask.findViewById(R.id.ImageView_iconProfile)).getDrawable()).getCreatedFromResId());
		answer("nora");
		assertEquals(MainActivity.class.getName(), nextActivity(login));
		assertEquals("nora", CommonUtilities.GetUserDispayName());

		// After the stored authentication is cleared, the server still knows this Facebook user,
		// so no name prompt appears.
		CommonUtilities.ResetAuthenticationToPreferences(login);
		MainLoginActivity again = loginScreen();
		facebookButton(again).performClick();
		assertEquals(MainActivity.class.getName(), nextActivity(again)); // known now: no name asked
		assertEquals("nora", CommonUtilities.GetUserDispayName());
	}

	@Test
	public void forgotPasswordMailsATemporaryPasswordThatAsksForANewOne() throws Exception {
		signedOutUser("sara", "sara@example.com", "secret1");
		MainLoginActivity login = loginScreen();
		login.findViewById(R.id.forgotPass_editText).performClick();
		// An unknown display name gets its own message.
		answer("nobody");
		shows("There is no account with this display name");
		login.findViewById(R.id.forgotPass_editText).performClick();
		answer("sara");
		shows("An email was sent to you with a temporary password");

		// The temporary password is cut from the last mail the server recorded; the greedy (?s).*
		// makes the pattern take the non-space run after the last "password is: ", even across
		// line breaks.
		String temporary = server.lastMailTo("sara@example.com").replaceAll("(?s).*password is: (\\S+).*", "$1");
		submitLogin(login, "sara", temporary);
		// Signing in with the temporary password first opens a prompt for a new one, and the main
		// screen starts only after it is answered.
		answer("newpass1");
		assertEquals(MainActivity.class.getName(), nextActivity(login));

		CommonUtilities.ResetAuthenticationToPreferences(login);
		// The new password then works on a fresh, signed-out login screen.
		MainLoginActivity again = submitLogin(loginScreen(), "sara", "newpass1");
		assertEquals(MainActivity.class.getName(), nextActivity(again));
	}
}
