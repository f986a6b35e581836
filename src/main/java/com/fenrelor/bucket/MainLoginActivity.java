/*
 * Runs the sign-in screen, which switches between a login layout and a register layout and sends
 * each form, dialog answer or Facebook result to AccountManager as an asynchronous request. Each
 * request carries a new LoginResponseHandler whose action code decides how the reply is parsed and
 * which activity method comes next. A password login takes two requests: getTokenByEmail goes
 * first, and its token feeds loginUserWithPassword. Login replies may store credentials and then
 * open MainActivity, ask for a display name, or ask for a new password. The registerMode,
 * stopRequests and validServerFields fields are shared between the focus listeners, the submit
 * button and the handler, and they decide which field checks run and whether late replies are
 * still applied.
 */
package com.fenrelor.bucket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.ImageRequest;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.fenrelor.bucket.base.BaseActivity;
import com.fenrelor.bucket.fragments.WebViewFragment;
import com.fenrelor.bucket.managers.AccountManager;
import com.fenrelor.bucket.requestmodel.FacebookLoginRequestObject;
import com.fenrelor.bucket.requestmodel.LoginRequestObject;
import com.fenrelor.bucket.requestmodel.RegisterUserRequestObject;
import com.fenrelor.bucket.requestmodel.StringTestRequestObject;
import com.fenrelor.bucket.requestmodel.UpdatePasswordRequestObject;
import com.fenrelor.bucket.responsemodel.BaseResponseObject;
import com.fenrelor.bucket.responsemodel.GetTokenResponseObject;
import com.fenrelor.bucket.responsemodel.LoginResponseObject;
import com.fenrelor.bucket.responsemodel.StringTestResponseObject;
import com.fenrelor.bucket.utilities.CommonUtilities;
import com.fenrelor.bucket.utilities.CustomTextView;
import com.fenrelor.bucket.utilities.ProgressDialogManager;
import com.fenrelor.bucket.utilities.ViewHelpers;
import com.fenrelor.bucket.utilities.dialogs.ChangePassDialog;
import com.fenrelor.bucket.utilities.dialogs.ConfirmationDialog;
import com.fenrelor.bucket.utilities.dialogs.ForgetPassSendDisplayNameDialog;
import com.fenrelor.bucket.utilities.dialogs.InfoDialog;
import com.fenrelor.bucket.utilities.dialogs.LoginDisplayNameDialog;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts in login mode (registerMode false); applyRegisterLayout and applyLoginLayout are the only
 * places that flip the mode, and both clear the form when they do.
 */
public class MainLoginActivity extends BaseActivity {

	/**
	 * Duration passed to ViewHelpers when the register section expands or collapses.
	 */
	private static final int animationDuration = 200;
	private LoginButton facebookLoginButton;
	private UiLifecycleHelper uiHelper;
	private LoginDisplayNameDialog insertDisplayNameDialog;
	private ChangePassDialog enterDispDialog;
	private ForgetPassSendDisplayNameDialog changepassDialog;
	private InfoDialog accountdeactivated;

	private CustomTextView forgotPasswordButton;
	private CustomTextView buttonRegister;
	private CustomTextView terms;
	/**
	 * Static so that the static LoginResponseHandler can change these views directly; it gets to
	 * other activity state through its weak reference.
	 */
	private static LinearLayout regiterLayout;
	/**
	 * Read by submitAction, onBackPressed, ForgetPass and the email and password focus listeners
	 * to choose between login and register behaviour.
	 */
	private boolean registerMode;
	private static EditText emailEditText;
	/**
	 * Cleared by the handler when the server rejects the email or display name. Each new
	 * availability check sets it back to true before it sends, so it reflects the most recent
	 * rejection after the last reset. Register submit needs it to be true.
	 */
	public boolean validServerFields = true;
	/**
	 * Set by stopRequests() when the layout changes or the form is submitted, so availability
	 * replies that arrive afterwards only hide their progress bar. Cleared again when a new check
	 * is sent.
	 */
	public boolean stopRequests = false;
	private EditText passwordEditText;
	private static EditText displayNameEditText;
	private static EditText confirmPasswordEditText;
	/**
	 * Login password kept by login() so that a later forced password change (status 110) can send
	 * it to UpdateUserPassword next to the new one.
	 */
	private String tempPass;
	private Button submitButton;
	private static ImageView imageView_email;
	private static ImageView imageView_password;
	private static ImageView imageView_displayName;
	private static ImageView ImageView_confirm_password;

	/** Builder for the terms text with underlined links */
	private SpannableStringBuilder spanableString;
	public static ProgressBar emailProgressBar;
	public static ProgressBar displaynameProgressBar;
	private static final String EMAIL_PERMISSION = "email";
	private static final String FRIENDS_PERMISSION = "user_friends";
	/**
	 * Set just before a new email permission is requested, so that onSessionStateChange only
	 * reacts to the session change caused by that request.
	 */
	private boolean isRequestingEmailPermission = false;

	/**
	 * Passed to UiLifecycleHelper, which calls it on Facebook session state changes; it forwards
	 * them to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * We now have the state of the session proceed with actions that need it.
	 * EG, ask for permission to access email
	 * 
	 * @param session
	 * @param state
	 * @param exception
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// Session changes that happen outside an email permission request fall through without any
		// action.
		if (isRequestingEmailPermission) {
			// Cleared first so that later state changes of the same session cannot start a second
			// profile request.
			isRequestingEmailPermission = false;

			// check if scope contains email
			if (session.getPermissions().contains(EMAIL_PERMISSION)) {
				Request meRequest = Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {

						if (response.getError() == null) {
							// Passes false so that a user without an email property ends in
							// facebookEmailError instead of another permission prompt, which keeps
							// the flow from looping.
							checkFacebookFlowAndProceed(false, user);
						} else {
							logoutFacebook();
						}
					}
				});

				// Runs off the UI thread; the callback runs after this method has already
				// returned.
				meRequest.executeAsync();
			} else {
				logoutFacebook();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** Facebook Methods */
		uiHelper = new UiLifecycleHelper(MainLoginActivity.this, callback);
		// UiLifecycleHelper needs each activity lifecycle call forwarded to it, which the
		// overrides further down do.
		uiHelper.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		Intent intent = getIntent();

		terms = (CustomTextView) findViewById(R.id.register_terms);
		// Puts the two clickable links into the terms text, which stays hidden until register mode
		// shows it.
		setstringSpannable(getResources().getString(R.string.blahblhablha));

		/*
		 * Dialogs
		 */

		changepassDialog = new ForgetPassSendDisplayNameDialog();
		// Runs after a login reply with status 110: the new password and the stored login password
		// go to UpdateUserPassword, and the UPDATE_PASSWORD case handles the reply.
		changepassDialog.onOkayClickListener = new ForgetPassSendDisplayNameDialog.OnOkayClickListener() {
			@Override
			public void onAddDisplayNameClicked(String newPass) {

				ProgressDialogManager.getInstance().show(MainLoginActivity.this);

				UpdatePasswordRequestObject sentObject = new UpdatePasswordRequestObject();
				sentObject.NewPass = newPass;
				LoginResponseHandler handler = new LoginResponseHandler(MainLoginActivity.this,
						LoginResponseHandler.UPDATE_PASSWORD);
				AccountManager.sharedInstance().UpdateUserPassword(sentObject, tempPass, handler);

			}
		};

		// The info dialog is shown before the stored-credentials check, so it appears even on the
		// path that goes straight on to MainActivity.
		String title = intent.getStringExtra("ideactivateAccountTitle");

		if (title != null) {
			accountdeactivated = new InfoDialog();
			accountdeactivated.setMessage(title);
			accountdeactivated.show(getSupportFragmentManager(), null);
		}

		// With a stored user ID, display name and token the screen is skipped. None of the views
		// or listeners below are set up on that path.
		if (checkPreferencesParameter()) {
			Intent i = new Intent(MainLoginActivity.this, MainActivity.class);
			startActivity(i);
			finish();
		} else {
			// LoginDisplayNameDialog asks for a display name after a login that returned none.
			// ChangePassDialog collects the display name for a forgotten-password request.
			insertDisplayNameDialog = new LoginDisplayNameDialog();
			enterDispDialog = new ChangePassDialog();
			enterDispDialog.onOkayCliked = new ChangePassDialog.OnOkayClikedListener() {

				@Override
				public void onOkayCliked(String displayNAme) {

					ProgressDialogManager.getInstance().show(MainLoginActivity.this);
					StringTestRequestObject text = new StringTestRequestObject();
					text.TestedText = displayNAme;
					LoginResponseHandler handler = new LoginResponseHandler(MainLoginActivity.this,
							LoginResponseHandler.FORGET_PASS);
					AccountManager.sharedInstance().ForgetPass(text, handler);

				}
			};
			insertDisplayNameDialog.onChangeDisplayNameClickListener = new LoginDisplayNameDialog.OnChangeDisplayNameClickListener() {

				@Override
				public void onOkClicked(String text) {

					LoginResponseHandler handler = new LoginResponseHandler(MainLoginActivity.this,
							LoginResponseHandler.UPDATE_DIPLAY_NAME);
					StringTestRequestObject dispayName = new StringTestRequestObject();
					dispayName.TestedText = text.trim();
					// The name is checked untrimmed but sent trimmed; an empty name or one with a
					// disallowed character turns the dialog red and sends nothing.
					if (checkBeforeSendingDisplayName(text)) {
						ProgressDialogManager.getInstance().show(MainLoginActivity.this);
						// The name is stored before the server confirms it, because
						// proceedToMainActivity needs a stored display name. The
						// UPDATE_DIPLAY_NAME failure branches clear it again.
						CommonUtilities.saveDisplayNametoPref(MainLoginActivity.this, text);
						AccountManager.sharedInstance().UpdateDispayName(dispayName, handler);
					}
				}

				@Override
				public void onCancelClicked() {
					// Resets the stored authentication that the login reply saved, so that
					// cancelling leaves no half-finished login for the next start.
					CommonUtilities.ResetAuthenticationToPreferences(MainLoginActivity.this);
					insertDisplayNameDialog.hideProgress();
					ProgressDialogManager.getInstance().hide();
				}
			};

			ImageView_confirm_password = (ImageView) findViewById(R.id.ImageView_confirm_password);
			imageView_email = (ImageView) findViewById(R.id.ImageView_email);
			imageView_password = (ImageView) findViewById(R.id.ImageView_password);
			emailProgressBar = (ProgressBar) findViewById(R.id.progressBar_email);
			displaynameProgressBar = (ProgressBar) findViewById(R.id.progressBar_displayname);
			regiterLayout = (LinearLayout) findViewById(R.id.regiter_layout);
			emailEditText = (EditText) findViewById(R.id.editText_email);
			passwordEditText = (EditText) findViewById(R.id.editText_password);
			displayNameEditText = (EditText) findViewById(R.id.editText_displayName);
			confirmPasswordEditText = (EditText) findViewById(R.id.editText_confirm_password);
			forgotPasswordButton = (CustomTextView) findViewById(R.id.forgotPass_editText);
			submitButton = (Button) findViewById(R.id.button_submit);
			buttonRegister = (CustomTextView) findViewById(R.id.register_text);
			imageView_displayName = (ImageView) findViewById(R.id.ImageView_displayName);
			// CHECK DISPLAYNAME AVAILABILITY

			/* Display Name */
			displayNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {

					String text = displayNameEditText.getText().toString();
					StringTestRequestObject object = new StringTestRequestObject();
					object.TestedText = text;

					// Runs whenever focus leaves the field, in either mode, and only once the
					// client-side format check passes.
					if (hasFocus == false && checkBeforeSending(text)) {

						displaynameProgressBar.setVisibility(View.VISIBLE);

						LoginResponseHandler handler = new LoginResponseHandler(MainLoginActivity.this,
								LoginResponseHandler.ACTION_DISPLAY_NAME_TEST);
						// Re-arms reply handling and resets the server validity flag; the handler
						// may set the flag back to false.
						stopRequests = false;
						validServerFields = true;
						AccountManager.sharedInstance().DisplayNameAvailability(object, handler);

					}

				}
			});

			/* Email */
			emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {

					// The email availability check only runs in register mode, because in login
					// mode the same field also accepts a display name.
					if (hasFocus == false && registerMode) {

						if (emailEditText.getText().length() > 0) {

							emailProgressBar.setVisibility(View.VISIBLE);

							String text = emailEditText.getText().toString();
							StringTestRequestObject object = new StringTestRequestObject();
							object.TestedText = text;

							LoginResponseHandler handler = new LoginResponseHandler(MainLoginActivity.this,
									LoginResponseHandler.ACTION_EMAIL_TEST);
							stopRequests = false;
							validServerFields = true;
							AccountManager.sharedInstance().EmailExistance(object, handler);
						} else {
							imageView_email.setImageResource(R.drawable.email_field_right_icon_red);
						}

					}

				}
			});

			/* Confirm Password */
			confirmPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {

					if (hasFocus == false) {

						// validatePassword checks the length of the confirm field, so the toast
						// with 6 as the minimum appears when that field holds fewer than 6
						// characters. The match check only runs once the minimum is met and the
						// password field is not empty.
						if (!validatePassword()) {
							Toast toast = Toast.makeText(
									MainLoginActivity.this,
									String.format(getString(R.string.minimum_length_fields),
											Integer.valueOf(6)), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 30);
							toast.show();
						} else if (passwordEditText.getText().length() > 0)

						{
							if (!validateConfirmPassword()) {
								Toast toast = Toast.makeText(MainLoginActivity.this,
										getString(R.string.passwords_do_not_match), Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 30);
								toast.show();
							}
						}
					}

				}
			});

			/* Password */
			passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// In register mode, leaving the password field shows a toast when the two
					// password fields differ.
					if (hasFocus == false && registerMode) {
						if (!validateConfirmPassword()) {
							Toast toast = Toast.makeText(MainLoginActivity.this,
									getString(R.string.passwords_do_not_match), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 30);
							toast.show();
						}
					}

				}
			});

			passwordEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Only turns the confirm icon back to normal when the two texts match; a
					// mismatch while typing leaves the icon as it was.
					if (s.length() > 0) {
						if (s.toString().equals(confirmPasswordEditText.getText().toString())) {
							ImageView_confirm_password.setImageResource(R.drawable.password_field_right_icon);
						}
					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			facebookLoginButton = (LoginButton) findViewById(R.id.button_facebookLogin);
			// Requests email and friends access at login. A user who refuses email gets a second
			// chance through askToRequestEmailPermission.
			facebookLoginButton.setReadPermissions(Arrays.asList(EMAIL_PERMISSION, FRIENDS_PERMISSION));

			// Fires when the button has fetched the profile. Passing true allows one email
			// permission prompt if the profile has no email.
			facebookLoginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
				@Override
				public void onUserInfoFetched(GraphUser user) {
					checkFacebookFlowAndProceed(true, user);
				}
			});

			// set callback handler to manage faebook errors
			facebookLoginButton.setOnErrorListener(new LoginButton.OnErrorListener() {
				@Override
				public void onError(FacebookException error) {
					ProgressDialogManager.getInstance().hide();
					String errorMessage = getString(R.string.facebook_error);

					// An error whose message contains the aborted-login text shows no dialog and
					// keeps the session. A null error or null message gets the general Facebook
					// error.
					if (error == null || error.getMessage() == null
							|| !error.getMessage().contains("Log in attempt aborted")) {
						// A message containing the name-resolution error gets the connection error
						// text instead.
						if (error != null && error.getMessage() != null
								&& error.getMessage().contains("ERR_NAME_NOT_RESOLVED")) {
							errorMessage = getString(R.string.facebook_connection_error);
						}

						CommonUtilities.showDialog(errorMessage, getSupportFragmentManager());
						logoutFacebook();
					}
				}
			});
		}
	}

	/**
	 * Check that the fetch user is not null, and all needed attributes are not null (used in facebook flow)
	 * 
	 * @param askForPermission
	 *            to ask facebook permission to access email if user doesn't authorize email
	 * @param user
	 */
	private void checkFacebookFlowAndProceed(boolean askForPermission, GraphUser user) {

		// Returns without hiding the progress dialog when there is no open session, no user or no
		// name, so it stays shown until another path hides it.
		Session session = Session.getActiveSession();
		if (session == null || !session.getState().isOpened() || user == null || user.getName() == null)
			return;

		// Profile properties arrive as plain objects; email decides the route, and a missing
		// gender becomes an empty string.
		Object emailObject = user.getProperty("email");
		Object genderObject = user.getProperty("gender");
		if (emailObject == null) {
			if (askForPermission) {
				askToRequestEmailPermission();
			} else {
				facebookEmailError();
			}
		} else {

			String Gender = "";
			if (genderObject != null) {
				Gender = genderObject.toString();
			}

			String email = emailObject.toString();
			String facebookId = user.getId();
			String profilePictureURL = "";

			try {
				// Builds a 640 by 640 profile picture address from the Facebook id. If this
				// throws, the address stays empty and login still goes on.
				URI uri = ImageRequest.getProfilePictureUrl(facebookId, 640, 640);
				profilePictureURL = uri.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The session access token is sent as well so that the server can check the Facebook
			// login.
			proceedWithFacebookLogin(email, session.getAccessToken(), user.getName(), profilePictureURL, Gender);
		}
	}

	/**
	 * Set spanable string
	 */
	private void setstringSpannable(String text) {

		// The span offsets are character positions in the terms string resource, so its text must
		// put the two link phrases at those positions.
		spanableString = new SpannableStringBuilder(text);
		// First link: characters 63 to 78 open the terms page in a WebViewFragment. setSpan throws
		// IndexOutOfBoundsException if the string is shorter than the end offset.
		spanableString.setSpan(new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {

				ds.setUnderlineText(true);
				ds.setColor(getResources().getColor(R.color.theblue));
			}

			@Override
			public void onClick(View widget) {

				MainLoginActivity.this.replaceLayout(WebViewFragment.newInstanceWebFragment(getResources().getString(
						R.string.terms_service), "http://www.terms-host.example/tos.html"));

			}
		}, 63, 78, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// Second link: characters 96 to 110 open the privacy page.
		spanableString.setSpan(new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {

				ds.setUnderlineText(true);
				ds.setColor(getResources().getColor(R.color.theblue));
			}

			@Override
			public void onClick(View widget) {

				MainLoginActivity.this.replaceLayout(WebViewFragment.newInstanceWebFragment(getResources().getString(
						R.string.privacy_policy), "http://www.terms-host.example/pp/privacy.html"));

			}
		}, 96, 110, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		terms.setText(spanableString);
		// Without LinkMovementMethod the ClickableSpans would draw underlined but not react to
		// taps.
		terms.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * On results obtained from other activities.
	 */
	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
		// Both callbacks are empty; the object is only passed to uiHelper.onActivityResult.
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Forwards to UiLifecycleHelper, as onPause, onDestroy and onSaveInstanceState below also
		// do, so that the Facebook session follows the activity lifecycle.
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Facebook login and permission screens return here; uiHelper has to see the result
		// for the session to open or update.
		uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);

		super.onActivityResult(requestCode, resultCode, data);
	}

	/* Stop any request Action */
	private void stopRequests() {

		// The in-flight requests are not cancelled. The flag makes the handler ignore their
		// replies, and both progress bars are hidden at once.
		stopRequests = true;
		emailProgressBar.setVisibility(ProgressBar.INVISIBLE);
		displaynameProgressBar.setVisibility(ProgressBar.INVISIBLE);

	}

	/* Forget Password Button Pressed */
	public void ForgetPass(View v) {

		// Only opens the forgotten-password dialog in login mode; the link is hidden in register
		// mode.
		if (!registerMode) {
			enterDispDialog.show(getSupportFragmentManager(), "");
		}
	}

	/* Apply The Login Layout */
	private void applyLoginLayout() {

		// Leaves register mode: pending availability replies are ignored, every field is cleared
		// and the icons are reset.
		stopRequests();
		terms.setVisibility(View.GONE);
		passwordEditText.setText("");
		passwordEditText.setHint(getResources().getString(R.string.password));
		displayNameEditText.setText("");
		emailEditText.setText("");
		confirmPasswordEditText.setText("");
		displaynameProgressBar.setVisibility(ProgressBar.INVISIBLE);
		emailEditText.setHint(R.string.hint_email_or_display_name);
		// Collapses the register-only fields, such as display name and confirm password, over
		// animationDuration.
		ViewHelpers.collapseVertically(regiterLayout, animationDuration);
		forgotPasswordButton.setVisibility(View.VISIBLE);
		submitButton.setText(R.string.button_Login);
		buttonRegister.setText(R.string.button_Register);
		imageView_password.setImageResource(R.drawable.password_field_right_icon);
		imageView_email.setImageResource(R.drawable.email_field_right_icon);
		imageView_displayName.setImageResource(R.drawable.email_field_right_icon);
		imageView_password.setImageResource(R.drawable.password_field_right_icon);

		// The mode is flipped last, after the views have changed.
		registerMode = false;

	}

	/* Facebook Login Button Pressed */
	public void facebookLoginTapped(View v) {
		// The Facebook login button is only found in onCreate when no stored credentials exist.
		// Clicking it runs the SDK login, and the progress shown here is hidden by the login
		// reply, an error or logoutFacebook.
		if (facebookLoginButton != null) {
			ProgressDialogManager.getInstance().show(this);
			facebookLoginButton.performClick();
		}
	}

	/* Apply Register Layout */
	private void applyRegisterLayout() {

		// Enters register mode the same way, with the register section expanded and the terms
		// shown.
		stopRequests();
		terms.setVisibility(View.VISIBLE);
		passwordEditText.setText("");
		passwordEditText.setHint(getResources().getString(R.string.confirm_password));
		emailEditText.setText("");
		confirmPasswordEditText.setText("");
		displayNameEditText.setText("");
		emailEditText.setHint(R.string.hint_email);
		ViewHelpers.expandVertically(regiterLayout, animationDuration);
		forgotPasswordButton.setVisibility(View.INVISIBLE);
		buttonRegister.setText(R.string.button_back_to_login);
		submitButton.setText(R.string.button_Register);
		imageView_password.setImageResource(R.drawable.password_field_right_icon);
		imageView_email.setImageResource(R.drawable.email_field_right_icon);
		imageView_displayName.setImageResource(R.drawable.email_field_right_icon);
		ImageView_confirm_password.setImageResource(R.drawable.password_field_right_icon);
		registerMode = true;

	}

	@Override
	public void onBackPressed() {

		// Back in register mode returns to the login layout instead of leaving the activity.
		if (registerMode) {
			applyLoginLayout();
		} else {
			super.onBackPressed();
		}

	}

	/* Register Button Pressed */
	public void openRegiter(View v) {

		// The same link toggles between the modes; its text is switched by the two layout methods.
		if (registerMode) {
			applyLoginLayout();
		} else
			applyRegisterLayout();

	}

	/**
	 * Request Auth Token GetAuthToken Request
	 */
	public void login() {
		// First of the two password login steps; the handler keeps the password so that the
		// ACTION_GETTOKEN case can send it with the token.
		ProgressDialogManager.getInstance().show(this);
		LoginResponseHandler handler = new LoginResponseHandler(this, LoginResponseHandler.ACTION_GETTOKEN,
				passwordEditText.getText().toString());
		tempPass = passwordEditText.getText().toString();
		// The email field also accepts a display name in login mode, as its hint says; its text is
		// sent unchanged.
		AccountManager.sharedInstance().getTokenByEmail(emailEditText.getText().toString(), handler);
	}

	/**
	 * Request to Login user with facebook credentials
	 * 
	 * @param email
	 * @param accessToken
	 * @param displayName
	 * @param ProfilePic
	 * @param Gender
	 */
	public void proceedWithFacebookLogin(String email, String accessToken, String displayName, String ProfilePic,
			String Gender) {
		// The reply goes through the same ACTION_LOGIN case as a password login, so statuses 109
		// and 110 apply here too.
		ProgressDialogManager.getInstance().show(this);
		LoginResponseHandler handler = new LoginResponseHandler(this, LoginResponseHandler.ACTION_LOGIN);
		FacebookLoginRequestObject user = new FacebookLoginRequestObject();
		user.FacebookEmail = email;
		user.FacebookToken = accessToken;
		user.FacebookName = displayName;
		user.FacebookProfilePicture = ProfilePic;
		user.FacebookGender = Gender;
		AccountManager.sharedInstance().LoginUserWithFacebook(user, handler);
	}

	/*
	 * Register Method
	 */
	public void regiter() {
		// Reads the three register fields straight from the views; submitAction has already
		// checked them.
		ProgressDialogManager.getInstance().show(this, getString(R.string.registering_message));
		RegisterUserRequestObject registerUserRequestObject = new RegisterUserRequestObject();
		registerUserRequestObject.DisplayName = displayNameEditText.getText().toString();
		registerUserRequestObject.Email = emailEditText.getText().toString();
		registerUserRequestObject.Password = passwordEditText.getText().toString();
		// The password is passed to the handler as well, although the ACTION_REGISTER case does
		// not read it.
		LoginResponseHandler handler = new LoginResponseHandler(this, LoginResponseHandler.ACTION_REGISTER,
				registerUserRequestObject.Password);
		AccountManager.sharedInstance().RegiterUser(registerUserRequestObject, handler);

	}

	/* Sumbit Button Pressed */
	public void submitAction(View v) {

		/*
		 * REGISTER MODE HERE
		 */

		if (registerMode) {

			// Submitting stops reply handling first, so an availability check still in flight
			// cannot change validServerFields after this point.
			stopRequests();
			// Registration needs every client-side check to pass and no server rejection of the
			// email or display name since the last reset.
			if (clientValidation() && validServerFields) {
				regiter();
			} else {
				Toast toast = Toast.makeText(MainLoginActivity.this, getString(R.string.correct_fields),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 30);
				toast.show();
			}
			/*
			 * LOGIN MODE HERE
			 */
		} else {

			// Login mode only needs a non-empty email or name and a non-empty password.
			if (clientValidation()) {
				login();
			} else {
				Toast toast = Toast.makeText(MainLoginActivity.this, getString(R.string.empty_fields),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 30);
				toast.show();
			}
		}

	}

	/**
	 * Login User asynchronously
	 * 
	 * @param password
	 * @param loginToken
	 */
	private void loginUserWithPassword(String password, String loginToken) {

		// Second login step, sent with the token from ACTION_GETTOKEN; the reply is handled in the
		// ACTION_LOGIN case.
		LoginResponseHandler handler = new LoginResponseHandler(this, LoginResponseHandler.ACTION_LOGIN);
		LoginRequestObject user = new LoginRequestObject();
		AccountManager.sharedInstance().LoginUser(user, password, loginToken, handler);
	}

	/**
	 * Proceed to MainActivity If paramaters succeed without failure
	 * 
	 * @param isRegister
	 */
	private void proceedToMainActivity(boolean isRegister) {
		// Shared end of register, login, display name and password update flows; isRegister is
		// passed on to MainActivity as an extra.
		ProgressDialogManager.getInstance().hide();

		// Continues only when the reply has stored a user ID other than -1 and a non-empty display
		// name and token. Otherwise a login failed toast appears and the screen stays.
		if (checkPreferencesParameter()) {
			Intent i = new Intent(MainLoginActivity.this, MainActivity.class).putExtra(
					"EXTRA_IS_REGISTER", isRegister);
			startActivity(i);
			ProgressDialogManager.getInstance().hide();
			finish();
		} else {
			CommonUtilities.Toast(MainLoginActivity.this, getResources().getString(R.string.login_failed));
		}

	}

	/** Validation Methods */
	private boolean validateEmail() {

		// The validators return false and paint their field's icon red on failure. Some also set
		// the icon back to normal on success.
		boolean valid = true;
		if (emailEditText.getText().length() == 0) {
			imageView_email.setImageResource(R.drawable.email_field_right_icon_red);
			valid = false;
		}
		return valid;
	}

	private boolean validateDisplayName() {

		boolean valid = true;
		if (displayNameEditText.getText().length() == 0) {
			imageView_displayName.setImageResource(R.drawable.email_field_right_icon_red);
			valid = false;
		}

		return valid;
	}

	private boolean validatePassword() {

		boolean valid = true;
		// Checks the confirm field, not the password field, against the 6-character minimum. For
		// example, 5 characters gives red and false, and 6 gives the normal icon and true.
		if (confirmPasswordEditText.getText().length() < 6) {
			ImageView_confirm_password.setImageResource(R.drawable.password_field_right_icon_red);
			valid = false;
		} else {
			ImageView_confirm_password.setImageResource(R.drawable.password_field_right_icon);

		}
		return valid;

	}

	private boolean validateLoginPassword() {

		boolean valid = true;
		if (passwordEditText.getText().length() == 0) {
			imageView_password.setImageResource(R.drawable.password_field_right_icon_red);
			valid = false;
		} else {
			imageView_password.setImageResource(R.drawable.password_field_right_icon);

		}
		return valid;

	}

	private boolean validateConfirmPassword() {

		boolean valid = true;
		// A mismatch marks the password icon red, not the confirm icon. Two empty fields count as
		// a match.
		if (!passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
			imageView_password.setImageResource(R.drawable.password_field_right_icon_red);
			valid = false;
		} else {
			imageView_password.setImageResource(R.drawable.password_field_right_icon);

		}
		return valid;

	}

	public boolean clientValidation() {

		boolean valid = true;
		if (registerMode) {
			// Uses non-short-circuit & so that every validator runs and every empty or invalid
			// field is marked at once, instead of stopping at the first failure.
			valid = (validateEmail() & validateDisplayName() & validateConfirmPassword() & validatePassword());
		} else {
			valid = (validateEmail() & validateLoginPassword());

		}

		return valid;
	}

	/**
	 * Call when the user has succeeded with major credentials and needs to insert display name
	 */
	public void insertDisplayName() {
		// Closes the Facebook session and hides progress before the display-name dialog opens. The
		// credentials saved by the login reply stay in place for the UPDATE_DIPLAY_NAME step.
		logoutFacebook();
		ProgressDialogManager.getInstance().hide();
		insertDisplayNameDialog.show(getSupportFragmentManager(), "");
	}

	/**
	 * Handle account login server problems
	 * 
	 * @param message
	 *            to show If needed
	 * @param noInternetConnection
	 *            boolean to show text displaying no internet connection
	 */
	private void handleLoginServerError(String message, boolean noInternetConnection) {
		// Any login failure closes the Facebook session and resets stored authentication, so a
		// failed attempt leaves no partial credentials.
		logoutFacebook();
		ProgressDialogManager.getInstance().hide();
		CommonUtilities.ResetAuthenticationToPreferences(MainLoginActivity.this);
		// A server message is shown as it is. Without one, the text depends on whether the request
		// failed to reach the server.
		if (message == null) {
			if (noInternetConnection)
				CommonUtilities.showDialog(
						"Error connecting to the server, please check yout internet connection and try again.",
						getSupportFragmentManager());
			else
				CommonUtilities.showDialog("Oops, something went wrong. Please try again.", getSupportFragmentManager());
		} else {
			CommonUtilities.showDialog(message, getSupportFragmentManager());
		}
	}

	/** Facebook Methods */

	private void facebookEmailError() {
		ProgressDialogManager.getInstance().hide();
		CommonUtilities.Toast(MainLoginActivity.this, getString(R.string.facebook_email_error));
		logoutFacebook();
	}

	public void askToRequestEmailPermission() {
		ConfirmationDialog dialog = new ConfirmationDialog(getResources().getString(
				R.string.dialog_request_email_title), getResources().getString(R.string.dialog_NO), getResources()
				.getString(R.string.dialog_YES));

		dialog.setOnActionClickListener(new ConfirmationDialog.OnActionClickListener() {
			@Override
			public void onActionClicked() {

				// The flag is set before the request so that onSessionStateChange recognises the
				// state change it causes.
				isRequestingEmailPermission = true;
				requestEmailPermission();
			}

			@Override
			public void onDismiss() {
				// Dismissing the prompt without accepting ends the Facebook login.
				logoutFacebook();
			}
		});

		dialog.show(getSupportFragmentManager(), "");
	}

	public void requestEmailPermission() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.requestNewReadPermissions(new Session.NewPermissionsRequest(MainLoginActivity.this,
					EMAIL_PERMISSION));
		}
	}

	public void logoutFacebook() {

		// Also hides progress, so every path that calls this clears the progress dialog too.
		ProgressDialogManager.getInstance().hide();
		Session session = Session.getActiveSession();
		if (session != null) {
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
		} else {
			// When no session is active, a new one is made active and then closed and cleared, so
			// the clearing call still runs.
			session = new Session(this);
			Session.setActiveSession(session);
			session.closeAndClearTokenInformation();
		}
	}

	/** This Method Check For The Client Validation For Register Mode */
	private boolean checkBeforeSending(String newDisplayNAme) {
		boolean send = false;
		// The pattern matches any single character that is not a letter, digit, underscore or
		// period, so find() succeeding means the name is rejected. For example, "a.b_1" passes and
		// "a b" fails at the space.
		String regex = "[^a-zA-Z0-9_.]";

		Pattern pattern = Pattern.compile(regex);

		Matcher matcher = pattern.matcher(newDisplayNAme);

		// Empty input is caught before the pattern test, since find() on an empty string matches
		// nothing and would let it through.
		if (newDisplayNAme.length() == 0) {
			CommonUtilities.Toast(MainLoginActivity.this, "Field shoult not be empty.");
			send = false;
			imageView_displayName.setImageResource(R.drawable.email_field_right_icon_red);
		} else if (matcher.find()) {
			send = false;
			CommonUtilities.Toast(MainLoginActivity.this,
					"Display name can only use letters, numbers, underscores and periods.");
			imageView_displayName.setImageResource(R.drawable.email_field_right_icon_red);
		} else {
			send = true;
		}

		return send;
	}

	/** This Method Check For The Client Validation For Display Name Only */
	private boolean checkBeforeSendingDisplayName(String newDisplayNAme) {
		boolean send = false;
		String regex = "[^a-zA-Z0-9_.]";

		Pattern pattern = Pattern.compile(regex);

		Matcher matcher = pattern.matcher(newDisplayNAme);

		// Same rule as checkBeforeSending, but the failure is shown in the display-name dialog
		// instead of the form icon.
		if (newDisplayNAme.length() == 0) {
			CommonUtilities.Toast(MainLoginActivity.this, "Field shoult not be empty.");
			send = false;
			insertDisplayNameDialog.changeNameToRed();
		} else if (matcher.find()) {
			send = false;
			CommonUtilities.Toast(MainLoginActivity.this,
					"Display name can only use letters, numbers, underscores and periods.");
			insertDisplayNameDialog.changeNameToRed();
		} else {
			send = true;
		}

		return send;
	}

	/** Basically Here Replace Current Layout View into new Layout View */
	public void replaceLayout(Fragment newContent) {
		FragmentTransaction FT = getSupportFragmentManager().beginTransaction();
		// Added to the back stack so that a back press can remove the web page fragment.
		FT.replace(R.id.layout, newContent).addToBackStack(null);
		FT.commit();
	}

	/** This Method Check For The Main Preferences Parameters */
	private boolean checkPreferencesParameter() {
		boolean hasCredentials = false;
		// Stored credentials count as present when the user ID is not -1 and both the display name
		// and token are non-empty. onCreate and proceedToMainActivity both depend on this test.
		if (CommonUtilities.GetCurrentUserID() != -1 && CommonUtilities.GetUserDispayName().length() > 0
				&& CommonUtilities.GetUserToken().length() > 0) {
			hasCredentials = true;

		} else {
			hasCredentials = false;
		}
		return hasCredentials;
	}

	/**
	 * Class without generate weak refrences and leacks in the UI handling
	 * 
	 */
	public static class LoginResponseHandler extends Handler {

		/**
		 * Action codes chosen when the handler is built; handleMessage switches on them and casts
		 * msg.obj to the matching response type.
		 */
		public static final int ACTION_REGISTER = 1;
		public static final int ACTION_GETTOKEN = 2;
		public static final int ACTION_LOGIN = 3;
		public static final int ACTION_DISPLAY_NAME_TEST = 4;
		public static final int ACTION_EMAIL_TEST = 5;
		public static final int UPDATE_DIPLAY_NAME = 6;
		public static final int FORGET_PASS = 7;
		public static final int UPDATE_PASSWORD = 8;

		/**
		 * A weak reference lets a finished activity be collected while a request is still pending;
		 * replies that arrive after that are dropped.
		 */
		private final WeakReference<MainLoginActivity> activityRef;
		private int action;
		/**
		 * Only the three-argument constructor stores a real password; ACTION_GETTOKEN reads it to
		 * send the second login step.
		 */
		private final String password;

		public LoginResponseHandler(MainLoginActivity _activity, int _action, String _password) {
			activityRef = new WeakReference<MainLoginActivity>(_activity);
			action = _action;
			this.password = _password;
		}

		/**
		 * Used by every action that does not need the password; the password becomes an empty
		 * string.
		 */
		public LoginResponseHandler(MainLoginActivity _activity, int _action) {
			activityRef = new WeakReference<MainLoginActivity>(_activity);
			action = _action;
			this.password = "";
		}

		/*
		 * Manage The Response According To The Action.
		 */
		@Override
		public void handleMessage(Message msg) {
			// Replies arrive on the thread that created the handler, which here is the UI thread,
			// so views can be changed directly.
			MainLoginActivity activity = activityRef.get();

			// Does nothing if the activity has been collected or has no root view.
			if (activity == null
					|| activity.findViewById(android.R.id.content).getRootView() == null) {
				return;
			}

			// msg.what 0 means a parsed response is in msg.obj; any other value is treated as a
			// failed request.
			switch (action) {
			/*
			 * REGISTER ACTION
			 */
			case ACTION_REGISTER:

				if (msg.what == 0) {
					LoginResponseObject response = (LoginResponseObject) msg.obj;

					// Status 200 stores the new credentials, with an empty Facebook token, and
					// opens MainActivity as a new registration.
					if (response.RequestStatus == 200) {
						CommonUtilities.SaveAuthenticationToPreferences(activity, response.NewToken,
								response.ProfilePicture, response.DisplayName, response.UserID, "");
						activity.proceedToMainActivity(true);

					} else if (response.RequestStatus == 500) {
						ProgressDialogManager.getInstance().hide();
						CommonUtilities.showDialog("Oops, something went wrong. Please try again.",
								activity.getSupportFragmentManager());

					} else {

						// Marks the rejected field: 102 is the email field, 101 the display name
						// field and 108 both. The server's error text is shown after that.
						if (response.RequestStatus == 102) {
							imageView_email.setImageResource(R.drawable.email_field_right_icon_red);
						} else if (response.RequestStatus == 101) {
							imageView_displayName.setImageResource(R.drawable.email_field_right_icon_red);
						} else if (response.RequestStatus == 108) {
							imageView_email.setImageResource(R.drawable.email_field_right_icon_red);
							imageView_displayName.setImageResource(R.drawable.email_field_right_icon_red);
						}
						ProgressDialogManager.getInstance().hide();
						CommonUtilities.showDialog(response.ErrorDescription, activity.getSupportFragmentManager());
					}
				} else {
					// A failed request gets the general error dialog here, not the connection
					// message that the other actions use.
					ProgressDialogManager.getInstance().hide();
					CommonUtilities.showDialog("Oops, something went wrong. Please try again.",
							activity.getSupportFragmentManager());
				}
				break;

			/*
			 * GET TOKEN ACTION
			 */
			case ACTION_GETTOKEN:
				if (msg.what == 0) {
					GetTokenResponseObject response = (GetTokenResponseObject) msg.obj;
					if (response.RequestStatus == 200) {
						// Only the user ID is stored at this step. The token from this reply is
						// not saved but passed to loginUserWithPassword.
						CommonUtilities.SaveAuthenticationToPreferences(activity, "", "", "", response.UserID, "");
						activity.loginUserWithPassword(password, response.NewToken);
					} else if (response.RequestStatus == 500) {
						ProgressDialogManager.getInstance().hide();
						CommonUtilities.showDialog("Oops, something went wrong. Please try again.",
								activity.getSupportFragmentManager());
					} else {
						ProgressDialogManager.getInstance().hide();
						CommonUtilities.showDialog(response.ErrorDescription, activity.getSupportFragmentManager());
					}
				} else {
					ProgressDialogManager.getInstance().hide();
					CommonUtilities.showDialog(
							"Error connecting to the server, please check yout internet connection and try again.",
							activity.getSupportFragmentManager());
				}
				break;

			/*
			 * LOGIN ACTION
			 */
			case ACTION_LOGIN:

				if (msg.what == 0) {
					LoginResponseObject response = (LoginResponseObject) msg.obj;
					// Status 200 stores the notification setting as 1 or 0, the notification count
					// and the full credentials.
					if (response.RequestStatus == 200) {
						if (response.Settings.NotificationValue == true) {
							CommonUtilities.saveNotificationToPref(1, activity);
						} else {
							CommonUtilities.saveNotificationToPref(0, activity);

						}
						BucketApplicationContext.getBucketApplicationContext().notificationNumber = response.NotificationCount;
						CommonUtilities.SaveAuthenticationToPreferences(activity, response.NewToken,
								response.ProfilePicture, response.DisplayName, response.UserID, response.FacebookToken);

						// A login without a display name goes to the display-name dialog;
						// otherwise MainActivity opens as an existing user.
						if (response.DisplayName == null || response.DisplayName.length() == 0) {
							activity.insertDisplayName();
						} else {
							activity.proceedToMainActivity(false);

						}

					} else {

						// Status 109 saves the same data as 200 but always goes to the
						// display-name dialog.
						if (response.RequestStatus == 109) {
							if (response.Settings.NotificationValue == true) {
								CommonUtilities.saveNotificationToPref(1, activity);
							} else {
								CommonUtilities.saveNotificationToPref(0, activity);

							}
							BucketApplicationContext.getBucketApplicationContext().notificationNumber = response.NotificationCount;
							CommonUtilities.SaveAuthenticationToPreferences(activity, response.NewToken,
									response.ProfilePicture, response.DisplayName, response.UserID,
									response.FacebookToken);
							activity.insertDisplayName();

						} else if (response.RequestStatus == 110) {
							// Status 110 saves the credentials and opens the new password dialog;
							// that dialog's handler continues the login.
							ProgressDialogManager.getInstance().hide();

							BucketApplicationContext.getBucketApplicationContext().notificationNumber = response.NotificationCount;
							CommonUtilities.SaveAuthenticationToPreferences(activity, response.NewToken,
									response.ProfilePicture, response.DisplayName, response.UserID,
									response.FacebookToken);
							// The reply to the new password goes to the UPDATE_PASSWORD case.
							activity.changepassDialog.show(activity.getSupportFragmentManager(), "");
							if (response.Settings.NotificationValue == true) {
								CommonUtilities.saveNotificationToPref(1, activity);
							} else {
								CommonUtilities.saveNotificationToPref(0, activity);

							}
						} else if (response.RequestStatus == 500) {
							// Status 500 and other statuses go through handleLoginServerError,
							// which also closes the Facebook session and resets stored
							// authentication.
							ProgressDialogManager.getInstance().hide();

							activity.handleLoginServerError(null, false);
						} else {
							ProgressDialogManager.getInstance().hide();
							activity.handleLoginServerError(response.ErrorDescription, false);

						}

					}
				} else {
					ProgressDialogManager.getInstance().hide();
					// A failed request shows the connection message.
					activity.handleLoginServerError(null, true);
				}
				break;

			/*
			 * DISPLAY NAME AVAILABILITY CHECK
			 */
			case ACTION_DISPLAY_NAME_TEST:
				// The progress bar is hidden before the stopRequests check, so it also clears for
				// replies that are then ignored.
				displaynameProgressBar.setVisibility(ProgressBar.INVISIBLE);
				// Replies that arrive after stopRequests() change nothing else.
				if (activity.stopRequests == false) {
					if (msg.what == 0) {
						StringTestResponseObject response = (StringTestResponseObject) msg.obj;
						if (response.RequestStatus == 200) {
							imageView_displayName.setImageResource(R.drawable.email_field_right_icon_green);

						} else {
							// Status 500 changes nothing, so a server error leaves the icon and
							// validServerFields as they were.
							if (response.RequestStatus != 500) {
								imageView_displayName.setImageResource(R.drawable.email_field_right_icon_red);
								CommonUtilities.Toast(activity, response.ErrorDescription);
								// The rejection blocks registration until a new availability check
								// resets the flag.
								activity.validServerFields = false;
							}

						}
					}
				}
				break;

			/*
			 * EMAIL AVAILABILITY CHECK
			 */
			case ACTION_EMAIL_TEST:
				// Same handling as the display name check, for the email icon.
				emailProgressBar.setVisibility(ProgressBar.INVISIBLE);
				if (activity.stopRequests == false) {
					if (msg.what == 0) {
						StringTestResponseObject response = (StringTestResponseObject) msg.obj;

						if (response.RequestStatus == 200) {
							imageView_email.setImageResource(R.drawable.email_field_right_icon_green);

						} else {
							if (response.RequestStatus != 500) {
								imageView_email.setImageResource(R.drawable.email_field_right_icon_red);
								CommonUtilities.Toast(activity, response.ErrorDescription);
								activity.validServerFields = false;
							}

						}
					}

				}
				break;

			/*
			 * UPDATE DISPLAY NAME
			 */
			case UPDATE_DIPLAY_NAME:
				// The dialog's progress and the progress dialog are hidden first, so every outcome
				// below starts with them hidden.
				activity.insertDisplayNameDialog.hideProgress();
				ProgressDialogManager.getInstance().hide();
				if (msg.what == 0) {
					BaseResponseObject response = (BaseResponseObject) msg.obj;
					// On 200 the display name stored before sending is kept, so
					// proceedToMainActivity sees full credentials.
					if (response.RequestStatus == 200) {
						activity.insertDisplayNameDialog.dismiss();
						activity.proceedToMainActivity(true);
					} else {
						if (response.RequestStatus == 500) {
							// Each failure clears the display name stored before sending, so the
							// stored credentials no longer look complete.
							CommonUtilities.saveDisplayNametoPref(activity, "");
							CommonUtilities.Toast(activity, "Oops, something went wrong. Please try again.");
						} else {
							CommonUtilities.saveDisplayNametoPref(activity, "");

							activity.insertDisplayNameDialog.changeNameToRed();
							CommonUtilities.Toast(activity, response.ErrorDescription);
						}

					}
				} else {
					CommonUtilities.saveDisplayNametoPref(activity, "");

					CommonUtilities.Toast(activity,
							"Error connecting to the server, please check yout internet connection and try again.");

				}
				break;

			/*
			 * FORGET PASSWORD INTITATION
			 */
			case FORGET_PASS:

				if (msg.what == 0) {
					ProgressDialogManager.getInstance().hide();
					BaseResponseObject response = (BaseResponseObject) msg.obj;
					if (response.RequestStatus == 200) {
						// Status 200 shows the server's ExtraString text; the user stays on the
						// login screen.
						CommonUtilities.showDialog(response.ExtraString, activity.getSupportFragmentManager());
					} else if (response.RequestStatus == 500) {
						CommonUtilities.showDialog("Oops, something went wrong. Please try again.",
								activity.getSupportFragmentManager());
					} else {
						CommonUtilities.showDialog(response.ErrorDescription, activity.getSupportFragmentManager());
					}
				} else {
					ProgressDialogManager.getInstance().hide();
					CommonUtilities.showDialog(
							"Error connecting to the server, please check yout internet connection and try again.",
							activity.getSupportFragmentManager());
				}

				break;

			/*
			 * UPDATE PASSWORD
			 */
			case UPDATE_PASSWORD:

				if (msg.what == 0) {
					ProgressDialogManager.getInstance().hide();
					BaseResponseObject response = (BaseResponseObject) msg.obj;
					if (response.RequestStatus == 200) {

						// A changed password ends the 110 path by opening MainActivity with the
						// credentials that the login reply saved.
						activity.proceedToMainActivity(false);
					} else if (response.RequestStatus == 500) {
						CommonUtilities.showDialog("Oops, something went wrong. Please try again.",
								activity.getSupportFragmentManager());
					} else {
						CommonUtilities.showDialog(response.ErrorDescription, activity.getSupportFragmentManager());
					}
				} else {
					ProgressDialogManager.getInstance().hide();
					CommonUtilities.showDialog(
							"Error connecting to the server, please check yout internet connection and try again.",
							activity.getSupportFragmentManager());
				}
				break;
			}
		}
	}
}
